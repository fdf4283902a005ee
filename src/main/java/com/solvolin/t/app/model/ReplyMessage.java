/*
 * A reply extended with its question, parent and car context.
 */
package com.solvolin.t.app.model;

public class ReplyMessage extends Reply {
	public int carKm;
	public long replyNum;
	public long replyTime;
	public long questionId;
	public long parentId;
}
