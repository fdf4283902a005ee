/*
 * Paged list base like BaseListRequest, but onSuccess returns the parsed ResponedDataList itself
 * and pageNum is sent as text. After each OK reply, the page counter moves one past the page
 * received.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.ResponedDataList;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ListRequest extends BaseClient {

	public int getCurrentPage() {
		return mCurrentPage;
	}

	public int getRequestPageNum() {
		return mPageNum;
	}

	int mPageCount = 0;
	int mPageNum = 1;
	int mCurrentPage = 0;

	boolean mHasNaextPage;

	public boolean hasNext() {
		return mPageNum <= mPageCount;
	}

	public void refresh() {
		mPageNum = 1;
		request(mRequestHandler);
	}

	@Override
	public Object onSuccess(String result) {

		ResponedDataList r = new Gson().fromJson(result,
				new TypeToken<ResponedDataList>() {
				}.getType());

		if (r.isOK()) {
			mPageCount = r.getPageCount();
			// A reply with pageNum 2 and pageCount 5 sets mCurrentPage 2 and mPageNum 3, so
			// hasNext stays true until page 5 arrives and mPageNum becomes 6.
			mPageNum = r.getPageNum() + 1;
			mCurrentPage = r.getPageNum();
		}

		return r;

	}

	@Override
	public void onServerError(int statusCode, Header[] headers,
			byte[] responseBody, Throwable error) {

	}

	@Override
	protected RequestParams getParams() {
		// This runs both in getOfflineHash and in request, writing the current mPageNum each time.
		params.put("pageNum", String.valueOf(getRequestPageNum()));
		return this.params;
	}

	@Override
	protected String getUrl() {
		return null;
	}

}
