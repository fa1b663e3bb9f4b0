/*
 * Checks that the boot-completed broadcast starts IdeaFloatingWindowService only when isFloatOpen
 * in the float_set preferences is true; with it unset, nothing is started.
 */
package com.oblemex.mark.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdeaBootReceiverTest {

	@Test
	public void bootStartsTheFloatingWindowOnlyWhenItIsSwitchedOn() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcast delivery goes through the main looper, so it is idled before looking for a
		// started service.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		// commit writes synchronously, so the receiver sees the flag on the next broadcast.
		app.getSharedPreferences("float_set", Context.MODE_PRIVATE).edit().putBoolean("isFloatOpen", true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(IdeaFloatingWindowService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
