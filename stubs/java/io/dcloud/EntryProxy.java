// Stand-in for the DCloud runtime's entry point: starts the core at once and reports it ready.
package io.dcloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.feature.internal.sdk.SDK;

/**
 * onCreate fires both core callbacks with a fresh core and ignores its other arguments; the other
 * lifecycle methods do nothing.
 */
public class EntryProxy
{
	private final ICore.ICoreStatusListener _listener;

	private EntryProxy(ICore.ICoreStatusListener listener)
	{
		_listener = listener;
	}

	public static EntryProxy init(Activity activity, ICore.ICoreStatusListener listener)
	{
		return new EntryProxy(listener);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState, SDK.IntegratedMode mode, Object extra)
	{
		ICore core = new ICore() {};
		_listener.onCoreReady(core);
		_listener.onCoreInitEnd(core);
	}

	public boolean onActivityExecute(Activity activity, ISysEventListener.SysEventType type, Object args)
	{
		return false;
	}

	public void onPause(Activity activity)
	{
	}

	public void onResume(Activity activity)
	{
	}

	public void onNewIntent(Activity activity, Intent intent)
	{
	}

	public void onStop(Activity activity)
	{
	}
}
