/*
 * Response with a string-to-string map payload and typed getters that read one key and parse it.
 * Each getter falls back to null, 0 or false when the map or the key is missing, but a present
 * non-numeric value makes the int, float and long getters throw NumberFormatException.
 */
package com.solvolin.t.app.network.data;

import java.util.Map;

public class RespondDataSimple {
	private String error_code;
	private String error_message;
	private Map<String, String> data;
		
	public String getErrCode(){
		return error_code;
	}
	
	public String getErrMsg(){
		return error_message;
	}
	
	public Map<String, String> getData(){
		return data;
	}

	public boolean isOK(){
		return "0".equals(error_code);
	}

	public String getStringItem(String name){
		if (data != null && data.get(name) != null){
			return String.valueOf(data.get(name));
		}else{
			return null;
		}
	}
	
	public int getIntItem(String name){
		if (data != null && data.get(name) != null){
			return Integer.parseInt(String.valueOf(data.get(name)));
		}else{
			return 0;
		}
	}
	
	public float getFloatItem(String name){
		if (data != null && data.get(name) != null){
			return Float.parseFloat(String.valueOf(data.get(name)));
		}else{
			return 0;
		}
	}
	
	public boolean getBooleanItem(String name){
		if (data != null && data.get(name) != null){
			// Boolean.parseBoolean never throws: only "true", in any letter case, gives true, so
			// for example "1" gives false.
			return Boolean.parseBoolean(String.valueOf(data.get(name)));
		}else{
			return false;
		}
	}
	
	public long getLongItem(String name){
		if (data != null && data.get(name) != null){
			return Long.parseLong(String.valueOf(data.get(name)));
		}else{
			return 0;
		}
	}
}
