/*
 * Runs a proximity-sensor test. A PROXIMITY_SCREEN_OFF wake lock is acquired in initView, and
 * onResume registers for proximity events. A zero reading while the lock is held schedules message
 * 1 two seconds later, and any nonzero reading cancels it. If the message fires, "juli" is saved
 * as 1 and the activity finishes. Meanwhile a ten-second countdown updates mTimerText and shows a
 * dialog at zero. The dialog's negative button restarts the countdown and its positive button
 * finishes the activity. The back button and the back bar both save "juli" as -1.
 */
package com.oblemex.mark.hard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.view.ExitCustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class GraphicalActivity extends Activity implements View.OnClickListener,
		SensorEventListener {
	private ImageView mHelpBtn;
	private TextView mTimerText;
	private int position;
	private Timer timer;
	private ExitCustomDialog dialog;
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	// 是否可以去黑屏
	private boolean isStart = false;
	private int status = 0;
	private boolean tagdialog = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graphical_layout);
		// position defaults to -1 when the extra is absent.
		position = getIntent().getIntExtra("position", -1);
		status = getIntent().getIntExtra("status", 0);
		initView();
		// mManager is set after initView. onResume registers the listener only while mManager is
		// non-null.
		mManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		findViewById(R.id.actionbar_img_btn_1).setVisibility(View.GONE);
		((TextView) findViewById(R.id.actionbar_content)).setText("距离感应");
		RelativeLayout mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the countdown and any pending pass message before finishing, so neither
				// can fire after the activity leaves.
				timer.cancel();
				mHandler.removeMessages(1);
				SharePrefUtil.saveInt(getApplicationContext(), "juli", -1);
				finish();
				overridePendingTransition(
						R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}
		});
		mTimerText = (TextView) findViewById(R.id.timer_text);
		resetTimer();
		dialog = new ExitCustomDialog(this, "屏幕发现坏点？", "没有", "有");
		dialog.setOnCustomPositiveButtonListener(new ExitCustomDialog.CustomPositiveButtonListener() {

			@Override
			public void onYesBtn() {
				finish();
				overridePendingTransition(
						R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}

			@Override
			public void onNoBtn() {
				resetTimer();
			}
		});

	}

	private SensorManager mManager;

	private void initView() {
		mHelpBtn = (ImageView) findViewById(R.id.help_btn);
		mHelpBtn.setOnClickListener(this);
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// While this lock is held, the system turns the screen off when the proximity sensor is
		// covered.
		wakeLock = this.powerManager.newWakeLock(
				PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
		this.wakeLock.acquire();
		// tagdialog gates both sensor handling and the lock release in onBackPressed.
		tagdialog = true;
	}

	public void onResume() {
		super.onResume();
		Log.e("yanlc", "Graphical onresume");
		if (mManager != null) {
			mManager.registerListener(this,
					mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
					SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
		// Any exception from releasing the lock or unregistering is swallowed, so destruction
		// continues. After onBackPressed, mManager is null and this block is skipped.
		try {
			if (mManager != null) {
				wakeLock.release();
				mManager.unregisterListener(this);
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.help_btn:
			startActivity(new Intent(this, CheckHelpActivity.class).putExtra("code", 4));
			break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	private int tag = 1;
	/**
	 * Message 1 arrives only if the sensor stayed covered for two seconds without a nonzero
	 * reading in between.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				SharePrefUtil
						.saveInt(getApplicationContext(), "juli", 1);
				timer.cancel();
				finish();
				overridePendingTransition(
						R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}
		}

	};

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (tagdialog) {
			final float[] distances = event.values;
			// A reading of 0 means something is close to the sensor.
			if (distances != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// Every zero reading queues another delayed message, and a nonzero reading clears
				// them all. For example, covering the sensor at 0 s and uncovering it at 1.5 s
				// removes the message before it fires.
				if (distances[0] == 0.0) {
					isStart = true;
					if (wakeLock.isHeld()) {
						mHandler.sendEmptyMessageDelayed(1, 2000);
					} else {
						wakeLock.acquire(); // 申请设备电源锁

					}
				} else {
					mHandler.removeMessages(1);
				}
			} else {
				// This branch handles events whose values are null or that come from a sensor
				// other than proximity.
				if (wakeLock.isHeld()) {
					if (isStart) {
						isStart = false;
					}
				} else {
					// With reference counting off, a single release call drops the lock however
					// many acquires came before.
					wakeLock.setReferenceCounted(false);
					wakeLock.release(); // 释放设备电源锁
				

				}

			}
		}

	}

	@Override
	public void onBackPressed() {
		// Releases the lock and nulls mManager, so onDestroy skips a second release and
		// unregister.
		if(tagdialog){
			if (mManager != null) {
				wakeLock.release();
				mManager.unregisterListener(this);
				mManager = null;
			}
		}
		timer.cancel();
		mHandler.removeMessages(1);
		SharePrefUtil.saveInt(getApplicationContext(), "juli", -1);
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in,
				R.anim.translate_between_interface_right_out);
	};

	private int count = 10;
	TimerTask task;

	/**
	 * Creates a new Timer on each call, because a cancelled java.util.Timer cannot schedule new
	 * tasks. The first tick comes after 1 s and then one tick per second, each run on the UI
	 * thread. The display counts 9 down to 0, and at 0 the timer stops and the dialog opens.
	 */
	public void resetTimer() {
		count = 10;
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						count--;
						mTimerText.setText(count + "");
						if (count == 0) {
							timer.cancel();
							dialog.setTitle("请遮挡住听筒旁边的距离感应器");
							dialog.setType(0);
							// Prevents a second show call when the dialog is already open.
							if (!dialog.isShowing()) {
								dialog.show();
							}
						}
					}
				});

			}
		};
		timer.schedule(task, 1000, 1000);
	}
}
