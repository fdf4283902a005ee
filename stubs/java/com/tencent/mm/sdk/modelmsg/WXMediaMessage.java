// Stand-in for the old WeChat SDK's WXMediaMessage (not served): the members ShareDetailActivity sets.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	public Object mediaObject;

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * Empty in this stub; the SDK stores the bitmap as thumbData bytes.
	 */
	public void setThumbImage(Bitmap bitmap) {
	}
}
