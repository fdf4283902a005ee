/*
 * A consumer question as seen by a technician, with car, reply counters, read state and
 * comma-separated photo URLs.
 */
package com.solvolin.t.app.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class TechnicianQuestionAnswer extends BaseModel {
	public long id;
	public CarType carType;
	public long create_time;
	public Consumer consumer;
	public String content;
	public String image;
	public String photo;
	
	public int reply_num;
	public long reply_time;
	public int car_km;
	
	public boolean ten = true;
	
	public boolean isRead;
	
	private ArrayList<String> list = null;
	
	/**
	 * Splits photo on commas once, skips empty pieces and caches the result, so "a,,b" gives [a,
	 * b]. An empty or null photo gives an empty list.
	 */
	public ArrayList<String> getList(){
		if(list == null){
			list = new ArrayList<String>();
			if(!TextUtils.isEmpty(photo)){
				String[] split = photo.split(",");
				for(String s:split){
					if(!TextUtils.isEmpty(s)){
						list.add(s);
					}
				}
			}
		}
		return list;
	}
	
}
