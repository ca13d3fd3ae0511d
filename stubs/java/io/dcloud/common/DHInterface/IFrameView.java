// Stand-in for the DCloud runtime's frame around a web view.
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView
{
	View obtainMainView();
}
