package com.lorvaro;

import android.content.Context;
import android.view.ViewGroup;

import com.lorvaro.camera.TouchImageView;

/**
 * The zoomable knowledge-point image, made in code at the size of the screen.
 */
public class MyImageView extends TouchImageView {

	public MyImageView(Context context, int screenWidth, int screenHeight) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
	}
}
