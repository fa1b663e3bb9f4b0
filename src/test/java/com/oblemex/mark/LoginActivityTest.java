/*
 * Exercises the web log-in screen, whose page calls back into the activity through the
 * AndroidWebview JavaScript bridge. Each test opens the screen the way the more tab does and calls
 * a bridge method as the page script would. It then waits for the request to the stub server to
 * complete and checks the toast, the result code 20, the saved preferences and the accounts the
 * server holds. The bridge helper reads the interface the activity registered on its webview, so
 * open must run first.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.oblemex.mark.tools.NetworkUtils;
import com.oblemex.mark.tools.OblemexConstants;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.stub.AppServer;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends ServerTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** Opens the log-in page as the more tab does. */
	private LoginActivity open() {
		Intent intent = new Intent(app, LoginActivity.class).putExtra("url", OblemexConstants.LOGIN_URL).putExtra("from", "setting");
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	private static WebView web(LoginActivity activity) {
		return (WebView) activity.findViewById(R.id.webvieww);
	}

	private static LoginActivity.DownloadHelper bridge(LoginActivity activity) {
		return (LoginActivity.DownloadHelper) shadowOf(web(activity)).getJavascriptInterface("AndroidWebview");
	}

	@Test
	public void loginKeepsTheAccountAndClosesWithItsResult() throws Exception {
		server.accounts().register("13900000001", "pw", "860001");
		LoginActivity activity = open();
		// The loaded URL carries the current network state as a netType query, so the page has it
		// at load time.
		assertEquals(OblemexConstants.LOGIN_URL + "?netType=" + NetworkUtils.getNetworkState(app), shadowOf(web(activity)).getLastLoadedUrl());
		bridge(activity).Login("13900000001", "pw");
		// Success finishes the activity, so finishing is the sign that the login request has
		// completed.
		until(activity::isFinishing);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, shadowOf(activity).getResultCode());
		assertTrue(SharePrefUtil.getBoolean(app, "isLogin", false));
		assertEquals("13900000001", SharePrefUtil.getString(app, "userName", ""));
		assertEquals("pw", SharePrefUtil.getString(app, "password", ""));
	}

	@Test
	public void wrongPasswordShowsTheServersError() throws Exception {
		server.accounts().register("13900000002", "pw", "860002");
		LoginActivity activity = open();
		bridge(activity).Login("13900000002", "bad");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Reading with a default of true proves isLogin was stored as false rather than left
		// unset.
		assertFalse(SharePrefUtil.getBoolean(app, "isLogin", true));
	}

	@Test
	public void aLoginReplyThatIsNotJsonSaysTheLoginFailed() throws Exception {
		// The stub server is stopped so a bare HttpServer can answer in its place, with an HTML
		// body the client cannot parse as JSON.
		server.stop();
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		page.createContext("/", ex -> {
			byte[] body = "<html>busy</html>".getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		page.start();
		try {
			LoginActivity activity = open();
			bridge(activity).Login("13900000006", "pw");
			until(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("登陆失败，请检查网络连接", ShadowToast.getTextOfLatestToast());
			assertFalse(activity.isFinishing());
		} finally {
			page.stop(0);
			// Restarting the stub server in finally keeps the shared server field working for
			// later tests, even when an assertion failed.
			server = AppServer.start();
		}
	}

	@Test
	public void registerAndModifyPasswordPostToTheServer() throws Exception {
		LoginActivity activity = open();
		bridge(activity).Register("13900000003", "pw");
		until(activity::isFinishing);
		assertEquals("恭喜您，注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(20, shadowOf(activity).getResultCode());
		// Logging in directly against the server's account store confirms the registration was
		// stored; a reply containing res 1 marks success.
		assertTrue(server.accounts().login("13900000003", "pw").contains("\"res\":\"1\""));

		LoginActivity again = open();
		bridge(again).modifyPassword("13900000004", "new");
		// An unknown number first gets an error toast and leaves the screen open, so the same
		// activity can try again.
		until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
		bridge(again).modifyPassword("13900000003", "new");
		until(again::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server.accounts().login("13900000003", "new").contains("\"res\":\"1\""));
		// The new password also replaces the one saved on the device.
		assertEquals("new", SharePrefUtil.getString(app, "password", ""));
	}

	@Test
	public void ordersPageOfTheSameHostGetsTheAccount() {
		SharePrefUtil.saveString(app, "userName", "13900000005");
		// The ampersand and equals sign in the password check that the query values are
		// URL-encoded.
		SharePrefUtil.saveString(app, "password", "p&w=1");
		LoginActivity activity = open();
		bridge(activity).goWeiXiuDanPage("http://wx.app.example/userapply/order.php");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://wx.app.example/userapply/order.php?phone=13900000005&password=p%26w%3D1", shadowOf(web(activity)).getLastLoadedUrl());
		bridge(activity).goWeiXiuDanPage("http://wx.app.example/userapply/order.php?state=1");
		shadowOf(Looper.getMainLooper()).idle();
		// When the page URL already has a query, the account is appended with & instead of ?.
		assertEquals("http://wx.app.example/userapply/order.php?state=1&phone=13900000005&password=p%26w%3D1", shadowOf(web(activity)).getLastLoadedUrl());
		bridge(activity).goWeiXiuDanPage("http://wx.shop.example/order.php");
		shadowOf(Looper.getMainLooper()).idle();
		// A page on a different host is loaded as given, without the account.
		assertEquals("http://wx.shop.example/order.php", shadowOf(web(activity)).getLastLoadedUrl());
	}
}
