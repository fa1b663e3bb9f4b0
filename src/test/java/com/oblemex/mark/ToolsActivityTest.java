/*
 * Checks that each of the tools screen's buttons starts its own activity and that the back row
 * finishes the screen. No server is involved, so the class does not extend ServerTest.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ToolsActivityTest {

	@Test
	public void eachToolOpensItsScreenAndBackCloses() {
		ToolsActivity activity = Robolectric.buildActivity(ToolsActivity.class).setup().get();
		// air mode is offered only up to SDK 16; this host runs 35
		assertEquals(View.GONE, activity.findViewById(R.id.air_btn).getVisibility());
		// buttons and screens are parallel arrays: index i pairs a button with the activity it
		// must start. air_btn is clicked although it is GONE, since performClick runs the listener
		// regardless of visibility.
		int[] buttons = { R.id.bill, R.id.air_btn, R.id.fs_btn };
		Class<?>[] screens = { BillActivity.class, AirModeActivity.class, FuSheActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			activity.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
		activity.findViewById(R.id.back_layout).performClick();
		// Finishing, not just starting another screen, is what the back row must do.
		assertTrue(activity.isFinishing());
	}
}
