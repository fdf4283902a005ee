/*
 * Requests a sorted page of messages and turns the reply into list rows for MsgListAdapter. The
 * constructor keeps the page and sort values as strings in pdata, getParams copies them into a new
 * RequestParams on each call, and onSuccess parses the reply into Result. Result.toList then
 * builds models from the raw maps and writes the highest message id seen back to the user and to
 * Preferences.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.adapter.MsgListAdapter;
import com.solvolin.t.app.network.data.ResponedDataList;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Preferences;
import com.solvolin.t.app.utils.ResultMap;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class UnreadMsgListRequest extends BaseClient {

    class postdata {
        public String pageNum;
        public String pageSize;
        public String sortFieldName;
        public String sortOrder;
    }

    private postdata pdata = new postdata();

    public UnreadMsgListRequest(int pageNum, int pageSize, String sortFieldName, String sortOrder) {
        pdata.pageNum = String.valueOf(pageNum);
        pdata.pageSize = String.valueOf(pageSize);
        pdata.sortFieldName = sortFieldName;
        pdata.sortOrder = sortOrder;

    }

    @Override
    public Object onSuccess(String content) {
        return new Gson().fromJson(content, new TypeToken<Result>() {
        }.getType());
    }

    @Override
    public void onServerError(int id, Header[] headers, byte[] body, Throwable e) {

    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();
        params.put("pageNum", pdata.pageNum);
        params.put("pageSize", pdata.pageSize);
        params.put("sortFieldName", pdata.sortFieldName);
        params.put("sortOrder", pdata.sortOrder);
        return params;
    }

    @Override
    protected String getUrl() {
        return "http://www.carservice.example/car/messages/appList";
    }

    public static class Result extends ResponedDataList {
        // Converts raw result maps to list models and remembers the highest message id as read
        public static List<MsgListAdapter.Model> toList(List<Object> results) {
            List<MsgListAdapter.Model> list = new ArrayList<>();

            GlobalUser user = GlobalUser.getUser();
            // The stored read id must parse as a long, or parseLong throws; it is floored at 1, so
            // a stored "0" starts maxId at 1.
            long maxId = Math.max(1, Long.parseLong(user.getReadMsgId()));
            boolean hasSet = false;

            if (results != null) {
                for (Object result : results) {
                    Map<String, Object> r = (Map<String, Object>) result;
                    MsgListAdapter.Model model = new MsgListAdapter.Model();
                    model.title = ResultMap.getString(r, "title");
                    model.from = ResultMap.getString(r, "comeFrom");
                    model.desc = ResultMap.getString(r, "content");
                    model.time = ResultMap.getString(r, "publicDate");
                    // Gson reads untyped JSON numbers as Double, so the id is cast from double,
                    // and an entry without an id fails here. The string form keeps the fraction,
                    // e.g. 12 becomes "12.0".
                    double id = (double) r.get("id");
                    model.id = "" + id;
                    list.add(model);

                    // Tracks the largest id: a stored "3" with ids 5.0 and 9.0 leaves maxId at 9,
                    // which is then saved as "9".
                    if (maxId < id) {
                        maxId = (long) id;
                    }
                }

                if (!hasSet) {
                    user.setReadMsgId("" + maxId);
                }
            }
            // The user is saved even when results is null, in which case the read id is left
            // unchanged.
            Preferences.setUser(user);
            return list;
        }
    }
}
