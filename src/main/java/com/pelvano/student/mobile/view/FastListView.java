package com.pelvano.student.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that asks its listener to refresh when pulled down at the top and to load more when
 * scrolled to its end. It adds no header or footer rows, so item positions stay the data
 * positions. The caller reports the end of each request with refreshComplete / loadMoreComplete.
 */
public class FastListView extends ListView implements AbsListView.OnScrollListener {

    public interface FastListListener {
        /** Pulled down at the top: reload. */
        void onRefresh();

        /** Reached the end: load the next page. */
        void onLoadMore();
    }

    private static final int PULL_DISTANCE_DP = 60;

    private FastListListener listener;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private float downY = -1;

    public FastListView(Context context) {
        super(context);
        setOnScrollListener(this);
    }

    public FastListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public FastListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(this);
    }

    public void setFreshOrLoadListener(FastListListener listener) {
        this.listener = listener;
    }

    /** noMoreData true stops further load-more requests until the next refresh. */
    public void refreshComplete(boolean success, boolean noMoreData) {
        refreshing = false;
        noMore = noMoreData;
    }

    public void loadMoreComplete(boolean success, boolean noMoreData) {
        loadingMore = false;
        noMore = noMoreData;
    }

    private boolean atTop() {
        return getChildCount() == 0
                || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0 && atTop()) {
                    downY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                float pullDistance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && ev.getY() - downY > pullDistance && !refreshing && listener != null) {
                    refreshing = true;
                    noMore = false;
                    listener.onRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null && getCount() > 0
                && getLastVisiblePosition() == getCount() - 1
                && !loadingMore && !refreshing && !noMore && listener != null) {
            loadingMore = true;
            listener.onLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
