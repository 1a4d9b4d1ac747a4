/*
 * Binds a list of HashMaps to rows built from one layout resource. For each row position, items[i]
 * names the map key whose value goes into the view with id ids[i]. TextViews get the value as
 * text, and ImageViews get it parsed as a drawable resource id. items must therefore hold at least
 * ids.length keys, in matching order.
 */
package com.lorvaro.wedgit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class MyBaseAdapter extends BaseAdapter {

	private Context context;
	private int resource;
	private List<HashMap<String, Object>> list;
	private String[] items = new String[0];
	private int[] ids = new int[0];
	private ImageView img;

	private LayoutInflater mInflater;

	public MyBaseAdapter(Context context, List<HashMap<String, Object>> list,
			int resource, String[] items, int[] ids) {
		this.context = context;
		this.list = list;
		this.items = items;
		this.ids = ids;
		this.resource = resource;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void changeDate() {
		this.notifyDataSetChanged();
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = mInflater.inflate(this.resource, null);
		for (int i = 0; i < ids.length; i++) {
			View w = view.findViewById(this.ids[i]);
			if (w instanceof TextView) {
				TextView txt = ((TextView) view.findViewById(this.ids[i]));
				// String.valueOf turns a missing key into the text "null".
				txt.setText(String.valueOf(this.list.get(position)
						.get(this.items[i])));
			}
			if (w instanceof ImageView) {
				img = (ImageView) view.findViewById(this.ids[i]);
				// The value's toString() must be a whole number resource id; any other text throws
				// NumberFormatException.
				img.setImageDrawable(context.getResources().getDrawable(
						Integer.parseInt(this.list.get(position)
								.get(this.items[i]).toString())));

			}

		}
		return view;
	}

	@Override
	public int getCount() {

		return this.list.size();

	}

	@Override
	public Object getItem(int arg0) {
		// Returns null, so callers read row data from their own list.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
}
