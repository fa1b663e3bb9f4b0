/*
 * Robolectric test of the timed airplane-mode screen. pick drives one time dialog and
 * assertDailyAt checks one scheduled alarm. The test chains these with switch clicks, then fires
 * an alarm and checks that the system setting and a broadcast change.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.NumberPicker;

import com.oblemex.mark.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AirModeActivityTest {

	/**
	 * Opens the dialog behind the given button, sets both wheels and confirms. It then idles the
	 * main looper so work posted by the confirm runs before the next check.
	 */
	private void pick(AirModeActivity activity, int buttonId, int hour, int min) {
		activity.findViewById(buttonId).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.hour)).setValue(hour);
		((NumberPicker) dialog.findViewById(R.id.min)).setValue(min);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The alarm must trigger at the given local hour and minute, repeat daily and fall within the
	 * next day. Picking 6:05 at 10:00, for example, must give 6:05 tomorrow.
	 */
	private void assertDailyAt(ScheduledAlarm alarm, String action, int hour, int min) {
		assertEquals(action, shadowOf(alarm.operation).getSavedIntent().getAction());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(hour, c.get(Calendar.HOUR_OF_DAY));
		assertEquals(min, c.get(Calendar.MINUTE));
		long ahead = alarm.getTriggerAtMs() - System.currentTimeMillis();
		assertTrue(ahead > 0 && ahead <= AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void switchOnWithPickedTimesSetsTwoDailyAlarmsThatSwitchAirplaneModeAndOffCancelsThem() {
		AirModeActivity activity = Robolectric.buildActivity(AirModeActivity.class).setup().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		SwitchButton sw = (SwitchButton) activity.findViewById(R.id.wiperSwitch1);

		sw.performClick();
		pick(activity, R.id.air_start_button, 7, 30);
		// An end time earlier than the start time is labelled as next day.
		pick(activity, R.id.air_end_button, 6, 5);
		assertEquals("次日6:05", ((android.widget.Button) activity.findViewById(R.id.air_end_button)).getText().toString());
		// This second click switches off, and no alarm may remain.
		sw.performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());

		// The third click switches on with the picked times, stores the state in preferences and
		// schedules one alarm per action.
		sw.performClick();
		assertTrue(activity.getSharedPreferences("fx_set", Context.MODE_PRIVATE).getBoolean("air_state", false));
		List<ScheduledAlarm> set = alarms.getScheduledAlarms();
		assertEquals(2, set.size());
		// Scheduled alarms come back in no fixed order, so the on alarm's index is found by its
		// action and the other one is 1 - on.
		int on = "com.oblemex.mark.air.on".equals(shadowOf(set.get(0).operation).getSavedIntent().getAction()) ? 0 : 1;
		assertDailyAt(set.get(on), "com.oblemex.mark.air.on", 7, 30);
		assertDailyAt(set.get(1 - on), "com.oblemex.mark.air.off", 6, 5);

		// Firing the on alarm must set the airplane setting to 1 and end with a mode-changed
		// broadcast whose state is true.
		alarms.fireAlarm(set.get(on));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, Settings.System.getInt(activity.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		Intent changed = sent.get(sent.size() - 1);
		assertEquals(Intent.ACTION_AIRPLANE_MODE_CHANGED, changed.getAction());
		assertTrue(changed.getBooleanExtra("state", false));
	}
}
