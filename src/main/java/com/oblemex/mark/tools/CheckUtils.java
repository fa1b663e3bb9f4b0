/*
 * Device hardware probes. Each static method asks one Android system service about one component:
 * location, wifi, bluetooth, speaker, microphone, earpiece, vibrator, motion sensors, flash or
 * cameras. The synchronous probes return a boolean. The three sensor probes instead post one of
 * the flag constants to a Handler, sometimes later. Several probes briefly change device state:
 * they toggle radios, vibrate, or light the torch. The speaker pair shares currVolume, so
 * CloseSpeaker restores whatever the last OpenSpeaker saved.
 */
package com.oblemex.mark.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.Toast;

/**
 * Silences lint's API-level warnings for the whole class; checkCameraFacing does its own runtime
 * SDK check instead.
 */
@SuppressLint("NewApi")
public class CheckUtils {

	/**
	 * Shows a toast with the GPS state. When GPS is off, it also opens the system location
	 * settings with request code 0, so the result comes back to the given activity's
	 * onActivityResult.
	 */
	public static void openGPSSettings(Activity context) {
		LocationManager alm = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			Toast.makeText(context, "GPS模块正常", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "请开启GPS！", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			context.startActivityForResult(intent, 0);
		}
	}

	/**
	 * 定位功能是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getLocation(Context context) {
		// Returns true only when an enabled provider has a cached last location. No fresh fix is
		// requested, so a working receiver that has not located recently still yields false.
		boolean flag = false;
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		// The true flag limits the choice to enabled providers; null means none is enabled.
		String provider = locationManager.getBestProvider(criteria, true);
		if (provider != null) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * wifi是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean wifiIsGood(Context context) {
		// The setWifiEnabled result reports whether the request was accepted, not that the radio
		// finished switching.
		boolean flag;
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// toggle the state and restore it; the result of the first switch tells whether wifi works
		if (!mWifiManager.isWifiEnabled()) {
			flag = mWifiManager.setWifiEnabled(true);
			mWifiManager.setWifiEnabled(false);
		} else {
			flag = mWifiManager.setWifiEnabled(false);
			mWifiManager.setWifiEnabled(true);
		}
		return flag;
	}

	/**
	 * 蓝牙是否可用
	 * 
	 * @return
	 */
	public static boolean bluetoothIsGood() {
		// enable and disable only start an asynchronous change, so flag says whether the first
		// request was accepted.
		boolean flag;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// toggle the state and restore it; the result of the first switch tells whether bluetooth works
		if (!mBluetoothAdapter.isEnabled()) {
			flag = mBluetoothAdapter.enable();
			mBluetoothAdapter.disable();
		} else {
			flag = mBluetoothAdapter.disable();
			mBluetoothAdapter.enable();
		}
		return flag;
	}

	/***
	 * 扬声器是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isSpeakerGood(Context context) {
		// True unless OpenSpeaker throws. As a side effect it leaves the speakerphone on at
		// maximum call volume.
		return OpenSpeaker(context);
	}

	/**
	 * Voice-call volume saved by the latest OpenSpeaker call and restored by CloseSpeaker. It is
	 * static, so every caller shares it. It starts at 0, so CloseSpeaker called first with the
	 * speakerphone on sets the volume to 0.
	 */
	private static int currVolume = 0;

	/**
	 * 手机扬声器
	 * 
	 * @param mContext
	 */
	public static boolean OpenSpeaker(Context mContext) {
		boolean flag = true;
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			// The volume is saved even when the speaker is already on, which overwrites the value
			// from any earlier call.
			currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);

