/*
 * ArticleScreen's WebView client: like the article fragment's client, web links open in an
 * external viewer and the WebView itself never navigates away.
 */
package com.privania.android.ui.content;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class ArticleWebViewClient extends WebViewClient {

	final ArticleScreen mScreen;

	ArticleWebViewClient(ArticleScreen screen) {
		mScreen = screen;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
			mScreen.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		return true;
	}
}
