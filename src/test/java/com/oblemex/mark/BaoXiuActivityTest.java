/*
 * Robolectric test of the warranty page. The phone number kept in preferences becomes a query
 * parameter of the loaded page, and the page's bridge call opens the repair diagram screen.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaoXiuActivityTest {

	@Test
	public void showsTheKeptPhonesWarrantyAndOpensTheRepairDiagram() {
		SharePrefUtil.saveString(RuntimeEnvironment.getApplication(), "phone", "13700000001");
		BaoXiuActivity activity = Robolectric.buildActivity(BaoXiuActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		assertEquals("http://wx.app.example/wapapp/isWarranty.php?phone=13700000001", shadowOf(web).getLastLoadedUrl());
		((BaoXiuActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview")).gotoXiuKuangTu();
		// Idling runs any work the bridge call posted before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(IphoneActivity.class.getName(), next.getComponent().getClassName());
		// The expected url extra is computed with the same Utils calls rather than written out.
		assertEquals(Utils.getDrawableIdByType(Utils.getDeciveName(), Utils.getDeciveName()), next.getStringExtra("url"));
	}
}
