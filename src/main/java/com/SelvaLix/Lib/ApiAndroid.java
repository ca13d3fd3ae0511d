/*
 * Static bridge over the Android platform for a caller that works only through static methods. It
 * covers device and build queries, app and storage paths, file reads from either absolute paths or
 * the APK assets, network type and address lookup, vibration, screenshots, an embedded web view
 * and image picking. Nearly every helper goes through the activity stored by InitToolFrame, so
 * that call must come first; until then GetActivity returns null and most helpers throw. Lifecycle
 * events passed in from the activity and application classes go to every registered
 * IActivityListener in registration order. Image picking is split across two calls: PickImage
 * records RESULT_PICK_IMAGE in _nResult, and the later OnActivityResult uses that value to send
 * the returned Uri to NativePickImage and then resets it.
 */
package com.SelvaLix.Lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;

public class ApiAndroid {

	/**
	 * Kind of result still pending from startActivityForResult, one of the RESULT_ constants; only
	 * one pending request is tracked at a time.
	 */
	static int _nResult;
	/**
	 * Written only through SetActivity from InitToolFrame, and shared by every helper that needs a
	 * Context.
	 */
	private static Activity _acActivity;
	public static final int RESULT_UNKNOW = 0;
	public static final int RESULT_PICK_IMAGE = 1;
	/**
	 * Kept in registration order; AddActivityListener does not check for duplicates, so a listener
	 * added twice receives every event twice, and this class offers no way to remove one.
	 */
	private static ArrayList<IActivityListener> _vActivityListener = new ArrayList<IActivityListener>();
	/**
	 * Null until WebView_Init and again after WebView_Remove; while it is null, every WebView_
	 * method except Init returns false without doing anything.
	 */
	static CWebView _wvWeb;

	public static void OutputLog(String str) {
		Log.i("=====", str);
	}

	/**
	 * A null activity returns false and leaves the stored one unchanged; a later call with another
	 * activity replaces it.
	 */
	public static boolean InitToolFrame(Activity acActivity) {
		if (acActivity == null)
			return false;
		SetActivity(acActivity);
		return true;
	}

	/**
	 * API level as a string, for example "19".
	 */
	public static String GetVerSDK() {
		return Build.VERSION.SDK;
	}

	public static String GetPlatformVer() {
		return Build.VERSION.RELEASE;
	}

	public static String GetModel() {
		return Build.MODEL;
	}

	public static String GetLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String GetProcessName() {
		return GetApplicationInfo().processName;
	}

	public static int GetThreadAmount() {
		return Thread.activeCount();
	}

	public static String GetPackageName() {
		return GetApplicationInfo().packageName;
	}

	/**
	 * All directory helpers append "/" so callers can add a file name directly, for example
	 * "/data/data/pkg" becomes "/data/data/pkg/".
	 */
	public static String GetDataDir() {
		ApplicationInfo appInfo = GetApplicationInfo();
		String dataDir = appInfo.dataDir;
		dataDir += "/";
		return dataDir;
	}

	public static String GetSourceDir() {
		ApplicationInfo appInfo = GetApplicationInfo();
		// Returns the folder that holds the APK, not the APK file: a sourceDir of
		// "/data/app/x/base.apk" gives "/data/app/x/".
		String sourceDir = new File(appInfo.sourceDir).getParent();
		sourceDir += "/";
		return sourceDir;
	}

	public static String GetCacheDir() {
		String cacheDir = GetActivity().getCacheDir().getAbsolutePath();
		cacheDir += "/";
		return cacheDir;
	}

	public static String GetFilesDir() {
		String filesDir = GetActivity().getFilesDir().getAbsolutePath();
		filesDir += "/";
		return filesDir;
	}

	/**
	 * Only the fully mounted state counts; a read-only mount reports false.
	 */
	public static boolean IsExtemalStorageReady() {
		String extemalStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(extemalStorageState);
	}

	public static String GetExtemalStorageDir() {
		String extemalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
		extemalStorageDirectory += "/";
		return extemalStorageDirectory;
	}

