/*
 * Handles login hand-offs in an Activity. On creation it reads the launch extras: it either starts
 * a token login from stored data or applies a token and user ID from the caller. On later intents
 * it turns a LoginResult extra into a token login, or finishes and returns a result to the caller.
 * A token login always sets the token and user ID before calling
 * InterfaceForJava.CenterLoginToken.
 */
package com.renvilio.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.SelvaLix.Lib.ApiAndroid;

public class SDKMainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set up before any InterfaceForJava call below uses native code.
        ApiAndroid.InitToolFrame(this);
        Bundle data = this.getIntent().getExtras();
        if( data != null ){
            if( data.containsKey("LoginType") ){
                // "ByLocalToken" logs in with whatever token and user ID are already stored,
                // without setting new ones.
                if( data.getString("LoginType").equals("ByLocalToken") ){
                    InterfaceForJava.CenterLoginToken();
                }
            }
            else if( data.containsKey("LoginResult") ){

                if( data.getString("LoginResult").equals("Allow") ){
                    String strToken = data.getString("Token");
                    String strUserID = data.getString("UserID");
                    // Long.parseLong throws NumberFormatException on null or non-numeric extras.
                    // The token must be set before CenterLoginToken reads it.
                    InterfaceForJava.CenterSetToken(Long.parseLong(strToken));
                    InterfaceForJava.CenterSetLoginUserID(Long.parseLong(strUserID));
                    InterfaceForJava.CenterLoginToken();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String strLoginResult = intent.getStringExtra("LoginResult");
        // A missing extra finishes without calling setResult, so the caller gets the default
        // result.
        if( strLoginResult == null ){
            Log.e("=====", "Can not get allow login result!");
            this.finish();
        }
        else if( strLoginResult.isEmpty() ){
            Log.e("=====", "无法获取授权结果");
            Intent loginResult = new Intent();
            loginResult.putExtra("LoginResult","Cancel");
            this.setResult(Activity.RESULT_FIRST_USER, loginResult);
            this.finish();
        }
        else {
            if( strLoginResult.equals("Allow") ){
                String strToken = intent.getExtras().getString("Token");
                String strUserID = intent.getExtras().getString("UserID");
                // The activity stays open after this path; only the UnAllow and Cancel branches
                // finish it.
                if( strToken.isEmpty() == false && strUserID.isEmpty() == false ){
                    InterfaceForJava.CenterSetToken(Long.parseLong(strToken));
                    InterfaceForJava.CenterSetLoginUserID(Long.parseLong(strUserID));
                    InterfaceForJava.CenterLoginToken();

                    Log.d("=====", "UserID: "+strUserID);
                    Log.d("=====", "Token received");

                    Toast.makeText(this, "正在验证...", Toast.LENGTH_LONG).show();
                }
                else{
                    Log.e("=====", "无法获取登录所需数据");
                }
            }
            else if( strLoginResult.equals("UnAllow") ){
                // UnAllow and Cancel send back the same value they received, with
                // RESULT_FIRST_USER. Any other value does nothing.
                Intent loginResult = new Intent();
                loginResult.putExtra("LoginResult","UnAllow");
                this.setResult(Activity.RESULT_FIRST_USER, loginResult);
                this.finish();
            }
            else if( strLoginResult.equals("Cancel") ){
                Intent loginResult = new Intent();
                loginResult.putExtra("LoginResult","Cancel");
                this.setResult(Activity.RESULT_FIRST_USER, loginResult);
                this.finish();
            }
        }
    }
}
