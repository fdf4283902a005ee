/*
 * Fetches the current user's consultation chat list page by page through PublicListRequest,
 * sending the token and the type "chatList". The reply is parsed into a list of
 * ConsultChatListModel plus pageInfo.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.model.ConsultChatListModel;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;

import java.util.List;

/**
 * -----------已咨询列表-----------
 */
public class ConsultChatListRequest extends PublicListRequest {

	public ConsultChatListRequest() {
		GlobalUser user = GlobalUser.getUser();
		putParam("token", user.getToken());
	}

	@Override
	public Object onSuccess(String result) {
		// The parent's onSuccess runs first for its own handling; its return value is dropped and
		// the reply is parsed again into ConsultChatListRet.
		super.onSuccess(result);
		return new Gson().fromJson(result, ConsultChatListRet.class);

	}

	@Override
	public String getType() {
		return "chatList";
	}

	public class ConsultChatListRet extends RespondData {
		public ConsultChatListData data;

	}

	public class ConsultChatListData {
		public List<ConsultChatListModel> list;
		public PageInfo pageInfo;
	}
}
