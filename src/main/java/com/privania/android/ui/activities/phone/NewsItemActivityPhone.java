/*
 * Hosts one news-article fragment. onCreate reads the article id and url, adds the fragment only
 * on a fresh creation, sets up the action bar and registers with the activity tracker. State
 * saving writes the id and url under the keys onCreate reads.
 */
package com.privania.android.ui.activities.phone;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.privania.android.R;
import com.privania.android.Privania;
import com.privania.android.ui.activities.HostActivity;
import com.privania.android.ui.fragments.news.NewsItemFragment;

/**
 * Hírelem Activity
 *
 * Ez az Activity tölti be a {@link com.privania.android.ui.fragments.news.NewsItemFragment}-ot.
 *
 */
public class NewsItemActivityPhone extends HostActivity {

    private int newsId;
    private String url;

    @Override
    protected int getLayoutResId() { return R.layout.news_item_onepane; }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newsId = getIntPref("news_id", -1);
        url = getStringPref("url", null);

        // On recreation the fragment manager restores the earlier fragment, so adding it only when
        // there is no saved state avoids a second copy.
        if ( savedInstanceState == null ) {
            addNewsFragment();
            Privania.getScreenTracker().startScreen(this, "Article");
        }

        ActionBar ab = getSupportActionBar();
        if ( ab != null ) {
            ab.setTitle(R.string.label_news);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setIcon(null);
        }

        Privania.getActivityTracker().register(getTrackingKey());
    }

    @Override protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("news_id", newsId);
        // Same keys as onCreate reads through getIntPref and getStringPref.
        outState.putString("url", url);
    }

    /**
     * Fragment betöltése Hosting Activity-be
     */
    private void addNewsFragment() {
        final NewsItemFragment fragment = new NewsItemFragment();
        // The fragment receives getExtras2() as its arguments, and replace removes whatever the
        // container held before.
        fragment.setArguments(getExtras2());
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.news_item_fragment_container, fragment);
        transaction.commit();
    }
}
