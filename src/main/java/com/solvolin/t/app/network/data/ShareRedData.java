/*
 * Response whose red count arrives as text and is parsed into an int only once, then cached.
 */
package com.solvolin.t.app.network.data;

import android.text.TextUtils;

public class ShareRedData extends RespondData{
	
	private String red;  //分享用户 得红包或现金卷的数量
	private int redInt=-1;  //缓存红包整数 (-1:还没有计算过)
	
	public int getRed(){
		// -1 means not yet parsed; empty or unparsable text caches 0, so "abc" gives 0 and is not
		// parsed again.
		if (redInt == -1){
			if (!TextUtils.isEmpty(red)){
				try {
					redInt = Integer.parseInt(red);
				} catch (Exception e) {
					redInt = 0;
				}
			}else{
				redInt = 0;
			}
		}
		
		return redInt;
	}
}
