/*
 * Feedback form. The send button stays disabled until the text is longer than five characters.
 * Clicking it hides the keyboard and requires login. It then checks the text with ColateText
 * before sending through FeedBackRequest. A successful send shows a thank-you toast and closes the
 * screen. Typing exactly the 11-character string "*#xcctest#*" opens MyTestActivity instead.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.FeedBackRequest;
import com.solvolin.utils.ColateText;
import com.solvolin.utils.ShowToast;

import org.apache.http.Header;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	public static void open(Context con) {
		Intent intent = new Intent(con, FeedbackActivity.class);
		con.startActivity(intent);
	}

	private TextView send;
	private EditText mQuestion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		send = (TextView) findViewById(R.id.right_nav_btn);
		mQuestion = (EditText) findViewById(R.id.question);
		// Starts disabled because the field is empty.
		send.setEnabled(false);
		mQuestion.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = mQuestion.getText().toString();
				// e.g. 5 characters leave send disabled and 6 enable it.
				send.setEnabled(str.length() > 5);
				if (str.length() > 5) {
					// With an 11-character string, length 11 plus contains means the text equals
					// the code exactly.
					if (str.length() == 11 && str.contains("*#xcctest#*")) {
						MyTestActivity.open(FeedbackActivity.this);
						finish();
					}
				}
			}
		});
		send.setOnClickListener(this);
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any toast or dialog appears.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mQuestion.getWindowToken(), 0);
		// When not logged in, LoginActivity opens and nothing is sent.
		if (checkLogin()) {
			String strContent = mQuestion.getText().toString();
			// 检测文本
			ColateText ct = new ColateText(strContent);
			// When selectWord reports a match, sending is blocked and the colate_text_show message
			// is shown.
			if (ct.selectWord()) {
				ShowToast.alertShortOfWhite(this, getResources().getString(R.string.colate_text_show));
			} else {
				// 发送
				FeedBackRequest request = new FeedBackRequest(strContent);
				request.newRequest(new BaseClient.SimpleRequestHandler() {

					@Override
					public void onSuccess(Object object) {
						closeNetProcDiag();
						FeedBackRequest.FeedBackResult result = (FeedBackRequest.FeedBackResult) object;
						// Success closes the screen; failure keeps the text so the user can retry.
						if (result.isNewOK()) {
							ShowToast.alertShortOfWhite(FeedbackActivity.this, "发送成功\n感谢你的支持");
							result.getId();
							finish();
						} else {
							ShowToast.alertShortOfWhite(FeedbackActivity.this, "发送失败\n请检查网络");
						}
					}

					@Override
					public void onStart() {
						showNetProcDiag("发送中");
					}

					@Override
					public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						closeNetProcDiag();
						ShowToast.alertShortOfWhite(FeedbackActivity.this, "网络错误");
					}
				});
			}
		}
	}

	private boolean checkLogin() {
		if (App.IsLogin())
			return true;
		else
			LoginActivity.open(this);
		return false;
	}

}
