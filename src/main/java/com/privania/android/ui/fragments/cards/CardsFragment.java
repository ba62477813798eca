package com.privania.android.ui.fragments.cards;

/** The team pager's cards page (argument "pid"). */
public class CardsFragment extends TeamCardsFragment {
}
