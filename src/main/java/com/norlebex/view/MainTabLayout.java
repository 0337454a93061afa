package com.norlebex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A bottom tab of the home screen: an icon with a red badge for the number of unread messages.
 * updateSelect swaps the icon and marks the tab selected.
 */
public class MainTabLayout extends FrameLayout {

	private final ImageView icon;
	private final TextView badge;

	public MainTabLayout(Context context) {
		this(context, null);
	}

	public MainTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		addView(icon, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));

		badge = new TextView(context);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(10);
		badge.setGravity(Gravity.CENTER);
		int pad = (int) (4 * density);
		badge.setPadding(pad, 0, pad, 0);
		badge.setMinWidth((int) (16 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.RED);
		bg.setCornerRadius(8 * density);
		badge.setBackgroundDrawable(bg);
		badge.setVisibility(View.GONE);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				(int) (16 * density), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		lp.leftMargin = (int) (16 * density);
		lp.topMargin = (int) (2 * density);
		addView(badge, lp);
	}

	/** selected or not, with the icon for that state */
	public void updateSelect(boolean selected, int drawableId) {
		icon.setImageResource(drawableId);
		setSelected(selected);
	}

	/** shows num on the badge ("99+" above 99); hides it for 0 or less */
	public void showMessageNum(int num) {
		if (num > 0) {
			badge.setText(num > 99 ? "99+" : String.valueOf(num));
			badge.setVisibility(View.VISIBLE);
		} else {
			badge.setVisibility(View.GONE);
		}
	}
}
