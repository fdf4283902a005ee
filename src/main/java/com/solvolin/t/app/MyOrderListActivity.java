/*
 * Shows the technician's orders with a total count, reloading from page one each time the screen
 * resumes. request clears mList, sets the request back to page 1 and sends it. onStart shows the
 * network dialog, and both the success and the error path close it. A good answer fills mList,
 * refreshes the adapter and switches between the noData and hasdata views. onLoadSuccess and
 * onScrollToBottom reuse the same request object through refresh and requestagain.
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
import com.solvolin.t.app.utils.Sysout;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyOrderListActivity extends BaseActivity implements BaseListView.OnLoadListener, TechnicianOrderListAdapter.itemAction {
	
	public static void open(Context context) {
		Intent intent = new Intent(context, MyOrderListActivity.class);
		context.startActivity(intent);
	}
	
	private List<TechnicianOrder> mList; 
	private BaseListView mListView;
	private TechnicianOrderListAdapter mAdapter;
	private View mNoData, mHasData;
	private TextView mOrderNum;
	/**
	 * Created in onCreate, which runs before the first onResume, so request always finds it set.
	 */
	private TechnicianOrderListRequest mRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_technician_order_list);
		mOrderNum = (TextView) findViewById(R.id.ordernum);
		mListView = (BaseListView) findViewById(R.id.listview);
		mNoData = findViewById(R.id.noData);
		mHasData = findViewById(R.id.hasdata);
		mListView.setOnLoadListener(this);
		mList = new ArrayList<TechnicianOrder>();
		mAdapter = new TechnicianOrderListAdapter(this, mList, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// position - 1 maps the clicked row to mList, so position 1 opens the
						// first order.
						TechnicianOrder order = mList.get(position - 1);
						TechnicianOrderDetailActivity.open(MyOrderListActivity.this, order);
					}
				});
		
		mRequest = new TechnicianOrderListRequest();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		request();
	}
	
	private void request() {
		mList.clear();
		// The list is told at once, so a layout before the answer finds the rows it was given.
		mAdapter.notifyDataSetChanged();
		mRequest.mPageNum = 1;
		mRequest.request(new BaseClient.SimpleRequestHandler() {
			
			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				TechnicianOrderListRequest.TechnicianOrderListResult result = (TechnicianOrderListRequest.TechnicianOrderListResult) object;
				// A result that is not OK closes the dialog but changes neither the list nor the
				// views.
				if (result.isOK()) {
					// A first page replaces the list; later pages from requestagain are added
					// after the rows already shown.
					if (mRequest.getCurrentPage() <= 1) {
						mList.clear();
					} 

					if (result.getList() != null && result.getList().size() > 0) {
						mNoData.setVisibility(View.GONE);
						mHasData.setVisibility(View.VISIBLE);
						mList.addAll(result.getList());
						mAdapter.notifyDataSetChanged();
						mOrderNum.setText(result.getTotalCount() + "");
					} else {
						// An empty or missing list shows noData and leaves the count text as it
						// was.
						mNoData.setVisibility(View.VISIBLE);
						mHasData.setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onStart() {
				showNetProcDiag();
			}
			
			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// responseBody is null when no response arrived
				if (responseBody != null) {
					String msg = new String(responseBody);
					Sysout.out(msg);
				}
				// On a server error the dialog closes and the list stays as request cleared it.
				closeNetProcDiag();
			}
		});
	}
	
	@Override
	public void onLoadSuccess() {
		// Clears the rows, then asks the same request object to fetch again through refresh.
		mList.clear();
		mRequest.refresh();
	}

	@Override
	public void onScrollToBottom() {
		// Another page is requested only when the request reports one.
		if (mRequest.hasNext()) {
			mRequest.requestagain();
		}
	}

	@Override
	public boolean onLoad(int offset, int limit) {
		return false;
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}
	
	@Override
	public void onAction(long id) {
	}
}
