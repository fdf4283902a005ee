/*
 * A reply with its replying technician, timestamp, content and amass counters.
 */
package com.solvolin.t.app.model;

public class Reply extends BaseModel {
	
	/**
	 * Adds a myself flag and a type to the base technician fields.
	 */
	public class Replyer extends TechnicianBase {
		public boolean myself;
		public long type;
	}
	
	public long id;
	public Replyer technician;
	public long createTime;
	public int amassNum;
	public String content;
	public int hasAmass;
	
}
