/*
 * Runs a hybrid app inside one Activity. onCreate reads the launch extras, starts the EntryProxy
 * runtime with a WebviewModeListener, and that listener creates the WebView, registers
 * InterfaceOfJs under the name "ToolWeb", and later pushes results into the page by loading
 * javascript: URLs. Login requests from another package, login results passed in extras, deep
 * links to asset pages, scan results and permission outcomes all end as calls on _wm. The user ID
 * and token share one cookie entry and are cached in fields. Static _rootView and _pXXSdk are set
 * in onCreate, so the static download helpers need an instance to have been created first.
 */
package com.cyvivex.y1y;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.SelvaLix.Lib.ApiAndroid;
import com.renvilio.sdk.RenviLioSDK;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.cyvivex.y1y.wxapi.App;

import io.dcloud.EntryProxy;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.IWebviewStateListener;
import io.dcloud.feature.internal.sdk.SDK;

import java.util.HashMap;

public class SDK_WebView extends Activity {

	/**
	 * Created in onCreate and null before then, which is why OpenAllowLogin and OpenBackpage check
	 * it.
	 */
	public WebviewModeListener _wm = null;
	EntryProxy mEntryProxy = null;
	/**
	 * Start page for the WebView. onCreate switches it to login.html only when another package
	 * asks for login and no cookies exist. That change has to happen before the
	 * WebviewModeListener is built, because the listener copies the value.
	 */
	String _strUrl = "file:///android_asset/startUp.html";
	/**
	 * Set when a "Login" request arrives and cleared by onBackPressed after it sends the cancel
	 * result back, so only the first back press answers the caller.
	 */
	boolean _isOpenFromSDK = false;
	boolean _isNeedOpenAllowLogin = false;
	InterfaceOfJs _jsInterface = null;
	/**
	 * Requested together at startup with REQUEST_PERMISSION_ALL. onRequestPermissionsResult
	 * matches each entry by name, so a permission added here gets no handling without a matching
	 * case there.
	 */
	private static String[] vReqPermissionsAll =new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION};
	private static String[] vStoragePermissions =new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	private static String[] vCameraPermissions =new String[]{Manifest.permission.CAMERA};

	/**
	 * Static, and replaced on every onCreate. The listener keeps its own reference to the value it
	 * was built with.
	 */
	static FrameLayout _rootView = null;

	public HashMap<String, String> vCookies;

	static final int REQ_OPEN_ALLOWLOGIN = 100;
	static final int REQ_OPEN_LOGIN = 101;
	static final int REQ_OPEN_CENTER_SDK = 102;
	static final int REQUEST_CODE_CAMERA = 20000;
	static final int REQUEST_PERMISSION_ALL = 300;
	static final int REQUEST_PERMISSION_GETLOCATION = 301;
	static final int REQUEST_PERMISSION_GETLASTKNOWLOACTION = 302;
	static final int REQUEST_PERMISSION_GETLOCATION_AMP = 303;
	static final int REQUEST_PERMISSION_CAMERA = 304;

	static final int ALLOWLOGIN_RESULT_CODE_YES = 200;//登录后成功
	static final int ALLOWLOGIN_RESULT_CODE_NO = 201;//登录后失败
	static final int ALLOWLOGIN_RESULT_CODE_CANCEL = 203;//取消授权登录

	/**
	 * Cached credentials. Null or an empty string means not yet read, and the getters then fall
	 * back to the cookie store.
	 */
	private String _UserID = "";
	private String _Token = "";

	public void setUserID(String UserID)
	{
		_UserID = UserID;
	}

	/**
	 * Assigned in initCenterSDK. The static download methods dereference it, so onCreate must have
	 * run before they are called.
	 */
	static RenviLioSDK _pXXSdk;


	public void setToken(String Token)
	{
		_Token = Token;
	}

	/**
	 * Returns the cached ID and reads it from the cookie store on first use. If that read throws,
	 * the error is logged and the cached value is returned unchanged.
	 */
	public String getUserID()
	{
		if(_UserID == null || _UserID.equals(""))
		{
			try
			{
				_UserID = getCookie("file:///android_asset/login.html", "UserID");
			}
			catch (Exception e)
			{
				Log.e("=====", e.getMessage());
			}
		}
		return _UserID;
	}

	/**
	 * Same lazy fill as getUserID, but takes the part after the "?" in the stored cookie.
	 */
	public String getToken()
	{
		if(_Token == null || _Token.equals(""))
		{
			try
			{
				_Token = getCookie("file:///android_asset/login.html", "Token");
			}
			catch (Exception e)
			{
				Log.e("=====", e.getMessage());
			}
		}
		return _Token;
	}

	String _ThirdPackageName = "";
	private static final String TAG = "JIGUANG-Y1Y";
	static final String CHANNEL_STRING_ANDROID = "ANDROID";
	public static final String MESSAGE_RECEIVED_ACTION = "com.cyvivex.y1y.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	/**
	 * Static flag that is true between onResume and onPause, so other code can tell whether this
	 * screen is in front.
	 */
	public static boolean isForeground = false;
	private MessageReceiver mMessageReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		vCookies = new HashMap<String, String>();

		// 极光推送 start
		JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
		JPushInterface.init(getApplicationContext());
		// 极光推送 end

		//注册广播接收
		registerMessageReceiver();

		//获取Js接口，注册到WebView中
		_jsInterface = new InterfaceOfJs();
		// The bridge is built before the listener. addJsInterface only stores it, and
		// onCoreInitEnd registers whatever is stored at that moment.
		_jsInterface.setActivity(this);

		// Must run before any download helper uses _pXXSdk.
		initCenterSDK();

		//获取启动intent
		Bundle bundle = this.getIntent().getExtras();
		//微信登录结果，等运行时建好WebView后再交给页面
		String RqResult = null;
		// Stays empty unless the result is "OK". NotifyWXloginFinish turns an empty value into a
		// single space before quoting it.
		String UserInfo = "";

		if (bundle != null && bundle.containsKey("RequestType"))
		{
			// A Login request without cookies starts the WebView on login.html. One with cookies
			// loads the stored user ID and token and asks for the authorize page instead.
			if(bundle.getString("RequestType").equals("Login"))
			{
				_isOpenFromSDK = true;
				_ThirdPackageName = bundle.getString("PackageName");
				_jsInterface.setThirdPackageName(_ThirdPackageName);
				if(!CookieManager.getInstance().hasCookies())
				{
					Log.e("=====", "Cookies is empty!");
					_strUrl = "file:///android_asset/login.html";
				}
				else
				{
					Log.e("=====", "Can not get cookies!");
					try
					{
						_UserID = getCookie("file:///android_asset/login.html", "UserID");
						_Token = getCookie("file:///android_asset/login.html", "Token");

						// Set only when both cookie reads succeed. If getCookie throws, the flag
						// stays false and the default start page is shown.
						_isNeedOpenAllowLogin = true;
					}
					catch(Exception e)
					{
						Log.e("=====", e.getMessage());
					}
				}
			}
		}
		else if (bundle != null && bundle.containsKey("WXLoginResult"))
		{
			// The result is kept in RqResult and handed to the page only after _wm exists further
			// down.
			RqResult = bundle.getString("WXLoginResult");
			if(bundle.getString("WXLoginResult").equals("OK"))
			{
				UserInfo = bundle.getString("Arg");
			}
		}

		_rootView = new FrameLayout(this);

		_wm = new WebviewModeListener(SDK_WebView.this, _rootView, _strUrl);
		// Must come before EntryProxy.init, because onCoreInitEnd reads the stored interface and
		// name when it creates the WebView.
		_wm.addJsInterface(_jsInterface, "ToolWeb");

		mEntryProxy = EntryProxy.init(this, _wm);
		mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBVIEW, null);

		//延时设置跟布局
		Handler _handler_delay = new Handler();
		// setContentView runs 1000 ms after onCreate. Until then the Activity shows no layout of
		// its own.
		_handler_delay.postDelayed(new Runnable()
		{
			@Override public void run()
			{
				setContentView(_rootView);
			}
		}, 1000);

		// OpenAllowLoginPage, SendIsAndroid and NotifyWXloginFinish post loadUrl calls that use
		// webviewInstance, which is assigned in onCoreInitEnd.
		if(_isNeedOpenAllowLogin)
		{
			_wm.OpenAllowLoginPage();
		}

		// Requests all three permissions at once if any is missing. The answer comes back through
		// onRequestPermissionsResult with code 300.
		CheckPermission(vReqPermissionsAll, REQUEST_PERMISSION_ALL);
		//发送判断是否为Android标识
		_wm.SendIsAndroid();
		if (RqResult != null)
		{
			_wm.NotifyWXloginFinish(RqResult, UserInfo);
		}

		//处理JS页面消息重定向
		if(getIntent().getDataString() != null)
		{
			String sUrl = getIntent().getDataString();
			String[] ssTest = sUrl.split("=");
			if (isAssetPage(ssTest[0]))
			{
				Toast.makeText(this, ssTest[0], Toast.LENGTH_LONG).show();

				_wm.OpenPage(ssTest[0]);
			}
		}
	}

	private static boolean isAssetPage(String sUrl)
	{
		Uri uri = Uri.parse(sUrl);
		String path = uri.getPath();
		String authority = uri.getAuthority();
		return "file".equalsIgnoreCase(uri.getScheme())
			&& (authority == null || authority.isEmpty())
			&& path != null
			&& path.startsWith("/android_asset/")
			&& !path.contains("..");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The options menu is left to the runtime, and its return value decides the result.
		return mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onCreateOptionMenu,
			menu);
	}

	@Override public void onPause()
	{
		isForeground = false;
		super.onPause();
		// The runtime is paused after the framework's onPause, and resumed after onResume below,
		// keeping the two lifecycles in step.
		mEntryProxy.onPause(this);
	}

	@Override public void onResume()
	{
		isForeground = true;
		super.onResume();
		mEntryProxy.onResume(this);
	}

	@Override protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// The runtime sees every new intent before the extras are handled here.
		mEntryProxy.onNewIntent(this, intent);

		//不为空证明是从第三方登陆-SDK跳转而来
		if(intent.getExtras() != null)
		{
			if(intent.getExtras().getString("RequestType")!=null)
			{
				if (intent.getExtras().getString("RequestType").equals("Login"))
				{
					// Unlike onCreate, the cookie values are read first and checked afterwards. A
					// null or empty user ID or token opens login.html; otherwise authorize.html
					// opens.
					_isOpenFromSDK = true;

					try
					{
						_UserID = getCookie("file:///android_asset/login.html", "UserID");
						_Token = getCookie("file:///android_asset/login.html", "Token");
					}
					catch (Exception e)
					{
						// If the read throws, the checks below use the values left from an earlier
						// read.
						Log.e("=====", e.getMessage());
					}

					_ThirdPackageName = intent.getExtras().getString("PackageName");
					_jsInterface.setThirdPackageName(_ThirdPackageName);

					if (_UserID == null || _Token == null)
					{
						Log.e("=====", "Can not get cookies!");
						_wm.OpenLoginPage();
					}
					else
					{
						if (_UserID.isEmpty() || _Token.isEmpty())
						{
							Log.e("=====", "Cookies is empty!");
							_wm.OpenLoginPage();
						}
						else
						{
							_wm.OpenAllowLoginPage();
						}
					}
				}
			} else if (intent.getExtras().getString("WXLoginResult") != null) {

				String RqResult = intent.getExtras().getString("WXLoginResult");
				String UserInfo = "";
				if(intent.getExtras().getString("WXLoginResult").equals("OK"))
				{
					UserInfo = intent.getExtras().getString("Arg");
				}
				_wm.NotifyWXloginFinish(RqResult, UserInfo);
			}
			else {
				intent.getExtras().getString("cn.jpush.android.EXTRA");
			}
		}

		//处理JS页面消息重定向
		if(intent.getDataString() != null)
		{

			// Same deep-link handling as in onCreate, applied to the new intent's data.
			String sUrl = intent.getDataString();
			String[] ssTest = sUrl.split("=");
			if (isAssetPage(ssTest[0]))
			{
				Toast.makeText(this, ssTest[0], Toast.LENGTH_LONG).show();

				_wm.OpenPage(ssTest[0]);
			}
		}
	}

	@Override protected void onDestroy()
	{
		// 极光推送
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onDestroy();
		// The receiver registered in onCreate is removed first, then the runtime is told to stop.
		mEntryProxy.onStop(this);
	}

	@Override protected void onRestart()
	{
		//重启Activity
		super.onRestart();
	}

	/**
	 * handle activity result
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every result goes to the runtime first. Only a successful camera request (20000) is also
		// read here: its "result" extra goes to the page through NotifyScanFinish.
		mEntryProxy.onActivityExecute(this, ISysEventListener.SysEventType.onActivityResult, new Object[] { requestCode, resultCode, data });

		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CAMERA)
		{
			Bundle bundle = data.getExtras();
			String result = bundle.getString("result");
			_wm.NotifyScanFinish(result);
		}
	}

	/**
	 * handle keybask back
	 */
	@Override
	public void onBackPressed()
	{
		Log.d("=====","SDK_WebView.onBackPressed()");

		//在登录页收到后退键
		if(_isOpenFromSDK)
		{
			// When the screen was opened for another package's login, back sends LoginResult
			// "Cancel" to that package's Launcher action in a new task. It then clears the flag,
			// steps the WebView back and closes any full-screen view.
			Intent _intent = new Intent();
			_intent.putExtra("LoginResult","Cancel");
			_intent.setAction("com.cyvivex.y1ysdk.Launcher");
			_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			_intent.setPackage(_ThirdPackageName);
			startActivity(_intent);
			_isOpenFromSDK = false;
			_wm.GoBack();
			_wm.hideCustomView();
		}
		else
		{
			// Otherwise back goes through GoBack, which needs two quick presses on the first page
			// to exit.
			_wm.GoBack();
		}

	}

	/**
	 * Checks the permissions in order and, at the first one not granted, requests the whole array
	 * with RequestCode. Both the check and the request use ApiAndroid.GetActivity(), not this.
	 * Always returns true, whether or not anything was requested.
	 */
	public boolean CheckPermission(String[] permission, int RequestCode)
	{
		int j = permission.length;
		/*
		* 第二个参数是需要申请的权限
		* 第3个参数是请求码：只要是和上一个 `requestCode` 不一样就OK
		* */
		for (int i = 0; i < j; i++)
		{
			if(ActivityCompat.checkSelfPermission(ApiAndroid.GetActivity(), permission[i]) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(ApiAndroid.GetActivity(),permission,RequestCode);
				break;
			}
		}
		return true;
	}

	public String[] GetStoragePermissions()
	{
		return vStoragePermissions;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION_ALL: {

				// Each permission is handled by name, using grantResults at the same index i. A
				// denial shows a Toast only when shouldShowRequestPermissionRationale returns
				// false.
				for(int i=0;i<permissions.length;i++)
				{
					switch(permissions[i]){
						case Manifest.permission.READ_EXTERNAL_STORAGE :
							if(grantResults.length >0 && grantResults[i] == PackageManager.PERMISSION_GRANTED){
								//用户允许改权限，0表示允许，-1表示拒绝 PERMISSION_GRANTED = 0， PERMISSION_DENIED = -1
							}else{
								//返回值为false说明已经选择了"不再询问"此时需要提示用户打开此权限
								if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
									Toast.makeText(this,"\u8bfb\u53d6\u5b58\u50a8\u6743\u9650\u5df2\u7981\u7528\uff0c\u8bf7\u624b\u52a8\u5f00\u542f",Toast.LENGTH_LONG).show();
								}
							}
							break;
						case Manifest.permission.WRITE_EXTERNAL_STORAGE : {
							if(grantResults.length >0 && grantResults[i] == PackageManager.PERMISSION_GRANTED){
							}else{
								if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
									Toast.makeText(this,"\u5199\u5165\u5b58\u50a8\u6743\u9650\u5df2\u7981\u7528\uff0c\u8bf7\u624b\u52a8\u5f00\u542f",Toast.LENGTH_LONG).show();
								}
							}
							}
							break;
						case Manifest.permission.ACCESS_FINE_LOCATION : {
							if(grantResults.length >0 && grantResults[i] == PackageManager.PERMISSION_GRANTED){
								// A location grant at startup at once asks the bridge for a
								// location.
								_jsInterface.ApiGetLocation();
							}
							else{
								if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
									Toast.makeText(this,"\u5b9a\u4f4d\u6743\u9650\u5df2\u7981\u7528\uff0c\u8bf7\u624b\u52a8\u5f00\u542f",Toast.LENGTH_LONG).show();
								}
							}
							}
							break;
						default : break;
					}
				}


				return;
				}
			case REQUEST_PERMISSION_GETLASTKNOWLOACTION : {
				// Single-permission requests read only grantResults[0]. An empty array does
				// nothing.
				if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					_jsInterface.getLastKnowLocation();
				}
				return;
			}
			case REQUEST_PERMISSION_GETLOCATION : {
				if (grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted

					_jsInterface.ApiGetLocation();
				}
			}
		}

	}

	/**
	 * Forwards the coordinates to the page as one "longitude,latitude" string.
	 */
	public void onGetLocationFinish(String longitude, String latitude){
		_wm.NotifyLocationFinish( longitude,  latitude);
	}

	/**
	 * Returns false without sending anything when getWxApi reports its app is not installed.
	 * Otherwise it sends an auth request with scope snsapi_userinfo and returns true; the login
	 * result itself is not returned here.
	 */
	public boolean wxLogin()
	{
		App _ww = (App)getApplication();
		if (!_ww.getWxApi().isWXAppInstalled()) {
			return false;
		}
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "diandi_wx_login";
		_ww.getWxApi().sendReq(req);
		return true;
	}

	public boolean getIsOpenFromSDK() {
		return _isOpenFromSDK;
	}

	/**
	 * Black full-screen holder that consumes every touch, so taps never reach the views beneath
	 * it.
	 */
	class FullscreenHolder
		extends FrameLayout
	{
		public FullscreenHolder(Context context)
		{
			super(context);
			setBackgroundColor(context.getResources().getColor(android.R.color.black));
		}

		public boolean onTouchEvent(MotionEvent event)
		{
			return true;
		}
	}

	/**
	 * Receives the runtime's core events. onCoreReady loads the SDK features, and onCoreInitEnd
	 * creates and wires the WebView. The Open and Notify methods then drive that WebView from
	 * Java.
	 */
	class WebviewModeListener implements ICore.ICoreStatusListener
	{
		private WebView webviewInstance;
		IWebview webview = null;
		private InterfaceOfJs _interfaceOfJs = null;
		private String _interfaceOfJsName = "";
		/**
		 * Time of the last back press on the first page, used by GoBack's two-press exit.
		 */
		private long mExitTime;
		private String _strUrl;
		Activity activity;
		ViewGroup mRootView;
		LinearLayout btns;
		/**视频全屏参数*/
		protected final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		private WebChromeClient.CustomViewCallback customViewCallback;
		/**
		 * fullscreenContainer and customView are set together in showCustomView and cleared
		 * together in hideCustomView. A non-null customView means full-screen mode is on.
		 */
		private FrameLayout fullscreenContainer;
		private View customView;

		public WebviewModeListener(Activity activity, ViewGroup rootView, String sUrl)
		{
			_strUrl = sUrl;
			this.activity = activity;
			this.mRootView = rootView;
			btns = new LinearLayout(activity);
			this.mRootView.setBackgroundColor(Color.WHITE);
			this.mRootView.setFitsSystemWindows(true);

			// On each layout pass, the root view is handed to the WebView once it exists. Passes
			// before onCoreInitEnd are only logged.
			this.mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					if(mRootView == null){
						Log.d("=====","mRootView is null!");
						return;
					}

					if (webview == null) {
						Log.d("=====",String.valueOf(webview));
					}
					else{
						Log.d("=====",String.valueOf(webview));
						webview.onRootViewGlobalLayout(mRootView);
					}
				}
			});
		}

		public void onCoreReady(ICore core)
		{
			try
			{
				// Errors while loading the runtime's features are printed and not rethrown.
				SDK.initSDK(core);
				SDK.requestAllFeature();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void onCoreInitEnd(ICore core)
		{
			// In the state callback, type -1 attaches the new WebView to the root view and type 1
			// makes its main view visible. Other types are ignored.
			webview = SDK.createWebview(activity, _strUrl, "test1", new IWebviewStateListener()
			{
				public Object onCallBack(int pType, Object pArgs)
				{
					switch (pType)
					{
						case -1:
							SDK.attach(mRootView, (IWebview)pArgs);
							break;
						case 1:
							webview.obtainFrameView().obtainMainView().setVisibility(View.VISIBLE);
							break;
						default:
							break;
					}
					return null;
				}
			});
			/**修改webview全屏显示*/
			this.webviewInstance = this.webview.obtainWebview();
			// Registers whatever addJsInterface stored. If it was never called, the interface is
			// null and the name empty.
			this.webviewInstance.addJavascriptInterface(_interfaceOfJs, _interfaceOfJsName);
			// Full-screen requests from the page are routed to showCustomView and hideCustomView.
			this.webviewInstance.setWebChromeClient(new WebChromeClient()
			{
				public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback)
				{
					showCustomView(view, callback);
				}

				public void onHideCustomView()
				{
					hideCustomView();
				}
			});
		}

		public void addJsInterface(InterfaceOfJs jsInf, String jsInfName)
		{
			_interfaceOfJs = jsInf;
			_interfaceOfJsName = jsInfName;
		}

		public boolean onCoreStop()
		{
			return false;
		}

		public void OpenLoginPage()
		{
			// Unlike the other page openers, this loads directly rather than posting, so callers
			// must already be on the UI thread.
			webviewInstance.loadUrl("file:///android_asset/login.html");
		}

		public void OpenAllowLoginPage()
		{
			SDK_WebView.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					webviewInstance.loadUrl("file:///android_asset/authorize.html");

				}
			});
		}

		public void OpenPage(final String sUrl)
		{
			SDK_WebView.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					webviewInstance.loadUrl(sUrl);
				}
			});
		}

		//返回到主界面的相同Url,页面会刷新
		public void OpenBackpage()
		{
			// Steps back in history if possible; otherwise it loads index.html.
			SDK_WebView.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(webviewInstance.canGoBack())
					{
						webviewInstance.goBack();
					}
					else
						webviewInstance.loadUrl("file:///android_asset/index.html");
				}
			});
		}

		public void GoBack()
		{
			// Goes back in history when possible. On the first page, a press within 2000 ms of the
			// previous one ends the process with System.exit(0); otherwise a Toast is shown and
			// the time recorded. Example: presses at t=0 and t=1500 exit, while at t=0 and t=2500
			// the second press only shows the Toast again.
			if (this.webviewInstance.canGoBack())
				this.webviewInstance.goBack();
			else if (System.currentTimeMillis() - this.mExitTime < 2000L)
				System.exit(0);
			else
			{
				Toast.makeText(activity, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT).show();
				this.mExitTime = System.currentTimeMillis();
			}
		}

		public void NotifyScanFinish(String sResult)
		{
			// The result is escaped before being wrapped in single quotes, so it's becomes it\'s
			// inside GetScanResult('...').
			final String s = escapeJs(sResult);
			SDK_WebView.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					webviewInstance.loadUrl("javascript:GetScanResult(" + "'" + s + "'" + ")");
				}
			});
		}

		public void NotifyLocationFinish(String longitude, String latitude){
			// Example: longitude 116.4 and latitude 39.9 give GetPrize('116.4,39.9').
			final String s = "'" + longitude + "," + latitude + "'";
			SDK_WebView.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					webviewInstance.loadUrl("javascript:GetPrize(" + s + ")");
				}
			});
		}

		public void NotifyWXloginFinish(String sRqResult, String sWXToken){
			final String s = escapeJs(sRqResult);
			// sWXToken must not be null, since isEmpty is called on it. An empty token becomes one
			// space rather than an empty literal.
			final String k = sWXToken.isEmpty()?" ":escapeJs(sWXToken);
			SDK_WebView.this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					webviewInstance.loadUrl("javascript:GetWxResult(" + "'" + s + "'" + ",'" + k +"'" +")");
				}
			});
		}

		// Escapes a value for use inside a single-quoted JavaScript string literal
		private String escapeJs(String value)
		{
			if (value == null)
				return null;
			// Backslashes are doubled first. Doing the quotes first would double the backslash
			// just added for each quote. Example: a'b\c becomes a\'b\\c.
			return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
		}


		void showCustomView(View view, WebChromeClient.CustomViewCallback callback)
		{
			// Only one custom view at a time: a second request is dismissed at once through its
			// own callback.
			if (this.customView != null)
			{
				callback.onCustomViewHidden();
				return;
			}
			// The holder goes on the window's decor view, so it covers the whole window, including
			// _rootView.
			FrameLayout _framelayout = (FrameLayout)SDK_WebView.this.getWindow().getDecorView();

			this.fullscreenContainer = new FullscreenHolder(SDK_WebView.this);
			this.fullscreenContainer.addView(view, this.COVER_SCREEN_PARAMS);
			_framelayout.addView(this.fullscreenContainer, this.COVER_SCREEN_PARAMS);
			this.customView = view;
			this.customViewCallback = callback;
		}

		private void hideCustomView()
		{
			// onBackPressed calls this even when nothing is shown, and this check makes that call
			// do nothing.
			if (this.customView == null)
				return;
			((FrameLayout)SDK_WebView.this.getWindow().getDecorView()).removeView(this.fullscreenContainer);
			this.fullscreenContainer = null;
			this.customView = null;
			this.customViewCallback.onCustomViewHidden();
		}

		//发送JPush的ID给H5功能页
		public void GetJPushRegistrationID()
		{
			SDK_WebView.this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					//执行在UI线程中
					final String s = JPushInterface.getRegistrationID(getApplicationContext());
					webviewInstance.loadUrl("javascript:GetJPushRegistrationID(" + "'" + s + "'" + ")");
				}
			});
		}

		//发送判断是否为Android标识
		public void SendIsAndroid()
		{
			SDK_WebView.this.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Passes the constant ANDROID so the page can tell which platform hosts it.
					webviewInstance.loadUrl("javascript:GetIsAndroid(" + "'" + CHANNEL_STRING_ANDROID + "'" + ")");
				}
			});

		}
	}

	/**
	 * Ignores host and reads the single entry that setCookies stores under the "cookies" URL,
	 * split on "?". The part before it is the user ID and the part after is the token. Example:
	 * "u42?t99" gives UserID "u42" and Token "t99". Any other key returns null. The entry must
	 * exist and contain "?", since the split result is indexed directly; callers wrap this in
	 * try/catch.
	 */
	public String getCookie(String host, String key)
	{
		String returnString = null;

		String getCookiesString = CookieManager.getInstance().getCookie("cookies");
		String[] listStrings = getCookiesString.split("\\?");

		switch (key)
		{
			case "UserID":
				returnString = listStrings[0];
				break;
			case "Token":
				returnString = listStrings[1];
				break;
			default:
				break;
		}
		return returnString;
	}

	//保存cookies
	public void setCookies(String a){
		// The value must be in the userID?token form that getCookie splits.
		CookieManager.getInstance().setCookie("cookies",a);
	}

	//删除所有cookies
	public void delCookies(){CookieManager.getInstance().removeAllCookie();}

	/**
	 * The static helpers forward to the SDK instance created in initCenterSDK.
	 */
	public static void download(String url, String fileName)
	{
		Log.i("=====", "\u4e0b\u8f7d\u6587\u4ef6\u540d\uff1a"+fileName+"\uff1b\u94fe\u63a5\uff1a"+url);
		_pXXSdk.ApiDownload(url,fileName);
	}

	public static void StopDownload(String url)
	{
		_pXXSdk.ApiStopDownload(url);
	}

	/**
	 * resource is not passed on; progress is looked up by url alone.
	 */
	public static long getDownloadProcess(String url, String resource)
	{
		return _pXXSdk.ApiGetDownloadProcess(url);
	}

	private void initCenterSDK()
	{
		_pXXSdk = new RenviLioSDK();
		_pXXSdk.InitSDK(SDK_WebView.this);
		// The server address and channel are set before CenterInit, which comes last.
		_pXXSdk.CenterSetServerAddress("center.example:11000"); //正式
		_pXXSdk.CenterSetChannel(CHANNEL_STRING_ANDROID);
		_pXXSdk.CenterInit();
	}

	public void OpenAllowLogin()
	{
		// Does nothing while _wm is null.
		if(_wm != null)
		{
			_wm.OpenAllowLoginPage();
		}
	}

	public void OpenBackpage()
	{
		if(_wm != null)
		{
			_wm.OpenBackpage();
		}
	}

	/**
	 * 判断是否wifi联网
	 *
	 */
	public boolean ApiConnectedWifi() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		// No active network counts as not on Wi-Fi.
		return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI ;
	}


	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Listens, through LocalBroadcastManager, only for MESSAGE_RECEIVED_ACTION. It is
		// unregistered in onDestroy.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any exception raised inside is caught and ignored.
			try {
				if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
					String messge = intent.getStringExtra(KEY_MESSAGE);
					intent.getStringExtra(KEY_EXTRAS);
					StringBuilder showMsg = new StringBuilder();
					showMsg.append("message : " + messge + "\n");
				}
			} catch (Exception e){
			}
		}
	}
}
