/*
 * Robolectric tests of the about screen and the official-account screen it leads to. Each test
 * builds its activity with setup, clicks views by id and checks the started intents, toasts,
 * broadcasts and clipboard that result. getNextStartedActivity hands out started intents one at a
 * time in start order, so the checks follow the click order.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.oblemex.mark.tools.Utils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutOblemexActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheVersionAndOpensTheSiteWeiboAndOfficialAccount() {
		// The version label is checked right after setup, so it has to be filled while the
		// activity is created.
		AboutOblemexActivity activity = Robolectric.buildActivity(AboutOblemexActivity.class).setup().get();
		assertEquals("版本 V1.0", ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
		activity.findViewById(R.id.gw_website).performClick();
		// Both link rows start plain view intents carrying the link as data; the third row opens
		// an in-app activity instead.
		Intent site = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://wap.app.example/", site.getDataString());
		activity.findViewById(R.id.gw_wb).performClick();
		assertEquals("http://weibo.com/exampleapp", shadowOf(activity).getNextStartedActivity().getDataString());
		activity.findViewById(R.id.AboLel_LL_official).performClick();
		assertEquals(MicroLetterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void officialAccountSavesItsQrCodeAndCopiesItsName() {
		// Saving only happens with storage marked as mounted; the end of the test switches it to
		// removed to reach the refusal toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MicroLetterActivity activity = Robolectric.buildActivity(MicroLetterActivity.class).setup().get();
		activity.findViewById(R.id.qr_code_img).performLongClick();
		assertEquals("存储成功", ShadowToast.getTextOfLatestToast());
		// The saved picture must exist with content in the card's oblemexDown folder, and the
		// first broadcast must be a media-scanner request.
		File saved = new File(Utils.getSDPath() + "/oblemexDown/code.png");
		assertTrue(saved.length() > 0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());

		// The copy button puts the account name on the system clipboard and confirms with a toast.
		activity.findViewById(R.id.copy_wxh).performClick();
		assertEquals("repairshopwx", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		activity.findViewById(R.id.qr_code_img).performLongClick();
		assertEquals("存储卡不可用", ShadowToast.getTextOfLatestToast());
	}
}
