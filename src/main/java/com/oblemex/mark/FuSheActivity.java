/*
 * Shows a live cellular signal reading, using a PhoneStateListener to drive a dial (OilView), a
 * text readout, a bar and a status line, and can start a floating-window service. The listener is
 * registered in onCreate and onResume and removed in onPause, so updates arrive only while the
 * screen is active. The on/off switch stores its state under "isFloatOpen" in the "float_set"
 * preferences and sends operation 100 or 101 to IdeaFloatingWindowService. While that flag is on,
 * each signal update also sends operation 0, 1 or 2 to the service, chosen by signal band.
 */
package com.oblemex.mark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.floatwindow.IdeaFloatingWindowService;
import com.oblemex.mark.view.OilView;

public class FuSheActivity extends Activity {
	private TelephonyManager tel;
	private MyPhoneStateListener myListener;
	private TextView mTv_action_title, mTvxh_qiangdu, mTv_fs_tx_text;
	private RelativeLayout mBack_layout;
	private ImageView mIv_float_switch;
	private OilView view;
	private ProgressBar mPgb;
	/**
	 * asu is the raw GSM strength, dbm is derived from it, and progress is the bar value, capped
	 * at 16.
	 */
	private int asu, dbm, progress;
	private SharedPreferences mSpf;
	private boolean isFloatOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fushe_layout);
		mSpf = this.getSharedPreferences("float_set", Context.MODE_PRIVATE);
		mTv_action_title = (TextView) findViewById(R.id.actionbar_content);
		mTv_action_title.setText("辐射监测");
		mBack_layout = (RelativeLayout) findViewById(R.id.back_layout);
		mBack_layout.setVisibility(View.VISIBLE);
		mBack_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FuSheActivity.this.finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}
		});
		myListener = new MyPhoneStateListener();
		tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		view = (OilView) findViewById(R.id.view3);
		mTvxh_qiangdu = (TextView) findViewById(R.id.xh_qiangdu);
		mPgb = (ProgressBar) findViewById(R.id.xh_progress);
		// Placeholder values for the bar and dial until the first signal callback arrives.
		mPgb.setProgress(15);
		mTv_fs_tx_text = (TextView) findViewById(R.id.fs_tx_text);
		view.setAngel(67);
		isFloatOpen = mSpf.getBoolean("isFloatOpen", false);
		mIv_float_switch = (ImageView) findViewById(R.id.fs_float_switch);
		if (isFloatOpen) {
			mIv_float_switch.setBackgroundResource(R.drawable.fs_on);
		} else {
			mIv_float_switch.setBackgroundResource(R.drawable.fs_off);
		}
		mIv_float_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
				 * 将悬浮窗开关状态进行取反操作
				 */
				isFloatOpen = !isFloatOpen;
				Intent intent = new Intent(FuSheActivity.this, IdeaFloatingWindowService.class);
				if (isFloatOpen) {
					mIv_float_switch.setBackgroundResource(R.drawable.fs_on);
					intent.putExtra("operation", 100);
					startService(intent);
				} else {
					intent.putExtra("operation", 101);
					startService(intent);
					mIv_float_switch.setBackgroundResource(R.drawable.fs_off);
				}
				mSpf.edit().putBoolean("isFloatOpen", isFloatOpen).commit();
			}
		});
 
	}

	private class MyPhoneStateListener extends PhoneStateListener {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// Converts with dBm = 2·asu − 113, so asu 8 gives −97 dBm; the bar value is asu + 4,
			// giving 12.
			asu = signalStrength.getGsmSignalStrength();
			dbm = asu * 2 - 113;
			progress = asu + 4;
			// Re-read on each update so that a change made by the switch is used at once.
			isFloatOpen = mSpf.getBoolean("isFloatOpen", false);
			// 99 means unknown and asu 0 to 2 is treated as no usable signal; both set the dial to
			// 10 and empty the bar.
			if (asu > 2 && asu != 99) {

				// The bands use |dBm|, so a larger number means a weaker signal. For example, asu
				// 3 gives −107 dBm, placing the dial at 127 and sending operation 2.
				if (Math.abs(dbm) >= 103 && Math.abs(dbm) < 109) {
					view.setAngel(Math.abs(dbm) + 20);
					mTv_fs_tx_text.setText("辐射较大 不宜通话");
					if (isFloatOpen) {
						Intent intent = new Intent(FuSheActivity.this, IdeaFloatingWindowService.class);
						intent.putExtra("operation", 2);
						startService(intent);
					}
				} else if (Math.abs(dbm) >= 97 && Math.abs(dbm) < 103) {
					view.setAngel(Math.abs(dbm) - 20);
					mTv_fs_tx_text.setText("辐射中等 减少通话");
					if (isFloatOpen) {
						Intent intent = new Intent(FuSheActivity.this, IdeaFloatingWindowService.class);
						intent.putExtra("operation", 1);
						startService(intent);
					}
				} else if (Math.abs(dbm) >= 89 && Math.abs(dbm) < 97) {
					view.setAngel(Math.abs(dbm) - 20);
					mTv_fs_tx_text.setText("辐射较小 可以通话");
					if (isFloatOpen) {
						Intent intent = new Intent(FuSheActivity.this, IdeaFloatingWindowService.class);
						intent.putExtra("operation", 0);
						startService(intent);
					}
				} else if (Math.abs(dbm) < 89) {
					view.setAngel(Math.abs(dbm) - 30);
					mTv_fs_tx_text.setText("辐射较小 可以通话");
					if (isFloatOpen) {
						Intent intent = new Intent(FuSheActivity.this, IdeaFloatingWindowService.class);
						intent.putExtra("operation", 0);
						startService(intent);
					}
				}
			} else {
				view.setAngel(10);
				progress = 0;
			}
			// Shown even when the signal is invalid; asu 99 displays 85.
			mTvxh_qiangdu.setText(dbm + "");
			// Caps the bar at 16 because stronger readings can exceed the bar's range: asu 20
			// gives 24, which becomes 16.
			if (progress > 16) {
				progress = 16;
			}
			mPgb.setProgress(progress);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (tel != null) {
			// Stops signal callbacks while the screen is not visible; onResume registers them
			// again.
			tel.listen(myListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (tel != null) {
			tel.listen(myListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
		}

	}

	 
	@Override
	public void onBackPressed() {
		 
		this.finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
		super.onBackPressed();
	}
	}
