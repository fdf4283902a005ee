package com.solvolin.t.app.model;

import com.solvolin.utils.LibraryUtils;

/**
 * 咨询回复model
 * 
 */
public class ConsultChatModel {
	public String content;
	public long id;
	public long technicienid;
	public int type;
	public long userid;
	public long create_time;
	
	public String timeStr;
	
	public void initShow(long uid){
		// normalise the timestamp to 13 digits (milliseconds)
		String tS = create_time+"";
		// For example, a 10-digit 1400000000 gains thirteen zeros and is cut to 13 digits, giving
		// 1400000000000. Longer values keep their first 13 digits.
		if(tS.length() != 13){
			if(tS.length() < 13){
				tS += "0000000000000";
			}
			tS = tS.substring(0,13);
			// Overwrites create_time, so a later call sees 13 digits and leaves it alone.
			create_time = Long.parseLong(tS);
		}
		
		timeStr = LibraryUtils.formatDateBackShow(create_time);
	}

}
