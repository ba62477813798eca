/*
 * Sends link taps from the news article WebView to an external viewer and times each page load,
 * sharing the timer through the fragment's analytics field.
 */
package com.privania.android.ui.fragments.news;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.privania.android.Privania;
import com.privania.android.utils.analytics.ElapsedTimer;

class NewsItemWebViewClient extends WebViewClient {

    final NewsItemFragment fragment;

    NewsItemWebViewClient(NewsItemFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // Web links open in an external viewer; the WebView itself never navigates away.
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(intent);
        }

        // Returning true for every address means the WebView never navigates by itself; empty
        // addresses and non-web schemes are simply dropped.
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A fresh timer per page start, so each finished page reports its own elapsed time.
        fragment.analytics = new ElapsedTimer();
        fragment.analytics.setCategory("Webview request");
        fragment.analytics.setVariable("Load article");
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Skips reporting when no page start has been seen yet.
        if (fragment.analytics != null) {
            Privania.getAnalytics().send(fragment.getActivity(), fragment.analytics.buildTiming());
        }
    }

}
