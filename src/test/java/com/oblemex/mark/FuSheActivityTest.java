/*
 * Checks the radiation screen, which turns the phone's reported signal strength into a dBm figure,
 * a progress bar and an advice text, and whose switch starts or stops the floating window service.
 * Each test builds a fresh activity. signal injects a GSM reading into the shadow telephony
 * manager. operation checks that a started intent targets the service and then reads its operation
 * extra.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.TelephonyManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oblemex.mark.floatwindow.IdeaFloatingWindowService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FuSheActivityTest {

	private FuSheActivity activity = Robolectric.buildActivity(FuSheActivity.class).setup().get();

	/** The phone reports a GSM reading of the given asu (rssi = asu * 2 - 113 dBm). */
	private void signal(int asu) {
		// An asu of 99 becomes Integer.MAX_VALUE as the unavailable reading; otherwise asu 5 gives
		// 5*2-113 = -103 dBm and asu 31 gives -51 dBm.
		int rssi = asu == 99 ? Integer.MAX_VALUE : asu * 2 - 113;
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
				SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
						new CellSignalStrengthGsm(rssi, 0, Integer.MAX_VALUE))).build());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private int progress() {
		return ((ProgressBar) activity.findViewById(R.id.xh_progress)).getProgress();
	}

	private int operation(Intent service) {
		assertEquals(IdeaFloatingWindowService.class.getName(), service.getComponent().getClassName());
		// Returns -1 when the intent has no operation extra, so a missing value fails the
		// comparison.
		return service.getIntExtra("operation", -1);
	}

	@Test
	public void showsTheSignalAndItsSwitchStartsAndStopsTheFloatingWindow() {
		ShadowActivity shadow = shadowOf(activity);
		activity.findViewById(R.id.fs_float_switch).performClick();
		assertEquals(R.drawable.fs_on, shadowOf(activity.findViewById(R.id.fs_float_switch).getBackground()).getCreatedFromResId());
		// Switching on both stores isFloatOpen and starts the service with operation 100.
		assertEquals(100, operation(shadow.getNextStartedService()));
		assertTrue(activity.getSharedPreferences("float_set", Context.MODE_PRIVATE).getBoolean("isFloatOpen", false));

		signal(5);
		assertEquals("-103", text(R.id.xh_qiangdu));
		assertEquals(9, progress());
		assertEquals("辐射较大 不宜通话", text(R.id.fs_tx_text));
		// While the window is on, each new reading also sends the service an update with operation
		// 2.
		assertEquals(2, operation(shadow.getNextStartedService()));

		activity.findViewById(R.id.fs_float_switch).performClick();
		assertEquals(101, operation(shadow.getNextStartedService()));
		signal(7);
		assertEquals("辐射中等 减少通话", text(R.id.fs_tx_text));
		// After switching off with operation 101, a new reading starts no further service.
		assertNull(shadow.getNextStartedService());
	}

	@Test
	public void strongSignalCapsTheBarAndUnknownSignalEmptiesIt() {
		signal(31);
		assertEquals("-51", text(R.id.xh_qiangdu));
		assertEquals(16, progress());
		assertEquals("辐射较小 可以通话", text(R.id.fs_tx_text));
		signal(99);
		assertEquals(0, progress());
	}
}
