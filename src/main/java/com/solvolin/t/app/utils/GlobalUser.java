/*
 * Holds the signed-in user's profile and session state in one static instance. getUser restores it
 * on first use from JSON saved under "UserInfo" in the "Global" preferences, and gives null when
 * nothing is saved. initUser fills a new or existing instance from login values. Several setters
 * replace null or the text "null" with defaults.
 */
package com.solvolin.t.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.solvolin.t.app.App;

public class GlobalUser {
	private static GlobalUser mInstance = null;
	
	private String coin;

	public void setCoin(String coin) {
		// Both null and the literal string "null" become "0"; any other text, even empty, is kept.
		if (coin == null || coin.equals("null")) {
			this.coin = "0";
		} else {
			this.coin = coin;
		}
	}

	public String getCoin() {
		return this.coin;
	}

	private String id;

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	private String name;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	private String phone;

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPhone() {
		return this.phone;
	}

	private String token = "";

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		// setToken(null) can leave the field null, and that case is reported as the text
		// "stringNull".
		if(this.token==null){
			return "stringNull";
		}
		return this.token;
	}

	private String nickname;

	public void setNickname(String nickname) {
		// A null or empty name is ignored, so the previous nickname stays.
		if(nickname==null||nickname.length()==0){
			return;
		}
		this.nickname = nickname;
	}

	public String getNickname() {
		return this.nickname;
	}

	private String portrait;

	public void setPortrait(String portrait) {
		if(portrait==null||portrait.length()==0){
			// A null or empty value stores a drawable URI for a bundled image instead of a remote
			// address.
			this.portrait = "drawable://2130837607";
		}else{
			// Any other value is treated as a relative name and prefixed, so passing a full URL
			// would prefix it a second time.
			this.portrait = "http://www.carphoto.example/car/image/"+portrait;
		}
	}

	public String getPortrait() {
		return this.portrait;
	}

	private String readMsgId;

	public void setReadMsgId(String id){
		this.readMsgId=id;
	}

	public String getReadMsgId(){
		if(readMsgId==null||readMsgId.length()==0){
			// Writes "0" back into the field, so this getter also changes state.
			readMsgId="0";
		}
		return readMsgId;
	}

	private String carBrand;

	public void setCarBrand(String carbrand) {
		// Same rule as carId and carKm: null or the text "null" becomes empty text.
		if (carbrand == null || carbrand.equals("null")) {
			this.carBrand = "";
		} else {
			this.carBrand = carbrand;
		}
	}

	public String getCarBrand() {
		return this.carBrand;
	}

	private String carId;

	public void setCarId(String carId) {
		if (carId == null || carId.equals("null")) {
			this.carId = "";
		} else {
			this.carId = carId;
		}
	}

	public String getCarID() {
		return carId;
	}

	private String carKm;

	public void setCarKm(String carKm) {
		if (carKm == null || carKm.equals("null")) {
			this.carKm = "";
		} else {
			this.carKm = carKm;
		}
	}

	public String getCarKm() {
		return carKm;
	}

	private UserCar car;

	public UserCar getCar() {
		return this.car;
	}

	public void setCar(UserCar mycar) {
		this.car = mycar;
	}

	private long currentQuestionId;//当前查看的问题,评论，点赞id

	public void setCurrentQuestionId(long qid){
		this.currentQuestionId=qid;
	}

	public long getCurrentQuestionId(){
		return this.currentQuestionId;
	}

	private long currentMessageId;//当前查看的消息，评论，点赞id

	public void setCurrentMessageId(long id){
		this.currentMessageId=id;
	}

	public long getCurrentMessageId(){
		return this.currentMessageId;
	}

	private long lastRequestTime;//上次请求服务器时间

	public void setLastRequestTime(long time){
		this.lastRequestTime=time;
	}

	public long getLastRequestTime(){
		return this.lastRequestTime;
	}

	private String pushUserId;//推送userID

	public void setPushUserId(String pid){
		this.pushUserId=pid;
	}

	public String getPushUserId(){
		return this.pushUserId;
	}


	private String pushChannelId;//推送 channelId

	public void setPushChannelId(String pId){
		this.pushChannelId=pId;
	}

	public String getPushChannelId(){
		return this.pushChannelId;
	}

	private long lastQuestionListRequestTime;

	public void setLastQuestionListRequestTime(long time){
		this.lastQuestionListRequestTime=time;
	}

	public long getLastQuestionListRequestTime(){
		return this.lastQuestionListRequestTime;
	}

	private String replyNum;

	public void setReplyNum(String reply){
		this.replyNum=reply;
	}

	public String getReplyNum(){
		return this.replyNum;
	}

	private GlobalUser() {
	}

	public static GlobalUser getUser() {
		// When nothing was saved, the result stays null and preferences are read again on the next
		// call.
		if (mInstance == null) {
			SharedPreferences savedPreferences = App.getInstance()
					.getSharedPreferences("Global", Context.MODE_PRIVATE);

			String userInfo = savedPreferences.getString(
					"UserInfo", "");
			if (!"".equals(userInfo)) {
				Gson gson = new Gson();
				// Gson matches JSON keys to field names, so renaming a field stops saved data from
				// restoring into it.
				mInstance = gson.fromJson(userInfo, GlobalUser.class);
			}
		}

		return mInstance;
	}

	public static void setUser(GlobalUser user) {
		// Replaces the shared instance directly; passing null makes the next getUser read
		// preferences again.
		mInstance = user;
	}

	public static GlobalUser initUser(String name, String phone, String id, String coin,
			String token, String carBrand, String carId, String carKm, String readmsgid) {
		// An existing instance is reused, so nickname and replyNum, which are not set below, keep
		// their old values.
		if (mInstance == null) {
			mInstance = new GlobalUser();
		}
		mInstance.setName(name);
		mInstance.setPhone(phone);
		mInstance.setId(id);
		mInstance.setCoin(coin);
		mInstance.setToken(token);
		mInstance.setPortrait("");
		mInstance.setReadMsgId("0");
		mInstance.setCarBrand(carBrand);
		mInstance.setCarId(carId);
		mInstance.setCarKm(carKm);
		mInstance.setCar(new UserCar());
		// This overrides the "0" set above; getReadMsgId turns a null or empty value into "0" when
		// it is read.
		mInstance.setReadMsgId(readmsgid);
		mInstance.setCurrentQuestionId(0);
		mInstance.setCurrentMessageId(0);
		mInstance.setLastRequestTime(0);
		mInstance.setPushChannelId("");
		mInstance.setPushUserId("");
		mInstance.setLastQuestionListRequestTime(0);

		// The car gets the raw arguments, so it can hold null where the flat car fields hold empty
		// text.
		UserCar car = mInstance.getCar();
		car.setBrand(carBrand);
		car.setMileage(carKm);
		car.setModeldetailid(carId);

		return mInstance;
	}
}
