/*
 * Application singleton holding process-wide state: login flag, sound setting, the current
 * Technician and a list of open BaseActivity instances. onCreate stores the instance and installs
 * the crash handler. setIsLogin needs that instance to broadcast INTENT_LOGIN and then starts or
 * stops push. activityExit finishes every registered activity and ends the process.
 */
package com.solvolin.t.app;

import android.app.Application;
import android.content.Intent;

import com.solvolin.t.app.model.Technician;
import com.solvolin.t.app.push.PushUtils;
import com.solvolin.t.app.utils.CrashHandler;
import com.solvolin.t.app.utils.Preferences;

import java.util.ArrayList;

public class App extends Application {
	/**
	 * Set in onCreate; setIsLogin uses it, so it must not be called before the Application is
	 * created.
	 */
	private static App instance;
	private static boolean isOpenSound = false;// 是否开启声音
	private static boolean mIsLogin = false;
	private Technician technician = null;
	public static final String INTENT_LOGIN = "com.solvolin.t.app.LOGIN";
	public int actionType = 1;
	public int actionIdx = 0;
	private ArrayList<BaseActivity> arrayList = new ArrayList<BaseActivity>();


	public static App getInstance() {
		return instance;
	}

	public static boolean IsLogin() {
		return mIsLogin;
	}

	public static void setIsLogin(boolean islogin) {
		mIsLogin = islogin;
		// Receivers read the new state from the "success" extra.
		instance.sendBroadcast(new Intent(INTENT_LOGIN).putExtra("success", mIsLogin));
		if (islogin)
			PushUtils.startPush();
		else
			PushUtils.stopPush();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		// The in-memory flag is loaded once here; setOpenSound updates both it and Preferences.
		isOpenSound = Preferences.getIsOpenSound();
	}

	public static boolean isOpenSound() {
		return isOpenSound;
	}

	public static void setOpenSound(boolean isOpenSound) {
		App.isOpenSound = isOpenSound;
		Preferences.setIsOpenSound(isOpenSound);
	}

	public void setTechnician(Technician technician) {
		this.technician = technician;
	}

	public Technician getTechnician() {
		return technician;
	}
	/**
	 * 获取当前用户的信息是否完善
	 */
	public boolean isInfoPerfect() {

		boolean isPerfect = false;
		// A null technician gives false. Otherwise a non-empty zfb_number is enough. Failing that,
		// bank_number, bank_name and bank_payee must all be non-null and non-empty.
		if (technician != null) {
			if (technician.zfb_number != null && technician.zfb_number.length() != 0) {
				isPerfect = true;
			} else if (technician.bank_number != null && technician.bank_name != null && technician.bank_payee != null && technician.bank_number.length() != 0
					&& technician.bank_name.length() != 0 && technician.bank_payee.length() != 0) {
				isPerfect = true;
			}
		}
		return isPerfect;

	}

	public void onActivityCreat(BaseActivity activity) {
		arrayList.add(activity);
	}

	public void activityFinish(BaseActivity activity) {
		arrayList.remove(activity);
	}

	public void activityExit() {
		// Each registered activity is finished, the list is cleared, then System.exit(0) ends the
		// process.
		for (BaseActivity act : arrayList) {
			if (act != null)
				act.superFinish();
		}
		arrayList.clear();
		System.exit(0);

	}

}
