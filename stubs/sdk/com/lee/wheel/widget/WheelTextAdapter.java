/*
 * Stand-in for com.lee.wheel.widget.WheelTextAdapter of the open-source "wheel" widget, which no
 * registry serves: shows each TextInfo's text as one row of a wheel.
 */
package com.lee.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class WheelTextAdapter extends BaseAdapter {

	private final Context mContext;
	private ArrayList<TextInfo> mData = new ArrayList<TextInfo>();

	public WheelTextAdapter(Context context) {
		mContext = context;
	}

	public void setData(ArrayList<TextInfo> data) {
		mData = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		text.setText(mData.get(position).mText);
		text.setTextColor(Color.BLACK);
		text.setTextSize(20);
		text.setGravity(Gravity.CENTER);
		text.setPadding(0, 16, 0, 16);
		return text;
	}
}
