package com.android.mc.comp.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that tells a listener when it reaches the bottom and when it leaves it again.
 */
public class ScrollBottomScrollView extends ScrollView {

    public interface OnScrollBottomListener {
        void onScrollToBottom();

        void onScrollFromBottom();
    }

    private OnScrollBottomListener listener;
    private boolean atBottom;

    public ScrollBottomScrollView(Context context) {
        super(context);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollBottomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollBottomListener(OnScrollBottomListener listener) {
        this.listener = listener;
    }

    /** Drops the listener (the screen is going away). */
    public void release() {
        listener = null;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getChildCount() == 0) {
            return;
        }
        View child = getChildAt(0);
        boolean bottom = t + getHeight() >= child.getMeasuredHeight();
        if (bottom != atBottom) {
            atBottom = bottom;
            if (listener != null) {
                if (bottom) {
                    listener.onScrollToBottom();
                } else {
                    listener.onScrollFromBottom();
                }
            }
        }
    }
}
