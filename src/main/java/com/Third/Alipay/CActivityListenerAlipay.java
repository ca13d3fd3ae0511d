/*
 * Implements every IActivityListener callback as a no-op that returns true. Registering it adds a
 * listener without changing how any forwarded activity or application event is handled, and no
 * argument is ever read.
 */
package com.Third.Alipay;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.SelvaLix.Lib.IActivityListener;

/**
 * The listener RenviLioSDK.InitSDK registers for the Alipay channel; it handles no event.
 */
public class CActivityListenerAlipay implements IActivityListener {
	/**
	 * The saved-state bundle is ignored and nothing is stored, so OnSaveInstanceState and
	 * OnRestoreInstanceState have nothing to exchange either.
	 */
	public boolean OnActivityCreate(Bundle savedInstanceState) {
		return true;
	}

	public boolean OnActivityDestroy() {
		return true;
	}

	public boolean OnActivityResume() {
		return true;
	}

	public boolean OnActivityPause() {
		return true;
	}

	public boolean OnActivityRestart() {
		return true;
	}

	public boolean OnApplicationCreate() {
		return true;
	}

	public boolean OnKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	public boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
		return true;
	}

	public boolean OnActivityStop() {
		return true;
	}

	public boolean OnNewIntent(Intent intent) {
		return true;
	}

	public boolean OnBackPressed() {
		return true;
	}

	public boolean OnConfigurationChanged(Configuration newConfig) {
		return true;
	}

	public boolean OnRestoreInstanceState(Bundle savedInstanceState) {
		return true;
	}

	public boolean OnSaveInstanceState(Bundle outState) {
		return true;
	}

	public boolean OnStart() {
		return true;
	}
}
