/*
 * Wraps a native library, loaded under the name "RenviLioSDK", behind static calls on
 * InterfaceForJava, and serves as the callback object that library reports to. InitSDK must run
 * first: it sets up ApiAndroid with the activity, loads the library, registers this instance,
 * starts the library and schedules a timer that pumps LibRunOnce on the UI thread. The login,
 * token and analytics methods each push settings into the native layer and then trigger the
 * action; their outcomes arrive later through the InterfaceCallBack overrides. Login success and
 * the three payment results are passed on to the outside callback, a login error closes the
 * current activity, and the remaining events are only logged.
 */
package com.renvilio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.SelvaLix.Lib.ApiAndroid;
import com.Third.Alipay.CActivityListenerAlipay;

import java.util.Timer;
import java.util.TimerTask;

public class RenviLioSDK extends InterfaceForJava implements InterfaceCallBack {
    /**
     * Outside listener, null until SetCallBackInterface is called; every forwarding override
     * checks for null, so events that arrive before registration are dropped.
     */
    private InterfaceCallBack _callBackOutside = null;

    // 设置回调接口
    public boolean SetCallBackInterface(InterfaceCallBack callBackInterface) {
        _callBackOutside = callBackInterface;
        return true;
    }

    /**
     * 功能介绍：
     * 初始化sdk
     * 输入参数：
     * 1.activity，当前的界面。
     */
    public boolean InitSDK(Activity activity) {
        try {
            ApiAndroid.InitToolFrame(activity);
            System.loadLibrary("RenviLioSDK");

            // Passes this object as the callback target; a false result returns before LibStartUp,
            // the Alipay listener and the timer are set up.
            if (!InterfaceForJava.InitSdk(ApiAndroid.GetActivity().getBaseContext(), this)) {
                return false;
            }

            InterfaceForJava.LibStartUp();

            ApiAndroid.AddActivityListener(new CActivityListenerAlipay());

            // 定时驱动本地库的消息循环，界面销毁后停止
            Timer timer = new Timer();
            // Delay 0 and period 8 mean the first tick runs at once and then one runs every 8 ms;
            // each tick posts LibRunOnce(350) to the UI thread, so the library's work runs there
            // and not on the timer thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (ApiAndroid.GetActivity().isDestroyed()) {
                        // cancel() only stops later ticks; this tick still goes on to post one
                        // last LibRunOnce.
                        cancel();
                    }
                    ApiAndroid.GetActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InterfaceForJava.LibRunOnce(350);
                        }
                    });
                }
            }, 0, 8);

        } catch (Throwable t) {
            // Any Throwable, including an UnsatisfiedLinkError from loadLibrary, is printed and
            // reported as false.
            t.printStackTrace();
            return false;
        }

        return true;

    }

    /**
     * 功能介绍：
     * 账号密码登录
     * 输入参数：
     * 1.账号
     * 2.密码
     * 3.渠道名称
     */
    public static boolean LoginAccount(String account, String password, String channelName) {
        // Returns true as soon as CenterInit is issued; the login result comes back through
        // callbacks such as CenterLoginSucceed or CenterLoginErr.
        InterfaceForJava.CenterSetServerAddress("center.game.example:11000");
        InterfaceForJava.CenterSetAppID(ApiAndroid.GetPackageName());
        InterfaceForJava.CenterSetAccount(account);
        InterfaceForJava.CenterSetPassword(password);
        InterfaceForJava.CenterSetChannel(channelName);

        InterfaceForJava.CenterInit();
        return true;
    }

    /**
     * 功能介绍：
     * 初始化消息收集库。
     *
     * @param gameName 游戏名称
     */
    public static boolean AnalyticsStartUp(String gameName) {
        // The host and its two ports, separated by a comma, are passed on as one string.
        InterfaceForJava.AnalyticsSetServerAddress("stat.game.example:10010,10011");
        InterfaceForJava.AnalyticsSetAppID(gameName);
        InterfaceForJava.AnalyticsStartUp();
        return true;
    }

    /**
     * 功能介绍：
     * 消息收集库：玩家登录。
     *
     * @param userID    用户id
     * @param account   账号
     * @param channelId 渠道id
     */
    public static boolean AnalyticsLogin(String userID, String account, String channelId) {
        InterfaceForJava.AnalyticsSetUserID(userID);
        InterfaceForJava.AnalyticsSetAccount(account);
        InterfaceForJava.AnalyticsSetAccountChannelID(channelId);
        InterfaceForJava.AnalyticsLogin();
        return true;
    }

    /**
     * 功能介绍：
     * token登录
     * 输入参数：
     * 1.token
     * 2.userId
     * 3.是否进行存档恢复
     */
    public static boolean LoginToken(String token, String userId, boolean needSaveResume) {
        // When needSaveResume is set and an archive exists, SDKMainActivity is opened with
        // LoginType "ByLocalToken" and token and userId are ignored; otherwise both are parsed as
        // long, e.g. "12345" becomes 12345L, and a non-numeric string throws NumberFormatException
        // out of this method.
        if (needSaveResume && InterfaceForJava.CenterIsHasArchive()) {
            Intent mainIntent = new Intent();
            mainIntent.setClass(ApiAndroid.GetActivity(), SDKMainActivity.class);
            mainIntent.putExtra("LoginType", "ByLocalToken");
            ApiAndroid.GetActivity().startActivity(mainIntent);
        } else {
            InterfaceForJava.CenterSetToken(Long.parseLong(token));
            InterfaceForJava.CenterSetLoginUserID(Long.parseLong(userId));
            InterfaceForJava.CenterLoginToken();
        }
        return true;
    }

    /**
     * 功能介绍：
     * token校验
     * 输入参数：
     * 1.token
     * 2.userId
     */
    public boolean CheckToken(String token, String userId) {
        // Same steps as the token branch of LoginToken, but this never takes the archive path.
        InterfaceForJava.CenterSetToken(Long.parseLong(token));
        InterfaceForJava.CenterSetLoginUserID(Long.parseLong(userId));
        InterfaceForJava.CenterLoginToken();
        return true;
    }

    /**
     * 功能介绍：
     * 请求授权
     */
    public static String RequestAccredit() {
        // 打开应用的登录授权页，并告诉它是哪个应用在请求
        Intent intent = new Intent();
        // Targets another app's component by explicit package and class name; if it is not
        // installed, startActivity throws ActivityNotFoundException. The method always returns an
        // empty string.
        intent.setClassName("com.cyvivex.y1y", "com.cyvivex.y1y.SDK_WebView");
        intent.putExtra("RequestType", "Login");
        intent.putExtra("PackageName", ApiAndroid.GetPackageName());
        ApiAndroid.GetActivity().startActivity(intent);
        return "";
    }

    @Override
    public boolean CenterConnected() {
        Log.d("RenviLioSDK", "CenterConnected");
        return true;
    }

    @Override
    public boolean CenterConnectFaild() {
        Log.d("RenviLioSDK", "CenterConnectFaild");
        return true;
    }

    @Override
    public boolean CenterDisconnect() {
        Log.d("RenviLioSDK", "CenterDisconnect");
        return true;
    }

    @Override
    public boolean CenterRefused() {
        Log.d("RenviLioSDK", "CenterRefused");
        return true;
    }

    @Override
    public boolean CenterLoginInited() {
        Log.d("RenviLioSDK", "CenterLoginInited");
        return true;
    }

    @Override
    public boolean CenterLoginSucceed(long n64Token, long n64UserId, long n32Level) {
        if (_callBackOutside != null) {
            _callBackOutside.CenterLoginSucceed(n64Token, n64UserId, n32Level);
        }
        return true;
    }

    @Override
    public boolean CenterLoginErr() {
        // Result code RESULT_FIRST_USER + 4 is 1 + 4 = 5, returned with LoginResult "Fail" before
        // the current activity finishes.
        Intent intent = new Intent();
        intent.putExtra("LoginResult", "Fail");
        ApiAndroid.GetActivity().setResult(Activity.RESULT_FIRST_USER + 4, intent);
        ApiAndroid.GetActivity().finish();
        return true;
    }

    @Override
    public boolean CenterLoginTokenTimeOut() {
        Log.d("RenviLioSDK", "CenterLoginTokenTimeOut");
        return true;
    }

    @Override
    public boolean CenterLoginNotExist() {
        Log.d("RenviLioSDK", "CenterLoginNotExist");
        return true;
    }

    @Override
    public boolean CenterLoginPasswordWrong() {
        Log.d("RenviLioSDK", "CenterLoginPasswordWrong");
        return true;
    }

    @Override
    public boolean CenterRegistInited() {
        Log.d("RenviLioSDK", "CenterRegistInited");
        return true;
    }

    @Override
    public boolean CenterRegistSucceed() {
        Log.d("RenviLioSDK", "CenterRegistSucceed");
        return true;
    }

    @Override
    public boolean CenterRegistErr(long n64ErrorCode) {
        // The error code is neither logged nor forwarded.
        Log.d("RenviLioSDK", "CenterRegistErr");
        return true;
    }

    @Override
    public boolean CenterPaySuccess() {
        // All three payment outcomes are forwarded unchanged, and each returns true whether or not
        // a listener is set.
        if (_callBackOutside != null) {
            _callBackOutside.CenterPaySuccess();
        }
        return true;
    }

    @Override
    public boolean CenterPayFail() {
        if (_callBackOutside != null) {
            _callBackOutside.CenterPayFail();
        }
        return true;
    }

    @Override
    public boolean CenterPayCancel() {
        if (_callBackOutside != null) {
            _callBackOutside.CenterPayCancel();
        }
        return true;
    }


}
