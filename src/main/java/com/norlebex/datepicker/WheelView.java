/*
 * Keeps an unattached vertical LinearLayout of item views that buildItems refills around
 * currentItem on every draw; onDraw then shifts the canvas by scrollingOffset so part-way scroll
 * positions show. A drag calls doScroll directly, while a fling runs the Scroller, whose positions
 * computeScroll feeds to doScroll. When the Scroller stops, justify starts a second run that snaps
 * to the nearest item, and isJustifying tells computeScroll which run has just ended. itemHeight
 * stays 0 until buildItems has measured a child, and doScroll and taps do nothing until then.
 */
package com.norlebex.datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A vertical picker wheel over a WheelViewAdapter: shows visibleItems items around the current
 * one, scrolls by drag and fling, then settles on an item. Changing listeners hear every change of
 * the current item, scrolling listeners when a scroll starts and when it has settled, clicking
 * listeners a tap on an item.
 */
public class WheelView extends View {

	/**
	 * Number of rows the height is sized for when the height is not exact.
	 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/**
	 * Duration in milliseconds of the snap run started by justify.
	 */
	private static final int SCROLL_DURATION = 400;

	/**
	 * Kept in 0..count-1 by setCurrentItem and updateUiData whenever the adapter has items.
	 */
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	private int itemHeight = 0;
	private boolean isCyclic = false;
	private WheelViewAdapter viewAdapter;

	private final LinearLayout itemsLayout;
	/**
	 * Adapter index of itemsLayout's first child; it can be negative or past the end, and such
	 * rows get empty items unless the wheel is cyclic.
	 */
	private int firstItem;
	/**
	 * Views from getItem, given back as convertView on the next rebuild.
	 */
	private final List<View> recycledItems = new LinkedList<View>();
	private final List<View> recycledEmpty = new LinkedList<View>();
	/** the views the adapter gave as empty items */
	private final Set<View> emptyViews = Collections.newSetFromMap(new IdentityHashMap<View, Boolean>());

