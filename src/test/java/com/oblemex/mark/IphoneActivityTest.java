/*
 * Checks the screen that shows a phone diagram page in a WebView. The first test loads the bundled
 * asset page chosen for this device and checks that the page holds the script functions it relies
 * on. The second reaches the detail variant through the login and on-site service bridges and
 * expects it to load the copied page from the save folder once isCopy is set.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.oblemex.mark.tools.OblemexConstants;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IphoneActivityTest {

	private static String loaded(IphoneActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void showsThisPhonesOfflineDiagramPage() throws Exception {
		// The same call, with the device name as both arguments, gives the URL the main screen
		// test expects in its diagram intent.
		String url = Utils.getDrawableIdByType(Utils.getDeciveName(), Utils.getDeciveName());
		assertTrue(url, url.startsWith("file:///android_asset/html/index.html?device="));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IphoneActivity.class).putExtra("url", url);
		IphoneActivity activity = Robolectric.buildActivity(IphoneActivity.class, intent).setup().get();
		assertEquals(url, loaded(activity));
		try (InputStream page = activity.getAssets().open("html/index.html")) {
			// The \A delimiter makes next() return the whole stream as one string.
			String html = new Scanner(page, "UTF-8").useDelimiter("\\A").next();
			assertTrue(html.contains("function partInfo(") && html.contains("function Get_T("));
		}
		activity.findViewById(R.id.back_layout).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void detailFromTheLoginAndOnSiteBridgesShowsTheCopiedPagesOnceCopied() {
		// Set before the pages open so the detail screen takes the copied-files branch.
		SharePrefUtil.saveBoolean(RuntimeEnvironment.getApplication(), "isCopy", true);
		Intent login = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("url", OblemexConstants.LOGIN_URL);
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((LoginActivity.DownloadHelper) shadowOf((WebView) page.findViewById(R.id.webvieww)).getJavascriptInterface("AndroidWebview")).goToXKTPage();
		// Idling the main looper runs the work the bridge call posted, which starts the next
		// screen.
		shadowOf(Looper.getMainLooper()).idle();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(IphoneDetailActivity.class.getName(), detail.getComponent().getClassName());
		// IphoneDetailActivity is assigned to an IphoneActivity variable, so it is a subclass and
		// loaded() works on it.
		IphoneActivity activity = Robolectric.buildActivity(IphoneDetailActivity.class, detail).setup().get();
		assertTrue(loaded(activity), loaded(activity).startsWith(Utils.getSaveFilePath() + "index.html?device="));

		ShangMenFuWuActivity onSite = Robolectric.buildActivity(ShangMenFuWuActivity.class).setup().get();
		((ShangMenFuWuActivity.DownloadHelper) shadowOf((WebView) onSite.findViewById(R.id.webvieww)).getJavascriptInterface("AndroidWebview")).openXianKuangTu();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IphoneDetailActivity.class.getName(), shadowOf(onSite).getNextStartedActivity().getComponent().getClassName());
	}
}
