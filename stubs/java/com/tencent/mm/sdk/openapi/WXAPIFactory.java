/*
 * A plain stand-in for the WeChat SDK's factory (com.tencent.mm.sdk), which
 * no package registry serves. It hands out an API object that talks to no
 * WeChat app.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				// nothing to register with
				return true;
			}
		};
	}
}
