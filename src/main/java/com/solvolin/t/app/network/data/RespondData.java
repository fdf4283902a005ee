/*
 * Base response with error fields; isOK checks error_code against "0", while isNewOK checks the
 * separate error field against "1".
 */
package com.solvolin.t.app.network.data;

public class RespondData {
	public String error;
	public String error_code;
	public String error_message;
	
	public String getErrCode(){
		return error_code;
	}
	
	public String getErrMsg(){
		return error_message;
	}
	
	public boolean isOK(){
		return "0".equals(error_code);
	}
	
	public boolean isNewOK(){
		return "1".equals(error);
	}
}
