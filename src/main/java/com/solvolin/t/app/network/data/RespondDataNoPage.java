/*
 * Response whose payload is a plain list with no paging info; isOK is true only when error_code
 * equals "0", so a null code gives false.
 */
package com.solvolin.t.app.network.data;

import java.util.List;

public class RespondDataNoPage {
	private String error_code;
	private String error_message;
	private List<Object> data;
	
	public String getErrCode(){
		return error_code;
	}

	public String getErrMsg(){
		return error_message;
	}
	
	public List<Object> getList(){
		return data;
	}

	public boolean isOK(){
		return "0".equals(error_code);
	}
}
