/*
 * Loads a page of replies under one share and updates the list paging state itself. Success is
 * decided by an overridden isOK that treats error code "1001" as OK. On success, mPageCount,
 * mPageNum and mCurrentPage are set from the reply's page info. Gson fills the nested PageInfo
 * declared here, which supplies totalPage and currentPage.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.model.Technician;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class ShareReplyListRequest extends BaseListRequest {

    public ShareReplyListRequest(int shareId) {

        params.put("pageSize", "20");
        // The user must be logged in, since user.getToken() is called directly below.
        GlobalUser user = GlobalUser.getUser();
        params.put("id", "" + shareId);

        // Prefixing with "" turns a null token into the text null instead of a null value.
        params.put("token", "" + user.getToken());
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/TechnicianShare/getShareReplyList";
    }

    @Override
    protected RequestParams getParams() {

        super.getParams();

        return params;
    }

    @Override
    public Object onSuccess(String content) {

        ShareReplyListMode mode = new Gson().fromJson(content, ShareReplyListMode.class);

        // When isOK is false, the paging fields keep their earlier values. For example,
        // currentPage 2 of totalPage 5 gives mPageNum 3, mCurrentPage 2 and mPageCount 5.
        if (mode.isOK()) {
            mPageCount = mode.data.pageInfo.totalPage;
            mPageNum = mode.data.pageInfo.currentPage + 1;
            mCurrentPage = mode.data.pageInfo.currentPage;

        }

        return mode;

    }

    public class ShareReplyListMode extends RespondData {

        public ShareReplyListData data;

        @Override
        public boolean isOK() {
            // A reply is OK only when error_code equals "1001"; this check replaces the base one.
            return "1001".equals(error_code);
        }

        /**
         * getList and getPageNumb dereference data and data.pageInfo directly, so they expect an
         * OK reply.
         */
        public List<ShareReplyMode> getList() {
            return data.list;
        }

        public int getPageNumb() {
            return data.pageInfo.currentPage;
        }

    }

    public class ShareReplyListData {
        public List<ShareReplyMode> list;

        public PageInfo pageInfo;

    }

    public class ShareReplyMode {
        public String content;
        public Technician technician;
        public long id;
        public long pid;
        public String praisedate;
        public String share_id;
        public String status;
        public boolean praise = false;
    }

    public class PageInfo {
        public int alarmCount;
        public int currentPage;
        public int pageEndRow;
        public int pageSize;
        public int pageStartRow;
        public int totalPage;

    }

}
