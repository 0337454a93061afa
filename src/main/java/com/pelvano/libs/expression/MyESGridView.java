/*
 * A GridView whose onMeasure asks for its full content height instead of a bounded one, so every
 * row is measured and the grid can sit unclipped inside a scrolling parent. Width handling is
 * unchanged.
 */
package com.pelvano.libs.expression;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyESGridView extends GridView {

	public MyESGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyESGridView(Context context) {
		super(context);
	}

	public MyESGridView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits beside the mode bits. With AT_MOST,
		// GridView reports the total height of all rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
