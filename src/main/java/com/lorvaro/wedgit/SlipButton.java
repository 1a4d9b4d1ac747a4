/*
 * A View subclass with just the two standard constructors, behaving exactly as a plain View.
 */
package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关（自动接收设置）。账号页只声明了它，没有用到任何成员。
 */
public class SlipButton extends View {

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