	/**
	 * Pixels the content is moved off its rest on currentItem, positive meaning moved down; after
	 * each doScroll it lies strictly between -itemHeight and itemHeight.
	 */
	private int scrollingOffset;
	/**
	 * Set between startScrolling and finishScrolling, so listeners hear one start and one finish
	 * per gesture.
	 */
	private boolean isScrollingPerformed;
	/**
	 * True while the Scroller is running the snap from justify rather than a fling.
	 */
	private boolean isJustifying;
	private final Scroller scroller;
	/**
	 * Both Scroller runs start at y 0, so this is reset to 0 before each run and computeScroll
	 * passes on only the change since the last frame.
	 */
	private int lastScrollY;
	private final GestureDetector gestureDetector;
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	/**
	 * Items are rebuilt on every draw, so a change only needs a redraw; an invalidation also drops
	 * the cached views of the old data.
	 */
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}

		@Override
		public void onInvalidated() {
			clearCache();
			scrollingOffset = 0;
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		linePaint.setColor(Color.parseColor("#d0d0d0"));
		// One density-independent pixel, converted to screen pixels.
		linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops a running fling or snap; returning true makes onTouchEvent claim
				// the down, so the later move and up events arrive.
				if (!scroller.isFinished()) {
					scroller.forceFinished(true);
					isJustifying = false;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the old position minus the new one, so it is negated: moving the
				// finger down gives a positive delta and moves the content down.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				lastScrollY = 0;
				isJustifying = false;
				// Starts from y 0 with near-unbounded limits, so only velocity and friction decide
				// how far it goes; computeScroll turns each change of getCurrY into a doScroll.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (itemHeight > 0 && !isScrollingPerformed) {
					int y = (int) e.getY() - getHeight() / 2;
					// Rounds the distance from the centre to whole items; with itemHeight 40, a
					// tap 50 px below gives (50+20)/40 = 1, one 10 px below gives 0, and one 50 px
					// above gives -70/40 = -1.
					int items = (y + (y > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
					if (items != 0 && isValidItemIndex(currentItem + items)) {
						int index = normalize(currentItem + items);
						// The jump has no animation, but the start and finish pair still gives
						// scroll listeners the same start-then-settled sequence as a drag.
						startScrolling();
						setCurrentItem(index);
						finishScrolling();
						for (OnWheelClickedListener l : clickingListeners) {
							l.onItemClicked(WheelView.this, index);
						}
					}
				}
				return true;
			}
		});
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// Cached views came from the old adapter and must not be passed to the new one as
		// convertView.
		clearCache();
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}


	public void setVisibleItems(int count) {
		visibleItems = count;
		// The wanted height in onMeasure and the number of rows built both depend on this count.
		requestLayout();
		invalidate();
	}


	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}


	public int getCurrentItem() {
		return currentItem;
	}

	/** makes index current (wrapped on a cyclic wheel) and tells the changing listeners */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// For example, count 12 and index -1 becomes 11.
			index = normalize(index);
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Resets the offset, so doScroll saves its offset before calling here.
			scrollingOffset = 0;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	/**
	 * The adapter's data was replaced: show it from item index, without telling the changing
	 * listeners.
	 */
	public void updateUiData(int index) {
		scroller.forceFinished(true);
		isJustifying = false;
		scrollingOffset = 0;
		int count = itemsCount();
		// Clamps into range, so index 31 with 28 items gives 27.
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		clearCache();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}


	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}


	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	public void removeClickingListener(OnWheelClickedListener listener) {
		clickingListeners.remove(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private int normalize(int index) {
		int count = itemsCount();
		if (count == 0) {
			return 0;
		}
		index %= count;
		// Java's % keeps the sign of the dividend: -1 % 12 is -1, plus 12 gives 11.
		return index < 0 ? index + count : index;
	}

	private boolean isValidItemIndex(int index) {
		int count = itemsCount();
		// On a cyclic wheel any index counts as valid once there are items.
		return count > 0 && (isCyclic || (index >= 0 && index < count));
	}

	// ---- scrolling

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
		// Redraws even when no scroll was running.
		invalidate();
	}

	/** moves the content by delta pixels (down for a positive delta) */
	private void doScroll(int delta) {
		int count = itemsCount();
		if (itemHeight == 0 || count == 0) {
			return;
		}
		// Example with itemHeight 40, currentItem 5 and offset 10: a delta of 75 gives 85, steps 2
		// and pos 3; after the item changes, the offset is 85 - 80 = 5.
		scrollingOffset += delta;
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos = normalize(pos);
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}
		// setCurrentItem zeroes scrollingOffset, so the offset is kept here and the steps taken
		// are subtracted from it afterwards.
		int offset = scrollingOffset;
		if (pos != currentItem) {
			setCurrentItem(pos);
		}
		scrollingOffset = offset - steps * itemHeight;
		// A non-cyclic wheel cannot be pulled beyond its first or last item.
		if (!isCyclic && ((currentItem == 0 && scrollingOffset > 0)
				|| (currentItem == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/** settles on the nearest item */
	private void justify() {
		int offset = scrollingOffset;
		int delta = -offset;
		// With itemHeight 40, an offset of 25 passes the half and snaps to the earlier item with
		// delta 40 - 25 = 15, while an offset of 10 returns with delta -10; at the end of a
		// non-cyclic wheel it always returns.
		if (Math.abs(offset) > itemHeight / 2) {
			int target = offset > 0 ? currentItem - 1 : currentItem + 1;
			if (isValidItemIndex(target)) {
				delta = offset > 0 ? itemHeight - offset : -itemHeight - offset;
			}
		}
		// Already resting on an item, so it settles at once without animation.
		if (delta == 0) {
			finishScrolling();
			return;
		}
		lastScrollY = 0;
		isJustifying = true;
		scroller.startScroll(0, 0, 0, delta, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; it feeds the Scroller's progress into doScroll
		// frame by frame.
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				// The end of a snap settles the scroll; the end of a fling starts the snap.
				if (isJustifying) {
					isJustifying = false;
					finishScrolling();
				} else {
					justify();
				}
			} else {
				// Asks for another frame so the animation keeps running.
				postInvalidate();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The touch is consumed without effect when disabled or without an adapter.
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
			// Stops a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// The detector runs first, so a fling started by this up leaves the Scroller running
			// and justify waits for it in computeScroll; a plain drag snaps at once.
			if (scroller.isFinished()) {
				justify();
			}
		}
		return handled;
	}

	// ---- layout and drawing

	/** forgets every item view (the adapter or its data changed) */
	private void clearCache() {
		itemsLayout.removeAllViews();
		recycledItems.clear();
		recycledEmpty.clear();
		emptyViews.clear();
	}

	/**
	 * Views are sorted by whether they came from getEmptyItem, so each goes back as convertView to
	 * the matching adapter method.
	 */
	private void recycleItems() {
		for (int i = 0; i < itemsLayout.getChildCount(); i++) {
			View v = itemsLayout.getChildAt(i);
			if (emptyViews.contains(v)) {
				recycledEmpty.add(v);
			} else {
				recycledItems.add(v);
			}
		}
		itemsLayout.removeAllViews();
	}

	private View itemView(int index) {
		int count = itemsCount();
		if (isCyclic && count > 0) {
			index = normalize(index);
		}
		View view = null;
		// Indexes outside the items (after wrapping on a cyclic wheel), or a null from getItem,
		// get an empty item of the same height.
		if (index >= 0 && index < count) {
			view = viewAdapter.getItem(index, recycledItems.isEmpty() ? null : recycledItems.remove(0), itemsLayout);
		}
		if (view == null) {
			view = viewAdapter.getEmptyItem(recycledEmpty.isEmpty() ? null : recycledEmpty.remove(0), itemsLayout);
			emptyViews.add(view);
		}
		// addView refuses a view that still has a parent.
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return view;
	}

	/** fills itemsLayout with the items around the current one and measures it to width */
	private void buildItems(int width) {
		recycleItems();
		if (viewAdapter == null) {
			return;
		}
		// One extra row on each side for partly scrolled edges: with visibleItems 5, half is 3 and
		// items currentItem-3 to currentItem+3 are built, 7 in all.
		int half = visibleItems / 2 + 1;
		firstItem = currentItem - half;
		for (int i = firstItem; i <= currentItem + half; i++) {
			itemsLayout.addView(itemView(i));
		}
		// Width is fixed and height unspecified, so the layout takes the natural height of its
		// rows.
		itemsLayout.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, width, itemsLayout.getMeasuredHeight());
		// Takes the height of the first row as the height of every row; if it has none, it falls
		// back to the view height split over visibleItems.
		if (itemsLayout.getChildCount() > 0 && itemsLayout.getChildAt(0).getMeasuredHeight() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		} else if (getHeight() > 0) {
			itemHeight = getHeight() / visibleItems;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// An exact height is kept; otherwise it wants itemHeight times visibleItems, for example
		// 40 × 5 = 200, capped when the mode is AT_MOST.
		if (heightMode != MeasureSpec.EXACTLY) {
			buildItems(width);
			int wanted = itemHeight * visibleItems;
			height = heightMode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewAdapter == null || itemsCount() == 0) {
			return;
		}
		buildItems(getWidth());
		canvas.save();
		// The layout's y that becomes the view's top, putting the centre of the current item at
		// the view's centre: with 3 rows above it, itemHeight 40 and height 200, top = 120 + (40 -
		// 200) / 2 = 40.
		int top = (currentItem - firstItem) * itemHeight + (itemHeight - getHeight()) / 2;
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// lines around the centre item
		float center = getHeight() / 2f;
		// Lines mark the top and bottom edges of the centre item's band.
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
	}
}
