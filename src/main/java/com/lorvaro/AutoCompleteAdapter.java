/*
 * Backs a filtering dropdown. getFilter returns a Filter whose performFiltering, which Filter runs
 * off the UI thread, picks case-insensitive prefix matches from names. publishResults then swaps
 * those matches into shown and refreshes the list. getCount, getItem and getView all read shown,
 * so the rows are the last published result.
 */
package com.lorvaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The names that logged in on this device, filtered by what is typed (at most maxMatch of them).
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private final Context context;
	private final List<String> names;
	private final int maxMatch;
	/**
	 * This starts as a copy of every name, so the dropdown lists them all before anything is
	 * typed.
	 */
	private List<String> shown;

	public AutoCompleteAdapter(Context context, List<String> names, int maxMatch) {
		this.context = context;
		this.names = names;
		this.maxMatch = maxMatch;
		this.shown = new ArrayList<String>(names);
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given. Otherwise it inflates the platform's one-line
		// dropdown row.
		TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(context)
				.inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
		view.setText(shown.get(position));
		return view;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence prefix) {
				List<String> matches = new ArrayList<String>();
				// A null prefix becomes empty, which every name starts with.
				String typed = prefix == null ? "" : prefix.toString().toLowerCase();
				for (String name : names) {
					// The cap keeps the first maxMatch hits in list order. For example, with
					// maxMatch 2, names Ann, anna, Bob, alan and typed "A", the result is Ann and
					// anna.
					if (matches.size() < maxMatch && name.toLowerCase().startsWith(typed)) {
						matches.add(name);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence prefix, FilterResults results) {
				shown = (List<String>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
