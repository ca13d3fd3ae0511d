/*
 * Trades a WeChat login code for an access token and openid, then trades those for the user info
 * JSON, using a new thread for each call. The two static fields are the only way the result gets
 * back to the caller.
 */
package com.cyvivex.y1y.wxapi;

import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fetches the WeChat user info for a login code in the background. Callers poll bIsGetInfo,
 * which is set after every fetch, failed ones too; _sWxinfo stays empty on failure.
 */
public class Config {

	private static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";

	public static volatile boolean bIsGetInfo = false;
	public static volatile String _sWxinfo = "";

	/**
	 * The input is "code,..."; only the part before the first comma is used.
	 */
	public boolean getsWxinfo(String sInput) {
		// Both fields are reset before the thread starts, so a poller never takes the previous
		// call's answer for this one's.
		bIsGetInfo = false;
		_sWxinfo = "";
		final String code = sInput.split(",")[0];
		// When the wx.api.base system property is set, it replaces the WeChat host; AppJobsTest
		// points it at a local port.
		final String base = System.getProperty("wx.api.base", "https://api.weixin.qq.com");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject token = new JSONObject(get(base + "/sns/oauth2/access_token?appid=" + App.APP_ID
							+ "&secret=" + APP_SECRET + "&code=" + URLEncoder.encode(code, "UTF-8")
							+ "&grant_type=authorization_code"));
					String info = get(base + "/sns/userinfo?access_token="
							+ URLEncoder.encode(token.getString("access_token"), "UTF-8")
							+ "&openid=" + URLEncoder.encode(token.getString("openid"), "UTF-8"));
					// A reply that carries errcode is an error object, so it is dropped and
					// _sWxinfo stays empty.
					if (!new JSONObject(info).has("errcode"))
						_sWxinfo = info;
				} catch (Exception e) {
					Log.e("=====", "WeChat user info: " + e);
				} finally {
					bIsGetInfo = true;
				}
			}
		}).start();
		return true;
	}

	private static String get(String sUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(sUrl).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads in chunks of up to 4096 bytes until read returns -1 at the end of the stream;
			// any count that is not positive also ends the loop.
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			return out.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
