/*
 * Asks the server which sections have something new for the stored user and returns four flags in
 * NewMessageData. The request sends the user's token plus four timestamps cut from one stored
 * string. That stored value must already hold at least four dash-separated parts before this class
 * is built.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.Preferences;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class NewMessageRequest extends BaseClient {

    public NewMessageRequest() {
        String token = Preferences.getUser().getToken();
        // For a stored value such as "10-20-30-40", times becomes [10, 20, 30, 40], and each part
        // goes to lastTime through lastTime3. With fewer than four parts, an
        // ArrayIndexOutOfBoundsException is thrown below.
        String[] times = Preferences.getLastTime().split("-");
        params.put("token", token);
        params.put("lastTime", times[0]);
        params.put("lastTime1", times[1]);
        params.put("lastTime2", times[2]);
        params.put("lastTime3", times[3]);
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/newMessage";
    }

    @Override
    public Object onSuccess(String content) {

        return new Gson().fromJson(content,
                new TypeToken<NewMessageData>() {
                }.getType());
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    public class NewMessageData extends RespondData {
        public NewMessData data;

    }

    /**
     * Gson fills each flag from the matching key in the data object, and a missing key leaves it
     * false.
     */
    public class NewMessData {
        public boolean account;
        public boolean amass;
        public boolean order;
        public boolean question;


    }
}
