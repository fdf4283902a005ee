/*
 * Response holding an error code, a message and a single string payload that getData returns
 * unchanged; unlike its siblings it has no isOK check.
 */
package com.solvolin.t.app.network.data;

/**
 * 上传图片后的json数据
 * data 文件名，包含后缀
 */
public class RespondDataPhoto {
	private String error_code;
	private String error_message;
	private String data;
	
	public String getErrCode(){
		return error_code;
	}
	
	public String getErrMsg(){
		return error_message;
	}
	
	/** 获取图片文件名*/
	public String getData(){
		return data;
	}
}
