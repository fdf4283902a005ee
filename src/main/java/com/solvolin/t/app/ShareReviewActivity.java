/*
 * Lets the user write a comment of at most 150 characters and post it to the server. open() passes
 * an id and a pid through the Intent, and onCreate reads them back. The send button calls
 * sendShareReview, which checks the text and then builds a ShareReviewRequest with or without pid.
 * A response with code "1001" closes the screen, and the server's message is shown as a toast in
 * every case.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.ShareReviewRequest;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.utils.ColateText;
import com.solvolin.utils.LibraryUtils;
import com.solvolin.utils.ShowToast;

import org.apache.http.Header;

public class ShareReviewActivity extends BaseActivity implements View.OnClickListener {

	private TextView bar_title;
	private TextView right_nav_btn;
	private TextView textnum;
	private EditText editText;
	private int id;
	private long pid;

	public static void open(Context context, int id, long pid) {
		Intent i = new Intent(context, ShareReviewActivity.class);
		i.putExtra("id", id);
		i.putExtra("pid", pid);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		id = getIntent().getIntExtra("id", 0);
		// Defaults to -1 when the extra is missing; since only a positive pid is sent, callers
		// pass 0 or less for a comment without one.
		pid = getIntent().getLongExtra("pid", -1);

		bar_title = (TextView) findViewById(R.id.bar_title);
		right_nav_btn = (TextView) findViewById(R.id.right_nav_btn);
		textnum = (TextView) findViewById(R.id.textnum);
		editText = (EditText) findViewById(R.id.content);

		bar_title.setText("发评论");
		right_nav_btn.setText("发送");
		editText.setHint("写评论...");
		right_nav_btn.setOnClickListener(this);

		initEditText();
	}

	private void initEditText() {
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The send button is enabled only while the field holds at least one character;
				// before the first edit it keeps the state the layout gives it.
				if (s.length() > 0) {
					right_nav_btn.setEnabled(true);
				} else {
					right_nav_btn.setEnabled(false);
				}
				// delete() edits the Editable in place, which calls afterTextChanged again with
				// length 150. For example, pasting 160 characters is cut back to 150 and the
				// counter ends at 0.
				if (s.length() > 150) {
					s.delete(150, s.length());
				}

				// Shows how many characters remain, for example 40 typed gives "110".
				textnum.setText("" + (150 - s.length()));
			}
		});
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_nav_btn:
			sendShareReview();
			break;
		}
	}

	private void sendShareReview() {
		// Because of the trim, input made only of spaces ends up empty and is rejected below.
		String content = editText.getText().toString().trim();
		content = LibraryUtils.replaceBlank(content);

		if (content.length() == 0) {
			com.solvolin.utils.ShowToast.alertShortOfWhite(
					ShareReviewActivity.this, "请输入内容");
		} else {
			ColateText colateText = new ColateText(content);
			// A true result from selectWord blocks the send and shows a message from a string
			// resource instead.
			if (colateText.selectWord()) {
				com.solvolin.utils.ShowToast.alertShortOfWhite(
						ShareReviewActivity.this,
						this.getResources().getString(R.string.colate_text_show));
			} else {

				ShareReviewRequest req;
				if (pid > 0) {
					req = new ShareReviewRequest(id + "", pid + "", content);
				} else {
					req = new ShareReviewRequest(id + "", content);
				}
				req.request(new BaseClient.SimpleRequestHandler() {
					@Override
					public void onSuccess(Object object) {
						closeNetProcDiag();
						RespondDataSingle respondData = (RespondDataSingle) object;
						// Only "1001" counts as success; other codes leave the screen and its text
						// in place so the user can send again.
						if (respondData.getErrCode().equals("1001")) {
							ShareReviewActivity.this.finish();
						}
						com.solvolin.utils.ShowToast.alertShortOfWhite(
								ShareReviewActivity.this,
								respondData.getErrMsg());

					}

					@Override
					public void onStart() {
						showNetProcDiag();
					}

					@Override
					public void onServerError(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						closeNetProcDiag();
						com.solvolin.utils.ShowToast.alertShortOfWhite(
								ShareReviewActivity.this, "网络出错");
					}
				});
			}
		}
	}

}
