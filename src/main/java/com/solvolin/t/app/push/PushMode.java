/*
 * Plain holder for a push message's description, title and integer type.
 */
package com.solvolin.t.app.push;

public class PushMode {
	public String description;
	public String title;
	public int hycType;
}
