/*
 * Stand-in for the SlidingMenu library (not served by any registry): only the members the app
 * calls. A FrameLayout holding the above view and a behind view (the menu) that slides in from the
 * chosen side, leaving the behind offset of the above view in sight, with a shadow at its edge.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private final FrameLayout above;
	private final LinearLayout behind;
	private final View shadow;
	private final FrameLayout behindContent;
	private int mode = LEFT;
	private int behindOffset;
	private int shadowWidth;
	private float fadeDegree;

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind = new LinearLayout(context);
		behind.setOrientation(LinearLayout.HORIZONTAL);
		shadow = new View(context);
		behindContent = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		layoutBehind();
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behindContent.removeAllViews();
		behindContent.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutBehind();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		layoutBehind();
	}

	/** The menu here opens at once, not by scrolling, so there is no scroll scale to apply. */
	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	/** The menu here opens only by toggle(), not by a swipe, so there is no touch mode to apply. */
	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return behind.getVisibility() == View.VISIBLE;
	}

	public void toggle() {
		behind.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
		// The above view dims by the fade degree while the menu shows over it.
		above.setAlpha(isMenuShowing() ? 1f - fadeDegree : 1f);
	}

	/** The menu covers all but the behind offset, on the mode's side, with the shadow between. */
	private void layoutBehind() {
		behind.removeAllViews();
		LinearLayout.LayoutParams shadowParams = new LinearLayout.LayoutParams(shadowWidth,
				LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT, 1f);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (mode == RIGHT) {
			behind.addView(shadow, shadowParams);
			behind.addView(behindContent, contentParams);
			params.leftMargin = behindOffset;
			params.gravity = Gravity.RIGHT;
		} else {
			behind.addView(behindContent, contentParams);
			behind.addView(shadow, shadowParams);
			params.rightMargin = behindOffset;
			params.gravity = Gravity.LEFT;
		}
		behind.setLayoutParams(params);
	}
}
