/*
 * Tests GraphicalActivity, the screen behind the tab's juliganying row. A proximity reading of 0
 * makes the screen close after more than one second but within two. It then saves juli as 1, and
 * the tab shows the good icon with a last-checked time. The second test destroys the screen
 * without back and confirms its ten-second countdown stays at 10.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.SharePrefUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class GraphicalActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void coveringTheProximitySensorPassesAndTheTabShowsIt() {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// Without a registered proximity sensor the screen would have nothing to listen to.
		shadowOf(sensors).addSensor(proximity);
		CheckTab tab = CheckTab.open();
		GraphicalActivity test = tab.start(R.id.juliganying, GraphicalActivity.class);
		CheckTab.assertHelp(test, R.drawable.check_help_juli);

		// 0 is the near reading of a proximity sensor, as when it is covered.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(proximity).setValues(new float[] { 0 }).build());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(test.isFinishing());
		// After another second, two in all, the screen has finished.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(test.isFinishing());
		assertEquals(1, SharePrefUtil.getInt(app, "juli", 0));
		// Returns to the tab, which reloads the saved result.
		tab.back();
		assertEquals(R.drawable.good, tab.icon(R.id.julistatus));
		// The saved time comes from the current clock, so only the prefix and the first digits are
		// checked.
		assertTrue(tab.text(R.id.julitext).startsWith("上次检测时间：20"));
	}

	@Test
	public void aScreenDestroyedOtherThanByBackStopsItsCountdown() throws Exception {
		ActivityController<GraphicalActivity> screen = Robolectric.buildActivity(GraphicalActivity.class).setup();
		screen.pause().stop().destroy();
		// A real sleep, because the countdown runs on a real timer; idling afterwards runs
		// anything it posted to the main thread.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// Still 10 after 1.5 s, so no tick reached the text once the screen was destroyed.
		assertEquals("10", ((TextView) screen.get().findViewById(R.id.timer_text)).getText().toString());
	}
}
