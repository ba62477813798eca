/*
 * Hosts the user's news list as a NewsByUserFragment, tagged user_nf, inside an inflated
 * container. onCreate inflates the layout and adds the fragment, and clearContent removes it again
 * by the same tag.
 */
package com.privania.android.ui.content;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.fragments.news.NewsByUserFragment;

public class NewsScreen extends ContentView {

	public NewsScreen(Context context) {
		super(context);
		setContentType(ContentType.NEWS);
		Privania.getAnalytics().trackScreen(context,"Articles");

	}

	@Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
		addNewsFragment();
	}

	@Override
	public int getTitleResId() {
		return R.string.label_my_news;
	}

	private void addNewsFragment() {
		View root = getRootView();

		// Does nothing when detached or when the container already exists, so a second onCreate
		// does not add a duplicate layout.
		if (!isDetached() && root.findViewById(R.id.news_list_fragment_container) == null) {
			ViewGroup vg = getContentContainer();
			LayoutInflater inflater = LayoutInflater.from(context);
			inflater.inflate(R.layout.activity_helper_content_news, vg, true);
			FragmentManager manager = ((HostActivity) context).getSupportFragmentManager();
			FragmentTransaction tx = manager.beginTransaction();
			Fragment f1 = manager.findFragmentByTag("user_nf");

			// Removing any leftover fragment with the same tag in the same transaction keeps at
			// most one attached.
			if (f1 != null) {
				tx.remove(f1);
			}

			tx.add(R.id.news_list_fragment_container, new NewsByUserFragment(), "user_nf");
			tx.commit();
		}
	}

	@Override
	public void clearContent() {
		super.clearContent();
		FragmentManager manager = ((HostActivity) context).getSupportFragmentManager();
		FragmentTransaction tx = manager.beginTransaction();
		Fragment f1 = manager.findFragmentByTag("user_nf");
		// Commits only when a fragment was found. The state-loss variant lets the removal go
		// through even after the host activity has saved its state.
		if (f1 != null) {
			tx.remove(f1);
			tx.commitAllowingStateLoss();
		}
	}

	@Override
	public String getSubtitle() {
		return "privania";
	}

	@Override
	public int getRequestCode() {
		return 101;
	}
}
