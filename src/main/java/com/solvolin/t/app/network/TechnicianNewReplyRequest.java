/*
 * Polls for the count of new replies on one question. The constructor puts the user token,
 * questionId and currentId into the inherited params, setCurrendId replaces currentId for a later
 * call, and onSuccess parses the reply into TechnicianNewReplyResult.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class TechnicianNewReplyRequest extends BaseClient {

    public TechnicianNewReplyRequest(long questionId, long currentId) {
        // The token is read from GlobalUser once, when the object is built.
        params.put("token", GlobalUser.getUser().getToken());
        params.put("questionId", String.valueOf(questionId));
        params.put("currentId", String.valueOf(currentId));
    }

    public void setCurrendId(long currentId) {
        putParam("currentId", String.valueOf(currentId));
    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content, new TypeToken<TechnicianNewReplyResult>() {
        }.getType());
    }

    @Override
    public void onServerError(int id, Header[] headers, byte[] body, Throwable e) {

    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    @Override
    protected String getUrl() {
        return "http://www.carservice.example/car/technicianquestionanswers/appReplyNewNum";
    }

    class Data {
        public int total;
    }

    public class TechnicianNewReplyResult extends RespondData {

        private Data data;

        /**
         * Returns 0 when the reply carried no data object, so callers get a count without a null
         * check.
         */
        public int getTotal() {
            return data != null ? data.total : 0;
        }
    }
}
