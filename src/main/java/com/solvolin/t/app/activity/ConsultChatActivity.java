/*
 * Shows one consultation conversation: the list entry passed in as JSON fills the header with the
 * user and car, and drives the history and send requests. History arrives in pages through
 * chatRequest, and pull-to-refresh asks for further pages, which are placed in front of the rows
 * already shown. A sent message is appended locally only after the server accepts it. A long press
 * keeps the message in modelTmp and opens ChatListOperDialog, whose choice comes back through
 * OnOper to copy the message or delete it on the server and then from the list.
 */
package com.solvolin.t.app.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solvolin.libs.view.PullToRefreshListView;
import com.solvolin.t.app.BaseActivity;
import com.solvolin.t.app.R;
import com.solvolin.t.app.adapter.ConsultChatAdapter;
import com.solvolin.t.app.model.ConsultChatListModel;
import com.solvolin.t.app.model.ConsultChatModel;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.ConsultChatRequest;
import com.solvolin.t.app.network.DeletcChatRequest;
import com.solvolin.t.app.network.SendChatRequest;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.BitmapLoader;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.t.app.widget.ChatListOperDialog;
import com.solvolin.utils.ColateText;
import com.solvolin.utils.LibraryUtils;
import com.solvolin.utils.ShowToast;
import com.makeramen.PhotoView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class ConsultChatActivity extends BaseActivity implements
		View.OnClickListener, ChatListOperDialog.OnOperListening, ConsultChatAdapter.OnLongClickListener,
		PullToRefreshListView.OnRefreshListener {
	private PullToRefreshListView listView1;
	private List<ConsultChatModel> list;
	private ConsultChatListModel model;
	private ConsultChatAdapter adapter;
	private EditText editText;
	private GlobalUser user;
	private ChatListOperDialog dialog;

	/**
	 * Last list height seen by the layout listener; 0 until the first layout.
	 */
	private int listH;

	/**
	 * The model travels as a Gson JSON string under the extra key "model", which onCreate reads
	 * back with the same key and class.
	 */
	public static void open(Context context, ConsultChatListModel model) {
		Intent intent = new Intent(context, ConsultChatActivity.class);
		intent.putExtra("model", new Gson().toJson(model));
		context.startActivity(intent);
	}
	
	/**
	 * Any exception during setup is printed and swallowed, so the screen can stay open with only
	 * some of its views and fields set.
	 */
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			String json = getIntent().getStringExtra("model");
			model = new Gson().fromJson(json, ConsultChatListModel.class);
			setContentView(R.layout.activity_consult_chat);
			listView1 = (PullToRefreshListView) findViewById(R.id.listView1);
			list = new ArrayList<ConsultChatModel>();
			adapter = new ConsultChatAdapter(this, list, model);
			adapter.setOnLongClickListener(this);
			listView1.setAdapter(adapter);
			listView1.setonRefreshListener(this);
			findViewById(R.id.textSend).setOnClickListener(this);
			editText = (EditText) findViewById(R.id.editText);
			initTechView(model);
			chatRequest = new ConsultChatRequest(this, model);
			getChatMsg();
			user = GlobalUser.getUser();
			dialog = new ChatListOperDialog(this);
			dialog.setOnDetectListening(this);

			// listH starts at 0, so the first layout pass scrolls to the last row; later passes
			// scroll again only when the list height changes, such as when the window is resized.
			listView1.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {

							int h = listView1.getHeight();
							if (listH != h) {
								listH = h;
								listSelectDown();
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	};

	/**
	 * 设置用户及车辆信息
	 */
	private void initTechView(ConsultChatListModel model) {
		TextView name = (TextView) findViewById(R.id.name);
		name.setText("用户 " + model.username);
		TextView name1 = (TextView) findViewById(R.id.textCarType);
		name1.setText(model.brand + " " + model.carname);
		PhotoView img = (PhotoView) findViewById(R.id.img);
		BitmapLoader.displayImage(this, model.icon, img);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textSend:
			sendContent();
			break;

		}
	}

	@Override
	public void onLongClick(View v, ConsultChatModel model, int onTouchX) {
		modelTmp = model;
		int type = 1;
		if (model.type == 2)
			type = 3;
		dialog.show(v, onTouchX, type);
	}

	@Override
	public void OnOper(int function) {

		Sysout.out("功能" + function);
		switch (function) {
		case 0:// 复制
			LibraryUtils.copy(this.modelTmp.content, this);
			break;
		case 1:// 删除
			DeletcChatRequest deletcChatRequest = new DeletcChatRequest(
					content, modelTmp.id);
			deletcChatRequest
					.request(new BaseClient.SimpleRequestHandler() {

						@Override
						public void onSuccess(Object object) {
							RespondData ret = (RespondData) object;
							if (ret.isOK()) {
								list.remove(modelTmp);
								adapter.initList();
								adapter.notifyDataSetChanged();
							} else {
								ShowToast.alertShortOfWhite(
										ConsultChatActivity.this, ret.getErrMsg());

							}
						}

						@Override
						public void onStart() {
						}

						@Override
						public void onServerError(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
						}

					});
			break;

		}
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	/**
	 * Message from the latest long press, set in onLongClick and read by OnOper and its delete
	 * callback, so a newer long press before the reply changes which row is removed.
	 */
	private ConsultChatModel modelTmp;

	@Override
	public void onRefresh() {
		if (chatRequest.hasNext()) {
			chatRequest.requestagain();
		} else {
			listView1.onRefreshComplete();
		}
	}

	/**
	 * Defers the scroll by 100 ms so it runs after the current layout work, then selects the last
	 * index, size - 1.
	 */
	private void listSelectDown() {
		listView1.postDelayed(new Runnable() {

			@Override
			public void run() {
				listView1.setSelection(list.size() - 1);
			}
		}, 100);
	}

	private ConsultChatRequest chatRequest;

	/**
	 * 获取聊天历史记录
	 */
	private void getChatMsg() {
		chatRequest.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {
				// The refresh indicator is closed first, for OK and failed replies alike.
				listView1.onRefreshComplete();
				Sysout.out("onSuccess");
				ConsultChatRequest.ChatDataListRet ret = (ConsultChatRequest.ChatDataListRet) object;
				if (ret.isOK()) {
					ConsultChatRequest.ChatDataList data = ret.data;
					// Page 1 or lower replaces the list; later pages go in front of the rows
					// already shown.
					if (data.pageInfo.currentPage <= 1) {
						list.clear();
					}
					// Inserting each item at index 0 reverses the page: a page of [a, b, c] ends
					// up as c, b, a ahead of the earlier rows.
					for (ConsultChatModel m : data.list) {
						list.add(0, m);
					}
					adapter.initList();
					adapter.notifyDataSetChanged();
					// Page 1 scrolls to the bottom. For a later page of 3 items, setSelection(3)
					// shows first the row that was at the top before, which is now at index 3.
					if (data.pageInfo.currentPage == 1) {
						listSelectDown();
					} else {
						int size = data.list.size();
						listView1.setSelection(size);
					}
				} else {
					ShowToast.alertShortOfWhite(ConsultChatActivity.this, ret.getErrMsg());
				}

			}

			@Override
			public void onStart() {
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The indicator is closed here too, so a failed page load does not leave the list
				// stuck refreshing.
				listView1.onRefreshComplete();
				String string = new String(responseBody);
				Sysout.out(string);

			}

		});
	}

	/**
	 * Text of the latest send attempt after trimming and replaceBlank; OnOper also passes it to
	 * DeletcChatRequest.
	 */
	private String content;

	/**
	 * 发送聊天
	 */
	private void sendContent() {
		// The success callback builds the local message from its own copy (sent), as a later send
		// changes this field before an earlier one is answered.
		content = editText.getText().toString().trim();
		// The text is trimmed and run through replaceBlank before the empty check, so input that
		// is empty after both steps sends nothing.
		content = LibraryUtils.replaceBlank(content);
		if (TextUtils.isEmpty(content))
			return;
		if (LibraryUtils.containsEmoji(content)) {
			ShowToast.alertShortOfWhite(this, "抱歉，暂不支持表情");
			return;
		}
		
		// Text for which ColateText.selectWord returns true is refused with the colate_text_show
		// message and is not sent.
		ColateText colateText = new ColateText(content);
		if (colateText.selectWord()) {
			ShowToast.alertShortOfWhite(ConsultChatActivity.this, getResources().getString(R.string.colate_text_show));
			return;
		}
		final String sent = content;
		SendChatRequest request = new SendChatRequest(content, model);
		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {
				SendChatRequest.SendChat data = (SendChatRequest.SendChat) object;
				if (data.isOK()) {
					// The input is cleared only on an OK reply, so rejected text stays in the box
					// for another try.
					editText.setText("");
					ConsultChatModel chatModel = new ConsultChatModel();
					chatModel.create_time = new Date().getTime();
					chatModel.content = sent;
					chatModel.userid = model.userid;
					// Long.parseLong throws NumberFormatException if the user id is not a decimal
					// number.
					chatModel.technicienid = Long.parseLong(user.getId());
					chatModel.id = data.id;
					// Type 2 is the value that onLongClick maps to dialog type 3.
					chatModel.type = 2;
					list.add(chatModel);
					adapter.initList();
					adapter.notifyDataSetChanged();
					listSelectDown();
				} else {
					ShowToast.alertShortOfWhite(ConsultChatActivity.this, data.getErrMsg());
				}
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				String string = new String(responseBody);
				Sysout.out(string);

			}

		});
	}
}
