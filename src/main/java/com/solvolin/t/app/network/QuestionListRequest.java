/*
 * Fetches a page of questions sorted newest first by createTime. It marks each question read or
 * unread against the time the user stores as the last list request. Unlike the other token-based
 * requests, it still runs without a logged-in user. In that case the token is left out and every
 * question is compared against time 0.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.model.QuestionDetail;
import com.solvolin.t.app.network.data.BaseListRespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

/**
 * 请求 问题列表
 */
public class QuestionListRequest extends BaseListRequest {

    public QuestionListRequest() {
        if (GlobalUser.getUser() != null) {
            params.put("token", GlobalUser.getUser().getToken());
        }
        // The page number is read once here. The lines below fix page size 20, descending
        // createTime order and type 0.
        params.put("pageNum", String.valueOf(getRequestPageNum()));
        params.put("pageSize", "20");
        params.put("sortFieldName", "createTime");
        params.put("sortOrder", "desc");
        params.put("type", "0");
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/ProblemList";
    }

    @Override
    protected RequestParams getParams() {
        super.getParams();
        return params;
    }

    @Override
    public Object onSuccess(String content) {
        super.onSuccess(content);
        return new Gson().fromJson(content,
                new TypeToken<QuestionListResult>() {
                }.getType());
    }

    public class QuestionListResult extends BaseListRespondData {

        public Data data;

        public List<QuestionDetail> getList() {

            if (data == null) {
                return null;
            }
            GlobalUser user = GlobalUser.getUser();
            // With no user, lastTime is 0, so any question whose reply or creation time is above 0
            // counts as unread.
            long lastTime = user != null ? user.getLastQuestionListRequestTime() : 0;
            // 已读：上次请求列表后没有新回复，未回复的问题则看创建时间
            for (int i = 0; i < data.list.size(); i++) {
                QuestionDetail question = data.list.get(i);
                // With lastTime 100: replyTime 80 gives read, and replyTime 120 gives unread. With
                // replyTime 0, createTime 150 gives unread and createTime 90 gives read.
                boolean isRead = lastTime >= question.replyTime
                        && (question.replyTime != 0 || lastTime >= question.createTime);
                question.isRead = isRead;

            }
            // The flags are written into the list's own objects, so the caller gets the same
            // marked instances. This loop expects data.list to be non-null whenever data is.
            return data.list;
        }

        public int getTotalCount() {
            return data != null && data.pageInfo != null ? data.pageInfo.alarmCount : 0;

        }

    }

    public class Data {
        public List<QuestionDetail> list;
        public PageInfo pageInfo;

    }
}
