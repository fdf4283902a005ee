/*
 * Shows a paged list of shares and lets the user add, review or praise one. A ShareRequest keyed
 * by the current user's id fetches pages. The success handler in getShareList appends each page to
 * shareModeList, which the ShareListAdapter renders, and copies the paging info back onto the
 * request. onLoadSuccess empties the list and calls refresh, and reaching the bottom asks for
 * another page only when the request reports one. Adding, reviewing and praising all first require
 * App.isInfoPerfect, and reviewing or praising one's own share is refused.
 */
package com.solvolin.t.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvolin.t.app.App;
import com.solvolin.t.app.IssueShareActivity;
import com.solvolin.t.app.R;
import com.solvolin.t.app.ShareReviewActivity;
import com.solvolin.t.app.adapter.ShareListAdapter;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.model.ShareMode;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.ShareRequest;
import com.solvolin.t.app.network.SimpleRequest;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.t.app.widget.BaseListViewContro;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.BaseListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShareFragment extends BasePageFragment implements View.OnClickListener,
		BaseListView.OnLoadListener, ShareListAdapter.OnItemOperListening {

	public static ShareFragment newInstance() {
		ShareFragment fragment = new ShareFragment();
		return fragment;
	}

	private BaseListViewContro listView;
	private TextView textAddShare;
	private List<ShareMode> shareModeList;
	private ShareListAdapter adapter;
	private ShareRequest request;
	/**
	 * The current user's id as a number, compared with each share's userId to block reviewing or
	 * praising one's own share; it stays 0 until onViewCreated parses it.
	 */
	private long myUserId = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_share, null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		listView = (BaseListViewContro) view.findViewById(R.id.listview);
		textAddShare = (TextView) view.findViewById(R.id.textAddShare);
		textAddShare.setOnClickListener(this);

		GlobalUser user = GlobalUser.getUser();
		String userId = user.getId();
		// Long.parseLong throws NumberFormatException if the stored user id is not a decimal
		// number, so view setup stops here in that case.
		myUserId = Long.parseLong(userId);
		request = new ShareRequest(userId);

		// initView must run before getShareList, because the success handler writes into
		// shareModeList and notifies the adapter, and both are created there.
		initView();

		getShareList();
	}

	private void initView() {
		shareModeList = new ArrayList<>();
		adapter = new ShareListAdapter(getActivity(), shareModeList);
		listView.setAdapter(adapter);
		listView.setOnLoadListener(this);
		adapter.setItemOperListening(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getShareList() {
		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {
				ShareRequest.ShareListResult result = (ShareRequest.ShareListResult) object;
				// Only the error code "1001" counts as success; any other code leaves the list as
				// it is and toasts the server's message.
				if (result.getErrCode().equals("1001")) {
					shareModeList.addAll(result.getList());
					adapter.notifyDataSetChanged();
					// The paging info is copied onto the request so later page requests know where
					// to continue: a reply with currentPage 2 of totalPage 5 sets mPageNum to 3
					// and mPageCount to 5.
					PageInfo pageInfo = result.data.pageInfo;
					request.mPageCount = pageInfo.totalPage;
					request.mPageNum = pageInfo.currentPage + 1;
				} else {
					ShowToast.alertShortOfWhite(getActivity(),
							result.getErrMsg());
				}
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The raw body is decoded with the platform default charset only for logging; the
				// user sees a fixed error toast instead.
				String message = new String(responseBody);
				Sysout.out(message);

				ShowToast.alertShortOfWhite(getActivity(), "请求有误");
			}

			@Override
			public void onStart() {
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textAddShare:
			if (!App.getInstance().isInfoPerfect()) {
				ShowToast.alertLongOfWhite(getActivity(), getResources()
						.getString(R.string.userPayString));
			} else {
				IssueShareActivity.open(getActivity());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onLoad(int pageNum, int pageSize) {
		return false;
	}

	@Override
	public void onLoadSuccess() {
		// The list is emptied first because the success handler in getShareList only ever appends
		// pages to it.
		shareModeList.clear();
		request.refresh();
	}

	@Override
	public void onScrollToBottom() {
		// Another page is requested only when the request reports one; otherwise reaching the
		// bottom does nothing.
		if (request.hasNext())
			request.requestagain();
	}

	@Override
	public void onReview(int shareId, ShareMode data) {
		if (!App.getInstance().isInfoPerfect()) {
			ShowToast.alertLongOfWhite(getActivity(), getResources()
					.getString(R.string.userPayString));
			return;
		}
		// A share posted by the current user cannot be reviewed; the check uses the id parsed in
		// onViewCreated.
		if (myUserId == data.userId) {
			ShowToast.alertShortOfWhite(getActivity(), "您不能对自己评论");
			return;
		}
		ShareReviewActivity.open(getActivity(), shareId, -1L);
	}

	@Override
	public void onPraise(int shareId, final TextView view, final ShareMode data) {
		// backType is handed the item and view of each praise, as answers to two praises can come
		// back in either order.
		if (!App.getInstance().isInfoPerfect()) {
			ShowToast.alertLongOfWhite(getActivity(), getResources()
					.getString(R.string.userPayString));
			backType(data, view);
			return;
		}
		if (myUserId == data.userId) {
			ShowToast.alertShortOfWhite(getActivity(), "您不能对自己点赞");
			backType(data, view);
			return;
		}
		GlobalUser user = GlobalUser.getUser();
		SimpleRequest request = new SimpleRequest(
				"http://www.service.example/CarPort/TechnicianShare/praise", SimpleRequest.TYPE_SINGLE);
		request.putParam("consumer_id", user.getId());
		request.putParam("share_id", shareId);

		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {
				RespondDataSingle result = (RespondDataSingle) object;
				// A reply without code "1001" undoes the praise shown in the item; the server's
				// message is toasted whether or not it succeeded.
				if (!result.getErrCode().equals("1001")) {
					backType(data, view);
				}
				ShowToast.alertShortOfWhite(getActivity(), result.getErrMsg());
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any HTTP failure also undoes the praise before the error is logged and toasted.
				backType(data, view);
				String message = new String(responseBody);
				Sysout.out(message);

				ShowToast.alertShortOfWhite(getActivity(), "点赞失败");
			}

			@Override
			public void onStart() {
			}
		});
	}

	// Undoes the optimistic praise shown in the list item
	private void backType(ShareMode data, TextView praiseView) {
		// The view is enabled again so the user can retry, and the text is rewritten from the
		// decremented count so the item and view agree; for example, a count of 8 shown after the
		// tap goes back to 7.
		praiseView.setEnabled(true);
		data.praise_num--;
		data.empty = 2;
		praiseView.setText("" + data.praise_num);
	}
}