			// Volume is raised to the stream maximum only when this call turns the speakerphone
			// on.
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}
		} catch (Exception e) {
			// An exception is the only way this method returns false.
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 关闭扬声器
	 * 
	 * @param mContext
	 */
	public void CloseSpeaker(Context mContext) {
		try {
			AudioManager audioManager = (AudioManager) mContext
					.getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				// Acts only while the speakerphone is on, so a second call does nothing.
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(
							AudioManager.STREAM_VOICE_CALL, currVolume,
							0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 麦克风是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean mkeFeng(Context context) {
		new MediaRecorder().release();
		// The result depends only on whether the device declares the microphone feature.
		return context
				.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	/**
	 * 听筒测试
	 * 
	 * @param context
	 * @return
	 */
	public static boolean tingTong(Context context) {
		new MediaRecorder().release();
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// Switches to in-call mode and straight back to normal. The method returns true whenever
		// neither call throws.
		audioManager.setMode(AudioManager.MODE_IN_CALL);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		return true;
	}

	/**
	 * 振动器是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isVibratorGood(Context context) {
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 1000 ms, then immediately issues the pattern below: wait 100 ms, vibrate
		// 10, wait 100, vibrate 1000.
		vibrator.vibrate(1000);
		long[] pattern = { 100, 10, 100, 1000 }; // 停止 开启 停止 开启
		vibrator.vibrate(pattern, -1); // -1如果不重复，非-1为从pattern的指定下标开始重复
		// hasVibrator reports whether the hardware exists; the vibrate calls above do not affect
		// the result.
		return vibrator.hasVibrator();
	}

	/**
	 * 加速传感器
	 * 
	 * @param context
	 * @param handler
	 */
	public static void isAccelerometer(Context context, final Handler handler) {
		final SensorManager mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A missing sensor posts the NO_ flag at once. Otherwise success is posted only when a
		// reading arrives. If none ever arrives, nothing is sent and the listener stays
		// registered.
		if (mAccelerometer == null) {
			handler.sendEmptyMessage(NO_JIASUDU_FLAG);
		} else {
			mSensorManager.registerListener(new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent event) {
					handler.sendEmptyMessage(JIASUDU_FLAG);
					// Unregistering on the first reading means the handler gets at most one
					// success message; the reading's values are not inspected.
					mSensorManager.unregisterListener(this);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			}, mAccelerometer, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 陀螺仪是否可用
	 * 
	 * @param context
	 * @param handler
	 */
	public static void isGyroscopeGood(Context context, final Handler handler) {
		final SensorManager mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor mGyroscope = mSensorManager
				.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		// Same message flow as isAccelerometer, using the gyroscope flags.
		if (mGyroscope == null) {
			handler.sendEmptyMessage(NO_TUOLUOYI_FLAG);
		} else {
			mSensorManager.registerListener(new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent event) {
					handler.sendEmptyMessage(TUOLUOYI_FLAG);
					mSensorManager.unregisterListener(this);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			}, mGyroscope, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * 测试磁力是否可用
	 * 
	 * @param context
	 * @param handler
	 */
	public static void isCiliGood(Context context, final Handler handler) {
		final SensorManager mSensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor mMagneticField = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		// Same message flow as isAccelerometer, using the magnetic-field flags.
		if (mMagneticField == null) {
			handler.sendEmptyMessage(NO_CILI_FLAG);
		} else {
			mSensorManager.registerListener(new SensorEventListener() {

				@Override
				public void onSensorChanged(SensorEvent event) {
					handler.sendEmptyMessage(CILI_FLAG);
					mSensorManager.unregisterListener(this);
				}

				@Override
				public void onAccuracyChanged(Sensor sensor, int accuracy) {
				}
			}, mMagneticField, SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	/**
	 * Handler message codes. The success codes are 2 to 4, and each missing-sensor code is its
	 * success code plus 3, for example CILI_FLAG 2 and NO_CILI_FLAG 5.
	 */
	public static final int CILI_FLAG = 2;
	public static final int NO_CILI_FLAG = 5;

	public static final int TUOLUOYI_FLAG = 3;
	public static final int NO_TUOLUOYI_FLAG = 6;

	public static final int JIASUDU_FLAG = 4;
	public static final int NO_JIASUDU_FLAG = 7;

	/**
	 * 首先检查手机是否支持闪光灯
	 * 
	 * @param context
	 */
	public static boolean OpenLightOn(Context context) {
		boolean flag = false;
		if (context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH)) {
			// The torch sequence runs only when the device reports a camera flash; otherwise the
			// method returns false without opening a camera.
			Camera m_Camera = Camera.open();
			try {
				Camera.Parameters mParameters = m_Camera.getParameters();
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				m_Camera.setParameters(mParameters);
				m_Camera.startPreview();
				try {
					// Blocks the calling thread for about one second while the torch is on.
					Thread.sleep(1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				m_Camera.stopPreview();
			} finally {
				// Releases the camera even if a parameter call throws, so the device is not left
				// holding the camera.
				m_Camera.release();
			}
			// m_Camera is still non-null after release, so flag is true whenever the flash feature
			// is present and the torch sequence returned without throwing.
			if (null != m_Camera) {
				flag = true;
			}
		}
		return flag;

	}

	/**
	 * Checks if the device has front or back facing camera.
	 * 
	 * @param facing
	 */
	private static boolean checkCameraFacing(final int facing) {
		// Camera.getNumberOfCameras and CameraInfo exist only from Gingerbread on, so older
		// devices report no camera of either facing.
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
			return false;
		}
		final int cameraCount = Camera.getNumberOfCameras();
		Camera.CameraInfo info = new Camera.CameraInfo();
		// The loop stops at the first camera with a matching facing. With zero cameras it falls
		// through to false.
		for (int i = 0; i < cameraCount; i++) {
			Camera.getCameraInfo(i, info);
			if (facing == info.facing) {
				return true;
			}
		}
		return false;
	}

	public static boolean hasBackFacingCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	/**
	 * 是否前置摄像头
	 * 
	 * @return
	 */
	public static boolean hasFrontFacingCamera() {
		return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}
}
