/*
 * Covers the register screen, which hosts the registration page in a web view. The page reports
 * its result through the bridge. The screen then records that result in OblemexApplication.count,
 * finishes and hands over to the main screen. The back key instead raises a confirmation dialog,
 * and only its positive button finishes the screen.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.oblemex.mark.tools.OblemexConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest extends ServerTest {

	@Test
	public void verifiedPhoneGetsItsInfoAndOpensTheMainScreen() throws Exception {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		WebView web = (WebView) activity.findViewById(R.id.webview);
		assertEquals(OblemexConstants.REGISTER_API_URL, shadowOf(web).getLastLoadedUrl());
		((RegisterActivity.DownloadHelper) shadowOf(web).getJavascriptInterface("AndroidWebview")).registerResult("1");
		// The finish arrives later through the main looper, so the test polls for it instead of
		// checking right after the bridge call.
		until(activity::isFinishing);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// count holds the same string that was passed to registerResult, here "1".
		assertEquals("1", OblemexApplication.count);
		// The intent the register screen started is used to build the main screen, proving it
		// launches and shows its main view.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertTrue(main.findViewById(R.id.main).isShown());
	}

	@Test
	public void backAsksBeforeLeavingAndKeepsTheScreenBehindTheQuestion() {
		RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog alone must not close the screen; it stays behind the question until the
		// answer is given.
		assertFalse(activity.isFinishing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs what the positive click posted; only after that is the activity finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
