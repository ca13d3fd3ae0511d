/*
 * Declares the callbacks that ApiAndroid relays from the host activity and application, each
 * answering with a boolean. As AppJobsTest records, a fresh CToolFrameActivity delivers
 * OnActivityCreate with a null bundle, then OnStart, then OnActivityResume, in that order.
 */
package com.SelvaLix.Lib;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Activity and application events that ApiAndroid forwards to every registered listener.
 */
public interface IActivityListener {
	boolean OnActivityCreate(Bundle savedInstanceState);

	boolean OnActivityDestroy();

	boolean OnActivityResume();

	boolean OnActivityPause();

	boolean OnActivityRestart();

	boolean OnApplicationCreate();

	boolean OnKeyDown(int keyCode, KeyEvent event);

	boolean OnActivityResult(int requestCode, int resultCode, Intent data);

	boolean OnActivityStop();

	boolean OnNewIntent(Intent intent);

	boolean OnBackPressed();

	boolean OnConfigurationChanged(Configuration newConfig);

	boolean OnRestoreInstanceState(Bundle savedInstanceState);

	boolean OnSaveInstanceState(Bundle outState);

	boolean OnStart();
}
