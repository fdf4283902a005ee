// Stand-in for the old WeChat SDK's WXAPIFactory (not served). No WeChat app can be reached here:
// the API logs each request it is handed and answers false, as the SDK does when WeChat is absent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				Log.i("WXAPI", "registerApp " + id);
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				// Media other than a web page throws ClassCastException here, unlike the SDK.
				WXWebpageObject page = (WXWebpageObject) req.message.mediaObject;
				Log.i("WXAPI", "sendReq app=" + appId + " scene=" + req.scene + " url=" + page.webpageUrl + " title="
						+ req.message.title + " description=" + req.message.description + ": WeChat is not installed");
				return false;
			}
		};
	}
}
