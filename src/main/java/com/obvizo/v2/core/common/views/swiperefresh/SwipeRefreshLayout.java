/*
 * A pull-to-refresh wrapper around one ListView. A pull calls onRefresh, and reaching the last row
 * calls onLoadMore.
 */
package com.obvizo.v2.core.common.views.swiperefresh;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListView;

public class SwipeRefreshLayout extends android.support.v4.widget.SwipeRefreshLayout {

	public interface Callbacks {

		void onRefresh();

		void onLoadMore();
	}

	// The list's size when more was last asked for.
	private int mLoadMoreCount;

	public SwipeRefreshLayout(Context context) {
		super(context);
	}

	public void setCallbacks(final Callbacks callbacks, ListView list) {
		// The list becomes this layout's child, so it must not already have another parent.
		addView(list);
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				callbacks.onRefresh();
			}
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Example: 13 rows with 8 visible from row 5 reach row 13, so onLoadMore runs once
				// and records 13. Later scroll events ask again only after the row count changes.
				if (totalItemCount > 0 && totalItemCount != mLoadMoreCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
					mLoadMoreCount = totalItemCount;
					callbacks.onLoadMore();
				}
			}
		});
	}
}
