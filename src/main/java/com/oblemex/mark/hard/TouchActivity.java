/*
 * Runs a timed touch-screen check around MyTouchView. Once every cell is filled, the view calls
 * touchFinish, which cancels the countdown, stores 1 under the "touch" preference and closes the
 * screen. resetTimer shows a ten-second countdown and, at zero, a type 0 dialog. That dialog's yes
 * callback closes without storing anything, and its no callback restarts the countdown; Back
 * stores -1.
 */
package com.oblemex.mark.hard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.hard.view.MyTouchView;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.view.ExitCustomDialog;

import java.util.Timer;
import java.util.TimerTask;

public class TouchActivity extends Activity implements MyTouchView.TouchFinishListener {
	private MyTouchView mMyTouchView;
	private TimerTask task;
	private Timer timer;
	private TextView mTimerText;
	private ExitCustomDialog dialog;
	private int count = 20;
	private ImageView mHelpBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.touch_layout);
		mMyTouchView = (MyTouchView) findViewById(R.id.mytouchview);
		// Registers this activity so MyTouchView can call touchFinish when the last cell is
		// touched.
		mMyTouchView.setTouchFinishListener(this);
		mTimerText = (TextView) findViewById(R.id.timer_text);
		mHelpBtn = (ImageView) findViewById(R.id.help_btn);
		mHelpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TouchActivity.this,CheckHelpActivity.class);
				intent.putExtra("code", 2);
				startActivity(intent);
				overridePendingTransition(R.anim.translate_between_interface_right_in,
						R.anim.translate_between_interface_left_out);
			}
		});
		// Started before dialog is assigned; the first tick is a second away and runs on the UI
		// thread, after onCreate returns.
		resetTimer();
		dialog = new ExitCustomDialog(this, "屏幕发现坏点？", "没有","有");
		dialog.setOnCustomPositiveButtonListener(new ExitCustomDialog.CustomPositiveButtonListener() {
			
			@Override
			public void onYesBtn() {
				finish();
				overridePendingTransition(R.anim.translate_between_interface_left_in,
						R.anim.translate_between_interface_right_out);
			}
			
			@Override
			public void onNoBtn() {
				// A fresh Timer is needed since the expired one was cancelled at zero and cannot
				// schedule again.
				resetTimer();
			}
		});
	}

	@Override
	public void touchFinish() {
		// Cancel first so no later tick can open the timeout dialog on a finishing activity.
		timer.cancel();
		SharePrefUtil.saveInt(getApplicationContext(), "touch", 1);
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in,
				R.anim.translate_between_interface_right_out);
	}

	@Override
	public void onBackPressed() {
		SharePrefUtil.saveInt(getApplicationContext(), "touch", -1);
		timer.cancel();
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in,
				R.anim.translate_between_interface_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	
	public void resetTimer() {
		// Each run starts at 10 whatever the field held before, giving about ten seconds before
		// the dialog.
		count = 10;
		timer = new Timer();
		task = new TimerTask() {

			@Override
			public void run() {
				// As in ScreenBadActivity, the Timer thread only posts work, and the UI thread
				// updates count, the label and the dialog.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						count--;
						mTimerText.setText(count+"");
						if (count == 0) {
							timer.cancel();
							dialog.setTitle("触摸屏幕上的方格将其填满");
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
