/*
 * Robolectric tests of the shared web screen: its WebView settings, its action-bar title and back
 * key, and how its WebViewClient splits links between the page and outside activities.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseWebActivityTest {

	@Test
	public void showsItsLayoutWithTheAppsWebSettingsAndClosesOnBack() {
		ActivityController<BaseWebActivity> controller = Robolectric.buildActivity(BaseWebActivity.class).setup();
		BaseWebActivity activity = controller.get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// The user agent must equal the application's constant exactly.
		assertEquals(OblemexApplication.USER_AGENT, web.getSettings().getUserAgentString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.back_layout).getVisibility());
		activity.setTitle("标题");
		assertEquals("标题", ((TextView) activity.findViewById(R.id.actionbar_content)).getText().toString());
		assertFalse(activity.isFinishing());
		// onKeyDown is called directly with a back key event, and that alone must finish the
		// activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void linksToAnotherSiteOpenOutsideThePage() {
		BaseWebActivity activity = Robolectric.buildActivity(BaseWebActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		web.loadUrl("http://wx.app.example/news/detail.php?id=7");
		// A link on the same site is loaded into the WebView. A link to another site leaves the
		// last loaded URL unchanged and starts an activity whose data is that link.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://wx.app.example/news/detail.php?id=8");
		assertEquals("http://wx.app.example/news/detail.php?id=8", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/page.html");
		assertEquals("http://wx.app.example/news/detail.php?id=8", shadowOf(web).getLastLoadedUrl());
		assertEquals(Uri.parse("http://other.example/page.html"), shadowOf(activity).getNextStartedActivity().getData());
	}
}
