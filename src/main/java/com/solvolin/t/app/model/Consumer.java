/*
 * Plain data holder for a consumer's id, name, icon and number.
 */
package com.solvolin.t.app.model;

public class Consumer extends BaseModel {
	public long id;
	public String userName;
	public String icon;
	public long number;
}
