/*
 * Deletes one consultation chat message by id through PublicRequest with type "delChat" and the
 * user's token, returning a plain RespondData.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Sysout;

/**
 * -----------删除在线咨询消息-----------
 * 
 */
public class DeletcChatRequest extends PublicRequest {

	public DeletcChatRequest(String content, long chatId) {
		GlobalUser user = GlobalUser.getUser();
		putParam("token", user.getToken());
		putParam("id", chatId);
	}
	
	public Object onSuccess(String result) {
		Sysout.out(result);
		// The raw reply is logged before it is parsed.
		return new Gson().fromJson(result,RespondData.class);
	}

	
	@Override
	public String getType() {
		return "delChat";
	}
}
