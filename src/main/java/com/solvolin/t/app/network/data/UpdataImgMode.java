/*
 * Plain response holder with an integer error code, a message and two lists of strings.
 */
package com.solvolin.t.app.network.data;

import java.util.List;

public class UpdataImgMode {
	public int error_code;
	public String error_message;
	public List<String> data;
	public List<String> small;
}
