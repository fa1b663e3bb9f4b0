/*
 * Tests the on-site service screen, a web view whose page calls back into the app through a bridge
 * registered as AndroidWebview. With no url extra it loads the repair site's model page under one
 * title; with a url extra it loads that page under a different title. The bridge can switch the
 * page to bundled asset HTML for offline diagrams. It can also fetch a part price from the server,
 * answering the page with a partInfo JavaScript call, or with a network-check toast when the
 * request fails. Links within the repair site stay in the web view, while others are handed to
 * another activity.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShangMenFuWuActivityTest extends ServerTest {

	@Test
	public void onSitePageOfflineDiagramsAndPartPrices() throws Exception {
		ShangMenFuWuActivity activity = Robolectric.buildActivity(ShangMenFuWuActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		assertEquals("http://wx.repairshop.example/wapapp/newrepair/iphoneModel.php", shadowOf(web).getLastLoadedUrl());
		assertEquals("上门服务", ((TextView) activity.findViewById(R.id.actionbar_content)).getText().toString());
		ShangMenFuWuActivity.DownloadHelper bridge = (ShangMenFuWuActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview");

		bridge.offlineXKT("index.html", "?phoneid=iphone6", "t1");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/html/index.html?phoneid=iphone6", shadowOf(web).getLastLoadedUrl());
		// switchXKT builds the query itself from the model name, so iphone5s becomes
		// ?phoneid=iphone5s on the same asset page.
		bridge.switchXKT("index.html", "iphone5s");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("file:///android_asset/html/index.html?phoneid=iphone5s", shadowOf(web).getLastLoadedUrl());

		bridge.getPartPrice("iphone6_screen");
		// The price request is asynchronous, so the test waits until the last loaded URL becomes a
		// partInfo call.
		until(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:partInfo("));
		// The reply, a JSON object with key and price, reaches partInfo as one quoted JavaScript
		// string. JSONObject.quote reproduces that string with its inner quotes escaped.
		assertEquals("javascript:partInfo(" + JSONObject.quote("{\"key\":\"iphone6_screen\",\"price\":\"399\"}") + ")", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void secondHandOpensTheGivenPageUnderItsOwnTitle() {
		String url = "http://wx.repairshop.example/wapapp/newrepair/phoneType_new.php?netType=1";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShangMenFuWuActivity.class).putExtra("url", url);
		ShangMenFuWuActivity activity = Robolectric.buildActivity(ShangMenFuWuActivity.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webvieww)).getLastLoadedUrl());
		// The title differs from the default page's, so the screen chooses its title by the URL it
		// was given.
		assertEquals("支持机型", ((TextView) activity.findViewById(R.id.actionbar_content)).getText().toString());
	}

	@Test
	public void linksOffTheRepairSiteOpenOutsideTheBridgedPage() {
		ShangMenFuWuActivity activity = Robolectric.buildActivity(ShangMenFuWuActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		// Calling the client directly simulates a tapped link; a repair-site link is loaded in
		// place.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wx.repairshop.example/wapapp/newrepair/phoneType_new.php");
		assertEquals("http://wx.repairshop.example/wapapp/newrepair/phoneType_new.php", shadowOf(web).getLastLoadedUrl());
		// An off-site link leaves the web view's last URL unchanged and is started as an activity
		// intent whose data is the link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html");
		assertEquals("http://wx.repairshop.example/wapapp/newrepair/phoneType_new.php", shadowOf(web).getLastLoadedUrl());
		assertEquals(Uri.parse("http://other.example/page.html"), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void aPriceServerThatCantBeReachedAsksToCheckTheNetwork() throws Exception {
		ShangMenFuWuActivity activity = Robolectric.buildActivity(ShangMenFuWuActivity.class).setup().get();
		// The private price URL is replaced by one on port 1, where nothing listens, so the
		// request fails.
		ReflectionHelpers.setField(activity, "getPartPriceUrl", "http://127.0.0.1:1/part_android/price.php");
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		((ShangMenFuWuActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview")).getPartPrice("iphone6_screen");
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("请检查您的网络链接", ShadowToast.getTextOfLatestToast());
	}
}
