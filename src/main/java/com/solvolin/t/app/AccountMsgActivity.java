/*
 * Account balance screen. onCreate binds the views and calls getData. getData fills the balance,
 * income and payout totals from AccountMsgRequest, then setSendButt enables the withdrawal button.
 * Submitting posts the user's token to a withdrawal endpoint and, on success, calls getData again
 * so the figures refresh. The other rows open DrawmoneyRecordActivity with a type code. The
 * numeric balance uMeny is shared between the load, the button gate and the withdrawal check.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.solvolin.t.app.network.AccountMsgRequest;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.SimpleRequest;
import com.solvolin.t.app.network.data.AccountMsgData;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Sysout;
import com.solvolin.utils.ShowToast;
import com.mengle.lib.wiget.ConfirmDialog;

import org.apache.http.Header;

/**
 * 账户信息
 */
public class AccountMsgActivity extends BaseActivity implements View.OnClickListener {
	public static void open(Context con) {
		Intent intent = new Intent(con, AccountMsgActivity.class);
		con.startActivity(intent);
	}

	private TextView textTel;
	private TextView textMoney;
	private TextView textAllMoney;
	private TextView textOutMoney;
	private View submit;
	/**
	 * Numeric balance parsed from the response. It stays 0.0, or keeps its last value, when
	 * parsing fails.
	 */
	private double uMeny = 0.0;
	private double mAllMoney = 0.0;
	private double mOutMoney = 0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_msg);
		textTel = (TextView) findViewById(R.id.textTel);
		textMoney = (TextView) findViewById(R.id.textMoney);
		textAllMoney = (TextView) findViewById(R.id.textAllMoney);
		textOutMoney = (TextView) findViewById(R.id.textOutMoney);
		findViewById(R.id.right_nav_btn).setOnClickListener(this);
		findViewById(R.id.layoutAllMoney).setOnClickListener(this);
		findViewById(R.id.layoutOutMoney).setOnClickListener(this);
		submit = findViewById(R.id.submit);
		submit.setOnClickListener(this);
		textTel.setOnClickListener(this);

		// fromHtml renders the font tag, so the number shows in blue inside the sentence.
		textTel.setText(Html.fromHtml("5、如有问题，请致电<font color='#0A0AEF'> 400-000-0000</font>，联系会养车客服帮助解决。"));
		getData();
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	@Override
	public void onClick(View v) {
		// Type codes match DrawmoneyRecordActivity's empty-list texts: 2 is payouts, 1 is income,
		// 3 is all records.
		switch (v.getId()) {
		case R.id.textTel:
			isCall();
			break;
		case R.id.submit:
			userWithdrawals();
			break;
		case R.id.layoutOutMoney:
			DrawmoneyRecordActivity.open(this, 2);
			break;
		case R.id.layoutAllMoney:
			DrawmoneyRecordActivity.open(this, 1);
			break;
		case R.id.right_nav_btn:
			DrawmoneyRecordActivity.open(this, 3);
			break;
		}
	}

	private void isCall() {
		ConfirmDialog.open(this, "确认", "是否拨打400-000-0000？", new ConfirmDialog.OnClickListener() {

			@Override
			public void onPositiveClick() {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
				startActivity(intent);
			}

			@Override
			public void onNegativeClick() {
			}
		});
	}

	private void getData() {
		AccountMsgRequest request = new AccountMsgRequest();
		request.request(new BaseClient.SimpleRequestHandler() {

			@Override
			public void onSuccess(Object object) {
				closeNetProcDiag();
				AccountMsgRequest.AccountMsgRet msgRet = (AccountMsgRequest.AccountMsgRet) object;
				// Only error code "1001" counts as a good load; any other code shows a
				// read-failure toast and leaves the old values.
				if (msgRet.getErrCode().equals("1001")) {
					AccountMsgData data = msgRet.data;
					String money = data.money;
					try {
						// A parse failure is swallowed, so the text still shows while uMeny keeps
						// its previous number.
						uMeny = data.getMoney();
					} catch (Exception e) {

					}
					textMoney.setText(money);
					textAllMoney.setText(data.allMoney + "元");
					textOutMoney.setText(data.outMoney + "元");
					// Runs after uMeny is set, so the button reflects the freshly loaded balance.
					setSendButt();
				} else {
					// 弹提示
					ShowToast.alertShortOfWhite(AccountMsgActivity.this, "读取失败");
				}
			}

			@Override
			public void onStart() {
				showNetProcDiag();
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				closeNetProcDiag();
				String msg = new String(responseBody);
				Sysout.out(msg);
			}
		});
	}

	private void setSendButt() {
		// Strictly greater than 10: a balance of 10.0 keeps the button disabled, while 10.5
		// enables it.
		submit.setEnabled(uMeny > 10);
	}

	private void userWithdrawals() {
		// A zero or unparsed balance sends nothing.
		if (uMeny > 0) {

			GlobalUser user = GlobalUser.getUser();
			SimpleRequest request = new SimpleRequest("https://www.carport.example/CarPort/Withdrawals", SimpleRequest.TYPE_SINGLE);
			request.putParam("token", user.getToken());
			request.request(new BaseClient.SimpleRequestHandler() {

				@Override
				public void onSuccess(Object object) {
					closeNetProcDiag();
					RespondDataSingle single = (RespondDataSingle) object;
					// On success the balance is reloaded. The toast shows the server's message in
					// both cases.
					if (single.isOK())
						getData();
					ShowToast.alertShortOfWhite(AccountMsgActivity.this, single.getErrMsg());
				}

				@Override
				public void onStart() {
					showNetProcDiag();
				}

				@Override
				public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					closeNetProcDiag();
					String msg = new String(responseBody);
					Sysout.out(msg);
				}
			});
		}
	}

}
