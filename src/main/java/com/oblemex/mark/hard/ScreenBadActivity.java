/*
 * Runs a timed dead-pixel check in which taps on the full-screen background step it through solid
 * colours. One ExitCustomDialog instance is reused both for the timeout prompt and for the final
 * question. A ten-second countdown started by resetTimer shows the dialog as type 0 if the colours
 * are not all reached in time. The fifth tap cancels the countdown and shows it as type 1 instead.
 * The dialog's yes callback stores 1 under the "badScreen" preference and closes, its no callback
 * stores -1 and restarts the countdown, and Back also stores -1.
 */
package com.oblemex.mark.hard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.view.ExitCustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenBadActivity extends Activity implements View.OnClickListener {

	private RelativeLayout screen_backgr;
	private TimerTask task;
	private Timer timer;
	private int colorStep = 1;
	private int count = 10;
	private TextView mTimerText;
	private ExitCustomDialog dialog;
	private ImageView mHelpBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.screenbad_layout);
		initView();
		// The countdown starts before dialog is assigned; this works because the first tick is a
		// second away and runs on the UI thread, after onCreate has returned.
		resetTimer();
		dialog = new ExitCustomDialog(this, "屏幕发现坏点？", "没有","有");
		dialog.setOnCustomPositiveButtonListener(new ExitCustomDialog.CustomPositiveButtonListener() {
			
			@Override
			public void onYesBtn() {
				// Stores 1 under badScreen and closes with the same slide-out animation used by
				// Back.
				SharePrefUtil.saveInt(getApplicationContext(), "badScreen", 1);
				finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}
			
			@Override
			public void onNoBtn() {
				SharePrefUtil.saveInt(getApplicationContext(), "badScreen", -1);
				// A new Timer is needed because the old one was cancelled before the dialog
				// appeared, and a cancelled java.util.Timer cannot schedule again.
				resetTimer();
			}
		});
	}

	Handler mHandrler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				break;
			}
		}
	};

	private void fullScreen() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags = lp.flags
				| WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	private void initView() {
		screen_backgr = (RelativeLayout) findViewById(R.id.screen_backgr);
		screen_backgr.setOnClickListener(this);
		mHelpBtn = (ImageView) findViewById(R.id.help_btn);
		mHelpBtn.setOnClickListener(this);
		mTimerText = (TextView) findViewById(R.id.timer_text);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.screen_backgr) {
			// colorStep holds the step for the next tap: 1 red, 2 green, 3 blue, 4 black, 5 white.
			// White comes on the fifth tap, and colorStep then stays at 5.
			if (colorStep == 1) {
				screen_backgr.setBackgroundColor(Color.RED);
				colorStep = 2;
			} else if (colorStep == 2) {
				screen_backgr.setBackgroundColor(Color.GREEN);
				colorStep = 3;
			} else if (colorStep == 3) {
				screen_backgr.setBackgroundColor(Color.BLUE);
				colorStep = 4;
			} else if (colorStep == 4) {
				screen_backgr.setBackgroundColor(Color.BLACK);
				colorStep = 5;
			} else if (colorStep == 5) {
				// On the white step the background stops taking taps, so further taps cannot
				// reopen the dialog.
				screen_backgr.setBackgroundColor(Color.WHITE);
				mHandrler.sendEmptyMessageDelayed(1, 1000);
				screen_backgr.setOnClickListener(null);
				screen_backgr.setEnabled(false);
				screen_backgr.setFocusable(false);
				// Stops the countdown so a later tick cannot overwrite this dialog's title and
				// type with the timeout ones.
				if (!dialog.isShowing()) {
					timer.cancel();
					dialog.setTitle("屏幕发现坏点？");
					dialog.setType(1);
					dialog.show();
				}
			}
		}else if (v.getId() == R.id.help_btn) {
			Intent intent = new Intent(ScreenBadActivity.this,CheckHelpActivity.class);
			// Passes 3 as the "code" extra; the touch check passes 2 for its own help screen.
			intent.putExtra("code", 3);
			startActivity(intent);
			overridePendingTransition(R.anim.translate_between_interface_right_in,
					R.anim.translate_between_interface_left_out);
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving with Back counts as -1, and the countdown is stopped so no tick runs against a
		// finishing activity.
		SharePrefUtil.saveInt(getApplicationContext(), "badScreen", -1);
		timer.cancel();
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in,
				R.anim.translate_between_interface_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels again for exits that bypass onBackPressed; a second cancel on a java.util.Timer
		// has no effect.
		timer.cancel();
	}
	
	
	public void resetTimer() {
		// Each run starts from 10: the first tick, one second after scheduling, shows 9, and the
		// tenth tick, about ten seconds in, reaches 0 and opens the dialog.
		count = 10;
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// Ticks run on the Timer's own thread, so count, the label and the dialog are only
				// touched through runOnUiThread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						count--;
						mTimerText.setText(count+"");
						if (count == 0) {
							// timer is read from the field, so this cancels the Timer created by
							// the latest resetTimer call.
							timer.cancel();
							dialog.setTitle("请点击屏幕切换颜色查检查坏点");
							dialog.setType(0);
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
