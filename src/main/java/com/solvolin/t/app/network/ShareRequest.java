/*
 * Requests a page of shares posted by one consumer, 20 per page, and uses the inherited getParams
 * and paging. The base onSuccess sees the reply first, and the reply is then parsed into
 * ShareListResult.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.model.PageInfo;
import com.solvolin.t.app.model.ShareMode;
import com.solvolin.t.app.network.data.RespondData;

import java.util.List;

public class ShareRequest extends BaseListRequest {

    public ShareRequest(String id) {
        params.put("consumer_id", id);
        // The page size is put as an int here, unlike the string "20" used by the sibling
        // requests.
        params.put("pageSize", 20);
    }

    @Override
    protected String getUrl() {
        return "http://www.carapp.example/CarPort/TechnicianShare/share_list";
    }

    @Override
    public Object onSuccess(String content) {
        super.onSuccess(content);
        return new Gson().fromJson(content,
                new TypeToken<ShareListResult>() {
                }.getType());
    }

    /**
     * Extends RespondData rather than BaseListRespondData. getList returns null and getTotalCount
     * returns 0 when data is missing.
     */
    public class ShareListResult extends RespondData {
        public Data data;

        public List<ShareMode> getList() {
            return data != null ? data.list : null;
        }

        public int getTotalCount() {
            return data != null && data.pageInfo != null ? data.pageInfo.alarmCount : 0;
        }
    }

    public class Data {
        public List<ShareMode> list;
        public PageInfo pageInfo;
    }

}
