/*
 * Push message with a title, a description and a nested custom payload whose type tells new
 * questions from new replies.
 */
package com.solvolin.t.app.model;

public class PushDataModel extends BaseModel{
	
	public static final int PUSH_TYPE_NEW_QUESTION = 1;
	public static final int PUSH_TYPE_NEW_REPLY = 2;
	
	public String title;
	public String description;
	public CustomContent custom_content;
	
	/**
	 * Reads through custom_content, which must be non-null. The result is compared against the two
	 * PUSH_TYPE constants.
	 */
	public int getType() {
		return custom_content.type;
	}
	
	public static class CustomContent {
		public int type;
		public long replyId;
		public long questionId;
		public long currentId;
	}
}
