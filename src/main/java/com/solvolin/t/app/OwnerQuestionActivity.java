/*
 * Shows a paged question list from QuestionListRequest in a BaseListView through
 * QuestionListAdapter, with two mutually exclusive tabs that set the request's "type" parameter to
 * "0" or "1" and refresh it. onCreate builds the views and issues the first request only when
 * App.IsLogin() is true, so mRequest stays null otherwise. Later tab clicks, load-success and
 * scroll-to-bottom callbacks reuse that same request object. Each OK response either replaces the
 * list (page 1) or appends to it, then updates GlobalUser fields and saves them through
 * Preferences. An item action opens QuestionDetailActivity.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.solvolin.t.app.adapter.QuestionListAdapter;
import com.solvolin.t.app.model.QuestionDetail;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.QuestionListRequest;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OwnerQuestionActivity extends BaseActivity implements View.OnClickListener,QuestionListAdapter.itemAction,BaseListView.OnLoadListener{
	
	private TextView mTypeBtn;
	private TextView mSortBtn;
	private View mNoData;
	/**
	 * Created only in Request(); it carries the paging state (getCurrentPage, hasNext) and the
	 * "type" parameter that the tab and list callbacks change.
	 */
	private QuestionListRequest mRequest;
	/**
	 * Backing list shared with mAdapter; onSuccess mutates it and then calls notifyDataSetChanged.
	 */
	private List<QuestionDetail> mList;
	private QuestionListAdapter mAdapter;
	private BaseListView mListView;
	
	public static void open(Context context){
		Intent intent = new Intent(context, OwnerQuestionActivity.class);
		context.startActivity(intent);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myquestion);
		mTypeBtn = (TextView) findViewById(R.id.type_btn);
		mSortBtn = (TextView) findViewById(R.id.sort_btn);
		mTypeBtn.setOnClickListener(this);
		mSortBtn.setOnClickListener(this);
		mNoData = findViewById(R.id.noData);
		mNoData.setVisibility(View.GONE);
		mListView = (BaseListView) findViewById(R.id.listview);
		mListView.setOnLoadListener(this);
		mList = new ArrayList<QuestionDetail>();
		mAdapter = new QuestionListAdapter(this, mList, this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		// The type tab starts selected, so onClick ignores a tap on it until the sort tab has been
		// chosen.
		mTypeBtn.setSelected(true);
		// When not logged in, no request object is created, which is why the tab handlers and
		// onLoadSuccess check mRequest for null.
		if(App.IsLogin())
			Request();
	}
	@Override
	public void onResume(){
		super.onResume();
	}
	private void Request() {
		mRequest = new QuestionListRequest();
		mRequest.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onStart() {
				showNetProcDiag();
			}

			@Override
			public void onServerError(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				closeNetProcDiag();
				Sysout.out(new String(arg2));
				ShowToast.alertShortOfWhite(OwnerQuestionActivity.this,
						"网络错误");
			}

			@Override
			public void onSuccess(Object obj) {
				closeNetProcDiag();
				QuestionListRequest.QuestionListResult result = (QuestionListRequest.QuestionListResult) obj;
				GlobalUser user = GlobalUser.getUser();
				if(result.isOK()){
					// A null list counts as "no questions": the toast and early return leave the
					// shown list and the stored user unchanged.
					if(result.data.list == null){
						ShowToast.alertShortOfWhite(OwnerQuestionActivity.this, "当前没有问题");
						return;
					}
					// Page 1 or below is a fresh load, so the list is cleared first to keep a
					// refresh from duplicating items; later pages skip this and only append.
					if(mRequest.getCurrentPage()<=1){
						mList.clear();
						List<QuestionDetail> details = result.getList();
						if(details!=null && details.size()>0){
							// Only the first returned item's replyTime is saved as the last
							// request time, and the no-data view is shown only when page 1 comes
							// back empty.
							QuestionDetail detail = details.get(0);
							user.setLastRequestTime(detail.replyTime);
							Preferences.setUser(user);
							mNoData.setVisibility(View.GONE);
						}else{
							mNoData.setVisibility(View.VISIBLE);
						}
					}
					mList.addAll(result.getList());
					mAdapter.notifyDataSetChanged();
					if (mList.size() > 0) {
						// Keeps the largest id across the whole accumulated list, so the stored
						// value never decreases here; e.g. stored 40 with ids 35, 52, 47 ends at
						// 52.
						for (QuestionDetail item : mList) {
							
							if (user.getCurrentQuestionId() < item.id) {
								user.setCurrentQuestionId(item.id);
							}
						}
					}
					// Stamped on every OK response, even an empty page, and saved together with
					// the id.
					user.setLastQuestionListRequestTime(System
							.currentTimeMillis());
					Preferences.setUser(user);
				
				}
				else{
					// A non-OK result shows the server's message and leaves the list as it was.
					ShowToast.alertShortOfWhite(OwnerQuestionActivity.this, result.getErrMsg());
				}
		
				
			}
			
		});
	}
	@Override
	public void onPause(){
		super.onPause();
	}
	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.type_btn:
			// Tapping the already selected tab does nothing, so no duplicate request is sent.
			if(!mTypeBtn.isSelected()){
				mSortBtn.setSelected(false);
				mTypeBtn.setSelected(true);
				if(mRequest != null){ // null when logged out at creation: nothing is fetched
					mRequest.putParam("type", "0");
					mRequest.refresh();
				}
			}
			break;
		case R.id.sort_btn:
			if(!mSortBtn.isSelected()){
				mTypeBtn.setSelected(false);
				mSortBtn.setSelected(true);
				if(mRequest != null){ // null when logged out at creation: nothing is fetched
					mRequest.putParam("type", "1");
					mRequest.refresh();
				}
			}
			break;
		}
	}
	@Override
	public boolean onLoad(int currentPage, int loadMode) {
		return false;
	}
	@Override
	public void onLoadSuccess() {
		// Re-runs the request with whatever "type" is currently set.
		if(mRequest != null)
			mRequest.refresh();
	}
	@Override
	public void onScrollToBottom() {
		// Fetches more only while the request reports another page; the response goes through the
		// same onSuccess handler, which appends when the current page is above 1.
		if(mRequest.hasNext()){
			mRequest.requestagain();
		}
		
	}
	@Override
	public void onAction(boolean scrollToFirst, long id) {
		// Forwards the adapter's id and scroll flag; the last argument is always 0.
		QuestionDetailActivity.open(this, id, scrollToFirst,0);
	}
}
