/*
 * Exercises the settings screen: update checking against the server, logging out, sharing the
 * download link, and the rows that open other screens. The update check shows a progress bar while
 * it runs and hides it when the answer arrives. A newer server version raises a dialog, and the
 * new-version mark is visible the next time the screen opens. An installed versionCode of 2 gets
 * an up-to-date toast instead. Logging out clears the saved phone and the site's cookie and
 * broadcasts the change. Each test builds a fresh activity through open().
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.PopupWindow;

import com.oblemex.mark.tools.SharePrefUtil;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ServerTest {
	/**
	 * An instance field, so it is read from the application Robolectric sets up for each test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static SettingActivity open() {
		return Robolectric.buildActivity(SettingActivity.class).setup().get();
	}

	/**
	 * Starts a check and asserts that the progress bar appears at once, before any reply. Callers
	 * then wait for the dialog or the toast.
	 */
	private static void checkUpdate(SettingActivity activity) {
		activity.findViewById(R.id.check_newversion).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.checkupdateBar).getVisibility());
	}

	@Test
	public void aNewerVersionShowsTheUpdateDialogAndThenItsMark() throws Exception {
		SettingActivity activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.newversion_icon).getVisibility());
		checkUpdate(activity);
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Both the title and the positive button text come from string resources, so the test
		// compares against those rather than literals.
		assertEquals(activity.getString(R.string.version_updeate), shadowOf(dialog).getTitle());
		assertEquals(activity.getString(R.string.down_update), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals(View.GONE, activity.findViewById(R.id.checkupdateBar).getVisibility());

		// A new activity instance shows the new-version icon, so the outcome of the check is kept
		// beyond the first activity; the text variant stays hidden.
		SettingActivity again = open();
		assertEquals(View.VISIBLE, again.findViewById(R.id.newversion_icon).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.newversion_text).getVisibility());
	}

	@Test
	public void theNewestVersionIsToldItIsUpToDate() throws Exception {
		// With the installed versionCode raised to 2, the check finds nothing newer and answers
		// with a toast instead of the dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		SettingActivity activity = open();
		checkUpdate(activity);
		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.haved_new_version), ShadowToast.getTextOfLatestToast());
		// This relies on Robolectric clearing its latest-dialog record between tests, so only a
		// dialog from this test could show up here.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.GONE, activity.findViewById(R.id.checkupdateBar).getVisibility());
	}

	@Test
	public void logOutClearsTheLoginAndAnnouncesIt() {
		SharePrefUtil.saveString(app, "phone", "13800138000");
		// A cookie is set for the site before the screen opens, so the check at the end shows that
		// logging out removes it.
		CookieManager.getInstance().setCookie("http://wx.app.example/", "phone=13800138000");
		SettingActivity activity = open();
		View exit = activity.findViewById(R.id.exit_btn);
		// The exit button is visible only while a phone is saved; it is hidden again after logging
		// out.
		assertEquals(View.VISIBLE, exit.getVisibility());

		exit.performClick();
		// The exit click opens a custom dialog, and its dialog_yes view confirms the log out.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// The phone preference is reset to an empty value rather than removed.
		assertEquals("", SharePrefUtil.getString(app, "phone", null));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is examined, because others may have been sent earlier while
		// the screen was set up.
		Intent told = sent.get(sent.size() - 1);
		assertEquals("com.login.status.change", told.getAction());
		assertFalse(told.getBooleanExtra("isLogin", true));
		assertEquals(View.GONE, exit.getVisibility());
		assertNull(CookieManager.getInstance().getCookie("http://wx.app.example/"));
	}

	@Test
	public void shareCopiesOrSendsTheLinkAndTheRowsOpenFeedbackAndAbout() {
		SettingActivity activity = open();
		activity.findViewById(R.id.manager_layout).performClick();
		// The second share click below reuses this reference, so the screen must show the same
		// popup window again.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.copy_lianjie).performClick();
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://wx.repairapp.example/wapapp/downApp.php", clipboard.getPrimaryClip().getItemAt(0).getText());
		assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
		// Copying the link also closes the popup.
		assertFalse(pop.isShowing());

		// Registering a package with this name makes the friend-share target available, and the
		// share intent is then addressed to that package.
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(app.getPackageManager()).installPackage(wechat);
		activity.findViewById(R.id.manager_layout).performClick();
		pop.getContentView().findViewById(R.id.wx_friend).performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.tencent.mm", share.getPackage());
		// endsWith allows the shared text to carry a message before the link.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://wx.repairapp.example/wapapp/downApp.php"));

		activity.findViewById(R.id.feedback_layout).performClick();
		// Each row starts its own screen, checked by the class name of the started intent.
		assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.about_layout).performClick();
		assertEquals(AboutOblemexActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
