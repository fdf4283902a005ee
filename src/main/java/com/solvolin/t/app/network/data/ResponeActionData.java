/*
 * Response with an error flag and a list of string maps; isOk is true only when error equals "1".
 */
package com.solvolin.t.app.network.data;

import java.util.List;
import java.util.Map;

public class ResponeActionData {
	private String error;
	private List<Map<String, String>> value;
	
	public String getError(){
		return error;
	}
	
	public List<Map<String, String>> getValue(){
		return value;
	}
	
	public boolean isOk(){
		return "1".equals(error);
	}
}
