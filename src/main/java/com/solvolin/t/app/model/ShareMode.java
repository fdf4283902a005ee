/*
 * A shared post with its text, counters, poster details, and comma-separated image and thumbnail
 * URL lists.
 */
package com.solvolin.t.app.model;

import java.util.ArrayList;

public class ShareMode {
	public int id = 0;
	public String title = "";
	public String content = "";
	public String getdate = "";
	public long userId = 0;
	public int praise_num = 0;
	public int discuss_num = 0;
	public String image = "";
	public String thumbnail = "";
	public int empty = 2;
	public String username = "";
	public String number = "";
	public int occupation_level = 0;
	public String provider_name = "";
	public String icon = "";
	
	
	/**
	 * Appends "0000" until the number has at least 11 characters and writes the padding back to
	 * the field. It then shows the first three characters and characters 7–10 around "****", so
	 * "1380013" becomes "138****0000".
	 */
	public String getNumber() {
		// pad to 11 digits, then mask the middle four
		while(number.length() < 11){
			number += "0000";
		}
		return number.substring(0,3) + "****" + number.substring(7,11);
	}
	
	
	

	private ArrayList<String> imgUrlList;
	private ArrayList<String> imgMinUrlList;
	
	/**
	 * Splits image on commas once and caches the list. A null image yields an empty list, and that
	 * empty list is cached too.
	 */
	public ArrayList<String> getImgUrlList(){
		if(imgUrlList == null){
			imgUrlList = new ArrayList<String>();
			if(image == null){
				return imgUrlList;
			}
			String[] urlList = image.split(",");
			for(int i=0;i<urlList.length;i++){
				imgUrlList.add(urlList[i]);
			}
		}
		return imgUrlList;
	}
	
	/**
	 * With a null thumbnail it reuses the full-size list object itself; otherwise it splits
	 * thumbnail on commas once and caches the result.
	 */
	public ArrayList<String> getImgMinUrlList(){
		if(imgMinUrlList == null){
			if(thumbnail == null){
				imgMinUrlList = getImgUrlList();
				return imgMinUrlList;
			}
			imgMinUrlList = new ArrayList<String>();
			String[] urlList = thumbnail.split(",");
			for(int i=0;i<urlList.length;i++){
				imgMinUrlList.add(urlList[i]);
			}
		}
		return imgMinUrlList;
	}

	/**
	 * Maps level codes 1–4 to their labels and returns "" for any other value, including the
	 * default 0.
	 */
	public String getOccupationLevel() {
		String retStr = "";

		switch (occupation_level) {
		case 1:
			retStr = "中级技工";
			break;
		case 2:
			retStr = "高级技工";
			break;
		case 3:
			retStr = "技师";
			break;
		case 4:
			retStr = "高级技师";
			break;
		}

		return retStr;
	}
	
	
	
}
