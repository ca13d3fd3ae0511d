/*
 * Bridges a WebView page to native Android features: each @JavascriptInterface method is called
 * from page script and either answers from system services or delegates to the hosting
 * SDK_WebView, the RenviLioSDK statics, the WX SDK classes or a location client. setActivity must
 * run before any bridge call, since nearly every method dereferences _activity. Login state lives
 * in the activity, where ApiLoginSuccess stores the user ID and token, and is read back when
 * launching or authorizing a third-party app. WX login and user-info calls hand results across
 * through static fields of WXEntryActivity and Config, polling them until the callback side fills
 * them in. The platform location path feeds fixes to MyLocationListener, while the AMap path ends
 * in GetLocationFinish.
 */
package com.cyvivex.y1y;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.SelvaLix.Lib.ApiAndroid;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.renvilio.sdk.RenviLioSDK;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.cyvivex.y1y.wxapi.App;
import com.cyvivex.y1y.wxapi.Config;
import com.cyvivex.y1y.wxapi.WXEntryActivity;

import io.dcloud.share.mm.WeiXinApiManager;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class InterfaceOfJs {

	private static final int THEWAYOFWXSHARE_FRIENDS=1;//微信分享至朋友圈
	private static final int THEWAYOFWXSHARE_PERSONAL=2;//微信分享至个人

	/**
	 * Host activity used for system services, permissions, starting activities and UI-thread
	 * toasts; it is null until setActivity runs, so a bridge call before that throws
	 * NullPointerException.
	 */
	private SDK_WebView _activity = null;

    /**
     * Assigned by ApiGetLocationUseAMap and read by getLastKnowLocation and the timeout task, so
     * getLastKnowLocation may only run after that method has set it.
     */
    LocationManager locationManager = null;
    /**
     * Receives platform location fixes; getLastKnowLocation also pushes a cached fix into it
     * directly.
     */
    MyLocationListener locationListener = null;
	/**
	 * Only handed back to page script by ApiGetThirdPackageName; ApiNotifyAccreditResult targets
	 * the activity's own _ThirdPackageName instead.
	 */
	private String _thirdPackageName = "";

	public void setThirdPackageName(String strPackageName)
	{
		_thirdPackageName = strPackageName;
	}

	public void setActivity(SDK_WebView wvActivity)
	{
		_activity = wvActivity;
	}

	@JavascriptInterface
	public boolean ApiConnectedNetwork()
	{
		ConnectivityManager connMgr = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ThisNetworkInfo = connMgr.getActiveNetworkInfo();
		// A null active network, as when no connection exists, yields false.
		return (ThisNetworkInfo != null && ThisNetworkInfo.isConnected());
	}

	@JavascriptInterface
	public boolean ApiConnectedWifi()
	{
		ConnectivityManager connMgr = (ConnectivityManager)_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ThisNetworkInfo = connMgr.getActiveNetworkInfo();
		// Only the type of the active network is checked, not whether it is connected, so a Wi-Fi
		// network that is still connecting yields true.
		return (ThisNetworkInfo != null && (ThisNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI));
	}

	//登录成功之后，javascript调用
	@JavascriptInterface
	public void ApiLoginSuccess(String strUserID, String strToken)
	{
		Log.i("=====","Login Success Notify");
		// Both values are stored before the emptiness checks, so empty strings are kept and only
		// logged; ApiStartAPP and ApiNotifyAccreditResult later treat empty values as not logged
		// in.
		_activity.setUserID(strUserID);
		_activity.setToken(strToken);
		if(strUserID.equals(""))
		{
			Log.e("=====", "UserID is empty");
		}
		if( strToken.equals(""))
		{
			Log.e("=====", "Token is empty");
		}

		//如果是以WebView的形式嵌入第三方平台
		if(_activity.getIsOpenFromSDK())
		{
			// When the page was opened by another app through the SDK, a successful login moves
			// straight on to the allow-login step.
			_activity.OpenAllowLogin();
		}
	}

	//开始下载APK
	@JavascriptInterface
	public void ApiStartDownload(String strURL,String temp)
	{
        // Requests storage permission with request code 20 but does not wait for the answer; the
        // download starts right away.
        _activity.CheckPermission(_activity.GetStoragePermissions(), 20);
        String[] arrURL = strURL.split("/");
		String strFileName = arrURL[arrURL.length-1];

        SDK_WebView.download(strURL, strFileName);
	}

	//停止下载APK
	@JavascriptInterface
	public void ApiStopDownload(String strAPKURL)
	{
		Log.d("=====", strAPKURL);
		Log.d("=====", "Stop Download!");
		SDK_WebView.StopDownload(strAPKURL);
	}

	//查询APK下载进度
	@JavascriptInterface
	public long ApiGetDownloadProcess(String strAPKURL, String download_path)
	{
        Log.i("=====", "查询下载进度");
		Log.d("=====", "下载进度："+strAPKURL);
        // The value comes straight from SDK_WebView.getDownloadProcess; this method only logs it.
        long lprocess_temp = SDK_WebView.getDownloadProcess(strAPKURL, download_path);
        Log.i("=====", "进度："+lprocess_temp);
        return lprocess_temp;
	}

	//判断APK文件是否存在
	@JavascriptInterface
	public boolean ApiApkIsExists(String strAPKURL)
	{
		//获取文件路径
		String[] arrAPKURL = strAPKURL.split("/");
		String strFileName = arrAPKURL[arrAPKURL.length-1];
		// Builds the same path that ApiStartInstall opens, so both must agree on the "apkdownload"
		// folder and the last-segment file name.
		String strPath = ApiAndroid.GetExtemalStorageDir()+"/apkdownload/"+strFileName;
		File file = new File(strPath);
		if(file.exists()) 
		{
			return true;
		}
		return false;
	}

	//开始安装APK
	@JavascriptInterface
	public boolean ApiStartInstall(String strAPKUrl)
	{

		Log.i("=====", "开始安装："+strAPKUrl);
		String[] arrAPKURL = strAPKUrl.split("/");
		String strFileName = arrAPKURL[arrAPKURL.length-1];

		Intent intent = new Intent(Intent.ACTION_VIEW);
        String strFilePath = ApiAndroid.GetExtemalStorageDir() +"/apkdownload/"+strFileName;
        File file = new File(strFilePath);
        if(!file.exists())
        {
            Log.e("" + strFilePath + "not found", "d");
            // Returns false without starting anything when the file is missing, so page script can
            // fall back to downloading.
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri contentUri = FileProvider.getUriForFile(_activity, "com.cyvivex.y1y.fileprovider", file);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            // Below API 24 a plain file Uri is accepted; setFlags here replaces the flag set
            // rather than adding to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        _activity.startActivity(intent);
		return true;
	}

	//获取当前版本号
	@JavascriptInterface
	public int ApiGetVersionCode()
	{
		try {
			PackageInfo pi=_activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			return pi.versionCode;
		} catch (Exception e) {
			// Any exception is logged and falls through to return 0, so 0 means the version could
			// not be read.
			e.printStackTrace();
		}
		return 0;
	}

	//判断第三方应用存在
	@JavascriptInterface
	public boolean ApiAppExist(String strAppUri){

		Log.i("=====", "ApiAppExist()");

		Intent intent = new Intent();
		intent.setPackage(strAppUri);

		// Returns true only when the package manager resolves this package-only Intent to an
		// activity; an unresolved Intent yields false.
		if (intent.resolveActivity(_activity.getPackageManager()) != null)
		{
			return true;
		}

		return false;
	}

	//启动第三方APP
	@JavascriptInterface
	public boolean ApiStartAPP(String strAppUri)
	{
		String strUserID = _activity.getUserID();
		String strToken = _activity.getToken();
		Intent intent = new Intent();
		// First tries the SDK entry action inside the target package; only an app that declares
		// this action receives the login extras.
		intent.setAction("com.cyvivex.y1ysdk.Launcher");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setPackage(strAppUri);
		if (intent.resolveActivity(_activity.getPackageManager()) != null)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("Token", strToken);
			intent.putExtra("UserID", strUserID);
			intent.putExtra("ChannelID", "ANDROID");
			intent.putExtra("Y1YRequest", "OpenApp");

			// Without both a user ID and a token the target app is not started and only a toast
			// appears, yet the method still returns true.
			if (strUserID.equals("")||strToken.equals(""))
			{
				this.showToast("爻乂爻未登录");
			}
			else
			{
				//获取JPUSH_RegistrationID
				_activity._wm.GetJPushRegistrationID();
                _activity.startActivity(intent);
			}
		}
		else
		{
			// Fallback for apps without the SDK action: uses the package's normal launch Intent,
			// sends no credentials, and returns false only when the package has no launcher
			// either.
			Intent launchIntent = _activity.getPackageManager().getLaunchIntentForPackage(strAppUri);
			if (launchIntent == null)
				return false;
            launchIntent.setAction("com.cyvivex.y1ysdk.Launcher");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setPackage(strAppUri);
            _activity.startActivity(launchIntent);
		}
		return true;
	}

	//获取当前版本名字
	@JavascriptInterface
	public String ApiGetVersionName()
	{
		try {
			PackageInfo pi=_activity.getPackageManager().getPackageInfo(_activity.getPackageName(), 0);
			return pi.versionName;
		} catch (Exception e) {
			// As in ApiGetVersionCode, failure is logged and "0" is returned.
			e.printStackTrace();
		}
		return "0";
	}

	//启动微信登录
	@JavascriptInterface
	public boolean ApiStartWxLogin()
	{
		boolean bResult = _activity.wxLogin();
		// A false result from wxLogin ends the call at once with false.
		if(!bResult)
		{
			Log.i("您还未安装微信客户端", "您还未安装微信客户端:------>");
			return false;
		}

		//获取微信客户端调起结果及获取code值
		boolean bIsGetCode=WXEntryActivity.bIsGetCode;
		// Polls the static flag that WXEntryActivity sets once the code arrives; the method does
		// not return until then, so it holds the calling bridge thread.
		while(true != bIsGetCode)
		{
			bIsGetCode = WXEntryActivity.bIsGetCode;
			if(true == bIsGetCode)
				break;
			Log.i("onLoopGetValue", "bIsGetCode:------>" + bIsGetCode);
		}

		//返回微信客户端调起结果及code值
		if(true == bResult && true == bIsGetCode)
		{
			// Resets the flag so the next login waits for a fresh callback.
			WXEntryActivity.bIsGetCode = false;
			return true;
		}

		return false;
	}

	@JavascriptInterface
	public String ApiGetCodeAndAppID()
	{
		//初始为空，不存储返回值
		String sArg = "";
		while(("" == sArg))
		{
			// The result is the code saved by WXEntryActivity followed by ",3", e.g. an sCode of
			// "abc" returns "abc,3".
			sArg = WXEntryActivity.sCode + ",3";

			//获取到微信返回的code值
			if("" != sArg && ",3" != sArg)
				break;
			Log.i("onLoopGetValue", "sArg:------>" + sArg);
		}
		//获取到微信返回的code后清空
		WXEntryActivity.sCode = "";

		// sCode has been cleared by now, so a later call does not hand out the same code twice.
		return sArg;
	}

	//启动新的微信登录
	@JavascriptInterface
	public boolean ApiStartWxLoginNew()
	{
		// Unlike ApiStartWxLogin it does not wait for the code; page script fetches it later, for
		// example through ApiGetCodeAndAppID.
		boolean bResult = _activity.wxLogin();
		if(!bResult)
		{
			Log.i("您还未安装微信客户端", "您还未安装微信客户端:------>");
			return false;
		}
		return true;
	}

	//获取微信信息
	@JavascriptInterface
	public String ApiGetWxUserInfo(String sIput)
	{
		Config aconfig = new Config();
		// getsWxinfo starts the lookup, and the loop below then waits for Config.bIsGetInfo to
		// become true before going on.
		boolean bResult=aconfig.getsWxinfo(sIput);
		//获取到的是否为true
		boolean bIsGetInfo=Config.bIsGetInfo;
		while(true != bIsGetInfo)
		{
			bIsGetInfo = Config.bIsGetInfo;
			if(true == bIsGetInfo)
				break;
			Log.i("onLoopGetValue", "bIsGetInfo:------>" + bIsGetInfo);
		}
		// Once the info is in, the WXEntryActivity instance held statically is finished, so
		// AwxEntryActivity must be set by then.
		WXEntryActivity.AwxEntryActivity.finish();

		//返回微信用户信息
		if(true == bResult && true == bIsGetInfo)
		{
			String sAllWxinfo="";

			// The static string is copied and then cleared so each result is handed out once; ""
			// is returned when getsWxinfo reported false.
			sAllWxinfo = Config._sWxinfo;
			//返回后清空静态变量
			Config._sWxinfo="";

			return sAllWxinfo;
		}
		return "";
	}
/**
 * 调用分享方法
 * @param type 选择分享在朋友圈还是分享给个人
 * @param messgeString 要分享的内容，以逗号分隔，首项为分享类型
 * @return 总是返回true
 */
	public boolean ApiWxShare(int type,String messgeString){
		// Carries no @JavascriptInterface, so page script cannot call it; when type is neither 1
		// nor 2 the scene keeps the Req default.
		SendMessageToWX.Req req = new SendMessageToWX.Req();

		App myApp=(App) _activity.getApplication();


		if (THEWAYOFWXSHARE_FRIENDS==type) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}

		if (THEWAYOFWXSHARE_PERSONAL==type) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}

		// A limit of 2 keeps later commas in the body, e.g. "文本,hi, all" gives type "文本" and text
		// "hi, all"; a text share needs at least one comma.
		String[] messages=messgeString.split(",", 2);

		String name=messages[0];

		if ("文本".equals(name)) {
			//初始化一个WXTextObject对象
			WXTextObject textObj = new WXTextObject();
			textObj.text = messages[1];

			//用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// 发送文本类型的消息时，title字段不起作用
			msg.title = "Will be ignored";
			msg.description = messages[1];

			//构造一个Req
			req.message = msg;
			//调用api接口，发送数据到微信
			myApp.getWxApi().sendReq(req);
		}

		// The page share ignores everything after the type and sends a fixed URL and title, with
		// the launcher icon as thumbnail.
		if ("网页".equals(name)) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = "https://home.example/";
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = "爻乂爻首页";
			msg.description = "描述";
			Bitmap bmp = BitmapFactory.decodeResource(_activity.getResources(), R.mipmap.ic_launcher);
			msg.thumbData = WeiXinApiManager.bmpToByteArray(bmp, true);  // 设置缩略图

			req.message = msg;
			myApp.getWxApi().sendReq(req);
		}
		return true;
	}
	////////////////////////////////////////////////////////////////////////////////////
	/*
	Javascript调用，统计分析登录
	[boolean]
	*/
    @JavascriptInterface
	public boolean AnalyticsLogin(String strType, String strUserID, String strTimespan)
	{
		// Passes straight through to the RenviLioSDK statics; this and the following Api* getters
		// add no logic, so their values and units come from that SDK.
		return RenviLioSDK.AnalyticsLogin(strType, strUserID, strTimespan);
	}

	/*
	Javascript调用，获取DeviceID号
	    [String]
	*/
    @JavascriptInterface
	public String ApiGetDeviceID()
	{
		return RenviLioSDK.ApiGetDeviceID();
	}

	/*
	Javascript调用，获取操作系统
		[String]
	*/
    @JavascriptInterface
	public String ApiGetOperatingSystem()
	{
		return RenviLioSDK.ApiGetOperatingSystem();
	}

	/*
	Javascript调用，获取AppID号
		[String]
	*/
    @JavascriptInterface
	public String ApiGetAppID()
	{
		return RenviLioSDK.ApiGetAppID();
	}

	/*
	Javascript调用，获取PromotionChannelID号
		[String]
	*/
    @JavascriptInterface
	public String ApiGetPromotionChannelID()
	{
		return RenviLioSDK.ApiGetPromotionChannelID();
	}

	/*
	Javascript调用，获取Mac地址
		[String]
	*/
    @JavascriptInterface
	public String ApiGetMacAddress()
	{
		return RenviLioSDK.ApiGetMacAddress();
	}

	/*
	Javascript调用，获取操作系统版本号
		[String]
	*/
    @JavascriptInterface
	public String ApiGetPlatformVer()
	{
		return RenviLioSDK.ApiGetPlatformVer();
	}

	/*
	Javascript调用，获取手持设备型号
		[String]
	*/
    @JavascriptInterface
	public String ApiGetModel()
	{
		return RenviLioSDK.ApiGetModel();
	}

	/*
	Javascript调用，获取屏幕的宽度 px
		[long]
	*/
    @JavascriptInterface
	public long ApiGetResolutionWidth()
	{
		return RenviLioSDK.ApiGetResolutionWidth();
	}

	/*
	Javascript调用，获取屏幕的高度 px
		[long]
	*/
    @JavascriptInterface
	public long ApiGetResolutionHeight()
	{
		return RenviLioSDK.ApiGetResolutionHeight();
	}

	/*
	Javascript调用，获取网络链接方式
		[String]
	*/
    @JavascriptInterface
	public String ApiGetConnectionMode()
	{
		return RenviLioSDK.ApiGetConnectionMode();
	}

	/*
	Javascript调用，获取运营商名称
		[String]
	*/
    @JavascriptInterface
	public String ApiGetOperators()
	{
		return RenviLioSDK.ApiGetOperators();
	}

	/*
	Javascript调用，获取区域语言
		[String]
	*/
    @JavascriptInterface
	public String ApiGetLanguage()
	{
		return RenviLioSDK.ApiGetLanguage();
	}

	/*
	[Javascript调用，指定震动时长 单位：毫秒，为0时，则关闭震动]
	*/
    @JavascriptInterface
	public boolean ApiVibrator(int InAlertTime)
	{
		return RenviLioSDK.ApiVibrator(InAlertTime);
	}

	/*
    Javascript调用，调用手机硬件获取用户的地理位置
    */
    @JavascriptInterface
    public void ApiGetLocationUseAMap()
    {
        // Without fine-location permission it only asks for it and returns; nothing here retries,
        // so script must call again after the user grants it.
        if (ContextCompat.checkSelfPermission(this._activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(_activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"
            }, SDK_WebView.REQUEST_PERMISSION_GETLOCATION);
            return;
        }
        locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);
        // A fresh listener is made on each call and wired to the manager and to this bridge so it
        // can report back.
        locationListener = new MyLocationListener();
        locationListener.setLocationManager(locationManager);
		locationListener.setInterfaceOfJs(this);
        if (isLocationServiceEnabled())
        {
            LocationProvider providerNet = locationManager.getProvider(LocationManager.NETWORK_PROVIDER);
            LocationProvider providerGps = locationManager.getProvider(LocationManager.GPS_PROVIDER);
            // With neither provider present it falls back to the cached fix, but still shows the
            // start toast and arms the timeout.
            if (providerNet == null && providerGps == null)
            {
                this.getLastKnowLocation();
            }
            // 如果有网络定位模块
            if (providerNet != null)
            {
                // minTime 0 ms and minDistance 10 m: updates arrive as fast as the provider
                // delivers them once the device has moved at least 10 metres.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationListener);
            }
            // 如果有GPS定位模块
            if (providerGps != null)
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationListener);
            }
            this.showToast(_activity.getString(R.string.StartGetLocation));
            // Cleared before the timer is armed; the timer only reads it, so a success must be
            // recorded elsewhere for the timeout to stay silent.
            _getLocationSuccess = false;

            final Timer timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // After 30000 ms without success it tells the user and unregisters the
                    // listener; the timer is cancelled either way, so its thread ends after this
                    // one run.
                    if (!_getLocationSuccess)
                    {
                        showToast(_activity.getString(R.string.getLocation_timeout));
                        locationManager.removeUpdates(locationListener);
                    }
                    timer.cancel();
                }
            }, 30000);
        }
        else
        {
            // When both providers are disabled in settings, only the cached fix is tried.
            this.getLastKnowLocation();
        }
    }

    void getLastKnowLocation()
    {
        if (ContextCompat.checkSelfPermission(this._activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(_activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"
            }, SDK_WebView.REQUEST_PERMISSION_GETLASTKNOWLOACTION);
            return;
        }
        showToast(_activity.getString(R.string.NetOrGpsClose_GetLastLocation));

        // 如果在记录里面有数据，但是记录不精确
        Location lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // A GPS fix is used only when it carries both altitude and accuracy; otherwise the network
        // provider's cached fix replaces it, and that may itself be null.
        if (lastLocation == null || lastLocation.hasAltitude() == false || lastLocation.hasAccuracy() == false)
        {
            lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (lastLocation == null)
        {
            this.showToast(_activity.getString(R.string.LastLocationIsNull));
        }
        else
        {
            double longitude = lastLocation.getLongitude();
            double latitude = lastLocation.getLatitude();
            // A coordinate of exactly 0 on either axis counts as invalid, e.g. latitude 0.0 with
            // longitude 120.5 is rejected with a toast; valid fixes go to locationListener as if
            // newly received.
            if (longitude != 0 && latitude != 0)
                locationListener.onLocationChanged(lastLocation);
            else
                this.showToast(_activity.getString(R.string.LastLocationIsInvalid));
        }
    }

    /**
     * Created lazily by ApiGetLocation and reused on later calls.
     */
    public AMapLocationClient _locationClient = null;
    public boolean _getLocationSuccess = false;
    /**
     * Error code 0 means success; the client is stopped before reporting, so each start delivers
     * at most one result.
     */
    public AMapLocationListener _LocationListener = new AMapLocationListener()
    {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation)
        {
            if (aMapLocation != null)
            {
                if (aMapLocation.getErrorCode() == 0)
                {
                    //定位成功回调信息，设置相关消息
                    Log.i("=====", "省：" + aMapLocation.getProvince() + "；市：" + aMapLocation.getCity());
                    _locationClient.stopLocation();
                    Log.i("=====", "停止高德定位");
                    // Hands province and city on to the activity through GetLocationFinish.
                    GetLocationFinish(aMapLocation.getProvince(), aMapLocation.getCity());
                }
                else
                {
                    //显示错误信息ErrCode是错误码，errInfo是错误信息
                    Log.e("AmapError", "location Error, ErrCode:"
                            + aMapLocation.getErrorCode() + ", errInfo:"
                            + aMapLocation.getErrorInfo());

                    // Error code 12 also shows a toast; every error stops the client, so the page
                    // must call ApiGetLocation again to retry.
                    if (aMapLocation.getErrorCode() == 12)
                    {
                        showToast("定位服务没有开启，请在设置中打开定位服务开关");
                    }
                    _locationClient.stopLocation();
                }
            }
        }
    };

    @JavascriptInterface
    public void ApiGetLocation()
    {
        Log.i("=====", "调用高德定位");
        if (ContextCompat.checkSelfPermission(this._activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(_activity, new String[]{"android.permission.ACCESS_FINE_LOCATION"
            }, SDK_WebView.REQUEST_PERMISSION_GETLOCATION);
            return;
        }
        // Only one client is made per bridge, so repeated calls restart that same client.
        if (_locationClient == null)
            _locationClient = new AMapLocationClient(_activity);
        _locationClient.setLocationListener(_LocationListener);
        _locationClient.startLocation();
    }

    public void GetLocationFinish(String strProvince, String strCity)
    {
        _activity.onGetLocationFinish(strProvince, strCity);
    }

    void showToast(final String strInfo)
    {
        // Bridge methods and the timeout task run off the main thread, and a Toast must be shown
        // on the UI thread, so the call is posted through runOnUiThread.
        _activity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(_activity, strInfo, Toast.LENGTH_LONG).show();
            }
        });
    }

    boolean isLocationServiceEnabled()
    {
        boolean isNetLocationAvailable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean isGpsLocationAvailable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // True when at least one of the two providers is enabled in settings.
        return isNetLocationAvailable || isGpsLocationAvailable;
    }

    ////////////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public void ApiNotifyAccreditResult(boolean bIsAllowAuthorization)
    {
        if (bIsAllowAuthorization)
            Log.i("=====", "允许授权");
        else
            Log.i("=====", "拒绝授权");

        Intent intent = new Intent();
        if (bIsAllowAuthorization)//允许授权
        {
            intent.putExtra("LoginResult", "Allow");
            // Allow forwards credentials only when both are present; otherwise it opens the login
            // page and returns before any Intent is sent, leaving _isOpenFromSDK unchanged.
            if(!_activity.getUserID().isEmpty() && !_activity.getToken().isEmpty())
            {
                intent.putExtra("UserID", _activity.getUserID());
                intent.putExtra("Token", _activity.getToken());
                intent.putExtra("ChannelID", "ANDROID");
            }
            else
            {
                _activity._wm.OpenLoginPage();
                return;
            }
        }
        else//拒绝授权
        {
            // Denial sends explicit empty strings, so the receiving app still finds the UserID and
            // Token keys.
            intent.putExtra("LoginResult", "UnAllow");
            intent.putExtra("UserID", "");
            intent.putExtra("Token", "");
        }

        intent.setAction("com.cyvivex.y1ysdk.Launcher");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target is the activity's _ThirdPackageName, not this class's _thirdPackageName.
        intent.setPackage(_activity._ThirdPackageName);
        if (intent.resolveActivity(_activity.getPackageManager()) != null)
        {
            //获取JPUSH_RegistrationID
            _activity._wm.GetJPushRegistrationID();
            _activity.startActivity(intent);
            // After handing over the result, the activity navigates back.
            _activity.OpenBackpage();
        }
        else
        {
            Log.e("=====", "Can't found specified Activity");
            Log.i("=====", _activity._ThirdPackageName);
        }
        // Cleared whether or not the target resolved, so later logins no longer go through
        // OpenAllowLogin.
        _activity._isOpenFromSDK = false;
    }

    @JavascriptInterface
    public String ApiGetThirdPackageName()
    {
        return this._thirdPackageName;
    }

    @JavascriptInterface
    public String ApiGetAgentLabel()
    {
        // Reads the int meta-data "AgentLabel", where Bundle.getInt gives 0 for a missing key, and
        // returns it as text, e.g. a value of 7 returns "7".
        Integer AgentLabel = 0;
        try{
            ApplicationInfo appInfo = _activity.getPackageManager().getApplicationInfo(_activity.getPackageName(), PackageManager.GET_META_DATA);
            AgentLabel = appInfo.metaData.getInt("AgentLabel");
            Log.d("Tag", " AgentLabel : " + AgentLabel);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return AgentLabel.toString();
    }

    @JavascriptInterface
    public void ApiGetLocalStorage(final String cookies)
    {
        // Hands the page-supplied string to the activity's setCookies; ApiDelLocalStorage clears
        // it through delCookies.
        _activity.setCookies(cookies);
    }

    @JavascriptInterface
    public void ApiDelLocalStorage()
    {
        _activity.delCookies();
    }
}
