/*
 * Hosts a WebView under the app's title bar for subclasses to load pages into; onCreate wires the
 * title bar, the web settings and both clients, so subclasses call loadUrl only after
 * super.onCreate. Links whose host matches the current page's host stay in the WebView, and any
 * other link goes to an outside ACTION_VIEW handler. The title bar's back area and the back key
 * both go through goBack, which walks the WebView history and finishes the screen only when no
 * history is left. Each finished page may set the title, clear the history and hide the loading
 * overlay, while JavaScript alerts are shown as toasts.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.tools.NetworkUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * A screen that shows one of the app's web pages under its own title bar.
 */
public class BaseWebActivity extends Activity {

	protected WebView mWebview;
	protected WebSettings setting;
	private RelativeLayout mPb_layout;
	private TextView mTv_title;
	/**
	 * True from a history step in goBack until the next page finishes, so stepping back never
	 * shows the loading overlay.
	 */
	private boolean flag;
	/** Clears the history once the next page has loaded. */
	public boolean isReLoad = false;
	/**
	 * Has the same effect as isReLoad: the next finished page clears the history, and then the
	 * flag is reset.
	 */
	public boolean isDelete;
	/** Shows the page's own title in the title bar. */
	public boolean isSetWebPageTitle = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.myrepair_layout);
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		mTv_title = (TextView) findViewById(R.id.actionbar_content);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.back_layout);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
		mPb_layout = (RelativeLayout) findViewById(R.id.myprogressbar_layout);
		mWebview = (WebView) findViewById(R.id.webvieww);
		setting = mWebview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDomStorageEnabled(true);
		setting.setUserAgentString(OblemexApplication.USER_AGENT);
		// Without a network, pages come from the WebView cache when they are there; the mode is
		// chosen once at creation and does not follow later network changes.
		if (NetworkUtils.getNetworkState(this) == NetworkUtils.NONE) {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		} else {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String host = Uri.parse(url).getHost();
				if (host != null && host.equalsIgnoreCase(Uri.parse(String.valueOf(view.getUrl())).getHost())) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				// True in both branches tells the WebView that the url has been handled here.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (!flag) {
					mPb_layout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (isSetWebPageTitle) {
					setTitle(mWebview.getTitle());
				}
				// Clearing after the page has finished leaves the page just loaded as the only
				// entry; clearing before the load would keep the previous page behind it.
				if (isDelete || isReLoad) {
					mWebview.clearHistory();
					isDelete = false;
					isReLoad = false;
				}
				// The overlay is hidden and flag is reset on every finished page, so the next
				// ordinary load shows the overlay again.
				mPb_layout.setVisibility(View.GONE);
				flag = false;
			}
		});
		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				Toast.makeText(BaseWebActivity.this, message, Toast.LENGTH_SHORT).show();
				result.confirm();
				return true;
			}
		});
	}

	/**
	 * Overloads Activity.setTitle for Strings and writes into the title bar's TextView, not the
	 * window title; onPageFinished reaches this one because WebView.getTitle returns a String.
	 */
	public void setTitle(String str) {
		mTv_title.setText(str);
	}

	private void goBack() {
		if (mWebview.canGoBack()) {
			flag = true;
			mWebview.goBack();
		} else {
			onClickBack();
		}
	}

	/** The title bar's back, and the back key, once the page has no history left. */
	public void onClickBack() {
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed, so Activity's default back never runs; goBack, and
		// through it onClickBack, take its place.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each resume is reported here and each pause in onPause, so every subclass screen is
		// counted without calls of its own.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
