/*
 * Wraps a native library in a static Java API. Public methods log a tag, sometimes reject empty or
 * out-of-range arguments, and then call the matching private native C-prefixed method, returning
 * its boolean, string or number unchanged. InitSdk must be called first with a non-null Context:
 * it stores the one process-wide callback in _pCallBack and passes the Context to native
 * initialisation. Events go the other way through the private Fn* methods, each of which hands the
 * event to the stored callback and returns its answer, or false when no callback is set. The calls
 * cover the library lifecycle, device queries, downloads, payment, analytics and centre account
 * and login operations.
 */
package com.renvilio.sdk;

import android.content.Context;
import android.util.Log;

import com.SelvaLix.Lib.ApiAndroid;

/**
 * Has no instance state: every member is static, so the callback and whatever the native side
 * keeps are shared by the whole process.
 */
public class InterfaceForJava {

    //接口定义
    private static InterfaceCallBack _pCallBack=null;

    public static boolean InitSdk( Context pContext,InterfaceCallBack pCallBack)
    {
        // Returns before touching _pCallBack, so a call with a null Context keeps any callback
        // registered earlier.
        if(pContext==null){return false;}
        // Set before CInitSdk runs, so a forwarder invoked from that point on already sees this
        // callback. A null pCallBack makes every forwarder return false.
        _pCallBack=pCallBack;
        return CInitSdk( pContext );
    }

    /**
     * The forwarders down to FnCenterRegistErr all have one shape: call the matching callback
     * method if one is registered, otherwise return false. Being private, they can be reached only
     * from inside this class or through JNI or reflection.
     */
    private static boolean FnCenterConnected()
    {

        if( null != _pCallBack ){
            return _pCallBack.CenterConnected();
        }
        return false;
    }

