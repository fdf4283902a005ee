/*
 * Fetches one page of reply messages for the current user and parses it into MessageListResult.
 * The token, the page number and a fixed page size of 20 go into params when the object is built.
 * The page number sent is therefore whatever getRequestPageNum() returned at that moment.
 * onSuccess first passes the raw reply to the base list request, then parses it again into this
 * class's own result type.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.model.ReplyMessage;
import com.solvolin.t.app.network.data.BaseListRespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class MessageListRequest extends BaseListRequest {

    public MessageListRequest() {
        // Needs a logged-in user, because GlobalUser.getUser() is dereferenced with no null check.
        params.put("token", GlobalUser.getUser().getToken());
        params.put("pageNum", String.valueOf(getRequestPageNum()));
        params.put("pageSize", "20");
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/car/technicianquestionanswers/appReplyTechnicianList";
    }

    @Override
    public Object onSuccess(String content) {
        super.onSuccess(content);
        return new Gson().fromJson(content, MessageListResult.class);
    }

    @Override
    protected RequestParams getParams() {
        // The inherited getParams is called only for its effect. Its return value is discarded and
        // this request's params is returned.
        super.getParams();
        return params;
    }

    public class MessageListResult extends BaseListRespondData {
        private Data data;

        public List<ReplyMessage> getList() {
            return data != null ? data.list : null;
        }

        public int getTotalCount() {
            // Yields pageInfo.alarmCount, or 0 when either data or pageInfo is missing.
            return data != null && data.pageInfo != null ? data.pageInfo.alarmCount : 0;
        }

    }

    class Data {
        public List<ReplyMessage> list;
        public PageInfo pageInfo;
    }
}
