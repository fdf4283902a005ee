/*
 * Fetches the entries for a given type: the constructor puts the type into params, BaseClient
 * posts them, and onSuccess parses the reply into an ActionUrlResult. Its data is a list of
 * string-to-string maps, one map per entry.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.ResponeActionData;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class ActionUrlRequest extends BaseClient {

	public ActionUrlRequest(String question) {
		params.put("type", question);
	}

	@Override
	public Object onSuccess(String result) {
		return new Gson().fromJson(result,
				new TypeToken<ActionUrlResult>() {
				}.getType());

	}

	public class ActionUrlResult extends ResponeActionData {
		/**
		 * Gson fills this private field from the reply's data key by field name; getUrl hands back
		 * the same list, or null when that key is absent.
		 */
		private List<Map<String, String>> data;// 用于parse

		public List<Map<String, String>> getUrl() {
			return data;
		}
		
	}

	class Value {
		public String detail;
		public String image;
		public String id;
		public String status;
		public String title;
		public String type;
		public String url;
		public String modfiydate;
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
		return "http://www.service.example/CarPort/getPropaganda/technician";
	}
}
