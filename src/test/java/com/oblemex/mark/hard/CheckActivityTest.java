/*
 * Runs the automatic check screen from start to finish with faked hardware. The first test builds
 * a device, starts CheckActivity from the tab and advances virtual time. It then reads the pass or
 * fail flag saved for every key in CheckActivity.resultKey, along with the beeps played and the
 * result screen launched. The second test hooks media player creation to interrupt runs at chosen
 * beeps. It presses back during the last part, then pauses and resumes during the first part. Both
 * tests rely on every part starting with exactly one beep and on results being read back from
 * shared preferences.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.SharePrefUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class CheckActivityTest {
	/**
	 * Used both for the system services the faked hardware lives in and for reading back the
	 * preferences the check writes.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void checksEachPartWithABeepSavesTheResultsAndOpensThem() {
		// A phone with a back camera and flash but no front camera, a gyroscope and a compass
		// but no accelerometer, a GPS fix, a microphone, Wi-Fi on and Bluetooth off.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is the only camera registered and it faces back, so a front-camera lookup
		// finds none.
		ShadowCamera.addCameraInfo(0, back);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_MICROPHONE, true);
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// An empty GPS Location is enough to count as a last known fix.
		shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER,
				new Location(LocationManager.GPS_PROVIDER));
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		bluetooth.disable();
		// Each player reports a 200 ms duration with no preparation delay, so every beep ends
		// quickly in virtual time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		final List<ShadowMediaPlayer> beeps = new ArrayList<ShadowMediaPlayer>();
		// One player is created per part, so the list's size counts the parts that began.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> beeps.add(shadow));

		CheckTab tab = CheckTab.open();
		// Clicks the tab's check button and builds the CheckActivity it asked for, with the same
		// intent.
		CheckActivity check = tab.start(R.id.check_btn, CheckActivity.class);
		// Forty seconds of virtual time runs every posted step of all thirteen parts and the
		// launch of the result screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));

		// Thirteen beeps, one per entry of resultKey, all of them the same sound.
		assertEquals(13, beeps.size());
		for (ShadowMediaPlayer beep : beeps) {
			assertEquals(R.raw.dididi, beep.getSourceResId());
		}
		// Index 2 is false because only a back camera exists.
		boolean[] expected = { true, true, false, true, true, false, true, true, true, true,
				true, true, true };
		for (int i = 0; i < expected.length; i++) {
			// The default passed is the opposite of the expected value, so a key that was never
			// written fails instead of passing by default.
			assertEquals(CheckActivity.resultKey[i], expected[i],
					SharePrefUtil.getBoolean(app, CheckActivity.resultKey[i], !expected[i]));
		}
		// Wi-Fi and Bluetooth were switched over and back.
		assertTrue(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		// isCheck set and a non-empty check_main_time mark a finished check; the tab reads isCheck
		// to show the ring instead of the radar.
		assertTrue(SharePrefUtil.getBoolean(app, "isCheck", false));
		assertFalse(SharePrefUtil.getString(app, "check_main_time", "").isEmpty());
		// The check ends by starting CheckResultActivity and finishing itself.
		Intent results = shadowOf(check).getNextStartedActivity();
		assertEquals(CheckResultActivity.class.getName(), results.getComponent().getClassName());
		assertTrue(check.isFinishing());
		// The sensor checks stop listening after their first reading.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_GYROSCOPE)).setValues(new float[3]).build());
		// No listener is left, so the reading above reached no sensor part.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void leavingDuringTheLastPartOpensNoResultAndAPauseRunsEachPartOnOnce() {
		// The same 200 ms duration as the first test, so each beep finishes.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(200, 0));
		final List<ShadowMediaPlayer> beeps = new ArrayList<ShadowMediaPlayer>();
		// Two separate controllers share one beeps list, so the second run's count continues from
		// 13.
		final ActivityController<CheckActivity> left = Robolectric.buildActivity(CheckActivity.class);
		final ActivityController<CheckActivity> paused = Robolectric.buildActivity(CheckActivity.class);
		final Handler main = new Handler(Looper.getMainLooper());
		// Back 0.4 s into the last part's sweep; in the second run, a pause 0.4 s into the first.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			beeps.add(shadow);
			// The 13th beep starts the last part of the first run; back is pressed 400 ms later,
			// while that part is still running.
			if (beeps.size() == 13) {
				main.postDelayed(() -> left.get().onBackPressed(), 400);
			} else if (beeps.size() == 14) {
				// The 14th beep starts the first part of the second run; the pause and resume come
				// 400 ms into it.
				main.postDelayed(() -> paused.pause().resume(), 400);
			}
		});
		left.setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// Back stops the sequence, so the count stays at 13.
		assertEquals(13, beeps.size());
		// Leaving before the last part ends starts no result screen and leaves isCheck unset.
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		assertFalse(SharePrefUtil.getBoolean(app, "isCheck", false));

		paused.setup();
		// The second run makes 14 beeps: 1 from the interrupted first part, then 13 for the full
		// sequence.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
		// The first part runs again after the pause, and then each part once.
		assertEquals(13 + 14, beeps.size());
		assertEquals(CheckResultActivity.class.getName(),
				shadowOf(paused.get()).getNextStartedActivity().getComponent().getClassName());
		// Exactly one result screen was started, so the run after the resume did not launch it
		// twice.
		assertNull(shadowOf(paused.get()).getNextStartedActivity());
	}
}
