/*
 * Fetches a page of replies to one question. It sends the device's current longitude and latitude
 * along with the token, question id, page number and a page size of 20. All values go into params
 * at construction, and getParams returns params without consulting the base class. onSuccess
 * parses straight into ReplyListResult without calling the base onSuccess.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.model.Reply;
import com.solvolin.t.app.network.data.BaseListRespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.LocationUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class ReplyListRequest extends BaseListRequest {

    public ReplyListRequest(long id) {
        LocationUtils loc = LocationUtils.getInstance();
        // LocationUtils must already hold a location, because getLocation() is dereferenced
        // without a null check. Each coordinate is sent as its decimal text.
        params.put("longitude", "" + loc.getLocation().getLongitude());
        params.put("latitude", "" + loc.getLocation().getLatitude());
        params.put("token", GlobalUser.getUser().getToken());
        params.put("id", String.valueOf(id));
        // The page number is read only once, here.
        params.put("pageNum", String.valueOf(getRequestPageNum()));
        params.put("pageSize", "20");
    }

    @Override
    public void onServerError(int errorCode, Header[] headers, byte[] body, Throwable throwable) {

    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/car/technicianquestionanswers/appTechnicianAnswerList";
    }

    @Override
    protected RequestParams getParams() {
        return params;
    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content,
                new TypeToken<ReplyListResult>() {
                }.getType());
    }

    public class ReplyListResult extends BaseListRespondData {
        private Data data;

        public List<Reply> getList() {
            return data != null ? data.list : null;
        }

        public int getTotalCount() {
            // Yields pageInfo.alarmCount, or 0 when data or pageInfo is missing.
            return data != null && data.pageInfo != null ? data.pageInfo.alarmCount : 0;
        }
    }

    class Data {
        public List<Reply> list;
        public PageInfo pageInfo;
    }

}
