/*
 * Handles WeChat SDK callbacks. onCreate builds the API object and passes the launching intent to
 * handleIntent, which then calls onResp with the result. Login results are forwarded to
 * SDK_WebView as intent extras, and the auth code and a success flag are kept in static fields for
 * other code to read. Share results only close this activity.
 */
package com.cyvivex.y1y.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.Log;
import com.cyvivex.y1y.SDK_WebView;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	public static boolean bIsGetCode = false;	
	/**
	 * Set to the newest instance in onCreate, so other code can reach the activity.
	 */
	public static Activity AwxEntryActivity;
	public static String sCode="";
	
	private IWXAPI api;
	/**
	 * Compared with baseResp.getType() in onResp to pick the login or share branch.
	 */
	private static final int RETURN_MSG_TYPE_LOGIN = 1; 
	private static final int RETURN_MSG_TYPE_SHARE = 2;
	private Context mContext; 
	
	@Override  
	protected void onCreate(@Nullable Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
	    api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);  

	    mContext = this;
	    api.handleIntent(getIntent(), this);
	    AwxEntryActivity = this;
	}  
	  
	@Override  
	public void onReq(BaseReq baseReq) {      	
	}  
	  
	@Override  
	public void onResp(BaseResp baseResp) {	
		Intent intent ;
		// A response of any other type is ignored, and the activity stays open.
		switch (baseResp.getType()) {  
		case RETURN_MSG_TYPE_LOGIN:		
			intent = new Intent(this,SDK_WebView.class);					
			switch (baseResp.errCode){
			//拒绝授权  
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Log.d("1", "拒绝授权微信登录");
				intent.putExtra("WXLoginResult", "DENIED");		
				bIsGetCode = false;
				finish();
				break;
			//用户取消  
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				intent.putExtra("WXLoginResult", "CANCEL");
				bIsGetCode = false;
				finish();
				break;
			//发送成功 
			case BaseResp.ErrCode.ERR_OK:
				// 用户登录成功 
				sCode = ((SendAuth.Resp) baseResp).code;				
				// For example, code "abc" gives Arg "abc,3".
				String arg = sCode+",3";
				intent.putExtra("WXLoginResult", "OK");	
				intent.putExtra("Arg", arg);
				// Unlike the denied and cancel cases, success does not call finish here.
				bIsGetCode = true;
				
				break;
			// An unknown errCode still starts SDK_WebView, but with no WXLoginResult extra.
			default:
				Log.d("====", String.valueOf(baseResp.errCode));			
			}
			startActivity(intent);
			break;
		case RETURN_MSG_TYPE_SHARE:			
			switch (baseResp.errCode)
			 {
			case BaseResp.ErrCode.ERR_USER_CANCEL:			
				finish();
				break;		
			//发送成功，继续记录返回码    
			case BaseResp.ErrCode.ERR_OK:	
				finish();
			// Reached by fall-through from ERR_OK as well, so success is logged too.
			default:
				Log.d("====", String.valueOf(baseResp.errCode));	
			}  
			break; 
		}	
	}  
  
}
