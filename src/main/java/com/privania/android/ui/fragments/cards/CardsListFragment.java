package com.privania.android.ui.fragments.cards;

/** The tournament pager's cards page (argument "sp_tid"). */
public class CardsListFragment extends TournamentCardsFragment {
}
