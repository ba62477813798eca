/*
 * Shows a selected news item in a dual-pane screen by replacing the fragment in
 * news_item_fragment_container with a NewsItemFragment built for that id, while the detail area
 * switches between loading, error and content. On a single-pane layout it finishes and starts the
 * phone news screen with the news type, type id, tournament id and name. The first automatic
 * selection is applied once, and loadNews skips repeats of mLastNewsId. Both values are saved and
 * read back in onCreate.
 */
package com.privania.android.ui.tablet;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.privania.android.Application;
import com.privania.android.R;
import com.privania.android.ui.fragments.news.NewsItemFragment;
import com.privania.android.ui.NewsBaseActivity;

public class NewsActivity extends NewsBaseActivity
{

	public static final String PARAM_NEWS_LOADED = "newsLoaded";

	public static final String PARAM_LAST_NEWS_ID = "lastNewsId";

	public static final String PARAM_AUTOSELECTION = "autoselection";

	/**
	 * True after the first automatic selection has been applied; later automatic selections are
	 * ignored, user selections are not.
	 */
	private boolean mNewsLoadedAutomatically = false;

	/**
	 * Id of the shown news item; -1 when none is shown.
	 */
	private int mLastNewsId = -1;

	@Override
	public void onNewsItemSelected(Bundle newsDatas, boolean autoselect)
	{
		if (autoselect)
		{
			if (!mNewsLoadedAutomatically)
			{
				mNewsLoadedAutomatically = true;
				loadNews(newsDatas.getInt("news_id", -1));
			}
		}
		else
		{
			loadNews(newsDatas.getInt("news_id",-1));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if(!isDualPane())
		{
			finish();
			Intent intent = new Intent(Application.getAppContext(), com.privania.android.ui.phone.NewsActivity.class);
			intent.putExtra("news_type", mNewsType);
			intent.putExtra("news_type_id", mNewsTypeId);
			intent.putExtra("sp_tid", mPrivaniaTournamentId);
			intent.putExtra("tournament_name", mTournamentName);
			startActivity(intent);
		}
		else
		{
	
			showLoading();
	
			Bundle bundelle = (savedInstanceState != null)
					? savedInstanceState : getIntent().getExtras();
	
			if (bundelle != null)
			{
				mNewsLoadedAutomatically = bundelle.getBoolean(PARAM_NEWS_LOADED, false);
				int lastNewsId = bundelle.getInt(PARAM_LAST_NEWS_ID, -1);
				// mLastNewsId is seeded only from saved state, so loadNews sees no change and
				// keeps the fragment the manager restores. Launched from extras it stays -1, so a
				// given id builds a new fragment.
				if (savedInstanceState != null)
				{
					mLastNewsId = lastNewsId;
				}
				loadNews(lastNewsId);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The inherited filters are saved under the same keys the phone screen receives as extras.
		outState.putInt("news_type", mNewsType);
		outState.putInt("news_type_id", mNewsTypeId);
		outState.putInt("sp_tid", mPrivaniaTournamentId);
		outState.putString("tournament_name", mTournamentName);
		outState.putBoolean(PARAM_NEWS_LOADED, mNewsLoadedAutomatically);
		outState.putInt(PARAM_LAST_NEWS_ID, mLastNewsId);
	}

	@Override
	protected float getAdsAvailableWidth()
	{
		
		// Screen width minus the left pane, both in dp: 1280 px at density 2.0 with a 400 px pane
		// gives 640 - 200 = 440.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		float density = getResources().getDisplayMetrics().density;
		float dpWidth = dm.widthPixels / density;
		float leftpn_width = 
				getResources().getDimension(R.dimen.left_pane_width) / density;
		return dpWidth - leftpn_width;
	}
	
	private void loadNews(int newsId)
	{
		// Negative ids show the prompt and are stored; a valid id shows content and rebuilds the
		// fragment only when it differs, so selecting 5 twice commits one transaction.
		if (newsId < 0)
		{
			showError(getResources().getString(R.string.game_select));
			mLastNewsId = newsId;
		}
		else
		{
			showContent();

			if (newsId != mLastNewsId)
			{
				mLastNewsId = newsId;
				loadNewsItemFragment(newsId);
			}
		}
	}

	private final void loadNewsItemFragment(int newsId)
	{
		NewsItemFragment nItemFragment = new NewsItemFragment();
		
		// The id travels as a fragment argument, so it is still there when the fragment is
		// recreated.
		Bundle arguments = new Bundle();
		arguments.putInt("news_id", newsId);
		nItemFragment.setArguments(arguments);
		
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes any earlier news fragment in the container; commit only schedules the
		// change, which runs later on the main thread.
		ft.replace(R.id.news_item_fragment_container, nItemFragment);
		ft.commit();
	}
	
	/**
	 * Switch to the loading screen
	 */
	private final void showLoading()
	{
		findViewById(R.id.eventDetailsInfoContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsProgressContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsErrorMessage).setVisibility(
				View.GONE);
		findViewById(R.id.eventDetailsContentContainer).setVisibility(
				View.GONE);
	}

	/**
	 * Switch to the content screen
	 */
	private final void showContent()
	{
		findViewById(R.id.eventDetailsInfoContainer).setVisibility(
				View.GONE);
		findViewById(R.id.eventDetailsProgressContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsErrorMessage).setVisibility(
				View.GONE);
		findViewById(R.id.eventDetailsContentContainer).setVisibility(
				View.VISIBLE);
	}

	/**
	 * Show an error messages
	 * 
	 * @param error
	 *            The message to be shown
	 */
	private final void showError(String error)
	{
		findViewById(R.id.eventDetailsInfoContainer)
				.setVisibility(View.VISIBLE);
		findViewById(R.id.eventDetailsProgressContainer).setVisibility(
				View.GONE);

		TextView errorMsg = (TextView) findViewById(R.id.eventDetailsErrorMessage);
		errorMsg.setVisibility(View.VISIBLE);
		errorMsg.setText(error);

		findViewById(R.id.eventDetailsContentContainer).setVisibility(
				View.GONE);
	}
}
