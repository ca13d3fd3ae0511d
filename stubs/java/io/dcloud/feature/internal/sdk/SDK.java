// Stand-in for the DCloud runtime's SDK facade: a plain android.webkit.WebView with JavaScript on.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IFrameView;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;

/**
 * initSDK and requestAllFeature do nothing, and createWebview ignores id; it reports -1 before
 * loadUrl and 1 on every onPageFinished, which Android can raise repeatedly.
 */
public class SDK
{
	public enum IntegratedMode
	{
		WEBVIEW
	}

	public static void initSDK(ICore core)
	{
	}

	public static void requestAllFeature()
	{
	}

	public static IWebview createWebview(Activity activity, String url, String id, final IWebviewStateListener listener)
	{
		final WebView view = new WebView(activity);
		view.getSettings().setJavaScriptEnabled(true);
		final IWebview webview = new Webview(view);
		view.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView v, String u)
			{
				listener.onCallBack(1, webview);
			}
		});
		listener.onCallBack(-1, webview);
		view.loadUrl(url);
		return webview;
	}

	public static void attach(ViewGroup group, IWebview webview)
	{
		group.addView(webview.obtainFrameView().obtainMainView(),
			new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private static class Webview implements IWebview, IFrameView
	{
		private final WebView _view;

		Webview(WebView view)
		{
			_view = view;
		}

		public WebView obtainWebview()
		{
			return _view;
		}

		public IFrameView obtainFrameView()
		{
			return this;
		}

		public View obtainMainView()
		{
			return _view;
		}

		public void onRootViewGlobalLayout(View rootView)
		{
		}
	}
}
