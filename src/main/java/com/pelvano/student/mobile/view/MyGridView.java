/*
 * GridView that measures its height against a very large AT_MOST bound, so it lays out at the full
 * height of all its rows instead of scrolling itself.
 */
package com.pelvano.student.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class MyGridView extends GridView{

	public MyGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyGridView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		/**
		 * 设置高度上限为Integer.MAX_VALUE>>2, 此时可以测得每个child的真实大小
		 */
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		// The parent's height spec is dropped, so only the width passed down from the parent still
		// constrains the grid.
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
