package com.privania.android.ui.activities.tablet;

import android.content.Intent;
import android.os.Bundle;

import com.privania.android.R;
import com.privania.android.ui.activities.SystemFragmentHost;
import com.privania.android.ui.content.ContentType;
import com.privania.android.ui.content.ContentView;
import com.privania.android.ui.navigation.NavigationEntry;

/**
 * The main screen on two-pane devices: the lists in the primary pane, the chosen event or article
 * in the second one. The second pane's content comes from the extras sec_cnt_type (with eid, or
 * news_id and url) and from the lists' la_event / la_news_item broadcasts; auto_select ones only
 * fill an empty pane.
 */
public class MainActivityTablet extends SystemFragmentHost {

	private ContentView mSecondary;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_main_twopane;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getExtras2().getBundle("sec_cnt_args");
		showSecondary(secondaryType(getExtras2()), args != null ? args : new Bundle(getExtras2()));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.getExtras() != null && secondaryType(intent.getExtras()) != ContentType.UNKNOWN) {
			showSecondary(secondaryType(intent.getExtras()), intent.getExtras());
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mSecondary != null) {
			final NavigationEntry entry = mSecondary.toContentReference();
			outState.putInt("sec_cnt_type", entry.getContentId());
			outState.putBundle("sec_cnt_args", entry.getArgs());
		}
	}

	@Override
	protected void onDestroy() {
		mSecondary = release(mSecondary);
		super.onDestroy();
	}

	@Override
	protected String[] getContentActions() {
		return new String[]{"la_tournament", "la_event", "la_news_item"};
	}

	@Override
	protected void onContentBroadcast(String action, Bundle extras) {
		final ContentType type = "la_event".equals(action) ? ContentType.EVENT
				: "la_news_item".equals(action) ? ContentType.NEWS_ITEM : null;
		if (type == null) {
			super.onContentBroadcast(action, extras);
		} else if (!extras.getBoolean("auto_select", false) || mSecondary == null
				|| mSecondary.getContentType() == ContentType.UNKNOWN) {
			showSecondary(type, extras);
		}
	}

	@Override
	protected ContentView getSecondary() {
		return mSecondary;
	}

	@Override
	protected void onHistoryEntry(NavigationEntry secondary) {
		if (secondary != null && secondary.getContent() != null) {
			mSecondary = open(mSecondary, ContentView.createFromReference(this, secondary), R.id.secondary_content_container);
		}
	}

	/** sec_cnt_type, or an event when only eid is given (notification list). */
	private static ContentType secondaryType(Bundle extras) {
		return ContentType.fromCode(extras.getInt("sec_cnt_type",
				extras.getInt("eid", 0) > 0 ? ContentType.EVENT.getCode() : 0));
	}

	private void showSecondary(ContentType type, Bundle args) {
		mSecondary = open(mSecondary, ContentView.createFromId(this, type.getCode(), args), R.id.secondary_content_container);
	}
}
