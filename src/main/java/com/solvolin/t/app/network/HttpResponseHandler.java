/*
 * Callbacks a request hands BaseClient: onSuccess turns the reply text into the object given to
 * the caller, and onServerError reports a failure.
 */
package com.solvolin.t.app.network;

import org.apache.http.Header;

public abstract interface HttpResponseHandler {
	public abstract Object onSuccess(String str);

	public abstract void onServerError(int statusCode, Header[] headers,
			byte[] body, Throwable error);
}
