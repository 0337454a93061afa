/*
 * ListView that replaces the parent's height limit, so it measures to the full height of all rows
 * instead of scrolling within a bounded height.
 */
package com.pelvano.student.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewNoScroll extends ListView{

	public ListViewNoScroll(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ListViewNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewNoScroll(Context context) {
		super(context);
	}
	@Override
	public void onMeasure(int widthMeasureSpec,int heightMeasure){
		// Shifting right by two keeps the size within the bits that a MeasureSpec leaves beside
		// its two mode bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
