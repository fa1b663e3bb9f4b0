/*
 * Lets the user set a daily time window, switched on and off by a toggle and stored in the fx_set
 * preferences as air_state, alarm_start_time and alarm_end_time, with times kept as hour, colon,
 * two-digit minute. Turning the switch on schedules two daily repeating RTC_WAKEUP alarms to
 * SetAirModeBroadcastReceiver: the on action with request code 1 and the off action with request
 * code 2. Turning it off cancels both alarms and sends the off action at once. The time buttons
 * open a wheel picker only while the switch is on; confirming a time reschedules that one alarm,
 * saves it, and refreshes the end label through updateButtonText.
 */
package com.oblemex.mark;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.oblemex.mark.service.SetAirModeBroadcastReceiver;
import com.oblemex.mark.view.SwitchButton;
import com.oblemex.mark.view.whell.ScreenInfo;
import com.oblemex.mark.view.whell.WheelMain;

import java.util.Calendar;

public class AirModeActivity extends FragmentActivity implements
		View.OnClickListener {
	private Button mAirStartTime_btn;
	private Button mAirEndTime_btn;
	private RelativeLayout mBack_layout;
	private TextView mTv_action_title;
	private SwitchButton mSwitch;
	private WheelMain wheelMain;

	/**
	 * Used when no time is stored, giving a window of 2:00 to 5:00. They are overwritten by parsed
	 * stored values or by picker results.
	 */
	private int start_hour = 2;
	private int start_min = 0;
	private int end_hour = 5;
	private int end_min = 0;

	private SharedPreferences mSpf;
	private String start_time, end_time;
	/**
	 * Mirrors the switch and gates the time pickers. The change listener updates it before
	 * anything else reads it.
	 */
	boolean set_state;
	private boolean state;

	/**
	 * Assigned only at the end of onCreate. The switch listener reads it, and that listener runs
	 * only when the user toggles the switch, after onCreate has returned.
	 */
	private AlarmManager am;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airmode_layout);
		mTv_action_title = (TextView) findViewById(R.id.actionbar_content);
		mTv_action_title.setText("飞行模式");
		mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AirModeActivity.this.finish();
				overridePendingTransition(
						R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}
		});

		mAirStartTime_btn = (Button) findViewById(R.id.air_start_button);
		mAirEndTime_btn = (Button) findViewById(R.id.air_end_button);
		mSwitch = (SwitchButton) findViewById(R.id.wiperSwitch1);
		mSpf = getSharedPreferences("fx_set", Context.MODE_PRIVATE);
		set_state = mSpf.getBoolean("air_state", false);
		Log.e("yanlc", "set_state = " + set_state);
		mSwitch.setSelect(set_state);
		start_time = mSpf.getString("alarm_start_time", "");
		end_time = mSpf.getString("alarm_end_time", "");
		// Parses a stored time by splitting on the colon. The hour is parsed as is, and the minute
		// drops one leading zero first, so 7:05 gives hour 7, minute 5, and 3:00 gives minute 0.
		if (!"".equals(start_time)) {
			mAirStartTime_btn.setText(start_time);
			start_hour = Integer.parseInt(start_time.split(":")[0]);
			start_min = start_time.split(":")[1].startsWith("0") ? Integer
					.parseInt(start_time.split(":")[1].substring(1)) : Integer
					.parseInt(start_time.split(":")[1]);
		} else {
			// With nothing stored, both the button and start_time fall back to 2:00, which matches
			// the field defaults. Enabling the switch without picking a time therefore schedules
			// 2:00.
			start_time = "2:00";
			mAirStartTime_btn.setText("2:00");
		}
		if (!"".equals(end_time)) {
			mAirEndTime_btn.setText(end_time);
			end_hour = Integer.parseInt(end_time.split(":")[0]);
			end_min = end_time.split(":")[1].startsWith("0") ? Integer
					.parseInt(end_time.split(":")[1].substring(1)) : Integer
					.parseInt(end_time.split(":")[1]);
		} else {
			end_time = "5:00";
			mAirEndTime_btn.setText("5:00");
		}

		// Runs after both times are loaded, because it compares start and end to decide whether
		// the end label needs the next-day prefix.
		updateButtonText();
		mAirStartTime_btn.setOnClickListener(this);
		mAirEndTime_btn.setOnClickListener(this);
		mSwitch.setOnChangeListener(new SwitchButton.OnChangeListener() {
			@Override
			public void onChange(SwitchButton sb, boolean state_on) {
				Log.e("yanlc", "set_state = " + state_on);
				set_state = state_on;
				if (state_on) {
					// Builds today's date at the start time with zero seconds and milliseconds. If
					// that moment has already passed, it moves to tomorrow so the first trigger is
					// in the future. For example, at 14:30 with a start of 2:00, the first trigger
					// is 02:00 tomorrow.
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(System.currentTimeMillis());
					c.set(Calendar.HOUR_OF_DAY,
							Integer.parseInt(start_time.split(":")[0]));
					c.set(Calendar.MINUTE, start_time.split(":")[1]
							.startsWith("0") ? Integer.parseInt(start_time
							.split(":")[1].substring(1)) : Integer
							.parseInt(start_time.split(":")[1]));
					c.set(Calendar.SECOND, 0);
					c.set(Calendar.MILLISECOND, 0);

					if (System.currentTimeMillis() > c.getTimeInMillis()) {
						c.add(Calendar.DATE, 1);
					}
					Intent intent = new Intent(AirModeActivity.this, SetAirModeBroadcastReceiver.class);
					intent.setAction("com.oblemex.mark.air.on");
					// The component, the action and request code 1 together identify the on alarm.
					// The picker and the cancel branch rebuild the same triple, which is how they
					// replace or cancel this alarm. FLAG_UPDATE_CURRENT reuses any existing
					// PendingIntent for it.
					PendingIntent pi = PendingIntent.getBroadcast(
							AirModeActivity.this, 1, intent,
							PendingIntent.FLAG_UPDATE_CURRENT);

					// AlarmManager cancels an earlier alarm for the same PendingIntent when a new
					// one is set. The one-shot set is therefore replaced by the daily repeating
					// alarm that starts at the same moment.
					am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
					am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, pi);
					
					
					// The end alarm is computed the same way but rolls forward on its own. An end
					// earlier in the day than the start, such as 22:00 to 6:00, still gets its own
					// next future trigger.
					Calendar c_off = Calendar.getInstance();
					c_off.setTimeInMillis(System.currentTimeMillis());
					c_off.set(Calendar.HOUR_OF_DAY, Integer.parseInt(end_time.split(":")[0]));
					c_off.set(Calendar.MINUTE, end_time.split(":")[1]
							.startsWith("0") ? Integer.parseInt(end_time
							.split(":")[1].substring(1)) : Integer
							.parseInt(end_time.split(":")[1]));
					c_off.set(Calendar.SECOND, 0);
					c_off.set(Calendar.MILLISECOND, 0);
					if (System.currentTimeMillis() > c_off.getTimeInMillis()) {
						c_off.add(Calendar.DATE, 1);
					}
					Intent intent_off = new Intent(AirModeActivity.this, SetAirModeBroadcastReceiver.class);
					intent_off.setAction("com.oblemex.mark.air.off");
					PendingIntent pi_off = PendingIntent.getBroadcast(
							AirModeActivity.this, 2, intent_off,
							PendingIntent.FLAG_UPDATE_CURRENT);
					am.set(AlarmManager.RTC_WAKEUP, c_off.getTimeInMillis(), pi_off);
					am.setRepeating(AlarmManager.RTC_WAKEUP, c_off.getTimeInMillis(),
							AlarmManager.INTERVAL_DAY, pi_off);
				} else {
					// Cancelling needs a PendingIntent that matches the scheduled one in
					// component, action and request code. Flags do not take part in that match,
					// which is why the off alarm can be rebuilt with flags 0.
					Intent intent = new Intent(AirModeActivity.this, SetAirModeBroadcastReceiver.class);
					intent.setAction("com.oblemex.mark.air.on");
					PendingIntent pi = PendingIntent.getBroadcast(AirModeActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					am.cancel(pi);
					
					Intent intent_off = new Intent(AirModeActivity.this, SetAirModeBroadcastReceiver.class);
					intent_off.setAction("com.oblemex.mark.air.off");
					PendingIntent pi_off = PendingIntent.getBroadcast(AirModeActivity.this, 2, intent_off, 0);
					am.cancel(pi_off);
					// The off action is sent at once to the receiver, so switching off takes
					// effect now instead of waiting for the next scheduled end time.
					sendBroadcast(intent_off);
				}
				// The state is saved only after the alarms are set or cancelled. commit writes
				// synchronously, so a restart reads the new value.
				mSpf.edit().putBoolean("air_state", state_on).commit();
			}
		});

		am = (AlarmManager) getSystemService(ALARM_SERVICE);
	}

	@Override
	public void onClick(View v) {
		// Both pickers are refused with a toast while the switch is off, so times can change only
		// while alarms are active.
		if (v == mAirStartTime_btn) {
			if (!set_state) {
				Toast.makeText(this, "请先打开右侧开关", Toast.LENGTH_SHORT).show();
			} else {
				LayoutInflater inflater = LayoutInflater.from(this);
				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(
						AirModeActivity.this);
				// A new WheelMain is made for each dialog. Its screen height is set before
				// initDateTimePicker, which is seeded with today's date and the current start hour
				// and minute.
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year, month, day, start_hour,
						start_min);
				new AlertDialog.Builder(this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										int hourOfDay = wheelMain.getHour();
										int minute = wheelMain.getMin();
										// Minutes up to 9 get a leading zero, so hour 7 and minute
										// 5 become 7:05. This is the same format the onCreate
										// parser expects.
										mAirStartTime_btn.setText(hourOfDay+ ":"+ (minute <= 9 ? "0" + minute : minute));
										Calendar c = Calendar.getInstance();
										c.setTimeInMillis(System.currentTimeMillis());
										c.set(Calendar.HOUR_OF_DAY, hourOfDay);
										c.set(Calendar.MINUTE, minute);
										c.set(Calendar.SECOND, 0);
										c.set(Calendar.MILLISECOND, 0);

										if (System.currentTimeMillis() > c.getTimeInMillis()) {
											c.add(Calendar.DATE, 1);
										}
										Intent intent = new Intent(AirModeActivity.this, SetAirModeBroadcastReceiver.class);
										intent.setAction("com.oblemex.mark.air.on");
										PendingIntent pi = PendingIntent.getBroadcast(AirModeActivity.this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

										// Reuses request code 1 and the on action, so this
										// replaces the existing start alarm instead of adding a
										// second one.
										am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
										am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
										// The saved string and the in-memory fields are updated
										// together, so a later toggle or a restart uses the new
										// start time.
										mSpf.edit().putString("alarm_start_time", hourOfDay + ":" + (minute <= 9 ? "0" + minute : minute)).commit();
										start_hour = hourOfDay;
										start_min = minute;
										start_time = hourOfDay + ":" + (minute <= 9 ? "0" + minute : minute);
										// Choosing a new start can change whether the end falls on
										// the next day, so the end label is rebuilt here too.
										updateButtonText();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}

		} else if (v == mAirEndTime_btn) {
			if (!set_state) {
				Toast.makeText(this, "请先打开右侧开关", Toast.LENGTH_SHORT).show();
			} else {
				LayoutInflater inflater = LayoutInflater.from(this);
				final View timepickerview = inflater.inflate(
						R.layout.timepicker, null);
				ScreenInfo screenInfo = new ScreenInfo(
						AirModeActivity.this);
				wheelMain = new WheelMain(timepickerview);
				wheelMain.screenheight = screenInfo.getHeight();
				Calendar calendar = Calendar.getInstance();
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int day = calendar.get(Calendar.DAY_OF_MONTH);
				wheelMain.initDateTimePicker(year, month, day, end_hour,
						end_min);
				new AlertDialog.Builder(this)
						.setTitle("选择时间")
						.setView(timepickerview)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										int hourOfDay = wheelMain.getHour();
										int minute = wheelMain.getMin();
										// This plain text is overwritten at once by
										// updateButtonText below, which may add the next-day
										// prefix.
										mAirEndTime_btn.setText(hourOfDay + ":"
												+ (minute <= 9 ? "0" + minute : minute));
										Calendar c = Calendar.getInstance();
										c.setTimeInMillis(System.currentTimeMillis());
										c.set(Calendar.HOUR_OF_DAY, hourOfDay);
										c.set(Calendar.MINUTE, minute);
										c.set(Calendar.SECOND, 0);
										c.set(Calendar.MILLISECOND, 0);

										if (System.currentTimeMillis() > c.getTimeInMillis()) {
											c.add(Calendar.DATE, 1);
										}
										Intent intent = new Intent(AirModeActivity.this, SetAirModeBroadcastReceiver.class);
										intent.setAction("com.oblemex.mark.air.off");
										PendingIntent pi = PendingIntent.getBroadcast(
														AirModeActivity.this,
														2, intent,
														PendingIntent.FLAG_UPDATE_CURRENT);

										// Reuses request code 2 and the off action, replacing the
										// existing end alarm.
										am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
										am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
										mSpf.edit().putString("alarm_end_time", hourOfDay + ":" + (minute <= 9 ? "0" + minute : minute)).commit();
										end_hour = hourOfDay;
										end_min = minute;
										end_time = hourOfDay + ":" + (minute <= 9 ? "0" + minute : minute);
										updateButtonText();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								}).show();
			}

		}
	}

	@Override
	public void onBackPressed() {
		AirModeActivity.this.finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
		super.onBackPressed();
	}

	/**
	 * 
	 * 方法说明： 根据时间的设定动态修改时间文本框的显示
	 * 
	 */
	public void updateButtonText() {
		// Compares hours first and minutes only when the hours are equal. An end strictly before
		// the start is marked as next day. For example, a start of 22:00 and an end of 6:05 show
		// 次日6:05, while an equal start and end of 2:00 show 2:00. Only the end button changes.
		if (start_hour > end_hour) {
			mAirEndTime_btn.setText("次日" + end_hour + ":"
					+ (end_min <= 9 ? "0" + end_min : end_min));
		} else if (start_hour == end_hour) {
			if (start_min > end_min) {
				mAirEndTime_btn.setText("次日" + end_hour + ":"
						+ (end_min <= 9 ? "0" + end_min : end_min));
			} else {
				mAirEndTime_btn.setText(end_hour + ":" + (end_min <= 9 ? "0" + end_min : end_min));
			}
		}else if (start_hour < end_hour ){
			mAirEndTime_btn.setText(end_hour + ":" + (end_min <= 9 ? "0" + end_min : end_min));
		}
	}

	/**
	 * Builds today's date at the given hour and minute with zero seconds and registers a daily
	 * repeating wakeup alarm for the given action and request code. Unlike the inline scheduling,
	 * it does not move a time already past to the next day.
	 */
	private void setAlarmTime(String aciton, int id, int hourOfDay, int minute) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		c.set(Calendar.HOUR_OF_DAY, hourOfDay);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		Intent intent = new Intent(AirModeActivity.this, SetAirModeBroadcastReceiver.class);
		intent.setAction(aciton);
		PendingIntent pi = PendingIntent.getBroadcast(
				AirModeActivity.this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		am.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);

	}

}
