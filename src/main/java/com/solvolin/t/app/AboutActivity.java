/*
 * Shows the app's version and a phone-call shortcut. In onCreate, the tel view opens a
 * confirmation dialog and only the positive button starts the call. The version name is read from
 * the package manager and written into textName.
 */
package com.solvolin.t.app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mengle.lib.wiget.ConfirmDialog;

public class AboutActivity extends BaseActivity {
	/**
	 * Default text shown in place of the version when the package lookup fails.
	 */
	String curVersion = "版本号获取失败";

	public static void open(Context con) {
		Intent intent = new Intent(con, AboutActivity.class);
		con.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		 
		
		findViewById(R.id.tel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfirmDialog.open(AboutActivity.this, "确认", "是否拨打400-000-0000？", new ConfirmDialog.OnClickListener() {
					
					@Override
					public void onPositiveClick() {
						// ACTION_CALL dials at once instead of opening the dialer, so the
						// CALL_PHONE permission is needed.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "4000000000"));
						startActivity(intent);
					}
					
					@Override
					public void onNegativeClick() {
					}
				});
			}
		});
		
		try {
			// getPackageName()是你当前类的包名
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			curVersion = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		TextView textName = (TextView) findViewById(R.id.textName);
		// Shows either the real version name or the fallback text from curVersion.
		textName.setText("Android " + curVersion + "版本");
	}


	@Override
	protected Integer finishBtn() {
		return R.id.nav_left_btn;
	}

}
