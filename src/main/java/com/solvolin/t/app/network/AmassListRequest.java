/*
 * Requests a paged list of amass records for the user read from Preferences. The id goes into
 * params, and BaseListRequest adds pageNum whenever the params are read. onSuccess parses the
 * reply into AmassListData. AmassData.getCreateTime reformats the server timestamp for display.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.model.BaseModel;
import com.solvolin.t.app.model.Reply;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;

public class AmassListRequest extends BaseListRequest {

	public AmassListRequest() {
		GlobalUser user = Preferences.getUser();
		String id = user.getId();

		params.put("id", id);

	}

	/**
	 * The parent's onSuccess is not called, so mPageCount and mPageNum keep their values after a
	 * reply.
	 */
	@Override
	public Object onSuccess(String result) {
		return new Gson().fromJson(result, new TypeToken<AmassListData>() {
		}.getType());

	}

	public class AmassListData extends BaseModel {
		public String error_code;
		public String error_message;
		public Data data;

		/**
		 * data is dereferenced directly, so a reply without a data object throws
		 * NullPointerException here.
		 */
		public List<AmassData> getList() {
			return data.list;
		}
	}

	public class Data {
		List<AmassData> list;

	}

	public class AmassData {
		public int amass;
		public Reply.Replyer consumer;
		public String createTime;
		public int id;
		public int questionId;
		public int replyId;

		public String getCreateTime() {
			// The input has no separator between day and hour; a space is added there, and text
			// that does not parse is returned unchanged.
			SimpleDateFormat s1 = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss");
			Date date = null;
			String time = this.createTime;
			try {
				date = s1.parse(time);
				SimpleDateFormat s2 = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				time = s2.format(date);
			} catch (ParseException e) {
				// keep the raw value when it can't be parsed
			}
			return time;
		}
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
		return "http://www.service.example/CarPort/amassList";
	}

}
