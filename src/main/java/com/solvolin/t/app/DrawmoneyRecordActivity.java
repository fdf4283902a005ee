/*
 * Paged list of money records for one type code (1 income, 2 payouts, 3 all). onCreate reads the
 * type, sets up an empty adapter and calls getData. getData creates the DrawMoneyRecordRequest,
 * keeps it in a field and appends each successful result to datas. Pull-to-refresh and
 * scroll-to-bottom reuse that stored request, so getData must run first. setNodata shows the empty
 * view whenever datas is empty.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvolin.t.app.adapter.DrawmoneyRecordAdapter;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.DrawMoneyRecordRequest;
import com.solvolin.t.app.network.data.DrawmoneyRecordData;
import com.solvolin.t.app.utils.Sysout;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 提现记录
 */
public class DrawmoneyRecordActivity extends BaseActivity implements BaseListView.OnLoadListener {

	public static void open(Context con, int type) {
		Intent intent = new Intent(con, DrawmoneyRecordActivity.class);
		intent.putExtra("type", type);
		con.startActivity(intent);
	}

	private BaseListView listView;
	private DrawmoneyRecordAdapter adapter;

	private List<DrawmoneyRecordData> datas;
	private View bar;
	private View nodata;
	private TextView textNoData;
	private int type;
	private DrawMoneyRecordRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra falls back to 3, the all-records list.
		type = getIntent().getIntExtra("type", 3);
		setContentView(R.layout.activity_drawmoney);
		bar = findViewById(R.id.bar);
		nodata = findViewById(R.id.noData);
		textNoData = (TextView) findViewById(R.id.textNoData);
		listView = (BaseListView) findViewById(R.id.listview);
		listView.setOnLoadListener(this);
		initView();
		getData();

	}

	private void initView() {
		// The empty view is shown before the first load.
		nodata.setVisibility(View.VISIBLE);

		datas = new ArrayList<DrawmoneyRecordData>();
		adapter = new DrawmoneyRecordAdapter(this, datas);
		listView.setAdapter(adapter);
		// e.g. type 2 gives the no-payouts text; any type other than 2 or 3 gets the no-income
		// text.
		textNoData.setText(type == 3 ? "暂无全部记录" : (type == 2 ? "暂无提现记录" : "暂无收入记录"));

	}

	private void getData() {
		request = new DrawMoneyRecordRequest(type);
		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				DrawMoneyRecordRequest.DrawMoneyRecordRet recordRet = (DrawMoneyRecordRequest.DrawMoneyRecordRet) object;
				if (recordRet.isOK()) {
					List<DrawmoneyRecordData> list = recordRet.getList();
					// Results are appended, so later pages add below earlier ones.
					datas.addAll(list);
					adapter.notifyDataSetChanged();
				}
				Sysout.out(recordRet.error_message);
				// Called after success, failure and server errors alike, so the empty view always
				// matches datas.
				setNodata();
			}

			@Override
			public void onStart() {
				showNetProcDiag();
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeNetProcDiag();
				String msg = new String(responseBody);
				Sysout.out(msg);
				setNodata();
			}
		});
	}

	public void setNodata() {
		nodata.setVisibility((datas == null || datas.size() == 0) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public boolean onLoad(int offset, int limit) {
		return false;
	}

	@Override
	public void onLoadSuccess() {
		// Clears the list before reloading so the first page is not duplicated.
		datas.clear();
		request.refresh();
	}

	@Override
	public void onScrollToBottom() {
		// Requests another page only while the request reports more data.
		if (request.hasNext())
			request.requestagain();

	}

}
