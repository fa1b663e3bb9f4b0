/*
 * Hosts a web page in the inherited WebView and exposes a JavaScript bridge named AndroidWebview,
 * through which the page asks for navigation, the device id and account calls. Bridge methods are
 * invoked off the main thread, so each hands its work to mHandler as a numbered Message. mHandler
 * then does the UI step on the main thread: opening another activity, showing a toast, reloading
 * the WebView or finishing. Login, Register and modifyPassword post a form with Volley. Their
 * listeners read a JSON res field, record the outcome under SharePrefUtil keys such as isLogin,
 * and post either a success code or 404 with the text to show. A broadcast receiver, registered in
 * onCreate and removed in onDestroy, lets other components close this screen.
 */
package com.oblemex.mark;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.OblemexConstants;
import com.oblemex.mark.tools.NetworkUtils;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.StringUtils;
import com.oblemex.mark.tools.VolleyLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseWebActivity
{

    /**
     * Start URL with a netType parameter appended. It is reused as the reload target for message 4
     * and as the reference host in isSameHost. It stays empty until onCreate assigns it.
     */
    private String mUrl = "";
    /**
     * Caller-supplied marker read in onCreate; the success cases for codes 2 and 3 test it to
     * decide whether to set result code 20 before finishing.
     */
    private String from;

    @SuppressWarnings("static-access")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle("我的维修单");
        // The bridge is added before loadUrl so that the first page load can already see the
        // AndroidWebview object.
        mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
        mUrl = getIntent().getStringExtra("url");
        // Chooses the separator: a URL that already has a query gets "&netType=", otherwise
        // "?netType=", followed by whatever NetworkUtils.getNetworkState returns. For example,
        // page.php?a=1 becomes page.php?a=1&netType=..., while page.php becomes
        // page.php?netType=....
        if (mUrl.indexOf("?") >= 0)
        {
            mUrl += "&netType=" + NetworkUtils.getNetworkState(this);
        }
        else
        {
            mUrl += "?netType=" + NetworkUtils.getNetworkState(this);
        }
        Log.e("appdebug", "mUrl = " + mUrl);

        mWebview.loadUrl(mUrl);
        // Lets another component finish this screen by broadcasting the close action. The matching
        // unregister is in onDestroy; without it the receiver would outlive the activity and be
        // reported as leaked.
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("com.oblemex.close.page");
        registerReceiver(myBroadcastReceiver, myIntentFilter);
        from = getIntent().getStringExtra("from");
    }

    BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the close action finishes the activity; any other intent delivered here is
            // ignored.
            if ("com.oblemex.close.page".equals(intent.getAction()))
            {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Unregistered before super.onDestroy to pair with the registration in onCreate.
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    };

    /**
     * Reports whether url has the same host as the start page, ignoring letter case. It returns
     * false for null input, or when url has no parsable host, as with a relative path like
     * "a/b.php", because getHost then returns null.
     */
    private boolean isSameHost(String url)
    {
        if (url == null || mUrl == null)
        {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String baseHost = Uri.parse(mUrl).getHost();
        return host != null && host.equalsIgnoreCase(baseHost);
    }

    /**
     * 供web调用的js接口
     * 
     * 
     */
    class DownloadHelper {
        /**
         * Message 6 finishes the activity with the slide-back animation.
         */
        @SuppressWarnings("unused")
        public void goBackHomePage()
        {

            mHandler.sendEmptyMessage(6);
        }

        /**
         * Loads url in this same WebView through message 7, which also sets isReLoad. Only when
         * isSameHost holds are stored account values appended as URI-encoded query parameters,
         * with "?" or "&" chosen the same way as in onCreate.
         */
        @SuppressWarnings("unused")
        public void goWeiXiuDanPage(String url)
        {
            String finalurl = url;
            if (isSameHost(url))
            {
                finalurl = url + (url.indexOf("?") >= 0 ? "&phone=" : "?phone=") + Uri.encode(SharePrefUtil.getString(LoginActivity.this, "userName", "")) + "&password=" + Uri.encode(SharePrefUtil.getString(LoginActivity.this, "password", ""));
            }
            Message msg = new Message();
            msg.what = 7;
            msg.obj = finalurl;
            mHandler.sendMessage(msg);
        }

        @SuppressWarnings("unused")
        public void goBack()
        {
            // canGoBack must be read on the UI thread, so the check is posted there. When history
            // exists, message 4 reloads the start URL instead of stepping back one page; when
            // there is none, nothing happens.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mWebview.canGoBack())
                    {
                        mHandler.sendEmptyMessage(4);
                    }
                }
            });
        }

        /**
         * Message 1 opens IphoneDetailActivity with a channel extra and a slide-in animation.
         */
        @SuppressWarnings("unused")
        public void goToXKTPage()
        {
            mHandler.sendEmptyMessage(1);
        }

        /**
         * Answers the page synchronously, unlike the navigation calls, because no UI work is
         * involved.
         */
        @SuppressWarnings("unused")
        public String getImei()
        {
            return PsDeviceInfo.getDeviceId(LoginActivity.this);
        }

        /**
         * Queues a POST to LOGIN_URL_API with form fields phone and pass, then returns an empty
         * string at once. The page learns the outcome only through the handler's toast and finish.
         */
        @SuppressWarnings("unused")
        public String Login(final String user, final String password)
        {

            StringRequest loginRequest = new StringRequest(Request.Method.POST, OblemexConstants.LOGIN_URL_API,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            Log.e("appdebug", response);
                            JSONObject jsonobj;
                            String errorMessage = "";
                            try
                            {
                                jsonobj = new JSONObject(response);
                                // A response without a res field is ignored entirely: no toast and
                                // no preference change. A res of "0" means failure, with an
                                // optional err text; any other value counts as success.
                                if (jsonobj.has("res"))
                                {
                                    String res = jsonobj.getString("res");

                                    if ("0".equals(res))
                                    {
                                        SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", false);
                                        if (jsonobj.has("err"))
                                        {
                                            errorMessage = jsonobj.getString("err");
                                        }
                                        Message msg = new Message();
                                        msg.what = 404;
                                        msg.obj = errorMessage;
                                        mHandler.sendMessage(msg);
                                    }
                                    else
                                    {
                                        // Message 2 is posted before the saves, but Volley
                                        // delivers this callback on the main thread. The handler
                                        // therefore runs only after this method returns, so the
                                        // preferences are already written when the activity
                                        // finishes.
                                        mHandler.sendEmptyMessage(2);
                                        SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", true);
                                        SharePrefUtil.saveString(LoginActivity.this, "userName", user);
                                        SharePrefUtil.saveString(LoginActivity.this, "password", password);
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                // A body that is not valid JSON shows the same network-failure
                                // toast as a transport error.
                                mHandler.sendMessage(mHandler.obtainMessage(404, "登陆失败，请检查网络连接"));
                            }

                        }
                    }, new Response.ErrorListener()
                    {

                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.e("appdebug", "ddd" + error.getMessage());
                            Message msg = new Message();
                            msg.what = 404;
                            msg.obj = "登陆失败，请检查网络连接";
                            mHandler.sendMessage(msg);
                            // Any Volley error, whether network or HTTP status, leaves the user
                            // marked as logged out.
                            SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", false);
                        }
                    })
            {
                // Volley calls getParams when it builds the form-encoded body; user and password
                // are captured as final parameters for this purpose.
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phone", user);
                    map.put("pass", password);
                    return map;
                }
            };

            // The request goes on the shared queue from VolleyLoader and runs asynchronously.
            VolleyLoader.getInstance().getRequestQueue().add(loginRequest);
            return "";
        }

        /**
         * Same flow as Login, but against REGIST_URL_API. The form names the secret field
         * "password" rather than "pass" and adds the device id as IMEI; success posts message 3.
         */
        @SuppressWarnings("unused")
        public String Register(final String user, final String password)
        {

            StringRequest registRequest = new StringRequest(Request.Method.POST, OblemexConstants.REGIST_URL_API,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            Log.e("appdebug", "ss" + response);
                            JSONObject jsonobj;
                            String errorMessage = "";
                            try
                            {
                                jsonobj = new JSONObject(response);
                                if (jsonobj.has("res"))
                                {
                                    // isLogin is cleared for every response that carries res, and
                                    // is set back to true only on the success branch below.
                                    SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", false);
                                    String res = jsonobj.getString("res");

                                    if ("0".equals(res))
                                    {
                                        if (jsonobj.has("err"))
                                        {
                                            errorMessage = jsonobj.getString("err");
                                        }
                                        Message msg = new Message();
                                        msg.what = 404;
                                        msg.obj = errorMessage;
                                        mHandler.sendMessage(msg);

                                    }
                                    else
                                    {
                                        mHandler.sendEmptyMessage(3);
                                        SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", true);
                                        SharePrefUtil.saveString(LoginActivity.this, "userName", user);
                                        SharePrefUtil.saveString(LoginActivity.this, "password", password);

                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(404, "注册失败，请检查网络连接"));
                            }

                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.e("appdebug", "ddd" + error.getMessage());
                            Message msg = new Message();
                            msg.what = 404;
                            msg.obj = "注册失败，请检查网络连接";
                            mHandler.sendMessage(msg);
                            SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", false);
                        }

                    })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phone", user);
                    map.put("password", password);
                    // The device id is read when Volley builds the body, not when Register is
                    // called.
                    map.put("IMEI", PsDeviceInfo.getDeviceId(LoginActivity.this));
                    return map;
                }
            };

            VolleyLoader.getInstance().getRequestQueue().add(registRequest);
            return "";
        }

        /**
         * Posts phone and password to UPDATE_PASSWORD_API. On success, the new password replaces
         * the saved one and message 5 shows a toast and finishes. Failures follow the same 404
         * path as Login.
         */
        @SuppressWarnings("unused")
        public String modifyPassword(final String user, final String password)
        {

            StringRequest modifyPasswordRequest = new StringRequest(Request.Method.POST, OblemexConstants.UPDATE_PASSWORD_API,
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            Log.e("appdebug", response);
                            JSONObject jsonobj;
                            String errorMessage = "";
                            try
                            {
                                jsonobj = new JSONObject(response);
                                // As in Login, a response with no res field produces no feedback
                                // at all.
                                if (jsonobj.has("res"))
                                {
                                    String res = jsonobj.getString("res");

                                    if ("0".equals(res))
                                    {
                                        if (jsonobj.has("err"))
                                        {
                                            errorMessage = jsonobj.getString("err");
                                        }
                                        Message msg = new Message();
                                        msg.what = 404;
                                        msg.obj = errorMessage;
                                        mHandler.sendMessage(msg);

                                    }
                                    else
                                    {
                                        mHandler.sendEmptyMessage(5);
                                        SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", true);
                                        SharePrefUtil.saveString(LoginActivity.this, "userName", user);
                                        SharePrefUtil.saveString(LoginActivity.this, "password", password);
                                    }
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                mHandler.sendMessage(mHandler.obtainMessage(404, "登陆失败，请检查网络连接"));
                            }

                        }
                    }, new Response.ErrorListener()
                    {

                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            Log.e("appdebug", "ddd" + error.getMessage());
                            Message msg = new Message();
                            msg.what = 404;
                            msg.obj = "登陆失败，请检查网络连接";
                            mHandler.sendMessage(msg);
                            SharePrefUtil.saveBoolean(LoginActivity.this, "isLogin", false);
                        }
                    })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("phone", user);
                    map.put("password", password);
                    return map;
                }
            };

            // Queued on the same shared queue; the empty return value carries no result.
            VolleyLoader.getInstance().getRequestQueue().add(modifyPasswordRequest);
            return "";
        }

    }

    /**
     * 主线程处理handle 以及处理界面跳转事件
     * 
     * 
     */
    Handler mHandler = new Handler()
    {
        // Runs on the main thread: the Handler is built with the no-argument constructor during
        // activity construction, which binds it to that thread's Looper. Codes without a case are
        // dropped.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
            case 1:

                // The channel extra tells IphoneDetailActivity which screen opened it.
                Intent intent = new Intent(LoginActivity.this, IphoneDetailActivity.class);
                intent.putExtra("channel", "WeiXiuDanPageToIpone");
                startActivity(intent);
                overridePendingTransition(R.anim.translate_between_interface_right_in, R.anim.translate_between_interface_left_out);
                break;
            case 2:
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                if (!StringUtils.isEmpty(from) && "setting".endsWith(from))
                {
                    // Result code 20 is set only on this branch, before finish, so the starting
                    // activity can tell the two exits apart.
                    LoginActivity.this.setResult(20);
                    finish();
                }
                else
                {
                    finish();
                }
                break;
            case 3:
                Toast.makeText(LoginActivity.this, "恭喜您，注册成功", Toast.LENGTH_SHORT).show();
                if (!StringUtils.isEmpty(from) && "setting".endsWith(from))
                {
                    // Same exit rule as code 2, shared by registration success.
                    LoginActivity.this.setResult(20);
                    finish();
                }
                else
                {
                    finish();
                }
                break;
            case 4:
                // Reloads the start URL, including its netType parameter, after setting the
                // inherited isDelete flag.
                isDelete = true;
                mWebview.loadUrl(mUrl);
                break;
            case 5:
                Toast.makeText(LoginActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case 6:
                finish();
                overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
                break;
            case 7:
                // The target URL arrives in msg.obj from goWeiXiuDanPage; the inherited isReLoad
                // flag is set before loading.
                isReLoad = true;
                mWebview.loadUrl((String) msg.obj);
                break;
            case 404:
                // Shows the server's err text or a fixed failure message. An err field that is
                // missing or empty yields an empty toast.
                Toast.makeText(LoginActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;

            }
        }
    };

}
