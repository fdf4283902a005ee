/*
 * Turns the inner list's gestures into paged load requests. A pull calls refresh, which resets the
 * bottom marker and asks the listener for the first page. The adapter's next data change, seen by
 * dataObserver, ends the refresh. The private scroll listener forwards every callback to the
 * caller's listener before it checks for the last row. The syncing flag keeps the notify that
 * refresh makes itself from ending the refresh early.
 */
package com.mengle.lib.wiget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvolin.libs.view.PullToRefreshListView;

/**
 * 下拉刷新列表：包着一个 PullToRefreshListView，其第 0 行是一个空表头（所以调用方的 position 要减 1）。
 * 在顶部下拉并松开即刷新：先问 onLoad(0, PAGE_SIZE)，返回 false 时调用 onLoadSuccess() 让调用方重新请求第一页；
 * 列表数据变化（或换了 adapter）后提示头自动收起。
 * 最后一行露出时：先问 onLoad(已有行数, PAGE_SIZE)，返回 false 时调用 onScrollToBottom()，同一行数只通知一次。
 */
public class BaseListView extends LinearLayout {

	public static interface OnLoadListener {
		/** 返回 true 表示已自己加载，false 则交给 onLoadSuccess（刷新）或 onScrollToBottom（翻页） */
		boolean onLoad(int offset, int limit);

		/** 下拉刷新 */
		void onLoadSuccess();

		/** 滚到最后一行 */
		void onScrollToBottom();
	}

	/**
	 * Rows asked for per load; the offset of the next page is the number of data rows already
	 * shown, so 20 rows gives onLoad(20, 10).
	 */
	private static final int PAGE_SIZE = 10;

	private PullToRefreshListView listView;
	private OnLoadListener onLoadListener;
	private AbsListView.OnScrollListener onScrollListener;
	private ListAdapter adapter;
	/**
	 * True from a pull until the next outside data change or setAdapter. While it is true the
	 * bottom check is skipped, so a refresh never also asks for the next page.
	 */
	private boolean refreshing;
	/**
	 * totalItemCount at which the bottom was last reported, and -1 for none. A new page raises the
	 * total, which lets the next bottom fire again.
	 */
	private int bottomCount = -1;
	/**
	 * Set only around refresh's own notifyDataSetChanged, so that dataObserver ignores it.
	 */
	private boolean syncing;

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new PullToRefreshListView(context);
		// The header is not selectable, so it takes no clicks; getHeaderViewsCount removes it from
		// the row counts below.
		listView.addHeaderView(new View(context), null, false);
		// The private listener always stays installed; setOnScrollListener only stores the
		// caller's listener for forwarding, so bottom detection cannot be replaced.
		listView.setOnScrollListener(scrollListener);
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregister from the old adapter so its changes stop ending refreshes here.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		listView.setAdapter(adapter);
		// A new adapter ends any refresh in progress and hides the refresh space.
		endRefresh();
	}

	public void setOnLoadListener(OnLoadListener listener) {
		this.onLoadListener = listener;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.onScrollListener = listener;
	}

	private void refresh() {
		refreshing = true;
		// Reset so that once the first page has reloaded, reaching the bottom fires again even at
		// the total last reported.
		bottomCount = -1;
		if (onLoadListener != null && !onLoadListener.onLoad(0, PAGE_SIZE)) {
			onLoadListener.onLoadSuccess();
		}
		// 调用方可能先清空了数据、等请求回来才通知；先让列表知道行数变了，免得下次布局出错
		int rows = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		// Only a BaseAdapter can be notified from here. For example, if the adapter already
		// reports 0 while the list still counts 10 rows, this notify brings the list up to date.
		if (adapter instanceof BaseAdapter && adapter.getCount() != rows) {
			syncing = true;
			((BaseAdapter) adapter).notifyDataSetChanged();
			syncing = false;
		}
	}

	private void endRefresh() {
		refreshing = false;
		listView.onRefreshComplete();
	}

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Any change that refresh did not cause itself ends the refresh, whether or not new
			// data arrived.
			if (refreshing && !syncing) {
				endRefresh();
			}
		}
	};

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (onScrollListener != null) {
				onScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (onScrollListener != null) {
				onScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// Data rows only; with just the empty header, rows is 0 and no load is asked for.
			int rows = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
			// Fires when the last item is on screen and this total was not reported yet: first 8
			// plus 3 visible reaches a total of 11.
			if (rows > 0 && !refreshing && visibleItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != bottomCount) {
				// Recorded before asking, so further scroll callbacks during the load do not ask
				// for the same page again.
				bottomCount = totalItemCount;
				if (onLoadListener != null && !onLoadListener.onLoad(rows, PAGE_SIZE)) {
					onLoadListener.onScrollToBottom();
				}
			}
		}
	};
}
