/*
 * Stand-in for com.lee.wheel.widget.TextInfo of the open-source "wheel" widget, which no registry
 * serves: one text item of a wheel.
 */
package com.lee.wheel.widget;

public class TextInfo {

	public int mIndex;
	public String mText;
	public boolean mIsSelected;

	public TextInfo(int index, String text, boolean isSelected) {
		mIndex = index;
		mText = text;
		mIsSelected = isSelected;
	}
}
