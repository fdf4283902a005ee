/*
 * Shows one share post with its author, images and counters above a threaded comment list, and
 * lets the user comment, praise the post or a comment, and send a link to WeChat. The post travels
 * as JSON in the launching intent built by open(), is decoded in onCreate and drawn into a list
 * header by ViewHead. Comments come from a single ShareReplyListRequest: each page is added to
 * datas, and the whole of datas is regrouped into replylist for the adapter. Commenting and
 * praising first check that the profile is complete and that the post is not the user's own.
 * Praising the post raises the counter before the server answers and lowers it again if the call
 * fails.
 */
package com.solvolin.t.app;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvolin.t.app.adapter.ShareReplyListAdapter;
import com.solvolin.t.app.model.ShareMode;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.ShareReplyListRequest;
import com.solvolin.t.app.network.ShareReviewRequest;
import com.solvolin.t.app.network.SimpleRequest;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.OtherUtils;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.t.app.widget.WeiXinShareMenu;
import com.solvolin.utils.ColateText;
import com.solvolin.utils.LibraryUtils;
import com.solvolin.utils.ShowToast;
import com.solvolin.utils.SystemBarTintManager;
import com.makeramen.PhotoView;
import com.mengle.lib.wiget.BaseListView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ShareDetailActivity extends BaseActivity implements View.OnClickListener, ShareReplyListAdapter.OnItemOperListening, View.OnFocusChangeListener, WeiXinShareMenu.OnShareItemClickListener, BaseListView.OnLoadListener {

	/**
	 * Counts onResume calls, so the first resume does the initial fetch and later ones (for
	 * example, returning from ShareReviewActivity) call refresh instead.
	 */
	int resumeCount = 0;
	private EditText editReview;
	private TextView textReplyRet;
	private ShareMode shareMode;
	private View listHeadView;
	private ViewHead viewHead;
	private ShareReplyListAdapter adapter;
	private BaseListView listview;
	/**
	 * One inner list per top-level comment, holding that comment and its replies. The adapter
	 * holds this same instance, so it is cleared and refilled in place rather than replaced.
	 */
	private List<List<ShareReplyListRequest.ShareReplyMode>> replylist;
	/**
	 * Every reply record received so far, across all loaded pages. It is emptied only when page 1
	 * arrives again.
	 */
	private List<ShareReplyListRequest.ShareReplyMode> datas;
	private ShareReplyListRequest request;
	private long myUserId = 0l;
	/**
	 * The post's praise TextView, kept in a field because the asynchronous praise callbacks need
	 * it to roll the count back.
	 */
	private TextView praiseView;
	/**
	 * Together with data, remembers the last comment praised, so onPraErr can restore its button
	 * and flag after a failure.
	 */
	private View operView;
	private ShareReplyListRequest.ShareReplyMode data;
	private View text_title;

	private WeiXinShareMenu shareMenu;
	private IWXAPI wxApi;
	private ArrayList<String> imgUrlList;
	private String contentTitle;

	/**
	 * The extra key "shareMode" must match the one read in onCreate, which rebuilds the object
	 * with Gson.
	 */
	public static void open(Context context, ShareMode shareMode) {
		final Intent intent = new Intent(context, ShareDetailActivity.class);
		Gson gson = new Gson();
		intent.putExtra("shareMode", gson.toJson(shareMode));
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String str = getIntent().getStringExtra("shareMode");
		Gson gson = new Gson();
		// This must run before initView and setDate, which both read shareMode.
		shareMode = gson.fromJson(str, ShareMode.class);

		setContentView(R.layout.activity_share_detail);
		listview = (BaseListView) findViewById(R.id.listview);
		editReview = (EditText) findViewById(R.id.editReview);
		textReplyRet = (TextView) findViewById(R.id.textReplyRet);
		text_title = findViewById(R.id.text_title);
		initView();

		findViewById(R.id.imgShare).setOnClickListener(this);
		shareMenu = new WeiXinShareMenu(this);
		shareMenu.setOnItemClickListener(this);

		findViewById(R.id.buttSend).setOnClickListener(this);

		listHeadView = LayoutInflater.from(this).inflate(R.layout.listhead_share_detail, null);
		viewHead = new ViewHead(listHeadView);
		viewHead.setDate(shareMode);
		listview.getRefreshableView().addHeaderView(listHeadView);
		listview.setOnLoadListener(this);

		editReview.setOnFocusChangeListener(this);

		final GlobalUser user = GlobalUser.getUser();
		// Long.parseLong throws NumberFormatException if the stored user id is not numeric. The
		// parsed value is compared with shareMode.userId to block actions on one's own post.
		myUserId = Long.parseLong(user.getId());
		request = new ShareReplyListRequest(shareMode.id);
		datas = new ArrayList<ShareReplyListRequest.ShareReplyMode>();
		// Decoded once here and used later as the WeChat thumbnail in wechatShar.
		bitmapShow = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		// The translucent status bar flag exists only from API 19, so older devices keep the
		// default bar.
		if (Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			// 激活状态栏
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(0x66000000);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	private void initView() {
		// The adapter keeps this list reference, so getShareReplyList must mutate it, not reassign
		// it.
		replylist = new ArrayList<List<ShareReplyListRequest.ShareReplyMode>>();
		adapter = new ShareReplyListAdapter(this, replylist, shareMode.username);
		adapter.setOnItemOperListening(this);

		listview.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		textReplyRet.setVisibility(View.GONE);
		// On the first resume the request has not run yet, so getShareReplyList attaches the
		// handler and starts the load.
		if (resumeCount == 0) {
			getShareReplyList();
		} else {
			request.refresh();
		}
		resumeCount++;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	/**
	 * Builds one full-width post image view: 360 px high with a 20 px top margin, both in raw
	 * pixels because LayoutParams takes pixels.
	 */
	private ImageView getImageView() {
		ImageView imageView = new ImageView(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				360);
		params.setMargins(0, 20, 0, 0);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is closed before either button is handled, so the popup or the sent comment
		// is not covered by it.
		OtherUtils.closeKey(this);
		OtherUtils.setFocusab(text_title);
		switch (v.getId()) {
			case R.id.buttSend:
				sendShareReview();
				break;
			case R.id.imgShare:
				shareMenu.showPopupWindow(textReplyRet);
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// These checks and toasts run on every focus change, both gaining and losing focus, before
		// the hasFocus test.
		if (!App.getInstance().isInfoPerfect()) {
			ShowToast.alertLongOfWhite(this, getResources().getString(R.string.userPayString));
		} else if (myUserId == shareMode.userId) {
			ShowToast.alertShortOfWhite(this, "您不能对自己评论");
		}
		if (hasFocus) {
			switch (v.getId()) {
				case R.id.editReview:
					// The 200 ms delay lets the keyboard open first. The list then jumps to
					// position 2, and if any comments exist it scrolls back 93 px over 50 ms, 100
					// ms later.
					listview.postDelayed(new Runnable() {
						@Override
						public void run() {
							listview.getRefreshableView().setSelection(2);
							if (replylist.size() != 0) {
								listview.postDelayed(new Runnable() {
									@Override
									public void run() {
										listview.getRefreshableView().smoothScrollBy(-93, 50);
									}
								}, 100l);
							}
						}
					}, 200l);
					break;
			}
		}
	}

	private class ViewHead implements View.OnClickListener {

		public PhotoView photoView;
		public TextView textUserName;
		public TextView textTechLevel;
		public TextView textShopAddress;
		public TextView textContent;
		public TextView textTime;
		public TextView textReview;
		public TextView textPraise;
		public LinearLayout layoutShowImg;
		/**
		 * Maps each generated image view id (101, 102, …) to its URL.
		 */
		Map<Integer, String> map = new HashMap<Integer, String>();

		public ViewHead(View view) {
			photoView = (PhotoView) view.findViewById(R.id.icon);
			textUserName = (TextView) view.findViewById(R.id.textUserName);
			textTechLevel = (TextView) view.findViewById(R.id.textTechLevel);
			textShopAddress = (TextView) view.findViewById(R.id.textShopAddress);
			textContent = (TextView) view.findViewById(R.id.textContent);
			textTime = (TextView) view.findViewById(R.id.textTime);
			textReview = (TextView) view.findViewById(R.id.textReview);
			textPraise = (TextView) view.findViewById(R.id.textPraise);
			layoutShowImg = (LinearLayout) view.findViewById(R.id.layoutShowImg);

			textPraise.setOnClickListener(this);
			textReview.setOnClickListener(this);
		}

		public void setDate(ShareMode shareMode) {
			BitmapLoader.displayImage(ShareDetailActivity.this, shareMode.icon, photoView);
			// Also stored in the activity's imgUrlList, which the image click handler passes to
			// PhotoMoreActivity.
			imgUrlList = shareMode.getImgUrlList();
			// image views get ids 101, 102, ... so onClick can map them back to the list index
			int imageId = 100;
			for (String urlStr : imgUrlList) {
				imageId++;
				map.put(imageId, urlStr);
				ImageView imageView = getImageView();
				layoutShowImg.addView(imageView);
				BitmapLoader.displayImage(ShareDetailActivity.this, urlStr, imageView);
				imageView.setId(imageId);
				imageView.setOnClickListener(this);
			}
			// Falls back to the number when the username is null or empty.
			if (shareMode.username != null && !shareMode.username.equals("")) {
				textUserName.setText(shareMode.username);
			} else {
				textUserName.setText(shareMode.getNumber());
			}

			textTechLevel.setText(shareMode.getOccupationLevel());

			textShopAddress.setText(shareMode.provider_name);
			textContent.setText(LibraryUtils.replaceBlank(shareMode.content));
			// Keeps the raw content, without replaceBlank, as the WeChat message description.
			contentTitle = shareMode.content;
			textTime.setText(shareMode.getdate);
			textReview.setText("" + shareMode.discuss_num);
			textPraise.setText("" + shareMode.praise_num);
			// The praise button is enabled only when empty equals 2, and onClick checks the same
			// condition again before praising.
			textPraise.setEnabled(shareMode.empty == 2);
		}

		@Override
		public void onClick(View v) {
			// The cases fall through on purpose: each case passed adds one to idx. For id 103,
			// cases 103, 102 and 101 run, so idx is 1 then 2, which opens the third URL, index 2.
			// Only ids 101 to 105 are matched here.
			int idx = 0;
			switch (v.getId()) {
				case 105:
					idx++;
				case 104:
					idx++;
				case 103:
					idx++;
				case 102:
					idx++;
				case 101:
					PhotoMoreActivity.open(ShareDetailActivity.this, imgUrlList, idx);
					break;
				case R.id.textReview:
					if (!App.getInstance().isInfoPerfect()) {
						ShowToast.alertLongOfWhite(ShareDetailActivity.this, getResources().getString(R.string.userPayString));
					} else if (myUserId == shareMode.userId) {
						ShowToast.alertShortOfWhite(ShareDetailActivity.this, "您不能对自己评论");
					} else {
						// -1 is passed as the reply id, which marks this as a comment on the post
						// itself rather than a reply to a comment.
						ShareReviewActivity.open(ShareDetailActivity.this, shareMode.id, -1l);
					}
					break;
				case R.id.textPraise:
					if (!App.getInstance().isInfoPerfect()) {
						ShowToast.alertLongOfWhite(ShareDetailActivity.this, getResources().getString(R.string.userPayString));
					} else if (myUserId == shareMode.userId) {
						ShowToast.alertShortOfWhite(ShareDetailActivity.this, "您不能对自己点赞");
					} else if (shareMode.empty == 2) {
						// Optimistic update: the button is disabled and the count raised right
						// away. onPraise's backType undoes both if the server rejects the request
						// or fails.
						v.setEnabled(false);
						TextView textView = (TextView) v;
						++shareMode.praise_num;
						textView.setText("" + shareMode.praise_num);
						ShareDetailActivity.this.onPraise(shareMode.id, (TextView) v);
					}
					break;
			}
		}
	}

	/**
	 * Sends the praise for the post itself. Any error code other than "1001" is treated as a
	 * failure and rolled back, and the server's message is shown in every case.
	 */
	public void onPraise(int id, TextView v) {
		if (!App.getInstance().isInfoPerfect()) {
			ShowToast.alertLongOfWhite(ShareDetailActivity.this, getResources().getString(R.string.userPayString));
		} else if (myUserId == shareMode.userId) {
			ShowToast.alertShortOfWhite(ShareDetailActivity.this, "您不能对自己点赞");
		} else {
			// Stored in a field so backType, which runs later on the callback, updates the same
			// view.
			praiseView = v;
			SimpleRequest request = new SimpleRequest("http://www.carapp.example/CarPort/TechnicianShare/praise", SimpleRequest.TYPE_SINGLE);
			request.putParam("consumer_id", GlobalUser.getUser().getId());
			request.putParam("share_id", id);
			request.request(new BaseClient.SimpleRequestHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object object) {
					RespondDataSingle data = (RespondDataSingle) object;

					if (!data.getErrCode().equals("1001")) {
						backType();
					}
					ShowToast.alertShortOfWhite(ShareDetailActivity.this, data.getErrMsg());
				}

				@Override
				public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					backType();
					final String msg = new String(responseBody);
					Sysout.out(msg);
					ShowToast.alertShortOfWhite(ShareDetailActivity.this, "点赞失败");
				}

				// undo the optimistic praise count increment
				private void backType() {
					praiseView.setEnabled(true);
					--shareMode.praise_num;
					praiseView.setText("" + shareMode.praise_num);
				}
			});
		}
	}

	private void sendShareReview() {
		// The text is trimmed and then passed through replaceBlank, so input made only of blanks
		// ends up empty and triggers the "enter content" toast.
		String content = editReview.getText().toString().trim();
		content = LibraryUtils.replaceBlank(content);
		if (content.length() == 0) {
			ShowToast.alertShortOfWhite(this, "请输入内容");
		} else if (!App.getInstance().isInfoPerfect()) {
			ShowToast.alertLongOfWhite(this, getResources().getString(R.string.userPayString));
		} else if (myUserId == shareMode.userId) {
			ShowToast.alertShortOfWhite(this, "您不能对自己评论");
		} else {
			ColateText colateText = new ColateText(content);
			// If selectWord reports a match, the comment is refused with a toast and nothing is
			// sent.
			if (colateText.selectWord()) {
				ShowToast.alertShortOfWhite(this, getResources().getString(R.string.colate_text_show));
			} else {

				OtherUtils.closeKey(this);
				ShareReviewRequest request = new ShareReviewRequest(shareMode.id + "", content);
				request.request(new BaseClient.SimpleRequestHandler() {
					@Override
					public void onStart() {
						showNetProcDiag();
					}

					@Override
					public void onSuccess(Object object) {
						closeNetProcDiag();
						RespondDataSingle data = (RespondDataSingle) object;

						if (data.getErrCode().equals("1001")) {

							showShareDetail("评论成功");
							editReview.setText("");
							// Reloads the comment list after a successful post so the new comment
							// appears.
							ShareDetailActivity.this.request.refresh();
						} else {
							showShareDetail(data.getErrMsg());
						}
					}

					@Override
					public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						closeNetProcDiag();
						ShowToast.alertShortOfWhite(ShareDetailActivity.this, "网络出错");
					}
				});
			}
		}
	}

	/**
	 * Builds replylist from datas. Only records with status "1" are kept. A record with pid 0 is a
	 * top-level comment keyed by its own id, and any other record goes under its pid. Each new
	 * record is inserted at the front of its group. For example, datas [A(id 5, pid 0), B(pid 5),
	 * C(pid 5)] gives group 5 = [C, B, A].
	 */
	private void getShareReplyList() {
		request.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onStart() {
				showNetProcDiag();
			}

			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				ShareReplyListRequest.ShareReplyListMode data = (ShareReplyListRequest.ShareReplyListMode) object;
				if (data.isOK()) {
					// Page 1 means a fresh load or refresh, so earlier results are dropped. Later
					// pages add to datas, and the grouping is rebuilt from all of it.
					if (data.getPageNumb() == 1) {
						datas.clear();
					}
					datas.addAll(data.getList());

					// group replies under their top-level comment, keeping the order of top-level comments
					Map<Long, List<ShareReplyListRequest.ShareReplyMode>> hash_map = new HashMap<Long, List<ShareReplyListRequest.ShareReplyMode>>();
					List<Long> keySort = new ArrayList<Long>();
					for (ShareReplyListRequest.ShareReplyMode detailMode : datas) {
						if ("1".equals(detailMode.status)) {
							if (detailMode.pid == 0) {
								if (hash_map.containsKey(detailMode.id)) {
									List<ShareReplyListRequest.ShareReplyMode> list = hash_map.get(detailMode.id);
									list.add(0, detailMode);
								} else {
									List<ShareReplyListRequest.ShareReplyMode> list = new ArrayList<ShareReplyListRequest.ShareReplyMode>();
									list.add(detailMode);
									hash_map.put(detailMode.id, list);
								}
								// keySort records top-level comments in arrival order, since
								// HashMap has no order. A group whose pid never appears as a
								// top-level id is built but never added to replylist.
								keySort.add(detailMode.id);
							} else {

								if (hash_map.containsKey(detailMode.pid)) {
									List<ShareReplyListRequest.ShareReplyMode> list = hash_map.get(detailMode.pid);
									list.add(0, detailMode);
								} else {
									List<ShareReplyListRequest.ShareReplyMode> list = new ArrayList<ShareReplyListRequest.ShareReplyMode>();
									list.add(detailMode);
									hash_map.put(detailMode.pid, list);
								}
							}
						}
					}
					replylist.clear();
					for (Long id : keySort) {
						replylist.add(hash_map.get(id));
					}
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeNetProcDiag();
				String msg = new String(responseBody);
				Sysout.out(msg);
			}
		});
	}

	/**
	 * Hides the status bar with FLAG_FULLSCREEN while the result banner slides in, then clears the
	 * flag and hides the banner after 3000 ms.
	 */
	private void showShareDetail(String msg) {
		textReplyRet.setText(msg);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		final Animation animation = AnimationUtils.loadAnimation(ShareDetailActivity.this, R.anim.top_in_self);
		textReplyRet.setVisibility(View.VISIBLE);
		textReplyRet.startAnimation(animation);
		textReplyRet.postDelayed(new Runnable() {
			@Override
			public void run() {
				closeShareDetail();
			}
		}, 3000);
	}

	private void closeShareDetail() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		textReplyRet.setVisibility(View.GONE);
	}

	@Override
	public boolean onLoad(int offset, int limit) {
		return false;
	}

	@Override
	public void onLoadSuccess() {
		request.refresh();
	}

	@Override
	public void onScrollToBottom() {
		// The next page is requested only while the request reports more pages. Its results reach
		// getShareReplyList's handler, which appends them.
		if (request.hasNext()) {
			request.requestagain();
		}
	}

	@Override
	public void onReview(long replyId) {
		if (!App.getInstance().isInfoPerfect()) {
			ShowToast.alertLongOfWhite(ShareDetailActivity.this, getResources().getString(R.string.userPayString));
			// onPraErr resets whichever comment was last stored by onPraise, if there is one. If
			// no comment has been praised, it returns without doing anything.
			onPraErr();
		} else {
			ShareReviewActivity.open(ShareDetailActivity.this, shareMode.id, replyId);
		}
	}

	@Override
	public void onPraise(long replyId, View v, ShareReplyListRequest.ShareReplyMode data) {
		if (!App.getInstance().isInfoPerfect()) {
			ShowToast.alertLongOfWhite(ShareDetailActivity.this, getResources().getString(R.string.userPayString));
		} else {
			this.data = data;
			operView = v;
			SimpleRequest request = new SimpleRequest("http://www.carapp.example/CarPort/TechnicianShare/praise", SimpleRequest.TYPE_SINGLE);
			request.putParam("consumer_id", GlobalUser.getUser().getId());
			request.putParam("share_id", "" + shareMode.id);
			request.putParam("discuss_id", "" + replyId);
			request.request(new BaseClient.SimpleRequestHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(Object object) {
					RespondDataSingle data = (RespondDataSingle) object;

					if (!data.getErrCode().equals("1001")) {
						onPraErr();
					}
					ShowToast.alertShortOfWhite(ShareDetailActivity.this, data.getErrMsg());
				}

				@Override
				public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					onPraErr();
					final String msg = new String(responseBody);
					Sysout.out(msg);
					ShowToast.alertShortOfWhite(ShareDetailActivity.this, "点赞失败");
				}
			});
		}
	}

	private void onPraErr() {
		// Both fields stay null until the first comment praise, so an early call does nothing.
		if (operView == null || data == null) {
			return;
		}
		operView.setEnabled(true);
		data.praise = false;
	}

	@Override
	public void onItemClick(int type) {
		wechatShar(type);
	}

	private Bitmap bitmapShow = null;

	private void wechatShar(int type) {

		// A new API instance is created and registered on every share. It is not kept between
		// calls.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://www.carapp.example/CarPort/Share";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "车有问题  问会养车";
		// contentTitle is set in ViewHead.setDate, which runs in onCreate, so it is already filled
		// before the share menu can be used.
		msg.description = contentTitle;

		msg.setThumbImage(bitmapShow);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the transaction id that labels this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// Type 1 posts to the timeline. Any other value sends to a chat session.
		req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		wxApi.sendReq(req);
	}
}
