/*
 * Shows the outcome of a technician identity review: a failure layout when the cached state is 3,
 * otherwise a waiting layout. onCreate reads the cached state and reason text from Preferences,
 * wires the clicks and stores a Handler in a static field. It then calls resUp() at once to fetch
 * the current status. A server status of 3 or 5 re-renders the screen in place. A status of 6
 * fires the static handler through sendHand(), which toasts and finishes the screen. onDestroy
 * clears the static field only while it still holds this instance's handler.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.HasPassRequest;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.utils.ShowToast;

import java.util.Map;

import org.apache.http.Header;

/**
 * 技师身份审核结果界面（审核失败或等待审核）
 * 
 */
public class TechIdentRetActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 技师审核成功后的回调
	 */
	private static Handler handler = null;

	/**
	 * FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing instance of this
	 * screen in the task, and the "to" extra is later passed on to RegActivity.
	 */
	public static void open(Context context, String to) {
		Intent intent = new Intent(context, TechIdentRetActivity.class);
		intent.putExtra("to", to);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Nulling the field after sending makes each installed handler fire at most once; a call when
	 * no screen has installed one does nothing.
	 */
	public static void sendHand() {
		if (handler != null) {
			handler.sendEmptyMessage(0);
			handler = null;
		}
	}

	/**
	 * 标注是从哪个界面跳过来的
	 */
	private String to;
	/**
	 * state用于区分验证失败还是待验证 3=认证失败，其余为等待验证
	 */
	private int state;

	private View layoutFailure;
	private View layoutWait;
	private TextView textTitile;
	private TextView textContent;
	private TextView textShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.to = this.getIntent().getStringExtra("to");
		// The cached state is read before any network answer so init() can choose a layout
		// immediately; resUp() may replace it moments later.
		this.state = Preferences.getHasPass();
		String content = Preferences.getHasPassText();
		setContentView(R.layout.activity_tech_ident_ret);
		layoutFailure = findViewById(R.id.layoutFailure);
		layoutWait = findViewById(R.id.layoutWait);
		textTitile = (TextView) findViewById(R.id.textTitile);
		textContent = (TextView) findViewById(R.id.textContent);
		textShow = (TextView) findViewById(R.id.textShow);
		button = (Button) findViewById(R.id.submit);

		findViewById(R.id.nav_left_btn).setOnClickListener(this);
		findViewById(R.id.btnRes).setOnClickListener(this);
		button.setOnClickListener(this);
		// The handler is stored both statically and per instance so onDestroy can tell whether a
		// newer instance's onCreate has already replaced the static one.
		handler = passHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ShowToast.alertShortOfWhite(TechIdentRetActivity.this, "审核通过");
				TechIdentRetActivity.this.finish();
			}
		};
		// init() must come after the findViewById calls because it toggles those views.
		this.init();
		textContent.setText(content);
		this.resUp();
		String show = "为了更好的与其他技师交流并获取会养车发布的活动和奖励等信息，请加微信“<font color='#0A0AEF'>demowechat01</font>”好友入群";
		textShow.setText(Html.fromHtml(show));
	}

	private void init() {
		// Any state other than 3, including 5, shows the waiting layout.
		if (this.state == 3) {
			layoutFailure.setVisibility(View.VISIBLE);
			layoutWait.setVisibility(View.GONE);
			textTitile.setText("审核失败");
		} else {
			layoutFailure.setVisibility(View.GONE);
			layoutWait.setVisibility(View.VISIBLE);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_left_btn:
			this.onBackPressed();
			break;
		// The registration screen receives the same "to" value, and this screen finishes so it is
		// not left underneath.
		case R.id.submit:
			RegActivity.open(this, to);
			this.finish();
			break;
		case R.id.btnRes:
			this.resUp();
			break;
		}

	}

	/**
	 * Nothing is sent, and no progress dialog appears, unless the current user has a non-empty
	 * phone number.
	 */
	private void resUp() {
		GlobalUser user = GlobalUser.getUser();
		if (user != null && user.getPhone() != null && !user.getPhone().equals("")) {
			HasPassRequest hasPassRequest = new HasPassRequest(user.getPhone());
			hasPassRequest.request(new BaseClient.SimpleRequestHandler() {
				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object o) {
					Map<String, Object> m = null;

					try {
						TechIdentRetActivity.this.closeNetProcDiag();
						m = (Map<String, Object>) o;
						// The casts expect numeric fields as Double, so a missing or differently
						// typed field throws and is swallowed by the catch below.
						if ((Double) m.get("error_code") != 0) {
							String message = (String) m.get("error_message");
							ShowToast.alertShortOfWhite(TechIdentRetActivity.this, message);
						} else {
							double status = (Double) m.get("status");
							String passReason = (String) m.get("passReason");
							// Status and reason are saved before the switch, so the next onCreate
							// sees them even for codes that leave the screen unchanged.
							Preferences.setHasPassText(passReason);
							Preferences.setHasPass((int) status);
							// Trace: status 3.0 sets state 3, init() shows the failure layout with
							// the title set, and the reason fills textContent; 5.0 does the same
							// with the waiting layout; 6.0 calls sendHand(); any other value is
							// only stored.
							switch ((int) status) {
							default:
								break;
							case 5:
							case 3:
								
								TechIdentRetActivity.this.state = (int) status;
								TechIdentRetActivity.this.init();
								textContent.setText(passReason);
								break;
							case 6:
								TechIdentRetActivity.sendHand();
						
								break;
							}
						}
					} catch (Exception e) {
						// The progress dialog was already closed at the top of the try, so a
						// failure here leaves only a stack trace.
						e.printStackTrace();
					}
				}

				@Override
				public void onStart() {
					TechIdentRetActivity.this.showNetProcDiag();
				}

				@Override
				public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Server errors just close the dialog; the user sees no message and can retry
					// with btnRes.
					TechIdentRetActivity.this.closeNetProcDiag();
				}
			});
		}
	}
	private Button button = null;
	/** This screen's own pass handler, let go at destroy unless a newer screen's replaced it. */
	private Handler passHandler;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing unconditionally would drop the handler a newer instance installed, so that
		// screen would never close on approval.
		if (handler == passHandler) {
			handler = null;
		}
	}


	@Override
	protected Integer finishBtn() {
		// No finish button id is returned; leaving this screen goes through the nav_left_btn click
		// and onBackPressed below.
		return null;
	}

	@Override
	public void onBackPressed() {
		// Instead of returning to the previous screen, back always goes to MainActivity with
		// CLEAR_TOP and an "Exit" extra, then finishes this screen.
		Intent home = new Intent(this, MainActivity.class);
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		home.putExtra("Exit", true);
		startActivity(home);
		this.finish();
	}

}
