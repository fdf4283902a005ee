/*
 * Posts a profile update to the consumers save endpoint and parses the reply into a
 * RespondDataSimple.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondDataSimple;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class UpdateUserInfoRequest extends BaseClient {

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content, new TypeToken<RespondDataSimple>() {
        }.getType());
    }

    @Override
    public void onServerError(int id, Header[] headers, byte[] body, Throwable e) {

    }

    public UpdateUserInfoRequest() {
        // Only the token, read from GlobalUser at construction, is put here; getParams returns the
        // inherited params unchanged, so whatever they hold at send time is posted.
        params.put("token", GlobalUser.getUser().getToken());
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    @Override
    protected String getUrl() {
        return "http://www.carservice.example/car/consumers/appSave";
    }
}
