/*
 * A technician order with its consumer, car, timestamps and status code, plus status label and
 * colour lookups.
 */
package com.solvolin.t.app.model;

public class TechnicianOrder extends BaseModel {
	public long id;
	public Consumer consumer;
	public long completeTime;
	public boolean haveComment;
	public CarType carType;
	public int carKm;
	public long createTime;
	public int status;
	public String message;
	public String technicianOrderCode;
	
	/**
	 * Codes 1–4 map to labels; any other value returns "".
	 */
	public String getStatus() {
		String retStr = "";
		
		switch (status) {
		case 1:
			retStr = "未完成";
			break;
		case 2:
			retStr = "已完成";
			break;
		case 3:
			retStr="已取消";
			break;
		case 4:
			retStr = "待评价";
			break;
		}
		
		return retStr;
	}
	
	/**
	 * Returns an ARGB colour with full alpha for codes 1–4 and 0, a fully transparent value, for
	 * any other code.
	 */
	public int getStatusColor() {
		int retInt = 0;
		
		switch (status) {
		case 1:
			retInt = 0xFFE65959;
			break;
		case 2:
			retInt = 0xFF30A982;
			break;
		case 3:
			retInt = 0xFFAAAAAA;
			break;
		case 4:
			retInt = 0xFF5174AD;
			break;
		}
		
		return retInt;
	}
}
