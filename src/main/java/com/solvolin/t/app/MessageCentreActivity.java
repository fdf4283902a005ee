/*
 * Shows a message screen built from two lists in one adapter. The first is a paged reply list
 * whose type parameter is toggled by two buttons; the second comes from a separate list request.
 * On each resume while logged in, both lists are cleared and requested again; a refresh clears and
 * refreshes both; reaching the bottom asks for the next page of replies. The empty-state view
 * appears only when both lists are empty. Adapter callbacks open the question detail or reply
 * screens.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.t.app.adapter.MessageListAdapter;
import com.solvolin.t.app.model.ReplyMessage;
import com.solvolin.t.app.network.AmassListRequest;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.MessageListRequest;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MessageCentreActivity extends BaseActivity implements View.OnClickListener, BaseListView.OnLoadListener, MessageListAdapter.itemAction {
	private BaseListView mListView;
	private TextView mTypeBtn;
	private TextView mSortBtn;
	private TextView bar_title;
	/**
	 * The adapter holds both lists, so changing them and then calling notifyDataSetChanged is what
	 * updates the screen.
	 */
	private List<ReplyMessage> mList;
	private List<AmassListRequest.AmassData> mList2;
	private MessageListAdapter mAdapter;
	/**
	 * Created again by each request() call and null until the first one, which happens only while
	 * logged in.
	 */
	private MessageListRequest mRequest;
	AmassListRequest listRequest;
	private View mNoData;
	
	public static void open(Context context) {
		Intent intent = new Intent(context, MessageCentreActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion);
		initView();
	}
	
	private void initView() {
		mTypeBtn = (TextView) findViewById(R.id.type_btn);
		mSortBtn = (TextView) findViewById(R.id.sort_btn);
		mTypeBtn.setOnClickListener(this);
		mSortBtn.setOnClickListener(this);
		mNoData = findViewById(R.id.noData);
		mNoData.setVisibility(View.GONE);
		((TextView)findViewById(R.id.textNoData)).setText("暂无消息");
		((ImageView)findViewById(R.id.imgNoData)).setImageResource(R.drawable.nodata_bg_order);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("消息中心");
		
		mListView = (BaseListView) findViewById(R.id.listview);
		mListView.setOnLoadListener(this);
		mList = new ArrayList<ReplyMessage>();
		mList2 = new ArrayList<AmassListRequest.AmassData>();
		listRequest = new AmassListRequest();
		mAdapter = new MessageListAdapter(this, mList,mList2, this);
		mListView.setAdapter(mAdapter);
		
		// The type button starts selected, matching the "0" that request() sends when the sort
		// button is not selected.
		mTypeBtn.setSelected(true);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (App.IsLogin()){
			request();
			getAmassList();
		}
	}
	
	private void request() {
		mList.clear();
		mRequest = new MessageListRequest();
		// Sends "1" when the sort button is selected and "0" otherwise.
		mRequest.putParam("type", mSortBtn.isSelected() ? "1" : "0");
		mRequest.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				MessageListRequest.MessageListResult result = (MessageListRequest.MessageListResult) object;
				if (result.isOK()) {
					// For page 1 or below, the list is cleared again so a refresh replaces rather
					// than appends. The first message's id is stored and persisted as the user's
					// current message id.
					if (mRequest.getCurrentPage()<=1) {
						mList.clear();
						List<ReplyMessage> list = result.getList();
						if (list != null && list.size() > 0) {
							long id = list.get(0).id;
							GlobalUser user = GlobalUser.getUser();
							user.setCurrentMessageId(id);
							Preferences.setUser(user);
						}
					}
					// Later pages are appended after what is already shown.
					if (result.getList() != null)
						mList.addAll(result.getList());
					setNullDate();
					mAdapter.notifyDataSetChanged();
				} else {
					ShowToast.alertShortOfWhite(MessageCentreActivity.this,result.getErrMsg());
				}
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeNetProcDiag();
			}

			@Override
			public void onStart() {
				showNetProcDiag();
			}
		});
	}
	
	private void getAmassList(){
		// Cleared before the request so the results replace the old entries.
		mList2.clear();
		listRequest.request(new BaseClient.SimpleRequestHandler(){

			@Override
			public void onSuccess(Object object) {
				AmassListRequest.AmassListData amassListData = ((AmassListRequest.AmassListData)object);
				List<AmassListRequest.AmassData> list = amassListData.getList();
				mList2.addAll(list);
				mAdapter.notifyDataSetChanged();
				setNullDate();
			}

			@Override
			public void onStart() {}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// no body when the connection itself failed
				if (responseBody != null) {
					String result = new String(responseBody);
					Sysout.out(result);
				}
			}
			
		});
	}
	
	/**
	 * For example, 0 replies and 2 aggregate items give a count of 2, so the empty view hides;
	 * only 0 and 0 shows it.
	 */
	private void setNullDate() {
		int count = 0;
		if (mList != null)
			count += mList.size();
		if (mList2 != null)
			count += mList2.size();
		
		if (count > 0)
			mNoData.setVisibility(View.GONE);
		else
			mNoData.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onLoad(int page, int rows) {
		return false;
	}

	@Override
	public void onLoadSuccess(){
		if (mRequest == null) // logged out: onResume requested nothing
			return;
		// Both lists are emptied before both requests are refreshed, so the results do not pile
		// onto the old entries.
		mList.clear();
		mList2.clear();
		mRequest.refresh();
		listRequest.refresh();
	}

	@Override
	public void onScrollToBottom() {
		// A next page is requested only while the request reports one.
		if (mRequest.hasNext()) {
			mRequest.requestagain();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type_btn:
			// Acts only when switching away from the other button. The existing request object is
			// reissued with the new type.
			if (!mTypeBtn.isSelected()) {
				mSortBtn.setSelected(false);
				mTypeBtn.setSelected(true);
				if (mRequest != null) { // null while logged out: onResume asks for the selected type
					mRequest.putParam("type", "0");
					mRequest.refresh();
				}
			}
			break;

		case R.id.sort_btn:
			if (!mSortBtn.isSelected()) {
				mTypeBtn.setSelected(false);
				mSortBtn.setSelected(true);
				if (mRequest != null) { // null while logged out: onResume asks for the selected type
					mRequest.putParam("type", "1");
					mRequest.refresh();
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onAction(long questionid, String msgtype, int isAmass) {
		QuestionDetailActivity.open(this, questionid, false, isAmass);
	}

	@Override
	public void onActionReply(long questionid, long replyid, String content) {
		ReplyActivity.open(this, questionid, replyid, content);
	}
	
	@Override
	protected Integer finishBtn() {
		// Gives the base-class hook the id of the left navigation button.
		return R.id.nav_left_btn;
	}
}
