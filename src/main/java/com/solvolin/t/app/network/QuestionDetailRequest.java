/*
 * Loads one technician question with its answers. It sends the user's token and the question id as
 * form fields and parses the reply into QuestionDetailResult.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.model.TechnicianQuestionAnswer;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class QuestionDetailRequest extends BaseClient {

    public QuestionDetailRequest(long id) {
        // Requires a logged-in user, since getUser() is dereferenced directly.
        params.put("token", GlobalUser.getUser().getToken());
        params.put("id", String.valueOf(id));
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/getTechnicianQuestionAnswer";
    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content,
                new TypeToken<QuestionDetailResult>() {
                }.getType());
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    public class QuestionDetailResult extends RespondData {
        /**
         * Gson finds this field through its name, which matches the JSON key. getData returns it
         * as is, and the result is null when the key is absent.
         */
        public TechnicianQuestionAnswer TechnicianQuestionAnswer;

        public TechnicianQuestionAnswer getData() {
            return TechnicianQuestionAnswer;
        }
    }

}