	/**
	 * Returns true when the path already exists, even if it is a file; otherwise reports whether
	 * mkdirs created every missing level.
	 */
	public static boolean MakeDir(String path) {
		File files = new File(path);
		if (!files.exists())
			return files.mkdirs();
		return true;
	}

	public static long GetThreadId() {
		return Thread.currentThread().getId();
	}

	// 线程等待
	public static void Sleep(long milliseconds) {
		// An interruption ends the wait early and is only logged, and the thread's interrupt
		// status stays cleared.
		try {
			Thread.sleep(milliseconds, 0);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A leading "/" selects the file system; any other name is looked up inside the APK assets,
	 * and any failure to open it there yields false.
	 */
	public static boolean IsFileExist(String filename) {
		if (filename.startsWith("/")) { // SD卡中的路径
			return new File(filename).exists();
		} else {
			try {
				InputStream openfd = GetActivity().getAssets().open(filename);
				if (openfd != null) {
					openfd.close();
					return true;
				}
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * Missing files give 0: File.length returns 0 for a missing path, and an asset that fails to
	 * open falls through to the final return.
	 */
	public static int GetFileLength(String filename) {
		if (filename.startsWith("/")) { // SD卡中的路径
			return (int) (new File(filename).length());
		} else {
			try {
				InputStream openfd = GetActivity().getAssets().open(filename);
				if (openfd != null) {
					int length = openfd.available();
					openfd.close();
					return length;
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	// 读取文件到byte
	public static byte[] GetFileBuffer(String fileName) {
		// Each branch sizes the buffer from the reported length and fills it with a single read
		// call; any exception returns null.
		if (fileName.startsWith("/")) { // SD卡中的路径
			File file = new File(fileName);
			byte[] bytes = new byte[(int) file.length()];
			try {

				FileInputStream fis = new FileInputStream(file);

				fis.read(bytes);
				fis.close();

				return bytes;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			try {

				InputStream in = GetActivity().getAssets().open(fileName);

				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				in.close();
				return buffer;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/**
	 * Returns the SIM's numeric operator code from getSimOperator rather than a display name; an
	 * empty string when there is no telephony service.
	 */
	public static String GetOperatorName() {
		Context context = GetApplicationContext();
		TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager == null)
			return "";
		return telManager.getSimOperator();
	}

	private static String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
	}

	/**
	 * Returns null when there is no connected network. Wi-Fi converts the adapter's integer
	 * address; mobile takes the first non-loopback address found on any interface; any other
	 * connection type falls through and returns null.
	 */
	public static String GetLocalIP() {
		String ip = null;
		Context context = GetApplicationContext();
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isConnected()) {
			return null;
		}
		String name = networkInfo.getTypeName();
		if (name.equalsIgnoreCase("WIFI")) {
			WifiManager wifi_service = (WifiManager) GetActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wifi_service.isWifiEnabled() == false) {
				return null;
			}
			WifiInfo wifiinfo = wifi_service.getConnectionInfo();
			if (wifiinfo == null) {
				return null;
			}
			int i = wifiinfo.getIpAddress();
			ip = intToIp(i);
		} else if (name.equalsIgnoreCase("MOBILE")) {
			try {
				// The scan stops at the first non-loopback address in enumeration order, whatever
				// its address family.
				for (Enumeration<NetworkInterface> mEnumeration = NetworkInterface.getNetworkInterfaces(); mEnumeration.hasMoreElements();) {
					NetworkInterface intf = mEnumeration.nextElement();
					for (Enumeration<InetAddress> enumIPAddr = intf.getInetAddresses(); enumIPAddr.hasMoreElements();) {
						InetAddress netAddress = enumIPAddr.nextElement();
						if (!netAddress.isLoopbackAddress()) {
							ip = netAddress.getHostAddress();
							return ip;
						}
					}
				}
			} catch (SocketException ex) {
				Log.e("WifiPreferenceIpAddress", ex.toString());
			}
			return null;
		}
		return ip;
	}

	/**
	 * Result is "wifi"; "wap" when on mobile with a system proxy host set; a generation label from
	 * GetMobileNetwork; or "" when offline or on any other connection type.
	 */
	public static String GetNetWorkType() {
		Context context = GetApplicationContext();
		String networkStatus = "";

		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			String name = networkInfo.getTypeName();
			if (name.equalsIgnoreCase("WIFI")) {
				networkStatus = "wifi";
			} else if (name.equalsIgnoreCase("MOBILE")) {
				if (!TextUtils.isEmpty(Proxy.getDefaultHost())) {
					networkStatus = "wap";
				} else {
					networkStatus = GetMobileNetwork(context);
				}
			}
		}
		return networkStatus;
	}

	/**
	 * Maps radio technologies to coarse generations; HSDPA and HSUPA get "3.5g" while HSPA and
	 * HSPA+ stay "3g", and any type not listed yields "".
	 */
	private static String GetMobileNetwork(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int networkType = telephonyManager.getNetworkType();
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "3.5g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
			return "";
		default:
			return "";
		}
	}

	/**
	 * An empty string stands for every failure case, so callers never receive null.
	 */
	public static String GetMacAddress() {
		WifiManager wifi_service = (WifiManager) GetActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifi_service == null)
			return "";
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();
		if (wifiinfo == null)
			return "";
		String MacAddress = wifiinfo.getMacAddress();
		if (MacAddress == null)
			return "";
		return MacAddress;
	}

	public static boolean IsTab() {
		// Size classes LARGE and XLARGE both count as a tablet.
		int screenLayout = (GetActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static int GetResolutionWidth() {
		// Full size in pixels of the default display; -1 signals that there is no display.
		Display display = GetActivity().getWindowManager().getDefaultDisplay();
		if (display == null) {
			return -1;
		}
		return display.getWidth();
	}

	public static int GetResolutionHeight() {
		Display display = GetActivity().getWindowManager().getDefaultDisplay();
		if (display == null) {
			return -1;
		}
		return display.getHeight();
	}

	/**
	 * Duration is in milliseconds; returns false only when the vibrator service is missing.
	 */
	public static boolean Vibrator(int milliseconds) {
		Context context = GetApplicationContext();
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator == null) {
			return false;
		}
		vibrator.vibrate(milliseconds);
		return true;
	}

	/**
	 * Captures the whole window that holds the view by building the root view's drawing cache,
	 * then writes it as PNG to path, where the quality value has no effect. Returns false when
	 * there is no bitmap or the write fails, and the drawing cache stays enabled afterwards.
	 */
	public static boolean ScreenShot(View view, String path) {
		View scrView = view.getRootView();
		scrView.setDrawingCacheEnabled(true);
		scrView.buildDrawingCache();
		Bitmap bitmap = scrView.getDrawingCache();
		if (bitmap != null) {
			try {
				FileOutputStream fos = new FileOutputStream(path);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		} else {
			System.out.println("bitmap is NULL!");
			return false;
		}
	}
	
	/**
	 * Hashes an asset, not a file-system file: a leading "/" is stripped, so "/a/b.png" reads
	 * asset "a/b.png". The result is 32 lowercase hex characters, or null on any error.
	 */
	public static String GetFileMd5(String fileName)
	{
	    try
	    {
	    	if(fileName.startsWith("/")){
	    		fileName = fileName.substring(1, fileName.length());
	    	}
	        InputStream input = GetActivity().getAssets().open(fileName);
	        int count = input.available();
	        MessageDigest digester = MessageDigest.getInstance("MD5");
	        digester.reset();
	        byte[] bytes = new byte[count];
	        int ra;
	        // The chunk size comes from available(); if that reports 0, the buffer is empty, read
	        // returns 0 and the digest is that of empty input.
	        while ((ra = input.read(bytes)) > 0)
	        {
	            digester.update(bytes, 0, ra);
	        }
	        input.close();
	        byte[] digest = digester.digest();
	        // 转为十六进制字符串
	        StringBuilder hex = new StringBuilder();
	        for (byte b : digest) {
	            // Masking with 0xFF stops negative bytes from sign-extending; each byte becomes
	            // two digits, for example -1 gives "ff".
	            hex.append(String.format("%02x", b & 0xFF));
	        }
	        return hex.toString();
	    }catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * An instance method, unlike the rest of the class, yet it uses the static activity directly;
	 * it returns true whether or not any app handles the Uri and type.
	 */
	public boolean PlayVideo(String fileName, String Type) {
		/*
		 * 参数意义 1. 视频路径 fileName 2. Intent.setType()的MIME类型 Type
		 * 视频：video/mp4
		 * ------------------------------------------------------- 
		 * 音频：audio/amr
		 */
		Uri uri = Uri.parse(fileName);
		Intent it = new Intent(Intent.ACTION_VIEW);
		it.setDataAndType(uri, Type);
		_acActivity.startActivity(it);
		return true;
	}

	/**
	 * Always returns true; when no app handles the Uri, startActivity throws
	 * ActivityNotFoundException instead.
	 */
	public static boolean OpenUrl(String Url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(Url));
		GetActivity().startActivity(intent); // 启动浏览器
		return true;
	}

	public static boolean PickImage() {
		Intent it = new Intent();
		it.setAction(Intent.ACTION_PICK);
		it.setType("image/*");
		// Request code 0 is never checked later; OnActivityResult routes on the _nResult value set
		// below.
		GetActivity().startActivityForResult(it, 0);
		SetResultType(RESULT_PICK_IMAGE);

		return true;
	}

	public static boolean OnPickImageResult(int requestCode, int resultCode, Intent data) {
		// A result with no intent, such as a cancelled pick, is skipped; otherwise the native side
		// receives the content Uri as a string.
		if (data != null) {
			Uri uri = data.getData();
			NativePickImage(uri.toString());
		}
		return true;
	}

	public static native void NativePickImage(String uri);

	/**
	 * Same object as GetActivity, typed as Context.
	 */
	public static Context getContext() {
		return _acActivity;
	}

	/**
	 * WebView
	 */
	public static boolean WebView_Init() {
		// Returns false if a view already exists; the layout is created on the UI thread, so it
		// may not exist yet when this returns.
		if (_wvWeb != null)
			return false;
		_wvWeb = new CWebView();
		_wvWeb.Init(_acActivity);
		return true;
	}

	public static boolean WebView_Display(final int x, final int y, final int width, final int height) {
		if (_wvWeb == null)
			return false;
		// Coordinates become margins within the full-screen layout; the first call also creates
		// the web view.
		_wvWeb.displayWebView(_acActivity, x, y, width, height);
		return true;
	}

	public static boolean WebView_UpdateURL(String url) {
		if (_wvWeb == null)
			return false;
		_wvWeb.updateURL(_acActivity, url);
		return true;
	}

	public static boolean WebView_Remove() {
		if (_wvWeb == null)
			return false;
		_wvWeb.removeWebView(_acActivity);
		// The field is cleared at once, while the removal itself runs later on the UI thread
		// through the CWebView's own references.
		_wvWeb = null;
		return true;
	}

	public static boolean WebView_ScreenShot(String path) {
		if (_wvWeb == null)
			return false;
		// Captures the root of the layout's window, so the image is the whole screen, not only the
		// web view.
		return ApiAndroid.ScreenShot(_wvWeb.GetView(), path);
	}

	public static boolean WebView_SetVisible(boolean bVisible) {
		if (_wvWeb == null)
			return false;
		return _wvWeb.SetVisible(_acActivity, bVisible);
	}

	public static boolean AddActivityListener(IActivityListener item) {
		if (item == null)
			return false;
		_vActivityListener.add(item);
		return true;
	}

	/**
	 * Each forwarding method calls its listeners in registration order and always returns true; an
	 * exception from a listener stops the loop and reaches the caller, and a listener that
	 * registers another one during a callback makes the iterator throw
	 * ConcurrentModificationException.
	 */
	public static boolean OnActivityCreate(Bundle savedInstanceState) {
		for (IActivityListener item : _vActivityListener) {
			item.OnActivityCreate(savedInstanceState);
		}
		return true;
	}

	public static boolean OnActivityDestroy() {
		for (IActivityListener item : _vActivityListener) {
			item.OnActivityDestroy();
		}
		return true;
	}

	public static boolean OnActivityResume() {
		for (IActivityListener item : _vActivityListener) {
			item.OnActivityResume();
		}
		return true;
	}

	public static boolean OnActivityPause() {
		for (IActivityListener item : _vActivityListener) {
			item.OnActivityPause();
		}
		return true;
	}

	public static boolean OnActivityRestart() {
		for (IActivityListener item : _vActivityListener) {
			item.OnActivityRestart();
		}
		return true;
	}

	/**
	 * Called from the application's onCreate, before any activity exists, so only listeners added
	 * before that point receive it.
	 */
	public static boolean OnApplicationCreate() {
		for (IActivityListener item : _vActivityListener) {
			item.OnApplicationCreate();
		}
		return true;
	}

	/**
	 * Listener return values are ignored; the activity still passes the key on to the framework.
	 */
	public static boolean OnKeyDown(int keyCode, KeyEvent event) {
		for (IActivityListener item : _vActivityListener) {
			item.OnKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * This lowercase version only notifies listeners. CToolFrameActivity calls it and then the
	 * capitalised OnActivityResult below, which handles PickImage.
	 */
	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		for (IActivityListener item : _vActivityListener) {
			item.OnActivityResult(requestCode, resultCode, data);
		}
		return true;
	}

	public static boolean OnActivityStop() {
		for (IActivityListener item : _vActivityListener) {
			item.OnActivityStop();
		}
		return true;
	}

	public static boolean OnNewIntent(Intent intent) {
		for (IActivityListener item : _vActivityListener) {
			item.OnNewIntent(intent);
		}
		return true;
	}

	public static boolean OnBackPressed() {
		for (IActivityListener item : _vActivityListener) {
			item.OnBackPressed();
		}
		return true;
	}

	public static boolean OnConfigurationChanged(Configuration newConfig) {
		for (IActivityListener item : _vActivityListener) {
			item.OnConfigurationChanged(newConfig);
		}
		return true;
	}

	public static boolean OnRestoreInstanceState(Bundle savedInstanceState) {
		for (IActivityListener item : _vActivityListener) {
			item.OnRestoreInstanceState(savedInstanceState);
		}
		return true;
	}

	public static boolean OnSaveInstanceState(Bundle outState) {
		for (IActivityListener item : _vActivityListener) {
			item.OnSaveInstanceState(outState);
		}
		return true;
	}

	public static boolean OnStart() {
		for (IActivityListener item : _vActivityListener) {
			item.OnStart();
		}
		return true;
	}

	public static Object GetAssetManager() {
		// Returned as Object; it is the stored activity's AssetManager.
		return _acActivity.getAssets();
	}

	private static ApplicationInfo GetApplicationInfo() {
		return GetActivity().getApplicationInfo();
	}

	private static Context GetApplicationContext() {
		return GetActivity().getApplicationContext();
	}

	public static Activity GetActivity() {
		return _acActivity;
	}

	private static boolean SetActivity(Activity acActivity) {
		_acActivity = acActivity;
		return true;
	}

	public static boolean SetResultType(int type) {
		_nResult = type;
		return true;
	}

	/**
	 * Routes on the recorded type, then always resets it to RESULT_UNKNOW, so a result from any
	 * request clears a pending pick.
	 */
	public static boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
		if (_nResult == RESULT_PICK_IMAGE)
			OnPickImageResult(requestCode, resultCode, data);
		SetResultType(RESULT_UNKNOW);
		return true;
	}
}
