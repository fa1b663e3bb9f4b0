/*
 * Checks the shop webview screen. Its start URL carries the saved phone, its WebViewClient
 * rewrites payment result pages and leaves other URLs to the webview, and its bridge's NewLogin
 * stores the new phone and broadcasts the login change.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.oblemex.mark.tools.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MallActivityTest {

	@Test
	public void shopPagePaymentResultAndItsLogin() {
		Application app = RuntimeEnvironment.getApplication();
		SharePrefUtil.saveString(app, "phone", "13700000001");
		MallActivity activity = Robolectric.buildActivity(MallActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		assertEquals("http://wx.shop.example/wapapp/shop_index.php?phone=13700000001", shadowOf(web).getLastLoadedUrl());

		WebViewClient client = shadowOf(web).getWebViewClient();
		// Returning true means the client handled the URL itself: the payment result on the wap
		// host is loaded on the wx host, keeping only its oid.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://wap.shop.example/paySuc.php?pay=ali&oid=88"));
		assertEquals("http://wx.shop.example/wapapp/paySuc.php?oid=88", shadowOf(web).getLastLoadedUrl());
		// Any other URL returns false and the webview loads it normally.
		assertFalse(client.shouldOverrideUrlLoading(web, "http://wx.shop.example/wapapp/goods.php"));

		((MallActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview")).NewLogin("13700000002");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13700000002", SharePrefUtil.getString(app, "phone", ""));
		// The broadcast is recorded on the application, so it is read from there rather than from
		// the activity.
		Intent login = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.login.status.change", login.getAction());
		assertTrue(login.getBooleanExtra("isLogin", false));
	}
}
