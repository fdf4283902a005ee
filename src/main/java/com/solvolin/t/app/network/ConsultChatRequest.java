/*
 * Fetches the chat messages exchanged with one person, page by page through PublicListRequest with
 * type "listChat". It sends that person's userid and the current token, and turns the reply into
 * ChatDataListRet holding ConsultChatModel entries and pageInfo.
 */
package com.solvolin.t.app.network;

import android.content.Context;

import com.google.gson.Gson;
import com.solvolin.t.app.model.ConsultChatListModel;
import com.solvolin.t.app.model.ConsultChatModel;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;

import java.util.List;

public class ConsultChatRequest extends PublicListRequest {
	
	public ConsultChatRequest(Context context,
			ConsultChatListModel mTechnician) {
		GlobalUser user = GlobalUser.getUser();
		// Concatenating with "" sends userid as text.
		putParam("userId", "" + mTechnician.userid);
		putParam("token", user.getToken());
	}

	@Override
	public Object onSuccess(String result) {
		// As with the chat list, the parent handles the reply first, then it is parsed again into
		// this class's own type.
		super.onSuccess(result);
		return new Gson().fromJson(result, ChatDataListRet.class);
	}

	@Override
	public String getType() {
		return "listChat";
	}

	public class ChatDataListRet extends RespondData {
		public ChatDataList data;

	}

	public class ChatDataList {
		public List<ConsultChatModel> list;
		public PageInfo pageInfo;
	}
}
