/*
 * Holds three money amounts as strings; each getter parses its field with Double.parseDouble, so
 * null or non-numeric text makes it throw.
 */
package com.solvolin.t.app.network.data;

public class AccountMsgData {
	public String	money;
	public String allMoney;
	public String outMoney;
	public double getMoney(){
		return Double.parseDouble(money);
	}
	public double getAllMoney(){
		return Double.parseDouble(allMoney);
	}
	public double getOutMoney(){
		return Double.parseDouble(outMoney);
	}
}
