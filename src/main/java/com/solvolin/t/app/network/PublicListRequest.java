/*
 * Adds page tracking to PublicRequest's JSON-wrapped requests. pageSize 20 and the current
 * mPageNum go into jsonParam, and each OK reply stores the page count and moves mPageNum one past
 * the reported page. With 3 pages, a reply for page 2 sets mPageNum to 3, so hasNext stays true.
 * The reply for page 3 sets it to 4, and hasNext turns false.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.ResponedDataList;
import com.loopj.android.http.RequestParams;

public abstract class PublicListRequest extends PublicRequest {
    public int mPageCount = 0;
    public int mPageNum = 1;
    public int mCurrentPage = 0;
    public boolean mHasNaextPage;

    public PublicListRequest() {
        putParam("pageSize", "20");

    }

    public int getRequestPageNum() {
        return mPageNum;
    }

    public boolean hasNext() {
        return mPageNum <= mPageCount;
    }

    /**
     * Resets to page 1 and sends again with the handler held in mRequestHandler.
     */
    public void refresh() {
        mPageNum = 1;
        request(mRequestHandler);

    }

    @Override
    public Object onSuccess(String content) {
        ResponedDataList dataList = new Gson().fromJson(content, new TypeToken<ResponedDataList>() {
        }.getType());
        if (dataList.isOK()) {
            mPageCount = dataList.getPageCount();
            mPageNum = dataList.getPageNum() + 1;
            mCurrentPage = dataList.getPageNum();
        }
        // Only the paging fields change here; the parsed list is not returned.
        return null;
    }

    @Override
    protected RequestParams getParams() {
        // pageNum must be put before super.getParams(), because the parent serialises jsonParam at
        // that moment.
        putParam("pageNum", mPageNum + "");
        return super.getParams();
    }

    @Override
    protected String getContent() {
        return null;
    }

    @Override
    public abstract String getType();


}
