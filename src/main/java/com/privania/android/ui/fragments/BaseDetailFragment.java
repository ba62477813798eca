/*
 * Base for detail screens that show one cursor row inside a ScrollView. bindViews requires a
 * ScrollView with the fragment_content_container id and places createContent's view at the top of
 * its single child. When the fragment is scrollable, it also adds a fake header and footer around
 * the content. A loaded cursor goes to onCursorReady positioned on its first row, and an empty
 * result goes to requestData. The header and footer flags stop duplicate insertion, and
 * resetFakeViews clears the child and both flags on reload and on view destruction.
 */
package com.privania.android.ui.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.content.Loader;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.privania.android.R;

public abstract class BaseDetailFragment extends BaseFragment {
    private ScrollView scrollView;
    /**
     * These flags record whether the fake header and footer are already inserted, so repeated
     * addHeaderPadding calls do not stack duplicates.
     */
    private boolean headerAdded2 = false;
    private boolean footerAdded = false;

    /**
     * Subclasses return their detail view; returning null leaves only the fake header and footer.
     */
    abstract protected View createContent();

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        // Loader results are expected to be Cursors and are routed through onCursorLoaded.
        onCursorLoaded(loader, (Cursor) cursor);
    }

    @Override
    public void onCursorLoaded(Loader loader, Cursor cursor) {
        super.onCursorLoaded(loader, cursor);
        // Only a non-null cursor with at least one row reaches onCursorReady, already moved to its
        // first row; null or empty results ask for data instead.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            onCursorReady(cursor);
        } else requestData();
    }

    /**
     * Hook with an empty default body; subclasses read the current row here.
     */
    public void onCursorReady(Cursor cursor) {

    }

    /**
     * Hook with an empty default body, called when the loaded cursor is null or has no rows.
     */
    public void requestData() {

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_default;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        final View fragmentContentContainer = getContentContainer().findViewById(R.id.fragment_content_container);
        // The layout must provide this container as a ScrollView; any other setup fails fast at
        // bind time.
        if (fragmentContentContainer == null)
            throw new RuntimeException("Your content must have a ScrollView whose  id attribute is 'android.R.id.fragment_content_container'");
        if (!(fragmentContentContainer instanceof ScrollView))
            throw new RuntimeException("Content has view with id attribute 'android.R.id.fragment_content_container' that is not a ScrollView class");
        scrollView = (ScrollView) fragmentContentContainer;
        final View content = createContent();
        // Content goes in at index 0; a header added afterwards at index 0 ends up above it,
        // giving header, content, footer.
        if (content != null) {
            ((ViewGroup) scrollView.findViewById(R.id.single_child_for_content_scrollview)).addView(content, 0);
        }

        // Fake header and footer padding is only added for scrollable fragments.
        if (isScrollable())
            addHeaderPadding();
    }

    @Override
    protected void reload() {
        // Clears the inserted views and flags before reloading, so the padding can be added again
        // without duplicates.
        resetFakeViews();
        super.reload();
    }

    @Override
    public void onDestroyView() {
        // Destroys this fragment's loader, by getLoaderId, so no results arrive after the view is
        // gone.
        getActivity().getSupportLoaderManager().destroyLoader(getLoaderId());
        resetFakeViews();
        super.onDestroyView();
    }

    private void resetFakeViews() {
        // removeAllViews drops the created content along with the fake views; resetting both flags
        // lets addHeaderPadding reinsert them.
        if (scrollView != null) {
            ((ViewGroup) scrollView.findViewById(R.id.single_child_for_content_scrollview)).removeAllViews();
        }
        footerAdded = false;
        headerAdded2 = false;
    }


    /**
     * @return {@link ScrollView} of this Fragment.
     */
    protected ScrollView getScrollView2() {
        return scrollView;
    }

    @Override
    public void addHeaderPadding() {
        super.addHeaderPadding();

        // The header goes at the top of the scroll child and the footer at its end, each at most
        // once.
        if (!headerAdded2) {
            ((LinearLayout) getScrollView2().findViewById(R.id.single_child_for_content_scrollview)).addView(getLayoutInflater(null).inflate(R.layout.event_header_fake, null, false), 0);
            headerAdded2 = true;
        }
        if (!footerAdded) {
            ((LinearLayout) getScrollView2().findViewById(R.id.single_child_for_content_scrollview)).addView(getLayoutInflater(null).inflate(R.layout.event_footer_fake, null, false));
            footerAdded = true;
        }
        // The swipe-refresh spinner starts at the header height and rests 64 dp below it; for
        // example, a 100 px header at density 2 gives an end offset of 228 px.
        int headerHeight = (int) getResources().getDimension(R.dimen.event_header_fake_height);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        getContentSwipeRefresh().setProgressViewOffset(false, headerHeight, (int) (metrics.density * 64) + headerHeight);
        getEmptySwipeRefresh().setProgressViewOffset(false, headerHeight, (int) (metrics.density * 64) + headerHeight);
    }

    @Override
    public void setScrollCallbacks(ObservableScrollViewCallbacks frag) {
        if (isScrollable()) {
            super.setScrollCallbacks(frag);
            // Self content
            final ObservableScrollView observableScrollView = (ObservableScrollView) getScrollView2();
            // Activity
            Activity a = (frag instanceof Activity) ? (Activity) frag : getActivity();
            if (a != null) {
                // A null callbacks object detaches both touch interception and the scroll
                // callbacks.
                if (frag != null) {
                    observableScrollView.setTouchInterceptionViewGroup((ViewGroup) a.findViewById(R.id.event_container));
                } else {
                    observableScrollView.setTouchInterceptionViewGroup(null);
                }
                observableScrollView.setScrollViewCallbacks(frag);
            }
        }
    }

    @Override
    public void scrollToOffset(final float offset) {
        if (isScrollable()) {
            super.scrollToOffset(offset);
            // Scrolls vertically only, truncating the float offset to whole pixels.
            getScrollView2().scrollTo(0, (int) offset);
        }
    }
}
