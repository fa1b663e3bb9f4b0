/*
 * Shows the login web page in the inherited WebView under a fixed title. It exposes an
 * AndroidWebview bridge through which the page reads device info and reports a successful login.
 * Bridge calls hand off to mHandler. Code 1 saves the phone number, broadcasts a login-status
 * change and closes the keyboard; 100 ms later, code 2 routes to the screen chosen by the intent
 * extras and finishes. The back action also closes the keyboard and then finishes 100 ms later
 * through code 3.
 */
package com.oblemex.mark;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.LogUtils;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;

/**
 * 跳转登录界面
 * 
 * 
 */
public class MyLoginActivity extends BaseWebActivity {

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        isSetWebPageTitle = false;
        setTitle("登录");
        mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
        mWebview.loadUrl("http://wx.repairshop.example/wapapp/newrepair/logIn.php");
    }

    @Override
    public void onClickBack()
    {
        Utils.closeSoftInput(this);
        // Finishes 100 ms after closing the soft input instead of immediately.
        mHandler.sendEmptyMessageDelayed(3, 100);
    }

    class DownloadHelper {
        @SuppressWarnings("unused")
        public String getDeviceInfo()
        {
            LogUtils.e("appdebug", "getDeviceInfo");
            // Builds the JSON text by concatenation, giving for example {"imei":"<device id>",
            // "devicetype":"<model>"} with the values inserted as they are.
            return "{\"imei\":\"" + PsDeviceInfo.getDeviceId(MyLoginActivity.this) + "\", \"devicetype\":\"" + PsDeviceInfo.getDeviceModel() + "\"}";
        }

        /**
         * 代表已经登陆成功
         * 
         * @param phone
         */
        @SuppressWarnings("unused")
        public void isLogin(String phone)
        {
            Message msg = new Message();
            msg.what = 1;
            msg.obj = phone;
            mHandler.sendMessage(msg);
        }
    }

    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {

                Toast.makeText(MyLoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // The phone is stored before the delayed code 2, which reads it back when building
                // the order URL.
                SharePrefUtil.saveString(MyLoginActivity.this, "phone", (String) msg.obj);
                Intent intent = new Intent("com.login.status.change");
                intent.putExtra("isLogin", true);
                // Broadcasts com.login.status.change with isLogin set to true, so registered
                // listeners can react to the new login state.
                sendBroadcast(intent);
                Utils.closeSoftInput(MyLoginActivity.this);
                mHandler.sendEmptyMessageDelayed(2, 100);
            }
            else if (msg.what == 2)
            {

                // isBaoXiuDan takes precedence over isDingdian when both are set; with neither,
                // the screen just closes with the slide-back animation.
                if (getIntent().getBooleanExtra("isBaoXiuDan", false))
                {
                    Intent intent = new Intent(MyLoginActivity.this, BaoXiuActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
                    finish();
                }
                else if (getIntent().getBooleanExtra("isDingdian", false))
                {

                    Intent intent = new Intent(MyLoginActivity.this, RepairOrderActivity.class);
                    // The phone saved by code 1 is appended as the last query parameter of the
                    // order URL.
                    intent.putExtra("url", "http://wx.repairshop.example/wapapp/viewOrder.php?canPay=true&phone=" + SharePrefUtil.getString(MyLoginActivity.this, "phone", ""));
                    startActivity(intent);
                    overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
                    finish();
                }
                else
                {
                    finish();
                    overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);

                }

            }
            else if (msg.what == 3)
            {

                // Reached only from onClickBack, after the keyboard has been closed.
                finish();
                overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);

            }

        }
    };

}
