/*
 * Keeps one map from key to object, shared by every caller through static add, get and remove
 * methods.
 */
package com.solvolin.t.app.network.data;

import java.util.HashMap;

public class RequestList {
	private RequestList mInstance;
	/**
	 * Static, so all callers share it; adding under an existing key replaces the earlier value.
	 */
	private static HashMap<String, Object> mList = new HashMap<String, Object>();
	
	private RequestList(){
		
	}
	
	public RequestList getInstance(){
		if (mInstance == null){
			mInstance = new RequestList();
		}
		
		return mInstance;
	}
	
	/**
	 * 加入一个请求
	 * @param key
	 * @param val
	 */
	public static void addItem(String key, Object val){
		mList.put(key, val);
	}
	
	/**
	 * 获取一个请求项
	 * @param key
	 * @return
	 */
	public static Object getItem(String key){
		// Returns null both for a missing key and for a key stored with a null value.
		return mList.get(key);
	}
	
	/**
	 * 移除一个请求项
	 * @param key
	 */
	public static void removeItem(String key){
		mList.remove(key);
	}
}
