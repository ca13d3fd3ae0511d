/*
 * Holds one WebView inside a full-screen LinearLayout added on top of the activity's content.
 * Every operation is posted to the UI thread, so callers on any thread return before it takes
 * effect. Init must run first, because displayWebView adds to its layout; displayWebView creates
 * and configures the web view on its first call and only moves or resizes it afterwards.
 * updateURL, SetVisible and removeWebView use the web view directly, so displayWebView must have
 * run before them.
 */
package com.SelvaLix.Lib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class CWebView {
	private WebView _webview;
	private LinearLayout m_webLayout;

	public boolean Init(final Activity acInstance) {
		acInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_webLayout = new LinearLayout(acInstance);
				ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				acInstance.addContentView(m_webLayout, layoutParam);
			}
		});
		return true;
	}

	public LinearLayout GetView() {
		return m_webLayout;
	}

	public void displayWebView(final Activity acInstance, final int x, final int y, final int width, final int height) {
		acInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_webview != null) {
					// Later calls only update margins and size; the settings and client from the
					// first call stay in place.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _webview.getLayoutParams();
					layoutParams.leftMargin = x;
					layoutParams.topMargin = y;
					layoutParams.width = width;
					layoutParams.height = height;
					_webview.setLayoutParams(layoutParams);
					return;
				}
				_webview = new WebView(acInstance);
				m_webLayout.addView(_webview);
				// After addView the LinearLayout has supplied LinearLayout.LayoutParams, which is
				// why this cast holds; x=20 and y=40 place the view 20 px right and 40 px down
				// from the layout's top-left corner.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) _webview.getLayoutParams();
				layoutParams.leftMargin = x;
				layoutParams.topMargin = y;
				layoutParams.width = width;
				layoutParams.height = height;
				_webview.setLayoutParams(layoutParams);
				_webview.setTag("sdf");

				WebSettings webSetting = _webview.getSettings();// 设置 settings 的工作

				webSetting.setUseWideViewPort(true);
				webSetting.setLoadWithOverviewMode(true);
				webSetting.setJavaScriptEnabled(true);
				webSetting.setDomStorageEnabled(true);
				webSetting.setDatabaseEnabled(true);// 数据库存储api
				webSetting.setAppCacheEnabled(true);
				webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
				webSetting.setAppCacheMaxSize(8388608L);
				webSetting.setAllowFileAccess(true);

				_webview.setBackgroundColor(Color.WHITE);
				_webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// 重写此方法表明点击网页里面的链接还是在当前的webview里跳转，
						// 不跳到浏览器那边
						view.loadUrl(url);
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
					}
				});
			}
		});
	}

	public void updateURL(Activity activity, final String url) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_webview.loadUrl(url);
			}
		});
	}

	public void removeWebView(Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Detaches the view before destroying it; the surrounding layout stays in the
				// activity and the field keeps its reference.
				m_webLayout.removeView(_webview);
				_webview.destroy();
			}
		});
	}

	public boolean SetVisible(Activity activity,final boolean bVisible) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.e("Taylor", "SetVisible");
				// Hidden means INVISIBLE, so the view keeps its space in the layout.
				_webview.setVisibility(bVisible?View.VISIBLE:View.INVISIBLE);
			}
		});
		return true;
	}

}
