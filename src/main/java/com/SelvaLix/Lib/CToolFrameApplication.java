/*
 * Application that tells ApiAndroid's listeners about app creation and watches connectivity
 * broadcasts for a change of local IP address. When a connected network reports an address
 * different from the last one seen, it notifies native code through the current activity with
 * "disConnected" followed by "connected". The first address observed only seeds the cache and
 * raises nothing.
 */
package com.SelvaLix.Lib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public class CToolFrameApplication extends Application 
{
	private BroadcastReceiver mNetChangeReceiver = null;
	/**
	 * Last known address: null before any connected broadcast, and "" after the active network is
	 * lost, so the next connection always differs and sends a notification.
	 */
	private String _sLocalIP = null;
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
		ApiAndroid.OnApplicationCreate();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mNetChangeReceiver =  new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				String action = intent.getAction();
				if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) 
				{
					ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if(connectivityManager==null)
						return;
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
					if(networkInfo==null)
					{
						_sLocalIP = "";
						return;
					}
					if (networkInfo.isAvailable()&&NetworkInfo.State.CONNECTED == networkInfo.getState())
					{
						String sTempIP = ApiAndroid.GetLocalIP();
						if(_sLocalIP == null)
							_sLocalIP = sTempIP;
						else if(!TextUtils.equals(sTempIP, _sLocalIP))
						{
							_sLocalIP = sTempIP;
							// The stored activity must be a CToolFrameActivity, or this cast
							// throws ClassCastException.
							CToolFrameActivity act = (CToolFrameActivity) ApiAndroid.GetActivity();
							if(act!=null)
							{
								act.JavaOnNetChange("disConnected");
								act.JavaOnNetChange("connected");
							}
						}
					}
				}
			}
		};
		registerReceiver(mNetChangeReceiver,intentFilter);
	}
		
	@Override
    public void onTerminate() 
	{
       	super.onTerminate();
    	// Unregisters once and clears the field, so a repeated call does nothing.
    	if (mNetChangeReceiver != null) 
    	{
    		unregisterReceiver(mNetChangeReceiver);
    		mNetChangeReceiver = null;
    	}
    }
}
