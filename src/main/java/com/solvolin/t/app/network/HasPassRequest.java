/*
 * Asks whether the car with the given plate number has a pass. The reply is parsed into an untyped
 * Map, so callers read its keys themselves.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;

/**
 * -----------通过车牌查看此车是否有通行证-----------
 * 
 */
public class HasPassRequest extends BaseClient {

	public HasPassRequest(String number) {
		params.put("number", number);
	}

	@Override
	public Object onSuccess(String result) {
		// With a raw Map, Gson turns JSON numbers into Double and nested objects into maps, so an
		// integer status such as 0 comes back as 0.0.
		return new Gson().fromJson(result,
				new TypeToken<Map>() {
				}.getType());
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
		return "http://www.service.example/car/consumers/hasPass";
	}
}
