/*
 * Lists messages fetched once when the screen is created, and opens a detail screen for the one
 * tapped. getMsgList sends an UnreadMsgListRequest; on the error code "0" it turns the result into
 * list and binds a new MsgListAdapter. The click listener reads that same list, serializes the
 * entry with Gson and passes the JSON to MsgDetailActivity.open.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.adapter.MsgListAdapter;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.UnreadMsgListRequest;
import com.mengle.lib.wiget.BaseListView;

import java.util.List;

import org.apache.http.Header;

public class MsgListActivity extends BaseActivity implements BaseListView.OnLoadListener {
	public static void open(Context context) {
		context.startActivity(new Intent(context, MsgListActivity.class));
	}

	BaseListView listView;
	/**
	 * Null until the first successful response; each success replaces it rather than adding to it.
	 */
	List<MsgListAdapter.Model> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.msg_list_layout);

		listView = (BaseListView) findViewById(R.id.listview);
		listView.setOnLoadListener(this);
		getMsgList();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Gson gson = new Gson();
				// position - 1 is the index into list, so position 1 opens the first message.
				String item = gson.toJson(list.get(position - 1), new TypeToken<MsgListAdapter.Model>() {
				}.getType());
				MsgDetailActivity.open(MsgListActivity.this, item);
			}
		});
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onLoadSuccess() {

	}

	@Override
	public void onScrollToBottom() {

	}

	/**
	 * The load callbacks do nothing here; the only fetch is the one started in onCreate.
	 */
	@Override
	public boolean onLoad(int offset, int limit) {
		return false;
	}

	private void getMsgList() {
		UnreadMsgListRequest request = new UnreadMsgListRequest(1, 1000, "id", "desc");
		request.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onSuccess(Object object) {
				UnreadMsgListRequest.Result ret = (UnreadMsgListRequest.Result) object;
				// Any other error code leaves the view unchanged, and the start and server-error
				// handlers are empty, so failures show the user nothing.
				if (ret.getErrCode().equals("0")) {
					list = UnreadMsgListRequest.Result.toList(ret.getList().list);
					MsgListAdapter adapter = new MsgListAdapter(MsgListActivity.this, list);
					listView.setAdapter(adapter);
				}
			}

			@Override
			public void onStart() {

			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}
}
