/*
 * A plain stand-in for the WeChat SDK's API object (com.tencent.mm.sdk),
 * which no package registry serves. The app only registers its app id.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);
}
