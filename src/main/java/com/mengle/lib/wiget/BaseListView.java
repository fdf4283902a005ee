package com.mengle.lib.wiget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新列表：包着一个 ListView，其第 0 行是刷新提示头（所以调用方的 position 要减 1）。
 * 在顶部下拉并松开即刷新：先问 onLoad(0, PAGE_SIZE)，返回 false 时调用 onLoadSuccess() 让调用方重新请求第一页；
 * 列表数据变化（或换了 adapter）后提示头自动收起，REFRESH_TIMEOUT 后也会收起。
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

	private static final int PAGE_SIZE = 10;
	private static final long REFRESH_TIMEOUT = 5000;

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_REFRESHING = 2;

	private ListView listView;
	private TextView headText;
	private OnLoadListener onLoadListener;
	private AbsListView.OnScrollListener onScrollListener;
	private ListAdapter adapter;
	private int state = STATE_IDLE;
	private float startY = -1;
	private int pullDistance;
	private int threshold;
	private int headPadding;
	private int bottomCount = -1;
	private boolean syncing;

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float density = getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		headPadding = (int) (12 * density);

		LinearLayout head = new LinearLayout(context);
		headText = new TextView(context);
		headText.setGravity(Gravity.CENTER);
		headText.setVisibility(View.GONE);
		head.addView(headText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		listView = new ListView(context);
		listView.addHeaderView(head, null, false);
		listView.setOnScrollListener(scrollListener);
		listView.setOnTouchListener(touchListener);
		addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public ListView getRefreshableView() {
		return listView;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(dataObserver);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		listView.setAdapter(adapter);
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
		state = STATE_REFRESHING;
		headText.setText("正在刷新...");
		headText.setVisibility(View.VISIBLE);
		headText.setPadding(0, headPadding, 0, headPadding);
		bottomCount = -1;
		removeCallbacks(endRefreshRunnable);
		postDelayed(endRefreshRunnable, REFRESH_TIMEOUT);
		if (onLoadListener != null && !onLoadListener.onLoad(0, PAGE_SIZE)) {
			onLoadListener.onLoadSuccess();
		}
		// 调用方可能先清空了数据、等请求回来才通知；先让列表知道行数变了，免得下次布局出错
		int rows = listView.getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
		if (adapter instanceof BaseAdapter && adapter.getCount() != rows) {
			syncing = true;
			((BaseAdapter) adapter).notifyDataSetChanged();
			syncing = false;
		}
	}

	private void endRefresh() {
		removeCallbacks(endRefreshRunnable);
		state = STATE_IDLE;
		pullDistance = 0;
		headText.setVisibility(View.GONE);
	}

	private final Runnable endRefreshRunnable = new Runnable() {
		@Override
		public void run() {
			endRefresh();
		}
	};

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (state == STATE_REFRESHING && !syncing) {
				endRefresh();
			}
		}
	};

	private boolean isAtTop() {
		return listView.getFirstVisiblePosition() == 0
				&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			if (state == STATE_REFRESHING) {
				return false;
			}
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = isAtTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && isAtTop()) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					pullDistance = (int) ((ev.getY() - startY) / 2);
					if (pullDistance > 0) {
						state = STATE_PULL;
						headText.setText(pullDistance >= threshold ? "松开刷新" : "下拉刷新");
						headText.setVisibility(View.VISIBLE);
						headText.setPadding(0, pullDistance, 0, headPadding);
						return true;
					} else if (state == STATE_PULL) {
						endRefresh();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				startY = -1;
				if (state == STATE_PULL) {
					// 下拉过程中列表没收到 MOVE，补一个 CANCEL，免得松手被当成点击
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					listView.onTouchEvent(cancel);
					cancel.recycle();
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullDistance >= threshold) {
						refresh();
					} else {
						endRefresh();
					}
					return true;
				}
				break;
			}
			return false;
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
			int rows = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
			if (rows > 0 && state != STATE_REFRESHING && visibleItemCount > 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != bottomCount) {
				bottomCount = totalItemCount;
				if (onLoadListener != null && !onLoadListener.onLoad(rows, PAGE_SIZE)) {
					onLoadListener.onScrollToBottom();
				}
			}
		}
	};
}
