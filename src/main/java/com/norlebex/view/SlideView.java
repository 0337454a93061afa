package com.norlebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.norlebex.R;

/**
 * A list row that slides left to uncover the buttons at its right end (the content's
 * R.id.right_holder, else 120dp). The list (ListViewCompat) hands it the touch events of the row
 * under the finger; the listener hears when a slide starts and how it ends.
 */
public class SlideView extends LinearLayout {

	public static final int SLIDE_STATUS_OFF = 0;
	public static final int SLIDE_STATUS_START_SCROLL = 1;
	public static final int SLIDE_STATUS_ON = 2;

	public interface OnSlideListener {
		void onSlide(View view, int status);
	}

	private static final int TAN = 2;

	private final Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private View mContent;
	private int mHolderWidth;
	private int mLastX, mLastY;
	private int mDownX;
	/** the last touch moved the row, so it is not a click */
	private boolean mIsMoveClick;

	public SlideView(Context context) {
		this(context, null);
	}

	public SlideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
		mScroller = new Scroller(context);
		mHolderWidth = Math.round(120 * getResources().getDisplayMetrics().density);
	}

	public void setContentView(View view) {
		removeAllViews();
		mContent = view;
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener l) {
		mOnSlideListener = l;
	}

	private int holderWidth() {
		View holder = mContent == null ? null : mContent.findViewById(R.id.right_holder);
		if (holder != null && holder.getWidth() > 0) {
			return holder.getWidth();
		}
		return mHolderWidth;
	}


	/** whether the last touch slid the row (then it is no click) */
	public boolean ismIsMoveClick() {
		return mIsMoveClick;
	}

	/** slides the row shut; true when it was open */
	public boolean close() {
		boolean open = getScrollX() != 0;
		shrink();
		return open;
	}

	/** animates the row back to closed */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/** closes the row at once (a recycled row) */
	public void reset() {
		mScroller.abortAnimation();
		scrollTo(0, 0);
		mIsMoveClick = false;
	}

	/** a touch event of this row, forwarded by the list */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = x;
			mIsMoveClick = false;
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
				break;
			}
			if (Math.abs(x - mDownX) > 10) {
				mIsMoveClick = true;
			}
			int newScrollX = scrollX - deltaX;
			if (newScrollX < 0) {
				newScrollX = 0;
			} else if (newScrollX > holderWidth()) {
				newScrollX = holderWidth();
			}
			scrollTo(newScrollX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int target = scrollX - holderWidth() * 0.75 > 0 ? holderWidth() : 0;
			smoothScrollTo(target);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, target == 0 ? SLIDE_STATUS_OFF : SLIDE_STATUS_ON);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
