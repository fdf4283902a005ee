/*
 * Lists the technician's orders in a BaseListView. onCreate builds the list and an adapter sharing
 * the same mList, and opens the detail screen when a row is tapped. onViewInitOver sends the first
 * request through TechnicianOrderListRequest. Each successful page either replaces mList (page 1
 * or below) or appends to it, then toggles between the data and no-data views. Scrolling to the
 * bottom asks for another page while the request reports more.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvolin.t.app.adapter.TechnicianOrderListAdapter;
import com.solvolin.t.app.model.TechnicianOrder;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.TechnicianOrderListRequest;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 技师预约单列表
 * 
 */
public class TechnicianOrderListActivity extends BaseActivity implements BaseListView.OnLoadListener,
		TechnicianOrderListAdapter.itemAction {

	public static void open(Context context) {
		Intent intent = new Intent(context, TechnicianOrderListActivity.class);
		context.startActivity(intent);
	}

	private BaseListView mListView;
	private TechnicianOrderListAdapter mAdapter;
	private List<TechnicianOrder> mList;
	private View mHasData;
	private View mNoData;
	private TechnicianOrderListRequest mRequest;

	private TextView mOrderNum;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technician_order_list);
		mOrderNum = (TextView) findViewById(R.id.ordernum);
		mListView = (BaseListView) findViewById(R.id.listview);
		mNoData = findViewById(R.id.noData);
		mHasData = findViewById(R.id.hasdata);
		mListView.setOnLoadListener(this);
		mList = new ArrayList<TechnicianOrder>();
		// The adapter holds this same mList, so changing the list and calling notifyDataSetChanged
		// updates what is shown.
		mAdapter = new TechnicianOrderListAdapter(this, mList, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// One is subtracted from the row position, so row 1 maps to mList index 0; this
				// relies on the list view placing exactly one row before the data.
				TechnicianOrder order = mList.get(position - 1);
				TechnicianOrderDetailActivity.open(TechnicianOrderListActivity.this, order);
			}
		});
		mRequest = new TechnicianOrderListRequest();
	}

	@Override
	protected void onViewInitOver() {
		// The first load starts in onViewInitOver rather than onCreate, after the base class has
		// finished its view setup.
		mRequest.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				TechnicianOrderListRequest.TechnicianOrderListResult result = (TechnicianOrderListRequest.TechnicianOrderListResult) object;
				if (result.isOK()) {
					// A page number of 1 or less clears the list first, so a refresh replaces the
					// old rows while later pages append to them.
					if (mRequest.getCurrentPage() <= 1) {
						mList.clear();
					}
					// For a non-empty page, the count text shows the server's total count rather
					// than the size of mList.
					if (result.getList() != null && result.getList().size() > 0) {
						mNoData.setVisibility(View.GONE);
						mHasData.setVisibility(View.VISIBLE);
						mList.addAll(result.getList());
						mAdapter.notifyDataSetChanged();
						mOrderNum.setText(result.getTotalCount() + "");
					} else {
						mNoData.setVisibility(View.VISIBLE);
						mHasData.setVisibility(View.GONE);
					}

				}
			};

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a server error only the dialog is closed; the list keeps whatever it already
				// showed.
				closeNetProcDiag();
			};

			@Override
			public void onStart() {
				showNetProcDiag();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onAction(long order_id) {

	}

	@Override
	public boolean onLoad(int offset, int limit) {
		return false;
	}

	@Override
	public void onLoadSuccess() {
		mRequest.refresh();
	}

	@Override
	public void onScrollToBottom() {
		// More pages are requested only while hasNext() is true; the request's current page number
		// then decides in onSuccess whether the results replace the list or are appended.
		if (mRequest.hasNext()) {
			mRequest.requestagain();
		}
	
	}
}
