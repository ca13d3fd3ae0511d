/*
 * Base activity that registers itself with ApiAndroid and forwards lifecycle callbacks, key
 * presses, new intents, configuration changes, saved state and activity results to ApiAndroid's
 * listeners. InitToolFrame runs before super.onCreate, so the helpers already have an activity
 * during creation. Most events are forwarded before the super call, while create, restart, resume
 * and pause are forwarded after it. Activity results go first to the listeners and then to the
 * pick-image routing.
 */
package com.SelvaLix.Lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

public class CToolFrameActivity extends Activity
{
    /**
     * Application context captured at the end of onCreate; null until the first activity of this
     * type has been created.
     */
    private static Context instance;
    protected boolean Init()
    {
    	ApiAndroid.InitToolFrame(this);
    	return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Init();
        super.onCreate(savedInstanceState);
        
        ApiAndroid.OnActivityCreate(savedInstanceState);
        instance = getApplicationContext();
    }
    
    public static Context getContext()
    {
        return instance;
    }
    
    /**
     * Called by the application's connectivity receiver with "disConnected" and then "connected"
     * when the local address changes.
     */
    public void JavaOnNetChange(String Data) {
		OnNetChange(Data);
	}
	
	static native void OnNetChange(String data);

    @Override
    protected void onDestroy()
    {
    	ApiAndroid.OnActivityDestroy();
        super.onDestroy();
    }

    @Override
    protected void onStop()
    {
    	ApiAndroid.OnActivityStop();
        super.onStop();
    }

    @Override
    protected void onRestart()
    {
    	super.onRestart();
    	ApiAndroid.OnActivityRestart();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	ApiAndroid.OnActivityResume();
    }

    @Override
    protected void onPause()
    {
    	super.onPause();
    	ApiAndroid.OnActivityPause();
    }
	
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event)
    {
    	ApiAndroid.OnKeyDown(keyCode,event);
    	// Listener results do not affect the return value; the framework's default handling
    	// decides it.
    	return super.onKeyDown(keyCode, event);
    }
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ApiAndroid.onActivityResult(requestCode, resultCode, data);
		ApiAndroid.OnActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	

    @Override
    protected void onNewIntent(Intent intent)
    {
    	ApiAndroid.OnNewIntent(intent);
        super.onNewIntent(intent);
    }


    @Override
    public void onBackPressed()
    {
    	ApiAndroid.OnBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    	ApiAndroid.OnConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	ApiAndroid.OnRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	ApiAndroid.OnSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    @Override
    protected void onStart()
    {
    	ApiAndroid.OnStart();
        super.onStart();
    }
}
