/*
 * Sends a fixed amass value of 1 from the stored user to another consumer for one reply. The
 * answer is parsed as a plain RespondData.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class SetAmassRequest extends BaseClient {

    public SetAmassRequest(String by_consumer_id, String reply_id) {
        // consumer_id comes from the stored user, while by_consumer_id and reply_id are sent
        // exactly as the caller passed them.
        GlobalUser user = Preferences.getUser();
        String consumer_id = user.getId();
        params.put("consumer_id", consumer_id);
        params.put("by_consumer_id", by_consumer_id);
        params.put("amass", "1");
        params.put("reply_id", reply_id);
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/setAmass";
    }

    @Override
    protected RequestParams getParams() {

        return params;
    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content,
                new TypeToken<RespondData>() {
                }.getType());
    }

}
