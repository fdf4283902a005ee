/*
 * Lists money records for the current user, 20 per page, filtered by the given type. The
 * constructor puts id, type and pageSize, and getParams defers to BaseListRequest, which adds
 * pageNum. onSuccess advances paging, then parses DrawMoneyRecordRet.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.network.data.DrawmoneyRecordData;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class DrawMoneyRecordRequest extends BaseListRequest {

	public DrawMoneyRecordRequest(int type) {
		GlobalUser user = GlobalUser.getUser();

		params.put("id", user.getId());
		params.put("type", type);
		params.put("pageSize", 20);

	}

	@Override
	public Object onSuccess(String result) {
		// Paging fields are updated from the same JSON before the typed result is returned, so
		// hasNext already reflects this page when the caller sees the list.
		super.onSuccess(result);
		return new Gson().fromJson(result,
				DrawMoneyRecordRet.class);
	}

	public class DrawMoneyRecordRet extends RespondData {
		public DrawMoneyRecordList data;

		/**
		 * data is dereferenced directly, so a reply without data throws NullPointerException.
		 */
		public List<DrawmoneyRecordData> getList() {
			return data.list;
		}
	}

	public class DrawMoneyRecordList {
		List<DrawmoneyRecordData> list;
		public PageInfo pageInfo;
	}

	@Override
	public void onServerError(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {

	}

	@Override
	protected RequestParams getParams() {
		return super.getParams();
	}

	@Override
	protected String getUrl() {
		return "http://www.service.example/CarPort/myAccount/outCome";
	}

}
