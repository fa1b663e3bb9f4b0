/*
 * Covers the news article screen and its comments screen, both webviews whose AndroidWebview
 * bridge has a shareMa call that shows share choices. The article screen shows the choices in a
 * popup window: its copy row puts the link on the clipboard, and its messaging row fails without
 * the client. The comments screen shows them in a dialog. goToPinLunPage opens the comments screen
 * for a result, and when that result comes back the article runs a script on its page.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsDetailActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private static final String ARTICLE = "http://wx.app.example/news/detail.php?id=7";

	@Test
	public void articleSharesCopiesItsLinkAndOpensTheComments() throws Exception {
		NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
				new Intent(app, NewsDetailActivity.class).putExtra("url", ARTICLE)).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		assertEquals(ARTICLE, shadowOf(web).getLastLoadedUrl());
		NewsDetailActivity.DownloadHelper bridge = (NewsDetailActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview");

		bridge.shareMa("标题", ARTICLE, "摘要", null);
		// Idling runs what shareMa posted, so the popup is only looked up afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.copy_lianjie).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ARTICLE, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// Each choice also dismisses the popup, which is why shareMa is called again before the
		// next choice.
		assertFalse(pop.isShowing());

		bridge.shareMa("标题", ARTICLE, "摘要", null);
		shadowOf(Looper.getMainLooper()).idle();
		pop.getContentView().findViewById(R.id.wx_friend).performClick();
		// Waits for a toast other than the copy message, since that toast stays the latest until
		// the share attempt reports.
		ServerTest.until(() -> !"已复制到剪贴板".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("抱歉，您尚未安装微信客户端，无法进行微信分享！", ShadowToast.getTextOfLatestToast());
		assertFalse(pop.isShowing());

		bridge.goToPinLunPage(ARTICLE + "&comments=1");
		shadowOf(Looper.getMainLooper()).idle();
		// The comments screen is started for a result, so it is read from the for-result list.
		ShadowActivity.IntentForResult comments = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(NewsPinLunActivity.class.getName(), comments.intent.getComponent().getClassName());
		assertEquals(ARTICLE + "&comments=1", comments.intent.getStringExtra("url"));
		// A returned result with code 0 and no data makes the article call getComment on its page.
		shadowOf(activity).receiveResult(comments.intent, 0, null);
		assertEquals("javascript:getComment(5)", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void commentsShareThroughTheDialog() throws Exception {
		NewsPinLunActivity activity = Robolectric.buildActivity(NewsPinLunActivity.class,
				new Intent(app, NewsPinLunActivity.class).putExtra("url", ARTICLE + "&comments=1")).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webvieww);
		assertEquals(ARTICLE + "&comments=1", shadowOf(web).getLastLoadedUrl());
		// the page's script calls the bridge on a thread of its own
		Thread script = new Thread(() -> ((NewsPinLunActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview")).shareMa("标题", ARTICLE, "摘要", null));
		script.start();
		script.join();
		shadowOf(Looper.getMainLooper()).idle();
		// The comments screen offers the share choices in a dialog rather than a popup window.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("分享本文", ((TextView) dialog.findViewById(R.id.title_content)).getText().toString());
		dialog.findViewById(R.id.wx_friend_quan).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("抱歉，您尚未安装微信客户端，无法进行微信分享！", ShadowToast.getTextOfLatestToast());
		// Choosing the target closes the dialog even though the share failed.
		assertFalse(dialog.isShowing());
	}
}
