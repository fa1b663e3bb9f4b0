/*
 * Shows the news page in a WebView inside the tab pager and tells the hosting activity, which must
 * implement isScrollListener, whether tab swiping is allowed. After every finished page and every
 * back step, updateScroll calls noScroll while the WebView has history and canScroll once it is
 * back at the first page. The page reaches the app through "AndroidWebview": getDeviceInfo returns
 * a JSON text, and openNewsDetail hands the url to mHandler so that NewsDetailActivity starts on
 * the main thread. The host also calls onBack, reload, shareSuccess and shareFail, and the last
 * two call page functions of the same names.
 */
package com.oblemex.mark.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblemex.mark.NewsDetailActivity;
import com.oblemex.mark.OblemexApplication;
import com.oblemex.mark.R;
import com.oblemex.mark.Listener.isScrollListener;
import com.oblemex.mark.analytics.PsDeviceInfo;
import com.oblemex.mark.tools.NetworkUtils;

/**
 * The news tab: the news page in a WebView. Its articles open in NewsDetailActivity; while the page
 * has its own history, the host is told not to swipe away from the tab.
 */
public class NewsFragment extends Fragment {

	public static final String NEWS_URL = "http://wx.app.example/wapapp/news.php";

	private WebView mWebview;
	private View mPb_layout;
	private isScrollListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException when the activity does not implement
		// isScrollListener.
		mListener = (isScrollListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.webview_layout, container, false);
		mPb_layout = root.findViewById(R.id.myprogressbar_layout);
		mWebview = (WebView) root.findViewById(R.id.webview);
		WebSettings setting = mWebview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUserAgentString(OblemexApplication.USER_AGENT);
		// Cache first when offline, decided once when the view is created.
		setting.setCacheMode(NetworkUtils.getNetworkState(getActivity()) == NetworkUtils.NONE
				? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
		mWebview.addJavascriptInterface(new DownloadHelper(), "AndroidWebview");
		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mPb_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mPb_layout.setVisibility(View.GONE);
				updateScroll();
			}
		});
		mWebview.loadUrl(NEWS_URL);
		return root;
	}

	private void updateScroll() {
		// History is the signal here: after the page opens one in-page link, canGoBack is true and
		// swiping is blocked.
		if (mWebview.canGoBack()) {
			mListener.noScroll();
		} else {
			mListener.canScroll();
		}
	}

	/** Goes back in the page's history; false when there is none. */
	public boolean onBack() {
		// Before onCreateView, mWebview is null and the result is false, so the caller handles
		// back itself.
		if (mWebview != null && mWebview.canGoBack()) {
			mWebview.goBack();
			// Called here as well as in onPageFinished, so the swipe state follows the step back.
			updateScroll();
			return true;
		}
		return false;
	}

	public void reload() {
		// Needs the view created, since mWebview is used without a null check, as it is in the
		// share callbacks.
		mWebview.reload();
	}

	public void shareSuccess() {
		mWebview.loadUrl("javascript:shareSuccess()");
	}

	public void shareFail() {
		mWebview.loadUrl("javascript:shareFail()");
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
			intent.putExtra("url", (String) msg.obj);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.translate_between_interface_right_in,
					R.anim.translate_between_interface_left_out);
		}
	};

	class DownloadHelper {
		public String getDeviceInfo() {
			// Built by concatenation, and the IMEI is "" when it cannot be read.
			return "{\"imei\":\"" + PsDeviceInfo.getDeviceId(getActivity()) + "\", \"devicetype\":\""
					+ PsDeviceInfo.getDeviceModel() + "\"}";
		}

		public void openNewsDetail(String url) {
			// Called on a WebView thread, so the url travels in a Message and the activity is
			// started in mHandler on the main thread.
			Message msg = new Message();
			msg.obj = url;
			mHandler.sendMessage(msg);
		}
	}
}
