/*
 * Loads or saves the technician's own profile. Both constructors send the user token, and which
 * constructor is used decides the endpoint through isSave. The reply is parsed into
 * TechnicianSelfInfoResult, whose data is a Technician.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.model.Technician;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class TechnicianSelfInfoRequest extends BaseClient {
    boolean isSave = false;

    public TechnicianSelfInfoRequest() {
        params.put("token", GlobalUser.getUser().getToken());
    }

    /**
     * The save argument's value is not read; calling this constructor at all sets isSave, so
     * getUrl returns the ArchivesSave address.
     */
    public TechnicianSelfInfoRequest(int save) {
        isSave = true;
        params.put("token", GlobalUser.getUser().getToken());
    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content, new TypeToken<TechnicianSelfInfoResult>() {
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
        // isSave stays false with the no-argument constructor, which gives the Archives address.
        return isSave ? "http://www.carservice.example/CarPort/ArchivesSave" : "http://www.carservice.example/CarPort/Archives";
    }

    public class TechnicianSelfInfoResult extends RespondData {


        private Technician data;

        public Technician getData() {
            return data;
        }
    }
}
