// Stand-in for the DCloud runtime's web view handle.
package io.dcloud.common.DHInterface;

import android.view.View;
import android.webkit.WebView;

public interface IWebview
{
	WebView obtainWebview();

	IFrameView obtainFrameView();

	void onRootViewGlobalLayout(View rootView);
}
