/*
 * Requests one page of the current user's own replies, 20 per page, and parses the answer into
 * MyReplyListResult. Unlike the sibling list requests, getParams returns whatever the base class
 * returns rather than this class's params. The nested types mirror the reply JSON: a data object
 * holds a list of ReplyMode entries and page info, and each entry carries an embedded Consumer.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.network.data.BaseListRespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class MyReplyListRequest extends BaseListRequest {

    public MyReplyListRequest() {
        params.put("token", GlobalUser.getUser().getToken());
        // The page number is fixed when the request is constructed. Later changes to paging state
        // do not update this entry.
        params.put("pageNum", String.valueOf(getRequestPageNum()));
        params.put("pageSize", "20");
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/MyselfReplyList";
    }

    @Override
    public Object onSuccess(String content) {
        // The base onSuccess runs first on the raw text and its return value is ignored. The
        // result handed back is parsed separately.
        super.onSuccess(content);
        return new Gson().fromJson(content, MyReplyListResult.class);
    }

    @Override
    protected RequestParams getParams() {
        return super.getParams();
    }

    public class MyReplyListResult extends BaseListRespondData {
        private Data data;

        public List<ReplyMode> getList() {
            return data != null ? data.list : null;
        }

        public int getTotalCount() {
            return data != null && data.pageInfo != null ? data.pageInfo.alarmCount : 0;
        }
    }

    public class Data {
        public List<ReplyMode> list;
        public PageInfo pageInfo;
    }

    /**
     * Gson maps these fields by name, so each name must match its JSON key exactly. replyTime and
     * createTime are read as longs.
     */
    public class ReplyMode {

        public int id;
        public int questionId;
        public Consumer consumer;
        public int carKm;
        public long replyTime;
        public int replyNum;
        public int parentId;
        public int employstatus;
        public String content;
        public long createTime;

    }

    public class Consumer {

        public String id;
        public String icon;
        public String userName;
        public String number;

    }
}
