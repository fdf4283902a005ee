/*
 * Response with a string-to-object map payload whose typed getters check that the map and the key
 * exist, then hand the conversion to ResultMap. Missing data gives an empty string, 0 or false
 * rather than null.
 */
package com.solvolin.t.app.network.data;

import com.solvolin.t.app.utils.ResultMap;

import java.util.Map;

public class RespondDataSingle {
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

	public String getStringItem(String name){
		// The null check runs first, so ResultMap is only called for a key that is present; how it
		// converts the value decides the result.
		if (data != null && data.get(name) != null){
			return ResultMap.getString(data, name);
		}else{
			return "";
		}
	}
	
	public int getIntItem(String name){
		if (data != null && data.get(name) != null){
			return ResultMap.getInt(data, name);
		}else{
			return 0;
		}
	}
	
	public float getFloatItem(String name){
		if (data != null && data.get(name) != null){
			return ResultMap.getFloat(data, name);
		}else{
			return 0;
		}
	}
	
	public boolean getBooleanItem(String name){
		if (data != null && data.get(name) != null){
			return ResultMap.getBoolean(data, name);
		}else{
			return false;
		}
	}
	
	public long getLongItem(String name){
		if (data != null && data.get(name) != null){
			return ResultMap.getLong(data, name);
		}else{
			return 0;
		}
	}
}
