/*
 * Holds fixed string identifiers for list, save and one-to-one chat operations; each value equals
 * its field name with a lower-case first letter.
 */
package com.solvolin.t.app.utils;

public class PublicTypeList {
	public static final String AppTechnicianList = "appTechnicianList";
	public static final String AppProviderList = "appProviderList";
	public static final String appSave = "appSave";
	public static final String ChatList = "chatList";

	public static final String listChat = "listChat";   //一对一聊天记录
	public static final String addChat = "addChat"; 	//一对一聊天添加谈天记录
	public static final String delChat = "delChat"; 	//删除一对一谈天
	
}
