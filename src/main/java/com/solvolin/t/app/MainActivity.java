/*
 * Runs the four-tab main screen. It builds one page fragment per tab, or reuses those found by
 * class-name tag after recreation, and shows one at a time through switchFragment when a tab view
 * is clicked. A broadcast receiver hands each incoming push model to every tab fragment, and push
 * extras on the starting or re-delivered intent are re-broadcast to that receiver. On each resume
 * while logged in it sends token, badge, profile and verification-status requests. Their callbacks
 * update the login flag, the second tab's badge, the stored user and navigation to the
 * verification result screen. It also checks for an app update and drives the download dialogs.
 */
package com.solvolin.t.app;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.solvolin.t.app.fragment.ActionFragment;
import com.solvolin.t.app.fragment.BasePageFragment;
import com.solvolin.t.app.fragment.MainPageFragment;
import com.solvolin.t.app.fragment.MyZoneFragment;
import com.solvolin.t.app.fragment.ShareFragment;
import com.solvolin.t.app.model.PushDataModel;
import com.solvolin.t.app.model.Technician;
import com.solvolin.t.app.network.BaseClient;
import com.solvolin.t.app.network.CheckTokenRequest;
import com.solvolin.t.app.network.HasPassRequest;
import com.solvolin.t.app.network.ShareRedRequest;
import com.solvolin.t.app.network.TechnicianSelfInfoRequest;
import com.solvolin.t.app.network.data.ShareRedData;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.LocationUtils;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.UpdateManager;
import com.solvolin.utils.ShowToast;
import com.solvolin.utils.SystemBarTintManager;
import com.mengle.lib.wiget.ConfirmDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.apache.http.Header;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns null while no instance lives.
	 */
	private static MainActivity instance;
	
	/**
	 * Index order matches onClick: tab1 to tab4 map to entries 0 to 3. Each entry is replaced by a
	 * restored instance when one exists.
	 */
	private BasePageFragment fragments[];

	/**
	 * The fragment now shown, or null before the first switch. onActivityResult and onKeyUp
	 * forward to it, so they depend on onCreate's initial tab click having set it.
	 */
	private BasePageFragment lastFragment;

	/**
	 * Tab view marked selected; onClick unselects it before selecting the next one.
	 */
	private View lastView;

	/**
	 * Badge on the second tab. It is hidden at creation, shown by getShareRed when the count is
	 * above zero, and hidden again when that tab is clicked.
	 */
	protected View img_newTab2;
	
	@Override
	public void onBackPressed() {
		// Only the positive choice runs the default back handling; the negative choice does
		// nothing, so the screen stays.
		ConfirmDialog.open(this, "退出", "是否退出会养车技师端", new ConfirmDialog.OnClickListener() {
			@Override
			public void onPositiveClick() {
				// Calls the base-class back behaviour directly, because calling onBackPressed here
				// would reopen this dialog.
				MainActivity.super.onBackPressed();
			}

			@Override
			public void onNegativeClick() {
			}
		});
	}

	public static MainActivity getInstance() {
		return instance;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sideslipping = false;
		setContentView(R.layout.activity_main);

		instance = this;
		// Fresh fragments are created on every create. On recreation they are swapped for the ones
		// the fragment manager restored, found by the same class-name tag that switchFragment uses
		// when adding.
		fragments = new BasePageFragment[4];
		fragments[0] = MainPageFragment.newInstance();
		fragments[1] = ShareFragment.newInstance();
		fragments[2] = ActionFragment.newInstance();
		fragments[3] = MyZoneFragment.newInstance();
		
		if (savedInstanceState != null) {
			FragmentManager fm = getSupportFragmentManager();
			Fragment cf = fm.findFragmentByTag(MainPageFragment.class.getName());
			if (cf != null) {
				this.fragments[0] = (BasePageFragment) cf;
			}
			cf = fm.findFragmentByTag(ShareFragment.class.getName());
			if (cf != null) {
				this.fragments[1] = (BasePageFragment) cf;
			}
			cf = fm.findFragmentByTag(ActionFragment.class.getName());
			if (cf != null) {
				this.fragments[2] = (BasePageFragment) cf;
			}
			cf = fm.findFragmentByTag(MyZoneFragment.class.getName());
			if (cf != null) {
				this.fragments[3] = (BasePageFragment) cf;
			}
			// lastFragment is not restored, so the tab shown before would stay on screen under the
			// first tab. Every restored tab is hidden here; the first tab's switch below shows its own.
			FragmentTransaction ft = fm.beginTransaction();
			for (BasePageFragment f : fragments) {
				if (f.isAdded()) {
					ft.hide(f);
				}
			}
			ft.commit();
		}

		img_newTab2 = findViewById(R.id.img_newTab2);
		img_newTab2.setVisibility(View.GONE);
		findViewById(R.id.tab1).setOnClickListener(this);
		findViewById(R.id.tab2).setOnClickListener(this);
		findViewById(R.id.tab3).setOnClickListener(this);
		findViewById(R.id.tab4).setOnClickListener(this);
		// performClick runs onClick, which selects tab1 and shows fragments[0], so lastFragment is
		// set from here on.
		findViewById(R.id.tab1).performClick(); // 选中会养车

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		IntentFilter filter = new IntentFilter("com.solvolin.t.app.LOGIN");
		filter.addAction("receive.push.msg.technician");
		registerReceiver(mReceiver, filter);
		// Runs after registerReceiver so that a push which launched the activity is broadcast
		// while the receiver is already listening.
		pushOn(getIntent());

		// 启动定位服务
		LocationUtils.getInstance().start();

		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		// A stored user counts as logged in; otherwise the login screen opens, and onResume keeps
		// reopening it while App.IsLogin is false.
		if (Preferences.getUser() != null){
			App.setIsLogin(true);
		}else{
			LoginActivity.open(this);
		}
		
		// Any failure in the update check is printed and ignored, so startup continues.
		try {
			updateMan = new UpdateManager(this,	appUpdateCb);
			updateMan.checkUpdate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// FLAG_TRANSLUCENT_STATUS exists from API 19. The tint 0x66000000 is ARGB black with alpha
		// 0x66, about 40% opacity.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			//透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
		    //激活状态栏
		    tintManager.setStatusBarTintEnabled(true);
		    tintManager.setStatusBarTintColor(0x66000000);
		}
	}

	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();

		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// Sets or clears only the translucent-status bit and leaves the other window flags as they
		// were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.solvolin.t.app.LOGIN".equals(intent.getAction())) {
				intent.getBooleanExtra("success", false);
			} else if ("receive.push.msg.technician".equals(intent
					.getAction())) {
				PushDataModel model = intent.getParcelableExtra("model");// 接受数据对象
				// 接收推送
				for (BasePageFragment f : fragments) {
					f.onReceivePushMsg(model);
				}
			}
		}
	};
	private UpdateManager updateMan;
	private ProgressDialog updateProgressDialog;
	/**
	 * The update flow runs in this order. checkUpdateCompleted offers a dialog; confirming shows a
	 * 0 to 100 progress dialog and starts downloadPackage. downloadProgressChanged moves the bar.
	 * downloadCompleted dismisses it and either installs through update() or offers a retry.
	 */
	private UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		@Override
		public void downloadProgressChanged(int progress) {
			// Progress is ignored when no progress dialog is showing. After a retry from the
			// failure dialog, the earlier dialog is already dismissed and none is re-shown.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}

			if (sucess) {
				updateMan.update();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("更新失败");
				builder.setMessage("是否重新下载");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								updateMan.downloadPackage();
							}
						});
				builder.setNeutralButton("取消", null);
				builder.create().show();
			}
		}

		@Override
		public void downloadCanceled() {
		}

		@Override
		public void checkUpdateCompleted(Boolean hasUpdate,
				CharSequence updateInfo) {
			if (hasUpdate) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainActivity.this);
				builder.setTitle("更新程序");
				builder.setMessage("是否更新至" + updateInfo + "?");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								updateProgressDialog = new ProgressDialog(
										MainActivity.this);
								updateProgressDialog.setMessage("正在更新");
								updateProgressDialog.setIndeterminate(false);
								updateProgressDialog
										.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
								updateProgressDialog.setMax(100);
								updateProgressDialog.setProgress(0);
								updateProgressDialog.show();

								updateMan.downloadPackage();
							}
						});
				builder.setNeutralButton("取消", null);
				builder.create().show();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Persists the in-memory user so the next launch finds it through Preferences.getUser.
		if (GlobalUser.getUser() != null) {
			Preferences.setUser(GlobalUser.getUser());
		}
		unregisterReceiver(mReceiver);
		LocationUtils.getInstance().stop();
		// A newer instance may have set the field already; only this one is let go.
		if (instance == this) {
			instance = null;
		}
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		// With CLEAR_TOP and SINGLE_TOP, an existing instance finishes the activities above it and
		// receives onNewIntent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
		
		// Runs on every resume, including the return from the login screen, so the four requests
		// repeat each time the screen comes back.
		if (App.IsLogin()){
			checkToken();
			getShareRed();
			getUserinfo();
			setHasPass();
		}else{
			LoginActivity.open(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	
	/**
	 * 设置验证状态
	 */
	private void setHasPass() {
		GlobalUser user = GlobalUser.getUser();
		// Skipped when there is no user or the phone is null or empty.
		if (user != null && user.getPhone() != null && !user.getPhone().equals("")) {
			HasPassRequest hasPassRequest = new HasPassRequest(user.getPhone());
			hasPassRequest.request(new BaseClient.SimpleRequestHandler(){
				@Override
				public void onStart() {
				}

				@Override
				public void onServerError(int statusCode, final Header[] headers,
						final byte[] responseBody, final Throwable error) {
				}

				@Override
				public void onSuccess(Object object) {
					try {
						Map<String, Object> map = (Map<String, Object>)object;
						// Numbers in the decoded map arrive as Double, hence the cast. Any
						// non-zero error_code shows the server's message and skips the status
						// handling.
						double x = (Double) map.get("error_code");

						if(x != 0){
							String error_message = (String) map.get("error_message");
							ShowToast.alertShortOfWhite(MainActivity.this, error_message);
						}
						else{
							double status = (Double)map.get("status");
							String passReason = (String)map.get("passReason");
							
							// The status is always stored. A status of 5.0 becomes int 5 and opens
							// the result screen with this class name; 3 does the same; 6 calls
							// sendHand; any other value only stores.
							Preferences.setHasPassText(passReason);
							Preferences.setHasPass((int)status);
							switch((int)status){
							case 3:
							case 5:
								TechIdentRetActivity.open(MainActivity.this, MainActivity.class.getName());
								break;
							case 6:
								TechIdentRetActivity.sendHand();
								break;
							}
						}
					} catch (Exception e) {
						// Casting or unboxing failures land here and are only printed; for
						// example, a missing status key makes the Double unboxing throw
						// NullPointerException.
						e.printStackTrace();
					}
				}});
			
		} 
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An Exit extra finishes the activity, but pushOn still runs for the same intent.
		if (intent.getBooleanExtra("Exit", false)) {
			finish();
		}
		pushOn(intent);
	}

	/** A push that PushReceiver started or brought forward goes on to the tabs through mReceiver. */
	private void pushOn(Intent intent) {
		// Only intents flagged PUSH are forwarded, carrying the same parcelable model under the
		// key the receiver reads.
		if (intent.getBooleanExtra("PUSH", false)) {
			sendBroadcast(new Intent("receive.push.msg.technician").putExtra("model", (PushDataModel) intent.getParcelableExtra("model")));
		}
	}

	/**
	 * Hides the previous fragment. The first time, it adds the target tagged with its class name;
	 * after that it shows it and calls onResume by hand, since showing does not resume. Clicking
	 * the current tab hides and shows it in one transaction, leaving it visible.
	 * commitAllowingStateLoss does not throw after state has been saved, but such a change can be
	 * lost on recreation.
	 */
	public synchronized void switchFragment(BasePageFragment f) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		if (lastFragment != null) {
			ft.hide(lastFragment);
		}

		if (!f.isAdded()) {
		    ft.add(R.id.fragment_container, f, f.getClass().getName());
		} else {
		    ft.show(f);
		    f.onResume();
		}
		ft.commitAllowingStateLoss();

		lastFragment = f;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		if (lastView != null) {
			lastView.setSelected(false);
		}
		lastView = v;
		v.setSelected(true);
		switch (v.getId()) {
		case R.id.tab1: // 会养车
			switchFragment(fragments[0]);
			break;
		case R.id.tab2: // 分享赚钱
			// Opening the second tab hides its badge and records in Preferences that it has been
			// seen.
			img_newTab2.setVisibility(View.GONE);
			Preferences.setShareRed(); // 当点击后就不显示红点的信息了。
			switchFragment(fragments[1]);
			break;
		case R.id.tab3: // 活动
			switchFragment(fragments[2]);
			break;
		case R.id.tab4: // 个人空间
			switchFragment(fragments[3]);
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to whichever fragment is visible.
		lastFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The visible fragment may consume the key; only unconsumed keys reach the default
		// handling.
		if (lastFragment.onKeyUp(keyCode, event)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected Integer finishBtn() {
		// Returns no view id to the base-class hook, whereas MessageCentreActivity returns its nav
		// button id.
		return null;
	}
	
	private void checkToken(){
		CheckTokenRequest request = new CheckTokenRequest();
		request.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onStart() {
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(Object object) {
				CheckTokenRequest.CheckTokenResult result = (CheckTokenRequest.CheckTokenResult)object;
				// A rejected token clears the login flag and opens the login screen.
				if (!result.isOK()) {
					App.setIsLogin(false);
					LoginActivity.open(MainActivity.this);
				}
			}
		});
	}
	
	private void getUserinfo(){
		TechnicianSelfInfoRequest request = new TechnicianSelfInfoRequest();
		request.request(new BaseClient.SimpleRequestHandler(){

			@Override
			public void onStart() {
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(Object object) {
				TechnicianSelfInfoRequest.TechnicianSelfInfoResult result = (TechnicianSelfInfoRequest.TechnicianSelfInfoResult)object;
				// Copies the technician's fields into the global user, turning numeric ids into
				// strings. It then persists the user and hands the technician to the App instance.
				if (result.isOK()){
					Technician technician = result.getData();
					GlobalUser user = GlobalUser.getUser();
					user.setId("" + technician.id);
					user.setPortrait(technician.icon);
					user.setName(technician.username);
					user.setCoin(technician.integral);
					user.setReplyNum("" + technician.technician_answer_num);
					Preferences.setUser(user);
					App.getInstance().setTechnician(technician);
				}
			}
			
		});
	}
	
	private void getShareRed() {
		ShareRedRequest request = new ShareRedRequest();
		request.request(new BaseClient.SimpleRequestHandler() {
			@Override
			public void onSuccess(Object object) {
				ShareRedData data = (ShareRedData) object;
				int red = data.getRed();
				// A count of zero makes the badge INVISIBLE, so it keeps its space, unlike the
				// GONE used elsewhere.
				img_newTab2.setVisibility(red > 0 ? View.VISIBLE : View.INVISIBLE);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onServerError(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
}
