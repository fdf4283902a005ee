/*
 * Settings screen that toggles the app's sound setting, opens the feedback and about screens, and
 * runs an in-app update. A tap on check_update calls UpdateManager.checkUpdate, which reports back
 * through appUpdateCb. Confirming the offer shows a progress dialog with a maximum of 100 and
 * starts downloadPackage; progress calls feed that dialog. downloadCompleted then closes the
 * dialog and either calls update or offers a retry. updateProgressDialog is shared by the confirm
 * handler and the progress and completion callbacks.
 */
package com.solvolin.t.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.UpdateManager;
import com.solvolin.t.app.widget.ShSwitchView;

/**
 * 更多
 **/
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	public static void open(Context context) {
		Intent intent = new Intent(context, MoreActivity.class);
		context.startActivity(intent);
	}

	private ShSwitchView switchSound;
	private TextView textSoundStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_activity);

		switchSound = (ShSwitchView) findViewById(R.id.switchSound);
		textSoundStatus = (TextView) findViewById(R.id.textSoundStatus);

		findViewById(R.id.check_update).setOnClickListener(this);
		findViewById(R.id.about).setOnClickListener(this);
		findViewById(R.id.traffic_violation).setOnClickListener(this);

		// appUpdateCb is a field initializer, so it already exists when onCreate builds the
		// manager with it.
		this.updateMan = new UpdateManager(this, appUpdateCb);
		boolean isOpen = App.isOpenSound();
		// The switch and its label are set from the stored value before the listener is attached,
		// so this setOn cannot reach that listener or write the setting back.
		switchSound.setOn(isOpen);
		textSoundStatus.setText(isOpen ? "已开启" : "已关闭");
		switchSound.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

			@Override
			public void onSwitchStateChange(boolean isOn) {
				// Each flip saves the new state through App and keeps the label text in step with
				// it.
				App.setOpenSound(isOn);
				textSoundStatus.setText(isOn ? "已开启" : "已关闭");
			}
		});

		findViewById(R.id.nav_left_btn).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as handled.
				Preferences.showErr();
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.traffic_violation:
				FeedbackActivity.open(this);
				break;
			case R.id.check_update:
				updateMan.checkUpdate();
				break;
			case R.id.about:
				AboutActivity.open(this);
				break;
		}
	}

	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

	private UpdateManager updateMan;

	private ProgressDialog updateProgressDialog;
	UpdateManager.UpdateCallback appUpdateCb = new UpdateManager.UpdateCallback() {
		@Override
		public void downloadProgressChanged(int progress) {
			// Progress is applied only while the dialog is showing; calls that arrive before the
			// user confirms, or after the dialog closes, are ignored.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.setProgress(progress);
			}
		}

		@Override
		public void downloadCanceled() {
		}

		// 检测更新返回的结果
		@Override
		public void checkUpdateCompleted(Boolean hasUpdate, CharSequence updateInfo) {
			if (hasUpdate) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
				builder.setTitle("更新程序");
				builder.setMessage("是否更新至" + updateInfo + "?");
				builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// A new horizontal dialog with a maximum of 100 is made for each
							// confirmed download, so a progress value of 40 shows as 40 of 100.
							updateProgressDialog = new ProgressDialog(MoreActivity.this);
							updateProgressDialog.setMessage("正在更新");
							updateProgressDialog.setIndeterminate(false);
							updateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							updateProgressDialog.setMax(100);
							updateProgressDialog.setProgress(0);
							updateProgressDialog.show();
							updateMan.downloadPackage();
						}
					});
				// Cancel has no listener: the dialog just closes and nothing is downloaded.
				builder.setNeutralButton("取消", null);
				builder.create().show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
				builder.setTitle("版本检查");
				builder.setMessage("您使用的是最新版本");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}

		// 下载完成后返回的结果
		@Override
		public void downloadCompleted(Boolean sucess, CharSequence errorMsg) {
			// The progress dialog is closed first, whether or not the download worked.
			if (updateProgressDialog != null && updateProgressDialog.isShowing()) {
				updateProgressDialog.dismiss();
			}
			if (sucess) {
				updateMan.update();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this);
				builder.setTitle("更新失败");
				builder.setMessage("是否重新下载");
				builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Retry calls downloadPackage directly and does not reopen the
							// progress dialog, so the isShowing check skips progress calls during
							// this download.
							updateMan.downloadPackage();
						}
					});

				builder.setNeutralButton("取消", null);
				builder.create().show();
			}
		}
	};
}