    private static boolean FnCenterConnectFailed()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterConnectFaild();
        }
        return false;
    }

    private static boolean FnCenterDisconnect()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterDisconnect();
        }
        return false;

    }

    private static boolean FnCenterRefused()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterRefused();
        }
        return false;
    }

    private static boolean FnCenterLoginInited()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterLoginInited();
        }
        return false;
    }

    private static boolean FnCenterPaySuccess()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterPaySuccess();
        }
        return false;
    }

    private static boolean FnCenterPayFail()
    {

        if( null != _pCallBack ){
            return _pCallBack.CenterPayFail();
        }
        return false;
    }

    private static boolean FnCenterPayCancel()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterPayCancel();
        }
        return false;
    }

    /**
     * Passes the token, user ID and level through unchanged as longs. The log line comes before
     * the null check, so it is written even when no callback is registered.
     */
    private static boolean FnCenterLoginSucceed( long nToken,long nUserID,long n32Level)
    {
        Log.i("Y1YLog", "Login To Center Success!");
        if( null != _pCallBack ){
            return _pCallBack.CenterLoginSucceed(nToken, nUserID, n32Level);
        }
        return false;
    }

    private static boolean FnCenterLoginErr(){

        // Logged whether or not a callback exists, as in the success and timeout forwarders.
        Log.i("Y1YLog", "Login To Center Fail!");
        if( null != _pCallBack ){
            return _pCallBack.CenterLoginErr();
        }
        return false;
    }

    private static boolean FnCenterLoginTokenTimeOut()
    {
        Log.i("Y1YLog", "Login To Center Timeout!");
        if( null != _pCallBack ){
            return _pCallBack.CenterLoginTokenTimeOut();
        }
        return false;
    }

    private static boolean FnCenterLoginNotExist()
    {

        if( null != _pCallBack ){
            return _pCallBack.CenterLoginNotExist();
        }
        return false;
    }

    private static boolean FnCenterLoginPasswordWrong()
    {
        // Logs under the "=====" tag, not "Y1YLog" like the other login forwarders.
        Log.d("=====","来自 C++ 层的登录密码错误回调");
        if( null != _pCallBack ){
            return _pCallBack.CenterLoginPasswordWrong();
        }
        return false;
    }

    private static boolean FnCenterRegistInited()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterRegistInited();
        }
        return false;
    }


    private static boolean FnCenterRegistSucceed()
    {
        if( null != _pCallBack ){
            return _pCallBack.CenterRegistSucceed();
        }
        return false;
    }

    private static boolean FnCenterRegistErr(long error)
    {
        if( null != _pCallBack ){
            // The error code reaches the callback exactly as received.
            return _pCallBack.CenterRegistErr(error);
        }
        return false;
    }

    //所有外部可调接口
    public static boolean LibStartUp()
    {

        // None of the lifecycle methods checks call order on the Java side; each returns what
        // native code reports.
        Log.v("tj", "LibStartUp");
        return CLibStartUp();
    }
    public static boolean LibRunOnce(int a )
    {
        // The int goes straight through to CLibRunOnce, which declares that parameter as AppID.
        return CLibRunOnce( a );
    }
    public static boolean LibRun()
    {
        Log.v("tj", "LibRun");

        return CLibRun();

    }
    public static boolean LibShutDown()
    {
        Log.v("tj", "LibShutDown");
        return CLibShutDown();
    }
    /**
     * These native getters are public and called directly, with no Java wrapper, check or logging.
     */
    public static native String ApiGetConnectionMode();
    public static native String ApiGetOperators();
    public static String [] ApiGetDownloadList()
    {
        Log.v("tj", "获取下载列表:");
        // Returns the native array as is. The caller should treat null as a possible result, since
        // nothing here replaces it.
        return  CApiGetDownloadList();
    }
    public static long ApiGetDownloadProcess( String url)
    {
        // The url is not checked; the long progress value comes straight from native code.
        return CApiGetDownloadProcess(url);
    }

    public static boolean ApiDownload( String url, String fileName)
    {
        // The target path is always built under ApiAndroid.GetExtemalStorageDir() plus
        // "/apkdownload/". For example, "/sdcard" and "a.apk" give "/sdcard/apkdownload/a.apk".
        String path=ApiAndroid.GetExtemalStorageDir();
        path=path+"/apkdownload/"+fileName;
        Log.v("tj", "下载 文件名:"+ path+" +链接"+url);
        // The url is checked only after the path is built and logged, so a rejected url still
        // produces a log line.
        if(null==url||url.isEmpty()){return false;}
        if(null==path||path.isEmpty()){return false;}
        // Native code receives the full path, not the bare fileName.
        return CApiDownload( url, path );
    }

    public static long ApiStopDownload( String url )
    {
        Log.v("tj", "停止下载:");
        // Unlike ApiDownload, the url is not checked before it reaches native code.
        return CApiStopDownload(url);
    }


    public static native String ApiGetModel();
    public static native String ApiGetOperatingSystem();


    public static native String ApiGetPlatformVer();

    public static native String ApiGetMacAddress();
    public static native String ApiGetDeviceID();

    public static native String ApiGetPromotionChannelID();
    public static native String ApiGetAppID();

    /**
     * Height and width come back as long, not int.
     */
    public static native long ApiGetResolutionHeight();

    public static native long ApiGetResolutionWidth();
    /**
     * The duration is in milliseconds, matching the parameter name. The native boolean is returned
     * as is.
     */
    public static native boolean ApiVibrator( int  millisecond );

    public static boolean ApiReqPay(int payType,String orderID,String productID,int productAmount,int price,int currencyType,String requestData,String resultNotifyUrl)
    {
        Log.v("tj", "CApiReqPay");

        // All eight arguments go through in the same order, unchecked. Amount and price are ints,
        // so the unit of price is whatever native code expects.
        return CApiReqPay(payType, orderID, productID, productAmount, price, currencyType, requestData, resultNotifyUrl);
    }

    public static native String ApiGetLanguage();

    //统计接口 call
    public static boolean AnalyticsSetServerAddress( String serverAddress)
    {
        Log.v("tj", "设置服务器地址 1");
        // Analytics setters that take a string share this rule: null or empty returns false
        // without reaching native code. Non-empty values are not checked further.
        if(null==serverAddress||serverAddress.isEmpty()){
            return false;
        }
        return CAnalyticsSetServerAddress( serverAddress );

    }


    public static boolean AnalyticsSetAppID( String AppID )
    {
        Log.v("tj", "设置应用ID");

        if(null==AppID||AppID.isEmpty()){
            return false;
        }
        return CAnalyticsSetAppID( AppID );
    }

    public static boolean AnalyticsSetReleaseChannelID( String ChannelID )
    {
        Log.v("tj", "发布渠道ID");

        if(null==ChannelID||ChannelID.isEmpty()){
            return false;
        }
        return CAnalyticsSetReleaseChannelID( ChannelID );
    }

    public static boolean AnalyticsSetPromotionChannelID( String ChannelID )
    {
        Log.v("tj", "推广渠道ID");

        if(null==ChannelID||ChannelID.isEmpty()){
            return false;
        }
        return CAnalyticsSetPromotionChannelID( ChannelID );
    }

    public static boolean AnalyticsSetAppVer( String AppVer )
    {
        Log.v("tj", "设置应用版本号");
        if(null==AppVer||AppVer.isEmpty()){
            return false;
        }
        return CAnalyticsSetAppVer( AppVer );
    }

    public static boolean AnalyticsSetAppVerString( String AppVerString )
    {
        Log.v("tj", "设置应用版本号字符串");
        if(null==AppVerString||AppVerString.isEmpty()){
            return false;
        }
        return CAnalyticsSetAppVerString( AppVerString );
    }

    public static boolean AnalyticsSeSource( int type)
    {
        Log.v("tj", "设置来源");
        // The source type is not range-checked, unlike gender.
        return CAnalyticsSeSource( type );
    }

    public static boolean AnalyticsSetUserID( String UserID)
    {
        Log.v("tj", "设置用户ID");
        if(null==UserID||UserID.isEmpty()){
            return false;
        }
        return CAnalyticsSetUserID( UserID );
    }

    public static boolean AnalyticsSetAccount( String Account )
    {
        Log.v("tj", "设置账号");
        if(null==Account||Account.isEmpty()){
            return false;
        }
        return CAnalyticsSetAccount( Account );
    }

    public static boolean AnalyticsSetAccountChannelID( String ChannelID )
    {
        Log.v("tj", "设置账号渠道ID");
        if(null==ChannelID||ChannelID.isEmpty()){
            return false;
        }
        return CAnalyticsSetAccountChannelID( ChannelID );
    }

    public static boolean AnalyticsSetLevel( int level)
    {
        Log.v("tj", "设置等级");
        // Any int level, including negative values, reaches native code.
        return CAnalyticsSetLevel( level );
    }

    public static boolean AnalyticsSetGender( int gender )
    {
        Log.v("tj", "设置性别 0未知 1男 2女");
        // Only 0, 1 and 2 pass (unknown, male, female, per the log text). For example, 3 or -1
        // returns false, and 1 is forwarded.
        if(gender<0||gender>2){
            return false;
        }
        return CAnalyticsSetGender( gender );
    }

    public static boolean AnalyticsSetAge( int age)
    {
        Log.v("tj", "设置性别");
        // Negative ages are rejected; 0 is accepted.
        if(age<0){return false;}
        return CAnalyticsSetAge( age );
    }

    public static boolean AnalyticsSetGameServer( String GameServer)
    {
        Log.v("tj", "设置区服");
        if(null==GameServer||GameServer.isEmpty()){
            return false;
        }
        return CAnalyticsSetGameServer( GameServer );
    }

    public static boolean AnalyticsAnonymousLogin( )
    {
        Log.v("tj", "匿名登录");
        // Calls CAnalyticsSetAnonymous; the native name differs from the public method name.
        return CAnalyticsSetAnonymous();
    }

    public static boolean AnalyticsStartUp( )
    {
        Log.v("tj", "设备启动");
        // The event calls from here to AnalyticsExit take no arguments and return only the native
        // result.
        return CAnalyticsStartUp();
    }

    public static boolean AnalyticsLogin( )
    {
        Log.v("tj", "登录");
        return CAnalyticsLogin();
    }
    public static boolean AnalyticsLogout( )
    {
        Log.v("tj", "登出");
        return CAnalyticsLogout();
    }
    public static boolean AnalyticsPause( )
    {
        Log.v("tj", "发送暂停包");
        return CAnalyticsPause();
    }
    public static boolean AnalyticsResume( )
    {
        Log.v("tj", "发送继续包");
        return CAnalyticsResume();
    }
    public static boolean AnalyticsExit( )
    {
        Log.v("tj", "发送退出包");
        return CAnalyticsExit();
    }


    //中心接口call
    public static boolean CenterSetAppID(String appID)
    {
        Log.v("tj", "设置匿名信息");
        // Centre setters, unlike the analytics ones, do no null or empty check: every value,
        // including null, goes straight to native code.
        return CCenterSetAppID(appID);
    }
    public static boolean CenterSetAccountAnonymous( )
    {
        Log.v("tj", "设置匿名信息");
        return CCenterSetAccountAnonymous();
    }
    public static boolean CenterSetServerAddress(String serverAddress)
    {
        Log.v("tj", "设置服务器地址 2");
        return CCenterSetServerAddress(serverAddress);
    }

    public static boolean CenterSetChannel(String channel)
    {
        Log.v("tj", "设置渠道");
        return CCenterSetChannel(channel);
    }
    public static boolean CenterSetAccount(String account)
    {
        Log.v("tj", "设置账号");
        return CCenterSetAccount(account);
    }
    public static boolean CenterSetPassword(String password)
    {
        Log.v("tj", "设置密码");
        return CCenterSetPassword(password);
    }
    public static boolean CenterSetPhone(String phone)
    {
        Log.v("tj", "设置手机号");
        return CCenterSetPhone(phone);
    }
    public static boolean CenterSetVertifyCode(String code)
    {
        Log.v("tj", "设置手机验证码");
        return CCenterSetVertifyCode(code);
    }
    public static boolean CenterSetLoginUserID(long userID)
    {
        Log.v("tj", "设置登陆UserID");
        // SDKMainActivity calls this after CenterSetToken and before CenterLoginToken.
        return CCenterSetLoginUserID(userID);
    }
    public static boolean CenterSetToken(long token)
    {
        Log.v("tj", "设置登陆Token");
        // The token is a long. SDKMainActivity gets it by parsing a string extra.
        return CCenterSetToken(token);
    }
    public static boolean CenterSetAutoRegiste(boolean autoRegist)
    {
        Log.v("tj", "设置是否自动注册");
        // The public name ends in "Registe", but it calls CCenterSetAutoRegist.
        return CCenterSetAutoRegist(autoRegist);
    }
    public static boolean CenterSetReconnect(boolean reconnect)
    {
        Log.v("tj", "设置是否重连");
        return CCenterSetReconnect(reconnect);
    }
    public static boolean CenterSetZoneID(int zoneID)
    {
        Log.v("tj", "设置大区ID");
        return CCenterSetZoneID(zoneID);
    }
    public static boolean CenterSetServerID(int serverID)
    {
        Log.v("tj", "设置服务器ID");
        return CCenterSetServerID(serverID);
    }

    public static boolean CenterPromotionChannelID(String channelID)
    {
        Log.v("tj", "设置推广渠道");
        // The public name has no "Set", but it calls CCenterSetPromotionChannelID.
        return CCenterSetPromotionChannelID(channelID);
    }
    public static boolean CenterSetReleaseChannelID(String channelID)
    {
        Log.v("tj", "发布渠道");
        return CCenterSetReleaseChannelID(channelID);
    }
    public static boolean CenterSetPropertyChannelID(String channelID)
    {
        Log.v("tj", "用户属性渠道");
        return CCenterSetPropertyChannelID(channelID);
    }
    public static boolean CenterSetGameID(int gameID)
    {
        Log.v("tj", "设置服务器ID");
        // The game ID is passed unchecked.
        return CCenterSetGameID(gameID);
    }

    public static boolean CenterInit()
    {
        Log.v("tj", "中心初始化");
        // The Java side does not require the setters above to be called before init or login.
        return CCenterInit();
    }
    public static boolean CenterLogin()
    {
        Log.v("tj", "登录");
        // Account login, phone-code login, token login and registration each return only whether
        // the native call reported success. Their outcome is reported later through the Fn*
        // forwarders.
        return CCenterLogin();
    }

    public static boolean CenterLoginPhoneCode()
    {
        Log.v("tj", "登录");
        return CCenterLoginPhoneCode();
    }
    public static boolean CenterLoginToken()

    {
        // Uses whatever token and user ID were set last. Logs under "=====" rather than "tj".
        Log.d("=====","登录");
        return CCenterLoginToken();
    }
    public static boolean CenterRegist()
    {
        Log.v("tj", "注册");
        return CCenterRegist();
    }
    public static boolean CenterStop()
    {
        Log.v("tj", "主动断开链接");
        // Stops the centre connection from the client side, per the log text.
        return CCenterStop();
    }
    public static boolean CenterIsHasArchive()
    {
        Log.v("tj", "中心是否有token存档");
        // Lets a caller check, per the log text, whether a saved token exists before choosing
        // CenterLoginToken over a fresh login.
        return CCenterIsHasArchive();
    }
    public static String CenterGetChannel()
    {
        Log.v("tj", "获取渠道");
        return CCenterGetChannel();
    }
    public static String CenterGetAccount()
    {
        Log.v("tj", "获取账号");
        return CCenterGetAccount();
    }
    public static String CenterGetPassword()
    {
        Log.v("tj", "获取密码");
        // Returns the native string unchanged, with no masking on the Java side.
        return CCenterGetPassword();
    }
    public static long CenterGetLoginedHashCode()
    {
        Log.v("tj", "获取登录后 得到的hashcode");
        // The long getters only make sense after a successful login; this class does not check
        // that.
        return CCenterGetLoginedHashCode();
    }
    public static long CenterGetLoginedPlayerID()
    {
        Log.v("tj", "获取登录后 玩家的ID");
        return CCenterGetLoginedPlayerID();
    }

    /**
     * Native methods have no Java body. Calling one before its library is loaded into the process
     * throws UnsatisfiedLinkError.
     */
    private static native boolean CLibStartUp();
    private static native boolean CLibRunOnce(int AppID);
    private static native boolean CLibRun();
    private static native boolean CLibShutDown();


    private static native boolean CApiDownload( String url ,String path);
    private static native String [] CApiGetDownloadList();
    private static native long CApiGetDownloadProcess( String url );
    private static native long CApiStopDownload( String url );

    /**
     * Receives the Context that InitSdk has already checked for null.
     */
    private static native boolean CInitSdk (Context pContext );

    /**
     * Same parameter order as the public ApiReqPay.
     */
    private static native boolean CApiReqPay(int payType,String orderID,String productID,int productAmount,int price,int currencyType,String requestData,String resultNotifyUrl);

    //统计接口native
    private static native boolean CAnalyticsSetServerAddress( String serverAddress );
    private static native boolean CAnalyticsSetAppID( String AppID );
    private static native boolean CAnalyticsSetReleaseChannelID( String ChannelID );
    private static native boolean CAnalyticsSetPromotionChannelID( String ChannelID );
    private static native boolean CAnalyticsSetAppVer( String AppVer );
    private static native boolean CAnalyticsSetAppVerString( String AppVerString );
    /**
     * Called by AnalyticsSeSource with the type unchecked.
     */
    private static native boolean CAnalyticsSeSource( int type);
    private static native boolean CAnalyticsSetUserID( String UserID);
    private static native boolean CAnalyticsSetAccount( String Account );
    private static native boolean CAnalyticsSetAccountChannelID( String ChannelID );
    private static native boolean CAnalyticsSetLevel( int level);
    private static native boolean CAnalyticsSetGender( int gender );
    private static native boolean CAnalyticsSetAge( int age);
    private static native boolean CAnalyticsSetGameServer( String GameServer);
    /**
     * Called by AnalyticsAnonymousLogin.
     */
    private static native boolean CAnalyticsSetAnonymous( );
    private static native boolean CAnalyticsStartUp();
    private static native boolean CAnalyticsLogin( );
    private static native boolean CAnalyticsLogout( );
    private static native boolean CAnalyticsPause( );
    private static native boolean CAnalyticsResume( );
    private static native boolean CAnalyticsExit( );
    //C++native
    private static native boolean CCenterSetAppID(String appID);
    /**
     * Centre natives. Each public Center* method calls exactly one of these.
     */
    private static native boolean CCenterSetAccountAnonymous();
    private static native boolean CCenterSetServerAddress(String serverAddress);
    private static native boolean CCenterSetChannel(String channel);
    private static native boolean CCenterSetAccount(String account);
    private static native boolean CCenterSetPassword(String password);
    private static native boolean CCenterSetPhone(String phone);
    private static native boolean CCenterSetVertifyCode(String code);
    private static native boolean CCenterSetLoginUserID(long userID);
    private static native boolean CCenterSetToken(long token);
    private static native boolean CCenterSetAutoRegist(boolean autoRegist);
    private static native boolean CCenterSetReconnect(boolean reconnect);
    private static native boolean CCenterSetZoneID(int zoneID);
    private static native boolean CCenterSetServerID(int serverID);
    private static native boolean CCenterSetPromotionChannelID(String channelID);
    private static native boolean CCenterSetReleaseChannelID(String channelID);
    private static native boolean CCenterSetPropertyChannelID(String channelID);
    private static native boolean CCenterSetGameID(int gameID);

    /**
     * Operations that start centre actions. Their result reports only whether the call started,
     * not how the login or registration ended.
     */
    private static native boolean CCenterInit();
    private static native boolean CCenterLogin();
    private static native boolean CCenterLoginPhoneCode();
    private static native boolean CCenterLoginToken();
    private static native boolean CCenterRegist();
    private static native boolean CCenterStop();
    private static native boolean CCenterIsHasArchive();
    private static native String CCenterGetChannel();
    private static native String CCenterGetAccount();
    private static native String CCenterGetPassword();
    private static native long CCenterGetLoginedHashCode();
    private static native long CCenterGetLoginedPlayerID();

}
