/*
 * Sends a chat message through the shared PublicRequest endpoint under type addChat. The posted
 * json field therefore holds "what" set to addChat and a "param" object with token, userId and
 * content.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.solvolin.t.app.model.ConsultChatListModel;
import com.solvolin.t.app.network.data.RespondData;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Sysout;

public class SendChatRequest extends PublicRequest {
    public SendChatRequest(String content, ConsultChatListModel model) {
        putParam("token", GlobalUser.getUser().getToken());
        putParam("userId", model.userid);
        putParam("content", content);
    }

    @Override
    public Object onSuccess(String content) {

        // The raw reply text goes to Sysout.out before Gson parses it into SendChat.
        Sysout.out(content);
        return new Gson().fromJson(content, SendChat.class);
    }

    @Override
    public String getType() {
        return "addChat";
    }

    public class SendChat extends RespondData {


        public long id;
    }

}
