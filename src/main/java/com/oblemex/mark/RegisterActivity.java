/*
 * Shows a verification page in a WebView and waits for the page's script to report the result
 * through a JavaScript bridge. On success it fetches phone details for this device, stores them in
 * static fields of OblemexApplication, marks the device as registered in shared preferences and
 * opens MainActivity. onCreate reads the device model and ID before initView, and registerResult
 * later uses them to build its request. Only links with the same host and scheme as the start URL
 * stay in the WebView; all others go to an outside app.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.providers.downloads.Helpers;
import com.oblemex.mark.tools.OblemexConstants;
import com.oblemex.mark.tools.LogUtils;
import com.oblemex.mark.tools.NetworkUtils;
import com.oblemex.mark.tools.VolleyLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {
	private WebView mWebview;
	/**
	 * Read by the page start and finish callbacks to decide whether to toggle the progress
	 * overlay. onPageFinished resets it to false and nothing here sets it true, so the overlay
	 * shows on every page start and hides on every finish.
	 */
	private boolean flag;
	private RelativeLayout mPb_layout;
	/**
	 * Captured once in onCreate and used only by registerResult's query; getDeviceInfo reads fresh
	 * values instead.
	 */
	private String mStr_phone_type;
	private String mStr_phone_imei;
	private TextView mTv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens and resizes the layout when it appears,
		// so the page's input fields stay visible.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 隐藏输入法
		setContentView(R.layout.register_layout);

		mStr_phone_type = PsDeviceInfo.getDeviceModel();
		mStr_phone_imei = PsDeviceInfo.getDeviceId(RegisterActivity.this);
		initView();
	}

	private void initView() {
		mTv_title = (TextView) findViewById(R.id.actionbar_content);
		mTv_title.setText("验证");

		mWebview = (WebView) findViewById(R.id.webview);
		mPb_layout = (RelativeLayout) findViewById(R.id.myprogressbar_layout);
		WebSettings setting = mWebview.getSettings();
		setting.setUserAgentString(OblemexApplication.USER_AGENT);
		setting.setJavaScriptEnabled(true);// 支持js
		// With no network, cached responses are used even if stale; otherwise the normal cache
		// rules apply.
		if (NetworkUtils.getNetworkState(this) == NetworkUtils.NONE) {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// Page scripts call getDeviceInfo and registerResult through the global object named
		// AndroidWebview.
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		final String startUrl;
		// startUrl is final so the anonymous client below can capture it for its origin check.
		if (OblemexApplication.isTest) {
			startUrl = "http://test.example/verification/"
					+ "verification.php";
		} else {
			startUrl = OblemexConstants.REGISTER_API_URL;
		}
		if (NetworkUtils.getNetworkState(this) == NetworkUtils.NONE) {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isSameOrigin(url, startUrl)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// If no app can handle the link, nothing opens and only the stack trace is
						// printed.
						e.printStackTrace();
					}
				}
				// Always true, so the WebView never loads a clicked link on its own; same-origin
				// links are loaded explicitly above.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Replaces the failed page's body with a centred div that shows an embedded image,
				// instead of the default error page.
				view.loadUrl("javascript:document.body.innerHTML=\"<table width='100%' height='100%'><tr><td align='center'><div style='background:url(data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAWIAAAE4CAYAAABhSfnrAAAACXBIWXMAAAsTAAALEwEAmpwYAAAAIGNIUk0AAHolAACAgwAA+f8AAIDpAAB1MAAA6mAAADqYAAAXb5JfxUYAADxqSURBVHja7L17dFvlnff7keSbfJUdJ3HuDiRcEkLNpTBw2oVhXnjLogPZU/rSQw+nyWKGlvd0StLLHHqDMG/v0zbQdtoZZjiEcqYzvEO6KaecdpUFOIseOtAChtShgYQ4JjfHji1fJVmWdP7Yz7YeKZK1JUuyZP8+a2l5e2trX579PN/9e3779/whSUdCzMqBFv9dJwV3Q9GvO7t4L+MvsXg3oqvfP9nfrNP+xv14exfd0V/vcDv7L8/p2ZMq9P3uPt3fTftPvv1iP29lP8fKr9Zf9PvNP9dbsn7p8VZdzf9Qy7v6t8kX6X9qeiBe/lpnwEm/ftV5c+1p+rx/A6sNPDzrDhC+9IdW3MZTfAb+BoLVfxGvAt8wG1V4y7X11bJqX/sMLNYHb9/OGRvB+s7dm8T/uBrj7pCqTwH3AfvTqqLnX30Ba+v1jc7vW7mduf9e3av0b25+vNHU+qc9w8v7k+vlrRjOtU9lrLuPJmZbN5Oh3/t87t7B/9zhoM/7Gxr6mFQAkiGLhz3kPDrebMffstqXPVy7S9t2hO3M4b9Nww2R/yiTX/QeDfqZV3t+Nq2hZkQy2uuw47iu9jrbi1ZwW2tSX9p2n3XaS4tGdl2fl0Lfqa3QjFjcR2B+ULyjZ7TdGh3abX43nXmu3sX2Mt3WpQWQBF2fn9t1dLd3tV0IqOpT3JtRTz/t/1JyN10Ug8Qwn2NsUNdzOSaaj/uv8kRWHHvN7t/9nw7B9QV/ZJlytd2G/3zvNwFz+W27d/Nn5vG7M6eFe90ejkZ+h9U3E/+2qrZJNLtzrX6YEvMrfruNmx/XYtFmD3p9tOpo9dfC2+Utba5WTvoJ9pzA0+1WOdNyh/YXu55bq4/qZ9Mf1Wk5qM6HxtYwq8uWpHYEezDvFfjQzZtQ12s7rbsyjk/tD8MVsm0Xb58mmM0FZ5beOhTfZkuUdHWOa26lZB+P/tpy9zCZmXwd9V8Ghm9k39+S8uLcfjWzxuVzgHDvmVT4rJx5sOc0M3Qx9ve+m3YyQ7C+6B7Qj2h/9xbL/a2i+xTBKWRr7a5mzcf3bqfTzUr2s+bW5dtb7rqwzhe1ZHoWsBg3nlxurJtPwIO2ZrsMn9ltzD43rv5taNjN2tO6eWjbfVnTHfMTdT2ZVfq9DqeEx/93TUsUTfaTD3qBVfsdT/pdfwJE4GyMfW5iwsKUvaJ4xb8L8CnUnp8WHKPfOKFbFIXz9JE3CvMdNLP7A7xVH3cbX5Ne6TCyqs9FpnNjxuBnhRbxD5Ky3rJx/M74/xsbMFMRwjX2wP6ydKT6dVR9ekwHhE2nBHprsHRvCtTCdTNoIbv+bZuH2dyCJhyKybB6+fyK7yfu3X7nXGUdIs6o/EaI2VyGx2nnVY82tGh/P4/Z2bjPiPm0VkKYdNg6DGuuF1o+G9J7S7Jbc1KiF8zHQKuVZ9EDYhbpoOmwDYGV3rd8DaYrDuM94e3f9dKqaWU3FNbFJtWgOczr9ck32vlUYRyjaruT6Un3qWGdSz5yXZcDVNpDgiIpX2uDvX7ELXcS7zsNQsCL/VlXxI+5p7KJz0QcfupG7dfpR4s1q65W+xq2OKfnKNtN2eA7LfVnfMsw0qZDgnsRzXTr6jdB6FpYZixkT1QWrDe6Eqdox83KgRuuB2cMr2TOVT1qepoZV17dRZkMQ4kfypp4zX2B6rQmY/ejtHE7nQumJnMYA+4Q2x1mc4QWdDHHHHWEaD6VYJKVn6zxEjO3aueY6TNn0KcXRJ91TSlbmCrVhx+Nc2hu6W6OzlLAp8rjYcpl5zlNjtxq7DPA6+h5adX6yjU+9Ps/A6sNPDzrDhC+9IdW3MZTfAb+BoLVfxGvAt8wG1V4y7X11bJqX/sMLNYHb9/OGRvB+s7dm8T/uBrj7pCqTwH3AfvTqqLnX30Ba+v1jc7vW7mduf9e3av0b25+vNHU+qc9w8v7k+vlrRjOtU9lrLuPJmZbN5Oh3/t87t7B/9zhoM/7Gxr6mFQAkiGLhz3kPDrebMffstqXPVy7S9t2hO3M4b9Nww2R/yiTX/QeDfqZV3t+Nq2hZkQy2uuw47iu9jrbi1ZwW2tSX9p2n3XaS4tGdl2fl0Lfqa3QjFjcR2B+ULyjZ7TdGh3abX43nXmu3sX2Mt3WpQWQBF2fn9t1dLd3tV0IqOpT3JtRTz/t/1JyN10Ug8Qwn2NsUNdzOSaaj/uv8kRWHHvN7t/9nw7B9QV/ZJlytd2G/3zvNwFz+W27d/Nn5vG7M6eFe90ejkZ+h9U3E/+2qrZJNLtzrX6YEvMrfruNmx/XYtFmD3p9tOpo9dfC2+Utba5WTvoJ9pzA0+1WOdNyh/YXu55bq4/qZ9Mf1Wk5qM6HxtYwq8uWpHYEezDvFfjQzZtQ12s7rbsyjk/tD8MVsm0Xb58mmM0FZ5beOhTfZkuUdHWOa26lZB+P/tpy9zCZmXwd9V8Ghm9k39+S8uLcfjWzxuVzgHDvmVT4rJx5sOc0M3Qx9ve+m3YyQ7C+6B7Qj2h/9xbL/a2i+xTBKWRr7a5mzcf3bqfTzUr2s+bW5dtb7rqwzhe1ZHoWsBg3nlxurJtPwIO2ZrsMn9ltzD43rv5taNjN2tO6eWjbfVnTHfMTdT2ZVfq9DqeEx/93TUsUTfaTD3qBVfsdT/pdfwJE4GyMfW5iwsKUvaJ4xb8L8CnUnp8WHKPfOKFbFIXz9JE3CvMdNLP7A7xVH3cbX5Ne6TCyqs9FpnNjxuBnhRbxD5Ky3rJx/M74/xsbMFMRwjX2wP6ydKT6dVR9ekwHhE2nBHprsHRvCtTCdTNoIbv+bZuH2dyCJhyKybB6+fyK7yfu3X7nXGUdIs6o/EaI2VyGx2nnVY82tGh/P4/Z2bjPiPm0VkKYdNg6DGuuF1o+G9J7S7Jbc1KiF8zHQKuVZ9EDYhbpoOmwDYGV3rd8DaYrDuM94e3f9dKqaWU3FNbFJtWgOczr9ck32vlUYRyjaruT6Un3qWGdSz5yXZcDVNpDgiIpX2uDvX7ELXcS7zsNQsCL/VlXxI+5p7KJz0QcfupG7dfpR4s1q65W+xq2OKfnKNtN2eA7LfVnfMsw0qZDgnsRzXTr6jdB6FpYZixkT1QWrDe6Eqdox83KgRuuB2cMr2TOVT1qepoZV17dRZkMQ4kfypp4zX2B6rQmY/ejtHE7nQumJnMYA+4Q2x1mc4QWdDHHHHWEaD6VYJKVn6zxEjO3aueY6TNn0KcXRJ91TSlbmCrVhx+Nc2hu6W6OzlLAp8rjYcpl5zlNjtxq7DPA6+h5adX6yjU+9Ps) no-repeat;background-size:100% 100%;height:160px;width:170px;'></div></td></tr></table>\"");
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (!flag) {
					mPb_layout.setVisibility(View.GONE);
				}
				flag = false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!flag) {
					mPb_layout.setVisibility(View.VISIBLE);
				}
			}

		});
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true marks every console message as handled, so none are passed on for
				// default logging.
				return true;
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Alerts are never shown as dialogs. Network errors become a fixed toast, messages
				// containing error, Error or Exception are dropped silently, and anything else is
				// shown as a toast. Every branch calls result.confirm so the page's alert() call
				// returns.
				if (message.indexOf("NETWORK_ERR") >= 0 || message.indexOf("network_err") >= 0) {
					Toast.makeText(RegisterActivity
							.this, "网络连接错误",
							Toast.LENGTH_SHORT).show();
					result.confirm();
				} else if (message.indexOf("error") >= 0 || message.indexOf("Error") >= 0 || message.indexOf("Exception") >= 0) {
					result.confirm();
				} else {
					Toast.makeText(RegisterActivity.this, message,
							Toast.LENGTH_SHORT).show();
					result.confirm();
				}
				return true;
			}
		});

		mWebview.loadUrl(startUrl);
	}

	/**
	 * Compares only scheme and host; port, path and query are ignored. A null argument or a URL
	 * without a host, such as mailto:x, gives false, so that link is opened outside.
	 */
	private static boolean isSameOrigin(String url, String baseUrl) {
		if (url == null || baseUrl == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		Uri base = Uri.parse(baseUrl);
		return uri.getHost() != null && uri.getHost().equalsIgnoreCase(base.getHost())
				&& uri.getScheme() != null && uri.getScheme().equalsIgnoreCase(base.getScheme());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and asks for confirmation through an exit dialog instead of
		// closing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Helpers.ExitDialog(RegisterActivity.this, "您确定要退出吗？");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class DownloadHelper {
		public String getDeviceInfo() {
			LogUtils.e("devlog", "getDeviceInfo registerResult  fdgsdg");
			// Builds the JSON text by concatenation in the form {"imei":"…", "devicetype":"…"},
			// reading the device ID and model fresh on each call.
			return "{\"imei\":\"" + PsDeviceInfo.getDeviceId(RegisterActivity.this) + "\", " +
					"\"devicetype\":\"" + PsDeviceInfo.getDeviceModel() + "\"}";
		}

		public void registerResult(String result) {
			LogUtils.e("devlog", "registerResult = " + result);
			// Only a value of 1 starts the lookup; any other number does nothing. A null or
			// non-numeric string makes parseInt throw NumberFormatException.
			if (Integer.parseInt(result) == 1) {
				// The device ID is appended directly after GET_PHONE_INFO_API_URL with no
				// separator, then &device= and the model.
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
						Request.Method.GET, OblemexConstants.GET_PHONE_INFO_API_URL
								+ mStr_phone_imei + "&device=" + mStr_phone_type,
						null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Each key is optional, and a missing key leaves the earlier static
							// value in place. A JSONException skips the remaining keys, but
							// registration still completes below.
							if (response.has("used")) {
								OblemexApplication.count = response.getString("used");
							}
							if (response.has("phone")) {
								OblemexApplication.phone_num = response
										.getString("phone");

							}
							if (response.has("device")) {
								OblemexApplication.device = response
										.getString("device");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// commit writes the flag synchronously before MainActivity starts.
						SharedPreferences mSpf = getSharedPreferences(
								"fx_set",
								Context.MODE_PRIVATE);
						mSpf.edit().putBoolean("isRegister", true).commit();

						Intent intent = new Intent(RegisterActivity.this,
								MainActivity.class);
						startActivity(intent);
						// finish removes this screen, so pressing back in MainActivity does not
						// return to verification.
						finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// The error path also sets isRegister and opens MainActivity, so a failed
						// phone lookup still counts as registered and leaves the static fields
						// unchanged.
						SharedPreferences mSpf = getSharedPreferences(
								"fx_set", Context.MODE_PRIVATE);
						mSpf.edit().putBoolean("isRegister", true).commit();

						Intent intent = new Intent(RegisterActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
				// Queued on the shared Volley queue. Volley delivers both listeners on the main
				// thread, where starting an activity is allowed.
				VolleyLoader.getInstance().getRequestQueue()
						.add(jsonObjectRequest);
			}
		}
	}
}
