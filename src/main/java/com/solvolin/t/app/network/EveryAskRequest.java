/*
 * Fetches the shared list seen by everyone. It sends the current user's id as consumer_id and
 * parses the reply into EveryAskMode, whose data is a list of ShareMode. The list is not paged, so
 * no pageNum is ever added.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.model.ShareMode;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class EveryAskRequest extends BaseClient {

	public EveryAskRequest() {
		GlobalUser user = GlobalUser.getUser();

		params.put("consumer_id", user.getId());
	}

	@Override
	public Object onSuccess(String result) {
		return new Gson().fromJson(result, EveryAskMode.class);
	}

	public class EveryAskMode extends RespondData {
		/**
		 * data here is a JSON array. BaseClient still requires the top level of the reply to be a
		 * JSON object, so the array must sit under the data key.
		 */
		public List<ShareMode> data;
	}

	@Override
	public void onServerError(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {

	}

	@Override
	protected RequestParams getParams() {
		return this.params;
	}

	@Override
	protected String getUrl() {
		return "http://www.service.example/CarPort/TechnicianShare/everyone_share_list";
	}
}
