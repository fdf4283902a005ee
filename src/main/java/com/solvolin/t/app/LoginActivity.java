/*
 * Logs a user in with phone number and SMS code. Text watchers enable the send-code and submit
 * buttons. Requesting a code starts a 60-second countdown on the main-thread handler. The start
 * time is saved in Preferences, so onResume can resume the countdown after the screen was left. A
 * successful login stores the user, marks the app logged in, and may open the identity screen
 * before closing. Back goes to MainActivity with the "Exit" extra.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.LoginRequest;
import com.solvolin.t.app.network.SmsCodeRequest;
import com.solvolin.t.app.network.data.RespondDataSimple;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.utils.ShowToast;

import org.apache.http.Header;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private EditText tel;
	private EditText code;
	private Button submit;
	private Button regist;
	private TextView smscode;
	/**
	 * Class name of the screen that opened login, passed on to RegActivity.
	 */
	private String to = "";
	/**
	 * Seconds left on the countdown, shown and decremented by r.
	 */
	private long sec = 60;
	public static void open(Context context) {
		Intent i = new Intent(context, LoginActivity.class);
		i.putExtra("to", context.getClass().getName());
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		to = getIntent().getStringExtra("to");
		setContentView(R.layout.activity_login);
		tel = (EditText) findViewById(R.id.username);
		code = (EditText) findViewById(R.id.code);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		regist = (Button) findViewById(R.id.regist);
		regist.setOnClickListener(this);
		smscode = (TextView) findViewById(R.id.smscode);
		smscode.setOnClickListener(this);
		findViewById(R.id.userShowTv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TalkActivity.open(LoginActivity.this);
	        }
	    });
		// Both buttons start disabled until the watchers see text.
		submit.setEnabled(false);
		smscode.setEnabled(false);
		tel.addTextChangedListener(new TextWatcher() {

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
				// Submit needs both fields filled; the code button needs only the phone number.
				if(tel.getEditableText().toString().isEmpty() || code.getEditableText().toString().isEmpty()){
					submit.setEnabled(false);
				}else{
					submit.setEnabled(true);
				}
				if(tel.getEditableText().toString().isEmpty()){
					smscode.setEnabled(false);
				}else{
					smscode.setEnabled(true);
				}
			}
		});
		code.addTextChangedListener(new TextWatcher() {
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
				if(tel.getEditableText().toString().isEmpty() || code.getEditableText().toString().isEmpty()){
					submit.setEnabled(false);
				}else{
					submit.setEnabled(true);
				}
			}
		});
		
		disableBack(getWindow().getDecorView());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Works out the elapsed time from the saved send time, e.g. a code sent 25 s ago gives sec
		// 35 and the countdown goes on. Outside 0–60 s, including a clock set earlier, the button
		// is reset.
		long oldtime = Preferences.getSmsCodeSec() / 1000;
		long curr = System.currentTimeMillis() / 1000;
		if (0 <= curr - oldtime && 60 >= curr - oldtime) {
			sec = 60 - (curr - oldtime);
			smscode.setEnabled(false);
			tel.setEnabled(false);
			handle.post(r);
		} else {
			smscode.setEnabled(true);
			smscode.setText("获取验证码");
			tel.setEnabled(true);
		}
		// An already logged-in user has no need for this screen.
		if (App.IsLogin()){
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticking while paused; onResume recomputes sec from the stored time.
		handle.removeCallbacks(r);
	}
	@Override
	protected Integer finishBtn() {
		// No navigation button closes this screen.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			login();
			break;
		case R.id.smscode:
			// Clears any old code before asking for a new one.
			code.setText("");
			getSmsCode();
			break;
		case R.id.regist:
			RegActivity.open(this,to);
			break;
		}
	}

	private void getSmsCode() {
		String telS = tel.getEditableText().toString();
		if (telS != null && !telS.equals("")) {
			// The lock and the saved time are set before the request returns, so a failed request
			// still locks the button for 60 s.
			smscode.setEnabled(false);
			tel.setEnabled(false);
			sec = 60;
			handle.post(r);
			Preferences.setSmsCodeSec(System.currentTimeMillis());
			SmsCodeRequest request = new SmsCodeRequest(telS);
			request.request(new BaseClient.SimpleRequestHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onServerError(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					ShowToast.alertShortOfWhite(LoginActivity.this, "获取验证码失败！");
				}

				@Override
				public void onSuccess(Object object) {
					RespondDataSimple result = (RespondDataSimple) object;
					if (result.isOK()) {
						// On success, stores the returned number and id through
						// Preferences.Global.
						new Preferences.Global(LoginActivity.this)
								.setRegUserId(result.getStringItem("number"),
								result.getStringItem("id"));
					} else {
						ShowToast.alertShortOfWhite(LoginActivity.this,
								"获取验证码失败！\n" + result.getErrMsg());
					}
				}
			});
		}
	}
	
	String number = "";

	/**
	 * Sends the typed phone and code; the progress dialog opens in onStart and closes in both
	 * result callbacks.
	 */
	private void login() {
		number = tel.getText().toString();
		LoginRequest request = new LoginRequest(tel.getText().toString(), code
				.getText().toString());
		request.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onStart() {
				showNetProcDiag();
			}

			@Override
			public void onServerError(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				closeNetProcDiag();
				String msg = new String(responseBody);
				Sysout.out(msg);
			}

			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				LoginRequest.LoginResult result = (LoginRequest.LoginResult) object;
				if (result.isOK()) {
					String userid = String.valueOf(result.getId());
					String telno = result.getNumber();
					String token = result.getToken();
					// The phone number fills both of the first two user fields.
					GlobalUser.initUser(telno, telno, userid, "0", token, "", "", "", "0");
					Preferences.setUser(GlobalUser.getUser());
					App.setIsLogin(true);
					int type = 0;
					type = result.data.status;
					Preferences.setHasPass(type);
					// Status 3 or 5 also opens TechIdentRetActivity with MainActivity as its
					// target before this screen closes.
					if (type == 5 || type == 3) {
						TechIdentRetActivity.open(LoginActivity.this, MainActivity.class.getName());
					}
					LoginActivity.this.finish();
				} else {
					ShowToast.alertShortOfWhite(LoginActivity.this, "登录失败！\n"
							+ result.getErrMsg());
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back doesn't return to the previous screen: it clears the stack down to MainActivity and
		// passes "Exit".
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Exit", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Bound to the main looper so r may update views.
	 */
	Handler handle = new Handler(Looper.getMainLooper());
	/**
	 * Shows sec, then decrements and reposts every second. With sec = 3 it shows "3s" and "2s".
	 * The third run sets "1s", but sec then reaches 0 and the label is reset at once, so "1s" is
	 * never seen.
	 */
	Runnable r = new Runnable() {
		@Override
		public void run() {
			smscode.setText("" + sec + "s");

			sec--;
			if (sec <= 0) {
				smscode.setText("获取验证码");
				smscode.setEnabled(true);
				tel.setEnabled(true);
				handle.removeCallbacks(r);
			} else {
				handle.postDelayed(r, 1000);
			}
		}
	};
}
