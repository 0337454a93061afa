/*
 * refresh builds a StateListDrawable whose disabled, pressed and default entries are each two
 * stacked rounded rectangles, with the face layer drawn over the shadow layer. At rest the face
 * ends shadowHeight above the bottom, leaving a shadow strip; pressed, it starts shadowHeight
 * lower and covers the shadow. updatePadding moves the text by the same amount, starting from the
 * padding captured in init, and onTouchEvent calls it on down, up and cancel.
 */
package com.norlebex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Flat button: a rounded rectangle of buttonColor over a darker "shadow" strip at its bottom. While
 * pressed the face sinks onto the shadow; disabled it is grey.
 */
public class FButton extends Button {

	private int buttonColor = Color.parseColor("#19b4ed");
	/**
	 * Always derived from buttonColor by darker.
	 */
	private int shadowColor;
	private boolean shadowEnabled = true;
	private int shadowHeight;
	private int cornerRadius;
	/**
	 * The padding the view had when init ran; updatePadding adds the shadow to these, so repeated
	 * presses do not add up.
	 */
	private int paddingLeft, paddingTop, paddingRight, paddingBottom;

	public FButton(Context context) {
		super(context);
		init();
	}

	public FButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		shadowHeight = (int) (3 * density);
		cornerRadius = (int) (4 * density);
		shadowColor = darker(buttonColor);
		paddingLeft = getPaddingLeft();
		paddingTop = getPaddingTop();
		paddingRight = getPaddingRight();
		paddingBottom = getPaddingBottom();
		refresh();
	}

	private static int darker(int color) {
		// Keeps alpha and scales each channel by 0.8, truncating, so 0x19b4ed becomes red 20,
		// green 144, blue 189.
		return Color.argb(Color.alpha(color), (int) (Color.red(color) * 0.8f),
				(int) (Color.green(color) * 0.8f), (int) (Color.blue(color) * 0.8f));
	}

	private Drawable layer(int face, int shadow, int faceTop, int faceBottom) {
		// Eight values give the x and y radius of each of the four corners.
		float[] radii = new float[] { cornerRadius, cornerRadius, cornerRadius, cornerRadius,
				cornerRadius, cornerRadius, cornerRadius, cornerRadius };
		GradientDrawable bottom = new GradientDrawable();
		bottom.setCornerRadii(radii);
		bottom.setColor(shadow);
		GradientDrawable top = new GradientDrawable();
		top.setCornerRadii(radii);
		top.setColor(face);
		LayerDrawable ld = new LayerDrawable(new Drawable[] { bottom, top });
		// The shadow layer starts shadowHeight down from the top, so it shows only in the strip
		// below a resting face.
		ld.setLayerInset(0, 0, shadowEnabled ? shadowHeight : 0, 0, 0);
		// At rest the face is inset at the bottom; pressed, it is inset at the top and covers the
		// shadow.
		ld.setLayerInset(1, 0, faceTop, 0, faceBottom);
		return ld;
	}

	private void refresh() {
		int sh = shadowEnabled ? shadowHeight : 0;
		// A StateListDrawable uses the first entry that matches, so disabled comes first and the
		// empty state set last catches every other state.
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_enabled },
				layer(Color.parseColor("#bbbbbb"), Color.parseColor("#999999"), 0, sh));
		states.addState(new int[] { android.R.attr.state_pressed }, layer(buttonColor, shadowColor, sh, 0));
		states.addState(new int[] {}, layer(buttonColor, shadowColor, 0, sh));
		setBackgroundDrawable(states);
		// Applies the padding that matches whether the button is pressed right now.
		updatePadding(isPressed());
	}

	private void updatePadding(boolean pressed) {
		int sh = shadowEnabled ? shadowHeight : 0;
		if (pressed) {
			setPadding(paddingLeft, paddingTop + sh, paddingRight, paddingBottom);
		} else {
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + sh);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Shifts the text together with the face as the finger goes down and comes up.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			updatePadding(true);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			updatePadding(false);
			break;
		}
		return super.onTouchEvent(event);
	}

	/** face colour; the shadow becomes a darker shade of it */
	public void setButtonColor(int buttonColor) {
		this.buttonColor = buttonColor;
		this.shadowColor = darker(buttonColor);
		refresh();
	}





}
