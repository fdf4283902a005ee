/*
 * Base for requests that all go to one shared endpoint and differ only by a type name. Values set
 * through putParam collect in jsonParam rather than in form fields. getParams then wraps them as
 * {"what": getType(), "param": jsonParam} and sends that text as a single form field named json.
 */
package com.solvolin.t.app.network;

import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PublicRequest extends BaseClient {
    public JSONObject jsonParam = new JSONObject();

    @Override
    public void putParam(String key, Object val) {
        // JSONObject.put throws for a null key or a non-finite number. Such a value is dropped
        // silently, and the request goes out without it.
        try {
            jsonParam.put(key, val);
        } catch (JSONException e) {

        }
    }

    @Override
    public void removeParam(String key) {
        jsonParam.remove(key);
    }

    public abstract String getType();

    protected String getContent() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/Find/getData";
    }

    @Override
    protected RequestParams getParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("what", getType());
            object.put("param", jsonParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Each call overwrites the json field, so it always reflects the current jsonParam.
        params.put("json", object.toString());
        return params;
    }

    @Override
    public abstract Object onSuccess(String content);

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }
}
