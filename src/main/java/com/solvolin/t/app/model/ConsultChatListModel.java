/*
 * Holds one row of a consult chat list and formats its creation time for display once, on demand.
 */
package com.solvolin.t.app.model;

import android.text.TextUtils;

import com.solvolin.utils.LibraryUtils;

/**
 * 消息列表model
 * 
 */

public class ConsultChatListModel {
	public long id;
	public long userid;
	public long technicienid;
	public int type;
	public int status;
	public String carname;
	public String brand;
	public String number;
	public String username;
	public String icon;
	public long create_time;
	public String content;
	
	public String timeStr;
    /**
     * Formats create_time only while timeStr is empty and then caches the result, so later changes
     * to create_time are not reflected.
     */
    public String getTime() {
    	if(TextUtils.isEmpty(timeStr)){
    		timeStr =  LibraryUtils.formatDateBackShow(create_time);
    	}
        return timeStr;
    }
}
