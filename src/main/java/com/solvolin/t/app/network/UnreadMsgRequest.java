/*
 * Sends a single message id to the unread endpoint and parses the reply into a RespondDataSimple;
 * the id is held in pdata and copied into a new RequestParams each time getParams runs.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondDataSimple;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class UnreadMsgRequest extends BaseClient {

    class postdata {
        public String id;
    }

    private postdata pdata = new postdata();

    public UnreadMsgRequest(String id) {
        pdata.id = id;
    }

    @Override
    public Object onSuccess(String content) {

        return new Gson().fromJson(content, new TypeToken<RespondDataSimple>() {
        }.getType());
    }

    @Override
    public void onServerError(int id, Header[] headers, byte[] body, Throwable e) {

    }

    @Override
    protected RequestParams getParams() {
        // Unlike most requests here, no token is added; the id is the only parameter sent.
        RequestParams params = new RequestParams();
        params.put("id", pdata.id);
        return params;
    }

    @Override
    protected String getUrl() {
        return "http://www.carservice.example/car/messages/unread";
    }
}
