/*
 * Tests CheckMainActivity, the check tab shown as a screen of its own. It writes the sticky
 * battery broadcast into text views. Its check button starts CheckActivity and sets isCheck.
 * Coming back from that check swaps the radar for the progress ring.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

@RunWith(RobolectricTestRunner.class)
public class CheckMainActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheBatteryStartsTheCheckAndShowsTheRingOnReturn() {
		// Sticky, so the screen receives it when it registers even though the broadcast was sent
		// first.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80)
				.putExtra("voltage", 3900).putExtra("temperature", 287)
				.putExtra("technology", "Li-poly"));
		CheckMainActivity screen = Robolectric.buildActivity(CheckMainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Temperature arrives in tenths of a degree and shows whole degrees: 287 / 10 = 28.
		assertEquals("28℃", ((TextView) screen.findViewById(R.id.wendu)).getText().toString());
		// Voltage arrives in millivolts and shows whole volts: 3900 / 1000 = 3.
		assertEquals("3V", ((TextView) screen.findViewById(R.id.dianya)).getText().toString());
		assertEquals("Li-poly", ((TextView) screen.findViewById(R.id.leixing)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.radarview).getVisibility());

		screen.findViewById(R.id.check_btn).performClick();
		Intent check = shadowOf(screen).getNextStartedActivity();
		assertEquals(CheckActivity.class.getName(), check.getComponent().getClassName());
		assertTrue(SharePrefUtil.getBoolean(app, "isCheck", false));
		// A plain return with RESULT_CANCELED and no data is enough to swap the radar for the
		// ring.
		shadowOf(screen).receiveResult(check, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_drawable).getVisibility());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.radarview).getVisibility());
	}
}
