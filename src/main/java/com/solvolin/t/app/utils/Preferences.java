/*
 * Persists app state as key/value pairs in the private SharedPreferences file named Global,
 * reached through App.getInstance(). Every static setter writes its key (the three-argument
 * setLastTime writes three) and calls commit(), which writes to disk synchronously before
 * returning. Each getter supplies its own default when a key is absent. The user and the default
 * car are stored as Gson JSON strings and parsed back on read. The nested Global class opens the
 * same file through a caller-supplied Context, so its keys sit beside those of the static methods.
 */
package com.solvolin.t.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.solvolin.t.app.App;

import java.util.Date;

public class Preferences {

	public static void setHasPass(int hasPass) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putInt("hasPass", hasPass).commit();
	}

	public static int getHasPass() {
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getInt("hasPass", 5);
	}

	public static void setHasPassText(String hasPassText) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putString("hasPassText", hasPassText).commit();
	}

	public static String getHasPassText() {
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("hasPassText", "");
	}

	/**
	 * smsCodeSec and smsCodeSec2 are independent keys, and both read 0 when unset.
	 */
	public static void setSmsCodeSec(long sec) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putLong("smsCodeSec", sec).commit();
	}

	public static long getSmsCodeSec() {
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getLong("smsCodeSec", 0);
	}

	public static void setSmsCodeSec2(long sec) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putLong("smsCodeSec2", sec).commit();
	}

	public static long getSmsCodeSec2() {
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getLong("smsCodeSec2", 0);
	}

	public static void setUser(GlobalUser user) {
		Gson gson = new Gson();
		String str = gson.toJson(user);
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putString("UserInfo", str).commit();
	}

	/**
	 * An empty or absent entry returns null without touching GlobalUser. Otherwise the parsed
	 * object is handed to GlobalUser.setUser, and the method returns whatever GlobalUser.getUser()
	 * then yields, not the parsed object directly.
	 */
	public static GlobalUser getUser() {
		String info = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("UserInfo", "");
		if (info.equals(""))
			return null;
		Gson gson = new Gson();
		GlobalUser user = gson.fromJson(info, GlobalUser.class);
		GlobalUser.setUser(user);
		return GlobalUser.getUser();
	}

	public static void setDefaultCarInfo(String modeldetailid, String mile) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putString("UserDefaultCarInfo", makeDefaultCarInfoString(modeldetailid, mile)).commit();
	}

	public static String getDefaultCarInfo() {
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("UserDefaultCarInfo", "");
	}

	/**
	 * Joins the two values with '#', e.g. ("12", "3000") gives "12#3000". A '#' inside either
	 * value would make the stored string ambiguous to split.
	 */
	public static String makeDefaultCarInfoString(String modeldetailid, String mile) {
		return modeldetailid + "#" + mile;
	}
	
	public static void setDefaultCar(UserCar car){
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putString("defaultcar", new Gson().toJson(car)).commit();
	}
	
	public static UserCar getDefaultCar(){
		// Uses null as the default, so an absent key returns null without calling Gson.
		String str=App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("defaultcar",null);
		if(str!=null)
			return new Gson().fromJson(str, UserCar.class);
		else
			return null;
	}


	public static void setOrderChanged(boolean hasChanged) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("orderChanged", hasChanged).commit();
	}

	public static boolean getOrderChanged() {
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getBoolean("orderChanged", false);
	}

	public static void setIndexRequestResult(String result) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putString("IndexRequestResult", result).commit();
	}

	public static String getIndexRequestResult() {
		String result = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("IndexRequestResult", "");
		// An absent key and a stored empty string both read back as null.
		if (result.length() == 0)
			result = null;
		return result;
	}

	public static void setTechnicianServiceTypesVersion(String version) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putString("TechnicianServiceTypesVersion", version).commit();
	}

	public static String getTechnicianServiceTypesVersion() {
		String result = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("TechnicianServiceTypesVersion", "");
		// Unlike the neighbouring string getters, an absent or empty version comes back as an
		// empty string, not null.
		if (result.length() == 0)
			result = "";
		return result;
	}

	public static void setTechnicianServiceTypes(String types) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putString("TechnicianServiceTypes", types).commit();
	}

	public static String getTechnicianServiceTypes() {
		String result = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("TechnicianServiceTypes", "");
		if (result.length() == 0)
			result = null;
		return result;
	}

	public static void setLastTime(long lastTime1, long lastTime2, long lastTime3) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		// Writes all three timestamps through one editor, so they are committed together;
		// lastTime4 is written only by setLastTime4.
		preferences.edit().putLong("lastTime1", lastTime1).putLong("lastTime2", lastTime2).putLong("lastTime3", lastTime3).commit();
	}

	public static void setLastTime(long lastTime) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putLong("lastTime1", lastTime).commit();
	}

	public static void setLastTime2(long lastTime) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putLong("lastTime2", lastTime).commit();
	}

	public static void setLastTime3(long lastTime) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putLong("lastTime3", lastTime).commit();
	}

	public static void setLastTime4(long lastTime) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putLong("lastTime4", lastTime).commit();
	}

	public static String getLastTime() {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		// A single fallback, now minus 24 hours in milliseconds, is computed once and used for
		// every absent key. 24 * 60 * 60 * 1000 = 86400000, which fits in an int.
		long tempL = (new Date()).getTime() - (24 * 60 * 60 * 1000);

		long lastTime = preferences.getLong("lastTime1", tempL);
		long lastTime1 = preferences.getLong("lastTime2", tempL);
		long lastTime2 = preferences.getLong("lastTime3", tempL);
		long lastTime3 = preferences.getLong("lastTime4", tempL);

		// Joins the four values in key order with '-'. For example, stored values 100, 200 and 300
		// with lastTime4 absent give "100-200-300-" followed by the fallback.
		return lastTime + "-" + lastTime1 + "-" + lastTime2 + "-" + lastTime3;
	}

	/*
	 * 是否开启声音提示
	 */
	public static boolean getIsOpenSound() {
		// Sound prompts count as on until setIsOpenSound(false) has been stored.
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getBoolean("isOpenSound", true);
	}

	public static void setIsOpenSound(boolean isOpenSound) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		preferences.edit().putBoolean("isOpenSound", isOpenSound).commit();

	}

	public static void addErr(String string) {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		// Keeps only one message, because each call overwrites the previous one.
		preferences.edit().putString("addErr", string).commit();

	}

	public static void showErr() {
		// Falls back to a fixed placeholder text when addErr was never called. The message is
		// logged at verbose level between banner lines.
		String err = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getString("addErr", "没有找到chuowu");
		Log.v("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.v("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.v(">>>>>>>>>>>>>>>>>>>>>>          err           <<<<<<<<<<<<<<<<<<<", err);
		Log.v("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		Log.v("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!", "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");

	}

	public static long getShareRed() {
		return App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE).getLong("ShareRed", 1000000000000l);
	}

	public static void setShareRed() {
		SharedPreferences preferences = App.getInstance().getSharedPreferences("Global", Context.MODE_PRIVATE);
		// Stores the current time in epoch milliseconds.
		preferences.edit().putLong("ShareRed", (new Date()).getTime()).commit();
	}

	/**
	 * Instance wrapper over the same Global file. Unlike the static methods, it opens the file
	 * from the Context given to its constructor.
	 */
	public static class Global {
		private static final String NAME = "Global";

		private SharedPreferences preferences;
		private Context context;

		public Global(Context context) {
			preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
			this.context = context;
		}

		public void setRegUserId(String tel, String regUserId) {
			// Builds one key per phone number, e.g. tel 123 maps to reg:123. An unknown number
			// reads as an empty string.
			preferences.edit().putString("reg:" + tel, regUserId).commit();
		}

		public String getRegUserId(String tel) {
			return preferences.getString("reg:" + tel, "");
		}

		/**
		 * Writes the id and the name in two separate commits, so a read between them can see the
		 * new id with the old name.
		 */
		public void setCity(String cityId, String cityName) {
			setCityId(cityId);
			setCityName(cityName);
		}

		public void setCityId(String cityId) {
			preferences.edit().putString("city_id", cityId).commit();
		}

		public String getCityId() {
			// The id and name defaults are applied independently, so a stored id with no stored
			// name is paired with the default name.
			return preferences.getString("city_id", "35");
		}

		public void setCityName(String cityName) {
			preferences.edit().putString("city_name", cityName).commit();
		}

		public String getCityName() {
			return preferences.getString("city_name", "北京");
		}

		public void setFirst(boolean isFirst) {
			preferences.edit().putBoolean("first", isFirst).commit();
		}

		public boolean isFirst() {
			// Reads true until setFirst(false) has been stored.
			return preferences.getBoolean("first", true);
		}

		public void setOrders(boolean isSetOrders) {
			preferences.edit().putBoolean("set_order", isSetOrders).commit();
		}

		public boolean isSetOrders() {
			return preferences.getBoolean("set_order", false);
		}

	}

}
