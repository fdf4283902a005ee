/*
 * Fetches one page of the technician's orders. The constructor sets the token, the page number and
 * a page size of 20, and onSuccess parses the reply into TechnicianOrderListResult, whose getters
 * read the nested data object with null guards.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.model.TechnicianOrder;
import com.solvolin.t.app.network.data.BaseListRespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class TechnicianOrderListRequest extends BaseListRequest {

    public TechnicianOrderListRequest() {
        params.put("token", GlobalUser.getUser().getToken());
        // The page number comes from getRequestPageNum() at construction and is stored as a
        // String; getParams does not re-read it.
        params.put("pageNum", String.valueOf(getRequestPageNum()));
        params.put("pageSize", "20");
    }

    @Override
    public Object onSuccess(String content) {
        // The base class handles the content first; its return value is dropped and this class's
        // parsed result is returned instead.
        super.onSuccess(content);
        return new Gson().fromJson(content, new TypeToken<TechnicianOrderListResult>() {
        }.getType());
    }

    @Override
    public void onServerError(int id, Header[] headers, byte[] body, Throwable e) {

    }

    @Override
    protected RequestParams getParams() {
        super.getParams();
        return this.params;
    }

    @Override
    protected String getUrl() {
        return "http://www.carservice.example/car/technicianorders/appTechnicianList";
    }

    class Data {
        public List<TechnicianOrder> list;
        public PageInfo pageInfo;
    }

    public class TechnicianOrderListResult extends BaseListRespondData {

        private Data data;

        public List<TechnicianOrder> getList() {
            return data != null ? data.list : null;
        }

        /**
         * Yields 0 if data or pageInfo is missing; otherwise the count is pageInfo.alarmCount.
         */
        public int getTotalCount() {
            return data != null && data.pageInfo != null ? data.pageInfo.alarmCount : 0;
        }
    }
}
