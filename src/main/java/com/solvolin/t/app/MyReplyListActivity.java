/*
 * Shows the signed-in user's replies and opens the related question when one is tapped. onResume
 * sends a new MyReplyListRequest only while the user is logged in. On success its handler fills
 * mList, sets the empty view through setNullDate and refreshes the adapter; otherwise it shows the
 * server's message. A first page also stores the first reply's id on the GlobalUser and saves it
 * through Preferences.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvolin.t.app.adapter.MyReplyListAdapter;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.MyReplyListRequest;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/** 
 * 我的回复列表
 * */
public class MyReplyListActivity extends BaseActivity implements 
	BaseListView.OnLoadListener, MyReplyListAdapter.itemAction {
	
	public static void open(Context context) {
		Intent intent = new Intent(context, MyReplyListActivity.class);
		context.startActivity(intent);
	}
	
	private View mNoData;
	private TextView bar_title;
	private BaseListView mListView;
	private MyReplyListAdapter mAdapter;
	private List<MyReplyListRequest.ReplyMode> mList;
	private MyReplyListRequest mRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion);
		initView();
	}
	
	private void initView() {
		mNoData = findViewById(R.id.noData);
		// The empty view starts hidden and is shown only after a successful response leaves mList
		// empty.
		mNoData.setVisibility(View.GONE);
		((TextView) findViewById(R.id.textNoData)).setText("暂无消息");
		((ImageView) findViewById(R.id.imgNoData)).setBackgroundResource(R.drawable.nodata_bg_order);
		
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("我的回复");
		
		mListView = (BaseListView) findViewById(R.id.listview);
		mListView.setOnLoadListener(this);
		mList = new ArrayList<MyReplyListRequest.ReplyMode>();
		mAdapter = new MyReplyListAdapter(this, mList, this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (App.IsLogin()) {
			request();
		}
	}
	
	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}
	
	private void request() {
		mList.clear();
		// A new request object is made on each call and replaces the one that refresh and
		// requestagain use.
		mRequest = new MyReplyListRequest();
		mRequest.request(new BaseClient.SimpleRequestHandler() {
			
			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				MyReplyListRequest.MyReplyListResult result = (MyReplyListRequest.MyReplyListResult) object;
				if (result.isOK()) {
					// Page 1 or below replaces the list; later pages append to it.
					if (mRequest.getCurrentPage() <= 1) {
						mList.clear();
						List<MyReplyListRequest.ReplyMode> list = result.getList();
						if (list != null && list.size() > 0) {
							// An empty first page leaves the stored message id as it was.
							long id = list.get(0).id;
							GlobalUser user = GlobalUser.getUser();
							user.setCurrentMessageId(id);
							Preferences.setUser(user);
						}
					}
					// A null list adds nothing, so after a first-page clear setNullDate shows the
					// empty view.
					if (result.getList() != null)
						mList.addAll(result.getList());
					setNullDate();
					mAdapter.notifyDataSetChanged();
				} else {
					// A result that is not OK only shows its error message; the adapter is not
					// refreshed.
					ShowToast.alertShortOfWhite(MyReplyListActivity.this, result.getErrMsg());
				}
			}
			
			@Override
			public void onStart() {
				showNetProcDiag();
			}
			
			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeNetProcDiag();
				// responseBody is null when no response arrived
				if (responseBody != null) {
					String st = new String(responseBody);
					Sysout.out(st);
				}
				// setNullDate is not called on failure, so the empty view keeps its previous
				// state.
				ShowToast.alertShortOfWhite(MyReplyListActivity.this, "当前没有获取到数据");
			}
		});
	}
	
	private void setNullDate() {
		if (mList != null) {
			if (mList.size() > 0) {
				mNoData.setVisibility(View.GONE);	
			} else {
				mNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLoadSuccess() {
		// The rows are cleared even when there is no request to reload them.
		mList.clear();
		if (mRequest != null) // null while logged out: onResume requested nothing
			mRequest.refresh();
	}

	@Override
	public void onScrollToBottom() {
		if (mRequest.hasNext()) {
			mRequest.requestagain();
		}
	}
	
	@Override
	public boolean onLoad(int offset, int limit) {
		return false;
	}

	@Override
	public void onAction(long id, String title, int toId, int QuestionType) {
		// Opens the question by id with the flag false, passing the target id and question type
		// through; title is not used.
		QuestionDetailActivity.open(MyReplyListActivity.this, id, false, toId, QuestionType);
	}

	@Override
	public void onActionReply(long questionid, long replyid, String text) {
	}
}
