/*
 * Shared base for every request. A subclass fills params and supplies getUrl, getParams and the
 * HttpResponseHandler callbacks. request() then either answers from the offline cache or posts the
 * form-encoded params through one static AsyncHttpClient. ResponseHandler decodes the reply, has
 * the subclass parse it and hands the result to the caller's SimpleRequestHandler. RequestList,
 * keyed by getOfflineHash, lets a repeat call with the same key cancel the earlier one.
 */
package com.solvolin.t.app.network;

import android.content.Context;
import android.util.Log;

import com.solvolin.t.app.App;
import com.solvolin.t.app.database.OfflineDataField;
import com.solvolin.t.app.network.data.RequestList;
import com.solvolin.t.app.utils.DebugLog;
import com.solvolin.t.app.utils.GlobalUser;
import com.solvolin.t.app.utils.Sysout;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseClient implements HttpResponseHandler {

	// AsyncHttpClient hands every request its one HttpContext, where httpclient keeps the
	// connection a request is using; requests run at the same time, so each gets a context of
	// its own on top of the shared one, or one may use another's released connection.
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler,
				Context context) {
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
					responseHandler, context);
		}
	};
	private RequestHandle handle;
	protected SimpleRequestHandler mRequestHandler;
	private boolean mUseLocalCache = false;
	protected boolean mSaveLocalCache = false;
	/**
	 * 0 means the status is read from error_code and must be 0 to cache; newRequest sets 1, so it
	 * is read from error and must equal 1.
	 */
	public int succCode=0;//返回值error_code
	static {
		client.setMaxConnections(5);
		client.setTimeout(30000);
		client.addHeader("Accept", "application/json");
	}

	public void putParam(String key, Object val) {
		this.params.remove(key);
		this.params.put(key, val);
	}
	
	public void removeParam(String key) {
		this.params.remove(key);
	}

	protected abstract RequestParams getParams();

	protected abstract String getUrl();

	/**
	 * Field initialisers run before a subclass constructor body, so subclass constructors can put
	 * into params straight away.
	 */
	protected RequestParams params = new RequestParams();

	public void request(SimpleRequestHandler requestHandler,
			boolean useLocalCache) {
		mRequestHandler = requestHandler;
		// The key is taken before the cache check, so even a cache hit registers this instance and
		// cancels the older request.
		String hash = getOfflineHash();
		BaseClient oldlient = (BaseClient) RequestList.getItem(hash);
		if (oldlient != null) {
			oldlient.cancel(true);
		}
		RequestList.addItem(hash, this);

		mUseLocalCache = useLocalCache;

		requestHandler.onStart();
		if (mUseLocalCache) {
			OfflineDataField dataField = OfflineDataField
					.getOffline(getOfflineHash());
			if (dataField != null) {
				// Cached text goes through the same subclass parser as a live reply, and no
				// network call is made.
				Object obj = onSuccess(dataField.getData());
				requestHandler.onSuccess(obj);
				return;
			}
		}
		String p = "";
		String urlTmp = getUrl();
		RequestParams params = getParams();
		Log.v("-uuuuuuu-访问地址Url-uuuuuuu-",urlTmp);
		if (params != null) {
			params.setContentEncoding("utf-8");
			p = params.toString();
		}
		post(urlTmp, p, "application/x-www-form-urlencoded", this);
	}

	public void request(SimpleRequestHandler requestHandler) {
		request(requestHandler, false);
	}
 
	public void newRequest(SimpleRequestHandler requestHandler) {
		succCode=1;
		request(requestHandler, false);
	}
	
	public void requestagain() {
		if (mRequestHandler != null) {
			request(mRequestHandler, false);
		}
	}
	
	/**
	 * Builds the key from URL plus encoded params, so each page of a list request gets its own
	 * key. When logged in, the token is prefixed: token "ab" with hashCode 42 gives "ab42";
	 * otherwise the key is "42".
	 */
	protected String getOfflineHash() {
		String hash = getUrl();
		RequestParams params = getParams();
		if (params != null) {
			hash += params.toString();
		}

		return App.IsLogin() ? GlobalUser.getUser().getToken()
				+ hash.hashCode() : hash.hashCode() + "";
	}

	private void post(String url, String content, String contentType,
			HttpResponseHandler handler) {
		DebugLog.DEBUG("post:" + content);
		try {
			StringEntity entity = new StringEntity(content, "utf-8");
			handle = client.post(App.getInstance(), url, entity,
					contentType, new ResponseHandler(handler));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void cancel(boolean mayInterruptIfRunning) {
		if (handle != null && !handle.isFinished()) {
			handle.cancel(mayInterruptIfRunning);
		}
	}

	private class ResponseHandler extends AsyncHttpResponseHandler {
		private HttpResponseHandler handler;

		private ResponseHandler(HttpResponseHandler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			RequestList.removeItem(getOfflineHash());
			if (responseBody == null) {
				responseBody = "未知错误".getBytes();
			}
			String msg = new String(responseBody);
			Sysout.out(msg);
			try {
				// An exception in the subclass hook is caught and printed, and the caller's
				// onServerError is then skipped.
				handler.onServerError(statusCode, headers, responseBody, error);
				mRequestHandler.onServerError(statusCode, headers, responseBody,
						error);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				byte[] responseBody) {
			RequestList.removeItem(getOfflineHash());
			String json = new String(responseBody);
			JSONObject object = null;
			boolean isJson = true;
			try {
				// Any body that is not a JSON object, including a top-level array, goes to the
				// else branch as a server error.
				object = new JSONObject(json);
			} catch (JSONException e) {
				isJson=false;
			}
			int error = -1;
			Log.v("-----返回结果json--------",json);
			if (isJson) {
				try {
					// A missing status key leaves error at -1, which never equals succCode, so the
					// reply is still delivered but never cached.
					if(succCode==0){
						error = object.getInt("error_code");
					} else {
						error = object.getInt("error");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				try {
					// A parse failure, or an exception in the caller's onSuccess, becomes
					// onServerError with a fixed body and a null error.
					mRequestHandler.onSuccess(handler.onSuccess(json));
				} catch (Exception e) {
					mRequestHandler.onServerError(statusCode, headers,
							"错误".getBytes(), null);
					e.printStackTrace();
				}

				if (mSaveLocalCache && error == succCode) {
					OfflineDataField.create(new OfflineDataField(
							getOfflineHash(), json));
				}
			} else {
				try {
					handler.onServerError(statusCode, headers,
							"数组错误".getBytes(), null);
					mRequestHandler.onServerError(statusCode, headers,
							"数组错误".getBytes(), null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 是否保存请求数据
	 */
	public void setSaveLocalCache(boolean saveLocalCache) {
		mSaveLocalCache = saveLocalCache;
	}

	/**
	 * onStart runs synchronously inside request, before the cache lookup or post; onSuccess
	 * receives whatever the subclass's onSuccess returned.
	 */
	public interface SimpleRequestHandler {

		public abstract void onStart();

		public abstract void onSuccess(Object result);

		public abstract void onServerError(int statusCode, Header[] headers,
				byte[] body, Throwable error);

	}
}
