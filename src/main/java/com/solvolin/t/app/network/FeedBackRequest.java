/*
 * Sends the user's feedback text with their token. The reply becomes a FeedBackResult, whose getId
 * gives the id the server assigned, or 0 when the reply had no data.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class FeedBackRequest extends BaseClient {

	public FeedBackRequest(String question) {
		params.put("token", GlobalUser.getUser().getToken());
		params.put("thoughcontent", question);
	}

	@Override
	public Object onSuccess(String result) {
		return new Gson().fromJson(result,
				new TypeToken<FeedBackResult>() {
				}.getType());
	}

	public class FeedBackResult extends RespondData {
		/**
		 * Gson fills this private field by reflection from the reply's data key.
		 */
		private Data data;// 用于parse

		public long getId() {
			// 0 stands for "no data", so a missing id and an id of 0 look the same to callers.
			return data != null ? data.id : 0;
		}
	}

	class Data {
		public long id;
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
		return "http://www.service.example/CarPort/addThoughtResponse/";
	}
}
