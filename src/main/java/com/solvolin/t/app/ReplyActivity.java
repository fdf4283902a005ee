/*
 * Composes and sends a reply or answer to a question, then returns the result to the screen that
 * opened it. open() passes the question id, a current id and an optional name as extras, and
 * onCreate reads them back. A non-null name switches the screen to reply mode. A text watcher caps
 * input at 150 characters, updates the remaining count and enables Send. Clicking Send checks the
 * text, adds the reply prefix and posts a ReplyRequest, and the new id is returned via setResult
 * on success.
 */
package com.solvolin.t.app;

import android.app.Activity;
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
import com.solvolin.t.app.network.ReplyRequest;
import com.solvolin.utils.ColateText;
import com.solvolin.utils.LibraryUtils;
import com.solvolin.utils.ShowToast;

import org.apache.http.Header;

public class ReplyActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for startActivityForResult, so the caller's onActivityResult should compare
	 * against this value.
	 */
	public static final int REPLY_RESULT_CODE = 123; 
	
	private long mQuestionId;
	/**
	 * Sent as the third ReplyRequest argument, and defaults to 0 if the extra is missing.
	 */
	private long mCurrentId;
	private String mName;
	
	private EditText mContent;
	private View mSend;
	private TextView mTextnum;
	private TextView mTitle;
	
	public static void open(Activity context, long questionId, long currentId, String name) {
		Intent intent = new Intent(context, ReplyActivity.class);
		intent.putExtra("questionId", questionId);
		intent.putExtra("currentId", currentId);
		intent.putExtra("name", name);
		
		// Needs an Activity rather than a plain Context because a result is expected back.
		context.startActivityForResult(intent, REPLY_RESULT_CODE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		
		mQuestionId = getIntent().getLongExtra("questionId", 0);
		mCurrentId = getIntent().getLongExtra("currentId", 0);
		mName = getIntent().getStringExtra("name");
		
		mTextnum = (TextView) findViewById(R.id.textnum);
		mContent = (EditText) findViewById(R.id.content);
		mSend = findViewById(R.id.right_nav_btn);
		mTitle = (TextView) findViewById(R.id.bar_title);
		
		mSend.setOnClickListener(this);
		
		mContent.addTextChangedListener(new TextWatcher() {
			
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
				// Send is enabled only for non-empty text, so the setText("") below leaves it
				// disabled at start.
				if(s.length() > 0)
					mSend.setEnabled(true);
				else
					mSend.setEnabled(false);
				
				if(s.length() > 150)  {
					// Pasting 160 characters trims the text to 150, and the counter then shows 0.
					s.delete(150, s.length());
				}
				
				mTextnum.setText("" + (150 - s.length()));
			}
		});
				
		// Runs after the watcher is attached so that it sets the initial button state and counter.
		mContent.setText("");
		if(mName != null) {
			mTitle.setText("回复");
			mContent.setHint("回复@" + mName + ":");
		} else {
			mTitle.setText("回答问题");
			mContent.setHint("详尽的回答可以有效帮助顾客，找到问题的原因");
		}
	}
	
	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.right_nav_btn:
			
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mContent.getWindowToken(),0);
			String content = mContent.getEditableText().toString();
			// If only blanks were typed, the text is empty after replaceBlank and the click sends
			// nothing.
			content = LibraryUtils.replaceBlank(content);
			if(content.length() == 0) break;
			
			ColateText c =new ColateText(content);//过滤脏话;
			// When selectWord() returns true, a toast is shown and nothing is sent.
			if(c.selectWord()){
				ShowToast.alertShortOfWhite(ReplyActivity.this, getResources().getString(R.string.colate_text_show));
				return;
			}
			
			// 前缀
			if(mName != null) {
				// The prefix is added after the word check, so only the user's own text is
				// checked; name Ann with text ok sends 回复@Ann:ok.
				content = "回复@" + mName + ":" + content;
			}
			
			ReplyRequest r = new ReplyRequest(mQuestionId, content, mCurrentId);
			r.request(new BaseClient.SimpleRequestHandler() {

				@Override
				public void onServerError(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					closeNetProcDiag();
					String body = new String(responseBody);
					ShowToast.alertShortOfWhite(ReplyActivity.this, "网络错误");
				}
				
				@Override
				public void onStart() {
					// The dialog opened here is closed in both onServerError and onSuccess.
					showNetProcDiag("发送中");
				};

				@Override
				public void onSuccess(Object object) {
					closeNetProcDiag();
					ReplyRequest.ReplyResult replyResult = (ReplyRequest.ReplyResult) object;
					if(replyResult.isOK()) {
						ShowToast.alertShortOfWhite(ReplyActivity.this, "回复成功");
						
						Intent intent = new Intent();
						// On failure the screen stays open so the user can retry.
						intent.putExtra("id", replyResult.getId());
						setResult(Activity.RESULT_OK, intent);
						finish();
					} else {
						ShowToast.alertShortOfWhite(ReplyActivity.this,
								"回复失败,请重试");
					}
				}
			});
			break;
		default:
			break;
		}
	}
	

}
