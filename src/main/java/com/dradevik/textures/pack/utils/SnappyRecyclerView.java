/*
 * A RecyclerView that snaps horizontally so one item ends up centered on screen, both when a fling
 * ends and when scrolling comes to rest. Both paths measure the first and last visible, possibly
 * partial, item views and derive two offsets. Scrolling by toScrollPrevious centers the last
 * visible view, and scrolling by -toScrollNext centers the first. The layout manager must be a
 * LinearLayoutManager, since it is cast without a check. The centering uses the full display
 * width, so it assumes the list spans the screen.
 */
package com.dradevik.textures.pack.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class SnappyRecyclerView extends RecyclerView {
    public SnappyRecyclerView(Context context) {
        super(context);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SnappyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) when no item is completely visible.
     */
    public int getFirstVisibleItemPosition() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        return layoutManager.findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {


        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
        // Comes from the system display metrics, not from this view's own width.
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

        View lastPartialView = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition());
        View firstPartialView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
        // An empty list shows no views, so there is nothing to center.
        if (lastPartialView == null || firstPartialView == null) return false;

        // For example, with a 1080 px screen and 800 px items this left edge is 140. A last view
        // whose left edge is at 340 gives toScrollPrevious = 200, and scrolling by 200 moves it to
        // 140.
        int previousItemTargetWidth = (screenWidth - lastPartialView.getWidth()) / 2;
        // With the same numbers the target right edge is 940. A first view whose right edge is at
        // 300 gives toScrollNext = 640, and scrolling by -640 moves it to 940.
        int nextItemTargetWidth = firstPartialView.getWidth() + (screenWidth - firstPartialView.getWidth()) / 2;

        int previousItemCurrentWidth = lastPartialView.getLeft();
        int nextItemCurrentWidth = firstPartialView.getRight();

        int toScrollPrevious = previousItemCurrentWidth - previousItemTargetWidth;
        int toScrollNext = nextItemTargetWidth - nextItemCurrentWidth;

        // A slow fling snaps by position first: the first view is centered when the last view
        // starts past mid-screen, and the last view is centered when the first view ends before
        // it. Only when neither holds does the sign of the velocity choose.
        if (Math.abs(velocityX) < 1000) {

            int distanceToCenter = screenWidth / 2;

            if (previousItemCurrentWidth > distanceToCenter)
                smoothScrollBy(-toScrollNext, 0);
            else if (nextItemCurrentWidth < distanceToCenter)
                smoothScrollBy(toScrollPrevious, 0);
            else if (velocityX > 0)
                smoothScrollBy(-toScrollNext, 0);
            else smoothScrollBy(toScrollPrevious, 0);

        } else {
            // A fast fling uses only the direction: positive velocity centers the last visible
            // view, negative centers the first.
            if (velocityX > 0) {
                smoothScrollBy(toScrollPrevious, 0);

            } else {
                smoothScrollBy(-toScrollNext, 0);
            }
        }
        // Returning true consumes the fling, so RecyclerView's default fling is not applied.
        return true;
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The superclass is called first, so its handling of the state change runs before the snap
        // below.
        super.onScrollStateChanged(state);

        if (state == RecyclerView.SCROLL_STATE_IDLE) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) getLayoutManager();
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

            View lastPartialView = linearLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition());
            View firstPartialView = linearLayoutManager.findViewByPosition(linearLayoutManager.findFirstVisibleItemPosition());
            if (lastPartialView == null || firstPartialView == null) return;

            int previousItemTargetWidth = (screenWidth - lastPartialView.getWidth()) / 2;
            int nextItemTargetWidth = firstPartialView.getWidth() + (screenWidth - firstPartialView.getWidth()) / 2;

            int previousItemCurrentWidth = lastPartialView.getLeft();
            int nextItemCurrentWidth = firstPartialView.getRight();

            int toScrollPrevious = previousItemCurrentWidth - previousItemTargetWidth;
            int toScrollNext = nextItemTargetWidth - nextItemCurrentWidth;

            int distanceToCenter = screenWidth / 2;

            // Only the two position cases are applied here. If neither view crosses mid-screen, no
            // scroll is started.
            if (previousItemCurrentWidth > distanceToCenter)
                smoothScrollBy(-toScrollNext, 0);
            else if (nextItemCurrentWidth < distanceToCenter)
                smoothScrollBy(toScrollPrevious, 0);
        }
    }
}
