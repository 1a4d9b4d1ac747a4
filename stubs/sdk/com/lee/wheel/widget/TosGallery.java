/*
 * Stand-in for com.lee.wheel.widget.TosGallery of the open-source "wheel" widget, which no
 * registry serves. The original is a Gallery that WheelView builds on and that tells its
 * OnEndFlingListener when a fling comes to rest on an item. Here it is a plain column of the
 * adapter's rows: tapping a row selects it (as a fling ending on it would) and tells the listener.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

public class TosGallery extends LinearLayout {

	public interface OnEndFlingListener {
		void onEndFling(TosGallery v);
	}

	private static final int SELECTED_COLOR = 0xFFFFD98A;

	private BaseAdapter mAdapter;
	private OnEndFlingListener mEndFlingListener;
	private int mSelected = -1;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRows();
		}
	};

	public TosGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		adapter.registerDataSetObserver(mObserver);
		fillRows();
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public void setOnEndFlingListener(OnEndFlingListener listener) {
		mEndFlingListener = listener;
	}

	public int getSelectedItemPosition() {
		return mSelected;
	}

	public void setSelection(int position) {
		mSelected = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundColor(i == position ? SELECTED_COLOR : Color.TRANSPARENT);
		}
	}

	private void fillRows() {
		removeAllViews();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int position = i;
			View row = mAdapter.getView(i, null, this);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setSelection(position);
					if (mEndFlingListener != null) {
						mEndFlingListener.onEndFling(TosGallery.this);
					}
				}
			});
			addView(row);
		}
		setSelection(Math.min(mSelected, mAdapter.getCount() - 1));
	}
}
