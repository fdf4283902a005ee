/*
 * Rating, text, image and time of a comment, with a nested consumer record.
 */
package com.solvolin.t.app.model;

public class TechnicianComment extends BaseModel {
	
	/**
	 * This inner class is used for the consumer field instead of the model package's Consumer, and
	 * it carries no id.
	 */
	public class Consumer {
		public long number;
		public String userName;
		public String icon;
	}
	
	public float markpoint;
	public String content;
	public Consumer consumer;
	public long createTime;
	public String image;
}
