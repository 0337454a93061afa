/*
 * Adds a pull-to-refresh header and a tap-to-load footer, both plain TextViews built in init, to a
 * ListView. Finger moves change the header's height through setHeaderHeight, which also picks the
 * header text from mPullRefreshing and from whether the height has passed mHeaderHeight. On
 * release the header either starts a refresh or collapses. The footer is attached only in
 * setAdapter, so it appears only after an adapter is set. The two busy flags stop a second refresh
 * or load from starting until stopRefresh or stopLoadMore clears them.
 */
package com.norlebex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-down refresh (a header) and load-more (a footer). The header is always the
 * list's first row, so item positions start at 1. The listener is told onRefresh when the header
 * is pulled far enough and let go, onLoadMore when the footer is tapped; stopRefresh /
 * stopLoadMore put them back.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Each finger move is divided by this before it grows the header, so a 90px drag adds 50px of
	 * header and pulling feels stiff.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener mListViewListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	private String mRefreshTime = "";
	/**
	 * -1 means no previous Y is known; onTouchEvent sets it back to -1 on release and takes the
	 * next event's raw Y as the new start.
	 */
	private float mLastY = -1;
	/**
	 * 60dp in pixels. A header taller than this on release starts a refresh, a running refresh
	 * holds the header at exactly this height, and a quarter of it pads the footer.
	 */
	private int mHeaderHeight;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = Math.round(60 * getResources().getDisplayMetrics().density);
		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		// The header row starts at height 0, so it is collapsed until a pull opens it.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so tapping the header is not reported as an item click.
		addHeaderView(mHeaderView, null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		// A quarter of mHeaderHeight above and below the footer text, e.g. 15px each at density 1.
		mFooterView.setPadding(0, mHeaderHeight / 4, 0, mHeaderHeight / 4);
		mFooterView.setText("查看更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Adds the footer only once, however often setAdapter is called, and adds it before
		// super.setAdapter, which older Android versions require for footers.
		if (getFooterViewsCount() == 0) {
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
		// The current load-enable flag is applied again, because the footer has only just been
		// attached.
		mFooterView.setVisibility(mEnablePullLoad ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Turning refresh off collapses the header at once; turning it back on leaves the header
		// at height 0.
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** text shown under the header's state as the last refresh time */
	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
		}
		// The header collapses even if no refresh was running.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
		}
		mFooterView.setText("查看更多");
	}

	private void startLoadMore() {
		// Ignores footer taps while loading is off or a load is already running, so onLoadMore is
		// not called twice for one load.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Upward drags can compute a negative height; it is clamped to 0 rather than passed on to
		// the layout.
		if (height < 0) {
			height = 0;
		}
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) mHeaderView.getLayoutParams();
		lp.height = height;
		mHeaderView.setLayoutParams(lp);
		// a list row of height 0 is measured as wrap_content: the text view's own height holds it shut
		mHeaderView.setHeight(height);
		// While refreshing, the refresh text is shown whatever the height. Otherwise a height
		// strictly greater than mHeaderHeight shows the release prompt and anything else shows the
		// pull prompt.
		if (mPullRefreshing) {
			mHeaderView.setText("正在刷新...");
		} else if (height > mHeaderHeight) {
			mHeaderView.setText("松开刷新数据" + timeText());
		} else {
			mHeaderView.setText("下拉刷新" + timeText());
		}
	}

	private String timeText() {
		// A null or empty time adds no second line to the header text.
		return mRefreshTime == null || mRefreshTime.length() == 0 ? "" : "\n最近更新：" + mRefreshTime;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a reset has no previous Y, so its own Y is taken and its delta is
		// 0.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header is resized only while the list's first row is showing and no refresh is
			// running. It also needs the header to be already open or the finger to be moving
			// down, so an upward move can shrink an open header but never starts one.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getHeight() > 0 || deltaY > 0)) {
				// Example: a 40px header and a 36px downward move give 40 + 36 / 1.8 = 60px.
				setHeaderHeight((int) (mHeaderView.getHeight() + deltaY / OFFSET_RADIO));
				// Keeps the header row at the top while it grows, so the list does not scroll away
				// from it.
				setSelection(0);
			}
			break;
		// UP, CANCEL and every other action besides DOWN and MOVE end the pull.
		default:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0) {
				// Strictly taller than mHeaderHeight: a release at exactly 60dp collapses the
				// header without refreshing.
				if (mHeaderView.getHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// Every event still goes to ListView, so normal scrolling and item clicks keep working
		// during a pull.
		return super.onTouchEvent(ev);
	}
}
