/*
 * Stacks a zero-height header above a ScrollOverListView that reports drags past its top. onPull
 * resizes the header to half the pull distance, and onRelease refreshes or collapses it. The
 * refreshing, loadingMore and hasMore flags let only one onRefresh or onLoadMore run at a time and
 * block loading more during a refresh. The owner must call notifyDidRefresh or notifyDidLoadMore
 * to clear them, or no further requests are made.
 */
package com.lorvaro.wedgit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravoRix.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with pull-to-refresh and load-more. Pulling the list down past the header's height and
 * letting go refreshes; the footer under the last row loads the next page when tapped, or by
 * itself when it scrolls into view if auto-fetch is on. The owner reports back with notifyDid*,
 * saying whether there is nothing more to load, which hides the footer.
 */
public class PullDownView extends LinearLayout implements ScrollOverListView.OnPullListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onLoadMore();
	}

	private final ScrollOverListView listView;
	private final View header;
	private final View footer;
	/**
	 * 60 dp in pixels, e.g. 120 at density 2, is both the refresh threshold and the header height
	 * while refreshing.
	 */
	private final int headerHeight;
	private OnPullDownListener listener;
	private boolean refreshing, loadingMore, hasMore, autoFetch;
	private int autoFetchIndex;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.pulldown_header, this, false);
		// Height 0 hides the header until a pull grows it.
		addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		listView = new ScrollOverListView(context);
		listView.setOnPullListener(this);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Inflated against the list for its layout params but not attached; addFooterView attaches
		// it.
		footer = inflater.inflate(R.layout.pulldown_footer, listView, false);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		listView.addFooterView(footer, null, false);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Total counts the footer, e.g. total 20, index 2, first 10 and 8 visible give 18
				// >= 18, so it loads; repeated scroll calls are stopped by loadMore's flags.
				if (autoFetch && first + visible >= total - autoFetchIndex) {
					loadMore();
				}
			}
		});
		// Starts with hasMore false, so nothing loads until the owner reports that more data
		// exists.
		showFooter(false);
	}

	public ScrollOverListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.listener = listener;
	}

	/** Loads the next page by itself once the footer, or the row index rows above it, shows. */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetch = enable;
		autoFetchIndex = index;
	}

	/** Refreshes as a pull would. */
	public void refresh() {
		if (refreshing || listener == null) {
			return;
		}
		refreshing = true;
		// The header is held open at full height for as long as the refresh runs.
		setHeader(headerHeight, "正在刷新...");
		header.findViewById(R.id.pulldown_header_loading).setVisibility(VISIBLE);
		listener.onRefresh();
	}

	public void notifyDidDataLoad(boolean isNoMore) {
		// Only sets the footer state; it clears neither loading flag.
		showFooter(!isNoMore);
	}

	public void notifyDidRefresh(boolean isNoMore) {
		refreshing = false;
		setHeader(0, "下拉可以刷新");
		header.findViewById(R.id.pulldown_header_loading).setVisibility(GONE);
		((TextView) header.findViewById(R.id.pulldown_header_date)).setText("更新于："
				+ new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		showFooter(!isNoMore);
	}

	public void notifyDidLoadMore(boolean isNoMore) {
		loadingMore = false;
		showFooter(!isNoMore);
	}

	private void loadMore() {
		// A tap or scroll is dropped when no more pages remain, a load or refresh is under way, or
		// no listener is set.
		if (!hasMore || loadingMore || refreshing || listener == null) {
			return;
		}
		loadingMore = true;
		((TextView) footer.findViewById(R.id.pulldown_footer_text)).setText("正在加载...");
		footer.findViewById(R.id.pulldown_footer_loading).setVisibility(VISIBLE);
		listener.onLoadMore();
	}

	/**
	 * Hides only the footer's text and spinner, leaving the footer view in the list, and resets
	 * the text after a load.
	 */
	private void showFooter(boolean more) {
		hasMore = more;
		TextView text = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		text.setText("更多");
		text.setVisibility(more ? VISIBLE : GONE);
		footer.findViewById(R.id.pulldown_footer_loading).setVisibility(GONE);
	}

	private void setHeader(int height, String text) {
		ViewGroup.LayoutParams lp = header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
		((TextView) header.findViewById(R.id.pulldown_header_text)).setText(text);
	}

	@Override
	public void onPull(int distance) {
		if (!refreshing) {
			// E.g. with headerHeight 120, a 300 px pull gives 150, past the threshold; the height
			// stops at 240.
			int height = Math.min(distance / 2, headerHeight * 2);
			setHeader(height, height >= headerHeight ? "松开可以刷新" : "下拉可以刷新");
		}
	}

	@Override
	public boolean onRelease() {
		// A zero height means no pull reached the header, so false lets the list handle the touch
		// normally.
		if (refreshing || header.getLayoutParams().height == 0) {
			return false;
		}
		if (header.getLayoutParams().height >= headerHeight) {
			refresh();
		} else {
			setHeader(0, "下拉可以刷新");
		}
		return true;
	}
}
