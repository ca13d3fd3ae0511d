package com.renvilio.sdk;

/**
 * Receives the library's connection, login, registration and pay events; every implementation
 * shown returns true.
 */
public interface InterfaceCallBack {
    // 连接服务器成功
    boolean CenterConnected();

    // 连接服务器失败
    boolean CenterConnectFaild();

    // 与服务器连接断开
    boolean CenterDisconnect();

    // 被服务器拒绝
    boolean CenterRefused();
    // 账号密码登录初始化成功
    boolean CenterLoginInited();

    // 登录成功
    boolean CenterLoginSucceed(long nToken, long nUserID, long n32Level);

    // 登录失败
    boolean CenterLoginErr();

    // 登录超时
    boolean CenterLoginTokenTimeOut();

    // 登录时账号不存在
    boolean CenterLoginNotExist();

    // 登录时密码错误
    boolean CenterLoginPasswordWrong();

    // 账号密码注册初始化成功
    boolean CenterRegistInited();

    // 注册成功
    boolean CenterRegistSucceed();

    // 注册失败
    boolean CenterRegistErr(long nErrCode);
    //充值成功
    boolean CenterPaySuccess();
    //充值取消
    boolean CenterPayCancel();
    //充值失败
    boolean CenterPayFail();

}
