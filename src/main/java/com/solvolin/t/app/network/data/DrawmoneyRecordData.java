/*
 * Plain record in which getMoney turns a null or empty amount into "0" and stores it back.
 */
package com.solvolin.t.app.network.data;

import android.text.TextUtils;

public class DrawmoneyRecordData {
	public long tid;
	public String money;
	public String createtime;
	public int status;
	public int remark;
	
	public String getMoney(){
		if (TextUtils.isEmpty(money)){
			money = "0";
		}
		return money;
	}
}
