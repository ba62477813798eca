/*
 * Shows one news article in a WebView and marks it read in the local database as soon as the
 * screen is created. The id from the news_id extra drives both the database update and the page
 * address, and saveState writes it back along with the url extra.
 */
package com.privania.android.ui.content;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.database.tables.NewsContract;
import com.privania.android.db.DbQuery;
import com.privania.android.utils.SettingsStore;

public class ArticleScreen extends ContentView {

	private WebView webView;

	private int newsId;
	private String url;

	public ArticleScreen(Context context) {
		super(context);
		setContentType(ContentType.NEWS_ITEM);
		Privania.getAnalytics().trackScreen(context, "Article");
	}

	@Override
	public void onCreate(Bundle extras) {
		super.onCreate(extras);
		url = getStringExtra("url", null);
		newsId = getIntExtra("news_id", 0);
		// Runs before, and regardless of, the detached check in loadArticle, so the row is marked
		// read even when no page is loaded.
		markNewsRead();
		loadArticle();
	}

	@Override
	public void saveState(Bundle outState) {
		super.saveState(outState);
		outState.putInt("news_id", newsId);
		outState.putString("url", url);
	}

	@Override
	public void clearContent() {
		super.clearContent();
		if (webView != null) {
			// Dropping the client stops page callbacks from reaching this screen after it is
			// cleared.
			webView.setWebViewClient(null);
		}
	}

	// ===========================================================
	// HELPERS
	// ===========================================================

	private void loadArticle() {
		if (!isDetached() && webView == null) {
			View root = getRootView();
			if (root.findViewById(R.id.news_item_webview) == null) {
				ViewGroup vg = getContentContainer();
				LayoutInflater inflater = LayoutInflater.from(context);
				inflater.inflate(R.layout.activity_helper_content_news_item, vg, true);
			}

			webView = (WebView) root.findViewById(R.id.news_item_webview);
			// A fully transparent ARGB value, so the screen background shows through.
			webView.setBackgroundColor(0x00000000);
			webView.setWebViewClient(new ArticleWebViewClient(this));
			// The night-mode preference adds a dark-theme path segment to the address.
			boolean prefDarkMode = SettingsStore.getBoolean2(Privania.getAppContext(), "pref_night_mode", false);
			String urlA = "http://news.example/news/index/id/" + String.valueOf(newsId)+(prefDarkMode?"/theme/dark":"");
			webView.loadUrl(urlA);
		}
	}


	private void markNewsRead() {

        DbQuery dx = new DbQuery(Privania.getContentResolver2(), null);
		ContentValues nc = new ContentValues();
		// Writes fixed status and sync values to the row addressed by newsId.
		nc.put("status", Integer.valueOf(0));
		nc.put("sync", Integer.valueOf(3));
        dx.update(NewsContract.getNewsUriById(String.valueOf(newsId)),nc);

	}

}
