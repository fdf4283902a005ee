/*
 * Asks the share-red endpoint about the stored share time. It sends type 1 and that time as form
 * fields and parses the reply into ShareRedData.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.network.data.ShareRedData;
import com.solvolin.t.app.utils.Preferences;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ShareRedRequest extends BaseClient {
    public ShareRedRequest() {
        // The time comes from Preferences.getShareRed() and is put into params as a long, not as
        // preformatted text.
        long time = Preferences.getShareRed();
        params.put("type", 1);
        params.put("time", time);
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/ConsumerShare/shareRed";
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    protected String getContent() {
        return null;
    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content, ShareRedData.class);
    }

}
