/*
 * Lists chat conversations page by page in a BaseListView, showing the hasdata view when there are
 * rows and the noData view when the list is empty. One ConsultChatListRequest serves the whole
 * screen: getData registers the result handler, scrolling to the bottom asks for the next page
 * while hasNext is true, and onLoadSuccess calls refresh on it. Page 1 replaces the rows and later
 * pages are appended.
 */
package com.solvolin.t.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvolin.t.app.BaseActivity;
import com.solvolin.t.app.R;
import com.solvolin.t.app.adapter.ConsultChatListAdapter;
import com.solvolin.t.app.model.ConsultChatListModel;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.ConsultChatListRequest;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ConsultChatListActivity extends BaseActivity implements
		BaseListView.OnLoadListener {
	
	public static void open(Context context){
		Intent intent = new Intent(context,ConsultChatListActivity.class);
		context.startActivity(intent);
	}
	
	private BaseListView mListView;// 列表视图
	private List<ConsultChatListModel> mList;// 数据列表
	private View mNoData, mHasData;
	private ConsultChatListAdapter adapter;
	private ConsultChatListRequest request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_chat_list);
		((TextView) findViewById(R.id.textTitile)).setText("单聊列表");
		mListView = (BaseListView) findViewById(R.id.listview);
		mHasData = findViewById(R.id.hasdata);
		mNoData = findViewById(R.id.noData);
		// The data view stays hidden until the first reply picks between it and noData.
		mHasData.setVisibility(View.GONE);
		mListView.setOnLoadListener(this);
		mList = new ArrayList<ConsultChatListModel>();
		adapter = new ConsultChatListAdapter(this, mList);
		mListView.setAdapter(adapter);
		request = new ConsultChatListRequest();
		getData();
	}

	/**
	 * 获取聊天列表
	 */
	private void getData() {
		// A reply with null data changes nothing, while a null page list still refreshes the
		// adapter and the empty or non-empty views. Server errors only log the body, so the views
		// keep their last state.
		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {
				ConsultChatListRequest.ConsultChatListRet ret = (ConsultChatListRequest.ConsultChatListRet) object;
				if (ret.isOK()) {
					ConsultChatListRequest.ConsultChatListData data = ret.data;
					if (data != null) {
						if (data.pageInfo.currentPage <= 1) {
							mList.clear();
						}
						List<ConsultChatListModel> list = data.list;
						if (list != null) {
							mList.addAll(list);
						}
						adapter.notifyDataSetChanged();
						if (mList.size() == 0) {
							mHasData.setVisibility(View.GONE);
							mNoData.setVisibility(View.VISIBLE);
						} else {
							mHasData.setVisibility(View.VISIBLE);
							mNoData.setVisibility(View.GONE);
						}
					}
				}else
				{
					ShowToast.alertShortOfWhite(ConsultChatListActivity.this, ret.getErrMsg());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String msg = new String(responseBody);
				Sysout.out(msg);
			}

		});

	}

	@Override
	public boolean onLoad(int page, int size) {
		// Always returns false and ignores page and size; paging goes through request instead.
		return false;
	}

	@Override
	public void onLoadSuccess() {
		// Delegates to refresh on the same request object that getData set up.
		request.refresh();
	}

	@Override
	public void onScrollToBottom() {
		// No request is made once hasNext is false, so scrolling to the bottom after the last page
		// does nothing.
		if (request.hasNext()) {
			request.requestagain();
		}
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}
}
