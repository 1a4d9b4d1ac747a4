/*
 * Lets the user draw semi-transparent red freehand lines over a picture. setImageBitmap must run
 * first: it makes a drawable copy of the picture, creates the canvas and paint, replays stored
 * segments and registers the view as its own touch listener. Each drag step draws and records one
 * segment. reDraw restores the original picture, and save returns the drawn copy.
 */
package com.lorvaro.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DrawImageView extends ImageView implements View.OnTouchListener {

	/**
	 * Start of the next segment; it moves to each move point, so successive segments join end to
	 * end.
	 */
	float downX;
	float downY;
	float upX;
	float upY;

	Canvas canvas;
	Paint paint;

	Bitmap backBitmap;
	/**
	 * @return the list
	 */
	public List<float[]> getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(List<float[]> list) {
		this.list = list;
	}

	Bitmap alteredBitmap;
	/**
	 * @return the selectQuestion
	 */
	public boolean isSelectQuestion() {
		return selectQuestion;
	}

	boolean selectQuestion = false;
	/**
	 * @param selectQuestion the selectQuestion to set
	 */
	public void setSelectQuestion(boolean selectQuestion) {
		this.selectQuestion = selectQuestion;
	}

	/**
	 * Each entry is {startX, startY, endX, endY} of one drawn segment.
	 */
	List<float[]> list = new ArrayList<float[]>();
	int dw, dh; // 屏幕尺寸

	/**
	 * The context must be an Activity, because it is cast to one to read the display size.
	 */
	public DrawImageView(Context context) {
		super(context);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		dw = dm.widthPixels;
		dh = dm.heightPixels;
	}

	public DrawImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		dw = dm.widthPixels;
		dh = dm.heightPixels;
	}

	/**
	 * 创建绘图画布
	 * 
	 * @param bm 背景图片
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		backBitmap = bm;

		setSelectQuestion(false);
		int width = bm.getWidth();
		int height = bm.getHeight();
		
		// A same-size, same-config bitmap receives a copy of bm and backs the canvas, while
		// backBitmap keeps the picture for reDraw.
		alteredBitmap = Bitmap.createBitmap(width, height, bm.getConfig());
		canvas = new Canvas(alteredBitmap);
		paint = new Paint();
		
		Matrix matrix = new Matrix();
		canvas.drawBitmap(bm, matrix, paint);
		
		super.setImageBitmap(alteredBitmap);
		
		// 重新绘制已保存的线条
		for (int i = 0; i < list.size(); i++) {
			float[] linepoint = list.get(i);
			canvas.drawLine(linepoint[0], linepoint[1],
					linepoint[2], linepoint[3], paint);
		}
		invalidate();
		this.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.d("touch_draw", "ontouch()");
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
			// Both down and up reset the start point, so a new drag never joins the previous one.
			downX = event.getX();
			downY = event.getY();
			setSelectQuestion(true);
			break;
		case MotionEvent.ACTION_MOVE:
			upX = event.getX();
			upY = event.getY();

			Paint p = new Paint();
	        /**
	         * 设置画笔 并设置颜色
	         */
	        p.setColor(Color.RED);
	        /**
	         * 设置内容为实心
	         */
	        p.setStyle(Paint.Style.FILL_AND_STROKE);
	        /**
	         * 是否开启抗锯齿
	         */
	        p.setAntiAlias(true);
	        /**
	         * 设置线条宽度
	         */
	        p.setStrokeWidth(5.0f);
	        // setAlpha must follow setColor, because setColor also sets alpha.
	        p.setAlpha(50);
	        p.setStrokeCap(Paint.Cap.BUTT);

			// Example: a start of (10,10) and a move to (15,12) draw that segment and store
			// {10,10,15,12}; (15,12) then becomes the next start.
			canvas.drawLine(downX, downY, upX, upY,
					p);
			list.add(new float[]{downX, downY, upX, upY});
			invalidate();

			downX = upX;
			downY = upY;
			setSelectQuestion(true);
			break;
		default:
			break;
		}
		return true;
	}

	/****************************************************
	 * name：reDraw() param：((void)) result：((void)) fun：清楚画笔
	 ****************************************************/
	public void reDraw() {
		setSelectQuestion(false);

		// Emptying list stops a later setImageBitmap from replaying cleared lines.
		list.clear();
		Matrix matrix = new Matrix();
		canvas.drawBitmap(backBitmap, matrix, paint);
		invalidate();
	}

	/****************************************************
	 * name：save() param：((void)) result：((Bitmap)) fun：绘制后的图片
	 ****************************************************/
	public Bitmap save() {

		// Returns the live working bitmap, so drawing after this call also changes what the caller
		// holds.
		return alteredBitmap;
	}
}
