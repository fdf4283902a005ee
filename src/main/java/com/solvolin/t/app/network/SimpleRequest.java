/*
 * Generic request whose URL and reply shape are chosen by the caller. The constructor fixes the
 * URL and a TYPE_ constant, addParm adds parameters, and onSuccess picks the Gson target class
 * from that constant.
 */
package com.solvolin.t.app.network;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvolin.t.app.network.data.RespondDataNoPage;
import com.solvolin.t.app.network.data.RespondDataSingle;
import com.solvolin.t.app.network.data.ResponedDataList;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class SimpleRequest extends BaseClient
{
	public static final int TYPE_SINGLE = 0;
	public static final int TYPE_LIST = 1;
	public static final int TYPE_NOPAGE = 2;
	
	private int Type;
	private String thisUrl = "";
	public SimpleRequest(String url, int type) 
	{
		thisUrl = url;
		Type = type;
	}

	@Override
	public Object onSuccess(String content) 
	{
		Object respondData = null;
		// Type selects the parse target, e.g. TYPE_LIST (1) yields a ResponedDataList; any value
		// other than 0, 1 or 2 falls to default and returns null without parsing.
		switch (Type)
		{
		case TYPE_SINGLE:
			respondData = new Gson().fromJson(content, new TypeToken<RespondDataSingle>() {}.getType());
			break;
		case TYPE_LIST:
			respondData = new Gson().fromJson(content, new TypeToken<ResponedDataList>() {}.getType());
			break;
		case TYPE_NOPAGE:
			respondData = new Gson().fromJson(content, new TypeToken<RespondDataNoPage>() {}.getType());
			break;
		default:
			break;
		}		
		return respondData;
	}
	public void addParm(String key, Object value)
	{
		putParam(key, value);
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
		return thisUrl;
	}

	/**
	 * Replaces thisUrl after construction; getUrl returns whatever it holds at the moment it is
	 * called.
	 */
	public void setUrl(String url) {
		thisUrl = url;
	}
}
