/*
 * Creates the WeChat API object once in onCreate and registers the app id with it. getWxApi
 * returns null if it is called before onCreate has run.
 */
package com.cyvivex.y1y.wxapi;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The application: registers with WeChat at start and hands out the API object.
 */
public class App extends Application {

	/** The same app id WXEntryActivity uses. */
	static final String APP_ID = "YOUR_WECHAT_APP_ID";

	private IWXAPI api;

	@Override
	public void onCreate() {
		super.onCreate();
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
	}

	public IWXAPI getWxApi() {
		return api;
	}
}
