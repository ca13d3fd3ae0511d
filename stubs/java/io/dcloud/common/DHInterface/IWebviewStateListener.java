// Stand-in for the DCloud runtime's web view state callback (-1: created, 1: page loaded).
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener
{
	Object onCallBack(int type, Object args);
}
