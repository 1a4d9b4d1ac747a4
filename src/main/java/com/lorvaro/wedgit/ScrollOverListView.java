package com.lorvaro.wedgit;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * The list inside PullDownView. A downward drag while the list is at its top is not scrolled but
 * reported as a pull, with the distance pulled so far; lifting the finger ends it.
 */
public class ScrollOverListView extends ListView {

	interface OnPullListener {
		void onPull(int distance);

		/** Returns true when a pull was under way. */
		boolean onRelease();
	}

	private OnPullListener pullListener;
	private float pullStart = -1;

	public ScrollOverListView(Context context) {
		super(context);
	}

	void setOnPullListener(OnPullListener listener) {
		pullListener = listener;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			pullStart = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullStart < 0 && atTop()) {
				pullStart = ev.getY();
			}
			if (pullStart >= 0 && ev.getY() > pullStart) {
				pullListener.onPull((int) (ev.getY() - pullStart));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pullStart = -1;
			if (pullListener.onRelease()) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
