/*
 * Posts a comment on a share. The constructors fill the inherited params with the current user's
 * id as consumer_id, the share id and the text, plus a pid in the three-argument form. onSuccess
 * turns the reply JSON into a RespondDataSingle.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.t.app.utils.GlobalUser;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class ShareReviewRequest extends BaseClient
{
	public ShareReviewRequest(String share_id, String content) 
	{
		putParam("consumer_id", GlobalUser.getUser().getId());
		putParam("share_id", share_id);
		putParam("content", content);
	}	
	
	public ShareReviewRequest(String share_id, String pid, String content) 
	{
		// Delegates first so consumer_id, share_id and content are set the same way, then adds pid
		// on top of them.
		this(share_id, content);
		putParam("pid", pid);
	}

	@Override
	public Object onSuccess(String content) 
	{
		return new Gson().fromJson(content, new TypeToken<RespondDataSingle>() {}.getType());
	}
	@Override
	public void onServerError(int id, Header[] headers, byte[] body, Throwable e) {

	}

	@Override
	protected RequestParams getParams() 
	{
		return params;
	}

	@Override
	protected String getUrl() 
	{
		return "http://www.carservice.example/CarPort/TechnicianShare/discuss";
	}
}
