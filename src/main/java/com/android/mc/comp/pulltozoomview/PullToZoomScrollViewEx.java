package com.android.mc.comp.pulltozoomview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A scroll view with a picture at the top (the zoom view, with a header view over it) that
 * grows when the list is pulled down at its top and goes back on release. getPullRootView()
 * is the ScrollView holding zoom/header and the content view.
 */
public class PullToZoomScrollViewEx extends FrameLayout {
    private final ScrollView rootView;
    private final LinearLayout innerLayout;
    private final FrameLayout zoomContainer;
    private View zoomView;
    private View headerView;
    private View contentView;
    private int zoomHeight;
    private float lastY = -1;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = new ScrollView(context) {
            @Override
            public boolean onTouchEvent(MotionEvent ev) {
                return handlePull(ev) || super.onTouchEvent(ev);
            }
        };
        rootView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        innerLayout = new LinearLayout(context);
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        zoomContainer = new FrameLayout(context);
        innerLayout.addView(zoomContainer, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.addView(innerLayout, new ScrollView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(rootView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getPullRootView() {
        return rootView;
    }

    public void setZoomView(View view) {
        if (zoomView != null) {
            zoomContainer.removeView(zoomView);
        }
        zoomView = view;
        zoomContainer.addView(view, 0, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setHeaderView(View view) {
        if (headerView != null) {
            zoomContainer.removeView(headerView);
        }
        headerView = view;
        zoomContainer.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setScrollContentView(View view) {
        if (contentView != null) {
            innerLayout.removeView(contentView);
        }
        contentView = view;
        innerLayout.addView(view, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Grows the zoom area while pulled down at the top; true while it handles the touch. */
    private boolean handlePull(MotionEvent ev) {
        if (zoomView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getY();
                }
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                ViewGroup.LayoutParams params = zoomContainer.getLayoutParams();
                if (rootView.getScrollY() == 0 && (dy > 0 || params.height > zoomHeight)) {
                    if (zoomHeight == 0) {
                        zoomHeight = zoomContainer.getHeight();
                    }
                    int current = params.height > 0 ? params.height : zoomHeight;
                    params.height = Math.max(zoomHeight, current + (int) (dy / 2));
                    zoomContainer.setLayoutParams(params);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                if (zoomHeight > 0 && zoomContainer.getLayoutParams().height > zoomHeight) {
                    ViewGroup.LayoutParams lp = zoomContainer.getLayoutParams();
                    lp.height = zoomHeight;
                    zoomContainer.setLayoutParams(lp);
                    return true;
                }
                return false;
        }
        return false;
    }
}
