/*
 * Stand-in for com.lee.wheel.widget.WheelView of the open-source "wheel" widget, which no registry
 * serves: the vertical picker wheel, here the tap-to-pick column of TosGallery.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

public class WheelView extends TosGallery {

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
