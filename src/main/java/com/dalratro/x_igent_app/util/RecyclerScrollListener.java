/*
 * hide() runs once downward scrolling passes MINIMUM while visible, and show() runs once upward
 * scrolling passes it while hidden.
 */
package com.dalratro.x_igent_app.util;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    private int scrollDist = 0;
    private boolean isVisible = true;
    private static final float MINIMUM = 1;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check runs before this call's dy is added, so the toggle fires on the next callback.
        // For example, dy 5 takes scrollDist to 5, and the following call hides.
        if (isVisible && scrollDist > MINIMUM) {
            hide();
            scrollDist = 0;
            isVisible = false;
        } else if (!isVisible && scrollDist < -MINIMUM) {
            show();
            scrollDist = 0;
            isVisible = true;
        }

        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDist += dy;
        }
    }

    public abstract void show();
    public abstract void hide();
}
