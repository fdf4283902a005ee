/*
 * Checks the current user's token with the server: the constructor sends it, and onSuccess parses
 * the reply into CheckTokenResult. Its isValid reports success only when data.isVaild is exactly
 * 1.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * -----------校验用户的token-----------
 * 
 */
public class CheckTokenRequest extends BaseClient {

	public CheckTokenRequest() {
		// 从用户信息中提前token
		params.put("token", GlobalUser.getUser().getToken());
	}

	@Override
	public Object onSuccess(String result) {
		return new Gson().fromJson(result,
				new TypeToken<CheckTokenResult>() {
				}.getType());
	}

	public class CheckTokenResult extends RespondData {
		private Data data;// 用于parse

		/**
		 * 是否验证成功
		 * 
		 * @return true为成功
		 */
		public boolean isValid() {
			// A reply without data, or with any value other than 1 (such as 0 or 2), counts as
			// invalid.
			return data != null ? (data.isVaild == 1) : false;
		}
	}

	class Data {
		public int isVaild;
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
		return "https://www.service.example/car/consumers/checkToken";
	}
}
