/*
 * Submits a technician registration form. The no-argument constructor targets the first enrollment
 * step. The int constructor targets the second step and adds the current user's token; its int
 * value is never read. Callers set the public fields, then call setParams to copy them into params
 * before sending, because getParams returns params as it stands.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondDataSimple;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class RegisterRequest extends BaseClient {

    public String number = "";

    public String code = "";

    public String icon = "";

    public String userName = "";

    /**
     * Sent under the key work_experience and defaults to 1.
     */
    public int work_experienc = 1;

    public String major_models = "";

    public String provider_name = "";

    public String contact_number = "";

    public String provider_address = "";

    public String certificate_photo = "";

    public String push_user_id = "";

    /**
     * Chosen by the constructor and returned by getUrl.
     */
    private String url = "";

    public RegisterRequest() {
        url = "http://www.carapp.example/CarPort/Enroll";
    }

    public RegisterRequest(int i) {
        params.put("token", GlobalUser.getUser().getToken());
        url = "http://www.carapp.example/CarPort/EnrollTwo";

    }

    /**
     * Copies the current field values. Fields changed after this call are not sent unless
     * setParams runs again, and unset fields go out as empty strings.
     */
    public void setParams() {
        params.put("number", number);
        params.put("code", code);
        params.put("icon", icon);
        params.put("userName", userName);
        params.put("work_experience", work_experienc + "");
        params.put("major_models", major_models);
        params.put("provider_name", provider_name);
        params.put("contact_number", contact_number);
        params.put("provider_address", provider_address);
        params.put("certificate_photo", certificate_photo);
        params.put("push_user_id", push_user_id);
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    @Override
    public Object onSuccess(String content) {

        // Parsed into RespondDataSimple with no extra data.
        return new Gson().fromJson(content,
                new TypeToken<RespondDataSimple>() {
                }.getType());
    }

}
