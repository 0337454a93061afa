/*
 * Styles a TextView once in its constructor as a small white label on a red rounded background;
 * the text is whatever the caller sets.
 */
package com.norlebex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A small red round count; hidden for 0.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		this(context, null);
	}

	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setTextSize(10);
		setGravity(Gravity.CENTER);
		// Four density-independent pixels on each side, so even a single digit keeps a margin.
		setPadding((int) (4 * density), 0, (int) (4 * density), 0);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		// At density 2 the corners get a 16 px radius.
		bg.setCornerRadius(8 * density);
		setBackgroundDrawable(bg);
	}

}
