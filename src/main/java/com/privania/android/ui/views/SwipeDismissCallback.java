/*
 * Lets the owner veto a swipe per token and hear its outcome.
 */
package com.privania.android.ui.views;

import android.view.View;

public interface SwipeDismissCallback
{
    boolean canDismiss(Object token);
    void onDismissed(View view, Object token);
    void onSwipeCancelled(Object token);
}
