/*
 * Records each url passed to loadUrl, then lets ShadowWebView handle it as usual.
 */
package com.cyvivex.y1y;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Keeps every url a web view was told to load, in order (robolectric.properties names it). */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
	public final List<String> loads = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url) {
		loads.add(url);
		// Calling super keeps getLastLoadedUrl working, and the tests read that too.
		super.loadUrl(url);
	}
}
