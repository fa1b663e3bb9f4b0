/*
 * Tests the repair log-in page. After the page loads, the test simulates the page's isLogin bridge
 * call and checks what the screen does next, depending on the extra the caller set. With
 * isDingdian it opens my orders with the phone in the URL, with isBaoXiuDan it opens the warranty
 * screen, and with neither it only finishes.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.oblemex.mark.tools.SharePrefUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyLoginActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the log-in page with the caller's extras and lets the page report the logged-in phone. */
	private MyLoginActivity logIn(Intent intent) {
		// setClass keeps the caller's extras and only points the intent at this activity.
		MyLoginActivity activity = Robolectric.buildActivity(MyLoginActivity.class, intent.setClass(app, MyLoginActivity.class)).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		assertEquals("http://wx.repairshop.example/wapapp/newrepair/logIn.php", shadowOf(web).getLastLoadedUrl());
		((MyLoginActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview")).isLogin("13700000001");
		// Advancing the looper by 100 ms, rather than only idling, lets work the bridge call
		// posted with a short delay run too.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return activity;
	}

	@Test
	public void loginKeepsThePhoneAnnouncesItAndOpensMyOrders() {
		MyLoginActivity activity = logIn(new Intent().putExtra("isDingdian", true));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("13700000001", SharePrefUtil.getString(app, "phone", ""));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Index 0 is the first broadcast sent since the application started, which here is the
		// login change.
		assertEquals("com.login.status.change", broadcasts.get(0).getAction());
		assertTrue(broadcasts.get(0).getBooleanExtra("isLogin", false));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RepairOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://wx.repairshop.example/wapapp/viewOrder.php?canPay=true&phone=13700000001", next.getStringExtra("url"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void warrantyGoesOnToBaoXiuAndOtherwiseItJustCloses() {
		MyLoginActivity warranty = logIn(new Intent().putExtra("isBaoXiuDan", true));
		assertEquals(BaoXiuActivity.class.getName(), shadowOf(warranty).getNextStartedActivity().getComponent().getClassName());
		MyLoginActivity plain = logIn(new Intent());
		// Without an extra there is no follow-up screen; the page only finishes.
		assertNull(shadowOf(plain).getNextStartedActivity());
		assertTrue(plain.isFinishing());
	}
}
