/*
 * Tests ScreenBadActivity, reached from the tab's screenbad row. After ten seconds without a tap,
 * its countdown opens a one-button instruction dialog. After that, five taps step through its
 * colours and bring the same dialog back as a two-button question. Clicking dialog_yes finishes
 * the screen and saves badScreen as 1, which the tab shows as good. The second test confirms the
 * countdown stays at 10 when the screen is destroyed without back.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreenBadActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void afterTheInstructionTheColoursEndInTheQuestionWhoseNoPasses() throws Exception {
		CheckTab tab = CheckTab.open();
		ScreenBadActivity test = tab.start(R.id.screenbad, ScreenBadActivity.class);
		CheckTab.assertHelp(test, R.drawable.check_help_haidian);
		// Ten seconds without a tap: the countdown (a real timer) shows its instruction.
		Thread.sleep(10500);
		// Runs on the main thread whatever the timer posted during the sleep.
		shadowOf(Looper.getMainLooper()).idle();
		// The same Dialog object is read again after the taps, so the screen reuses it for the
		// question.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// one_text_layout visible means the single-button form.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.one_text_layout).getVisibility());
		dialog.findViewById(R.id.dialog_one).performClick();

		View screen = test.findViewById(R.id.screen_backgr);
		// Five taps reach the end of the colour sequence.
		for (int tap = 0; tap < 5; tap++) {
			screen.performClick();
		}
		assertTrue(dialog.isShowing());
		assertEquals("屏幕发现坏点？",
				((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		// two_text_layout visible means the two-button form.
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.two_text_layout).getVisibility());
		dialog.findViewById(R.id.dialog_yes).performClick();

		assertTrue(test.isFinishing());
		assertEquals(1, SharePrefUtil.getInt(app, "badScreen", 0));
		// The tab reloads and shows the saved 1 as good.
		tab.back();
		assertEquals(R.drawable.good, tab.icon(R.id.badstatus));
	}

	@Test
	public void aScreenDestroyedOtherThanByBackStopsItsCountdown() throws Exception {
		// Same countdown check as for GraphicalActivity: after destroy and a real 1.5 s sleep, the
		// timer text must still read 10.
		ActivityController<ScreenBadActivity> screen = Robolectric.buildActivity(ScreenBadActivity.class).setup();
		screen.pause().stop().destroy();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("10", ((TextView) screen.get().findViewById(R.id.timer_text)).getText().toString());
	}
}
