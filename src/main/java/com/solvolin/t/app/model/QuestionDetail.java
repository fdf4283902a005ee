/*
 * A consumer's question with car details, timestamps, reply count and read flag.
 */
package com.solvolin.t.app.model;

public class QuestionDetail extends BaseModel {
	public long id;
	public Consumer consumer;
	public long createTime;
	public long replyTime;
	public int carKm;
	public String content;
	public CarType carType;
	public int replyNum;
	public boolean isRead;
}
