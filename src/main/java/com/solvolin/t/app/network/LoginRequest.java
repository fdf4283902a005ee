/*
 * Sends a phone number and code as form fields to the technician login endpoint and turns the JSON
 * reply into a LoginResult. The app-wide login flag in App follows the outcome: a server error
 * clears it, and a successful reply sets it to whatever isOK() reports. A reply that parses but is
 * not OK therefore also leaves the user logged out.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.App;
import com.solvolin.t.app.network.data.RespondData;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 登录接口
 */
public class LoginRequest extends BaseClient {

    /**
     * Both values go into params here, and getParams later returns that same object unchanged.
     */
    public LoginRequest(String number, String code) {
        params.put("number", number);
        params.put("code", code);
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {
        App.setIsLogin(false);
    }

    @Override
    protected String getUrl() {
        return "https://www.carapp.example/car/consumers/appTechnicianLogin";
    }

    @Override
    public Object onSuccess(String content) {
        LoginResult result = new Gson().fromJson(content, new TypeToken<LoginResult>() {
        }.getType());
        App.setIsLogin(result.isOK());
        return result;
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    /**
     * Gson fills this non-static inner class. The getters fall back to 0 or null when the reply
     * has no data object.
     */
    public class LoginResult extends RespondData {

        public Data data;

        public long getId() {
            return data != null ? data.id : 0;
        }

        public String getToken() {
            return data != null ? data.token : null;
        }

        public String getNumber() {
            return data != null ? data.number : null;
        }

        public class Data {
            public long id;
            public String number;
            public int status;
            public String token;
        }
    }

}
