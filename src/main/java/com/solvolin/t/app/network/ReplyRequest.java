/*
 * Posts a technician's answer to a question as form fields: token, question id, answer text and
 * currentId. The reply is parsed into ReplyResult, whose getId exposes the id from the reply's
 * data object.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ReplyRequest extends BaseClient {

    public ReplyRequest(long questionId, String content, long currentId) {
        // Requires a logged-in user.
        params.put("token", GlobalUser.getUser().getToken());
        params.put("questionId", String.valueOf(questionId));
        params.put("content", content);
        params.put("currentId", String.valueOf(currentId));
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/car/technicianquestionanswers/appAnswerSave";
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content, new TypeToken<ReplyResult>() {
        }.getType());
    }

    public class ReplyResult extends RespondData {
        private Data data;

        /**
         * A missing data object also yields 0, the same as an id of 0.
         */
        public long getId() {
            return data != null ? data.id : 0;
        }
    }

    class Data {
        public long id;
    }
}
