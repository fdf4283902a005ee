/*
 * Response carrying a string-to-object map payload; isOK checks error_code against "0", and
 * getItem looks up a single key in the payload.
 */
package com.solvolin.t.app.network.data;

import java.util.Map;

public class RespondDataOrderDetail {
	private String error_code;
	private String error_message;
	private Map<String, Object> data;

	public String getErrCode(){
		return error_code;
	}

	public String getErrMsg(){
		return error_message;
	}

	public Map<String, Object> getData(){
		return data;
	}

	public boolean isOK(){
		return "0".equals(error_code);
	}

	public Object getItem(String key){
		// A missing payload gives null, the same as an absent key, so callers cannot tell the two
		// cases apart.
		if(data == null) return null;
		else return data.get(key);
	}
}
