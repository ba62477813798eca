package com.privania.android.ui.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.privania.android.game.pager.FragmentStatePagerBase;
import com.privania.android.testing.AppTesting;
import com.privania.android.ui.activities.phone.MainActivityPhone;
import com.privania.android.utils.SettingsStore;
import com.privania.android.utils.task.Task;

import org.robolectric.Robolectric;

/** Support for the list and content screen tests: a session, follows on the server, what a list shows. */
public final class Screens {

	private Screens() {
	}

	/** Follows with the app's follow button (stored locally), then sends it with the app's follow sync task. */
	public static void follow(Checkable button, String flag, Task sync) {
		button.toggle();
		assertTrue(AppTesting.runUntil(() -> SettingsStore.contains(AppTesting.app(), flag)));
		sync.run();
		assertTrue(AppTesting.runUntil(() -> !SettingsStore.contains(AppTesting.app(), flag)));
	}

	/** Opens a screen in the main screen's pane the way the drawer does. */
	public static MainActivityPhone open(ContentType type, Bundle args) {
		MainActivityPhone main = Robolectric.buildActivity(MainActivityPhone.class).setup().get();
		main.showPrimary(type, args, true);
		return main;
	}

	/** Shows each page in turn; page i must come to list expected[i] (null: skip). */
	public static void assertPages(ViewPager pager, String... expected) {
		assertEquals(expected.length, pager.getAdapter().getCount());
		for (int i = 0; i < expected.length; i++) {
			final int page = i;
			pager.setCurrentItem(i);
			if (expected[i] != null && !AppTesting.runUntil(() -> Screens.page(pager, page) != null
					&& Screens.rows(Screens.page(pager, page)).contains(expected[page])))
				throw new AssertionError("page " + i + " lacks " + expected[i] + ": " + Screens.rows(Screens.page(pager, page))
						+ " / " + text(Screens.page(pager, page).getView(), new StringBuilder()));
		}
	}

	public static Fragment page(ViewPager pager, int position) {
		return ((FragmentStatePagerBase) pager.getAdapter()).getExistingFragment(pager, position);
	}

	/** The visible text of the list rows (and headers) a list fragment shows. */
	public static String rows(Fragment f) {
		ListView list = f == null || f.getView() == null ? null : list(f.getView());
		StringBuilder sb = new StringBuilder();
		if (list == null || list.getAdapter() == null)
			return "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			text(list.getAdapter().getView(i, null, list), sb);
		return sb.toString();
	}

	/** Taps the first list row whose text holds the given text, as the user would. */
	public static void clickRow(Fragment f, String text) {
		ListView list = list(f.getView());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getChildAt(i - list.getFirstVisiblePosition());
			if (row == null)
				row = list.getAdapter().getView(i, null, list);
			if (text(row, new StringBuilder()).toString().contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + rows(f));
	}

	/** The first shown view under root whose text is the given text. */
	public static View find(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), text) != null)
				return find(((ViewGroup) v).getChildAt(i), text);
		return null;
	}

	public static ListView list(View v) {
		if (v instanceof ListView)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (list(((ViewGroup) v).getChildAt(i)) != null)
				return list(((ViewGroup) v).getChildAt(i));
		return null;
	}

	public static StringBuilder text(View v, StringBuilder sb) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return sb;
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				text(((ViewGroup) v).getChildAt(i), sb);
		return sb;
	}
}
