/*
 * Fetches the current user's account figures: the constructor stores the user id as consumer_id,
 * BaseClient posts the params, and onSuccess turns the reply into an AccountMsgRet holding an
 * AccountMsgData.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.network.data.AccountMsgData;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class AccountMsgRequest extends BaseClient {

	public AccountMsgRequest() {
		GlobalUser user = GlobalUser.getUser();
		// putParam removes any earlier consumer_id before adding, so the key is never sent twice.
		putParam("consumer_id", user.getId());
	}
	
	public Object onSuccess(String result) {
		return new Gson().fromJson(result, AccountMsgRet.class);
	}

	public void onServerError(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {

	}

	@Override
	protected RequestParams getParams() {
		return this.params;
	}

	@Override
	protected String getUrl() {
		return "http://www.service.example/CarPort/MyAccount/remaining_num";
	}

	public class AccountMsgRet extends RespondData {
		public AccountMsgData data;
	}
}
