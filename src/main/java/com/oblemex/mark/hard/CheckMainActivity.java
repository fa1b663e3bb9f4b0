/*
 * Runs a device-check home screen: a radar view and prompt are shown until a check has been run,
 * and then a ring drawable and a row of test entries replace them. A single click listener routes
 * every tappable view. Some taps open a test screen, one starts the check screen for a result, and
 * the rest play a property animation on the shared ring drawable. A battery broadcast receiver
 * registered in onCreate and unregistered in onDestroy writes battery readings into text views. It
 * also animates the ring's progress to the charge level.
 */
package com.oblemex.mark.hard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.hard.view.CircularProgressDrawable;
import com.oblemex.mark.hard.view.RadarView;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;
import com.oblemex.mark.view.Rotate3dAnimation;

@SuppressLint("NewApi")
public class CheckMainActivity extends Activity {

	Button btStyle1, btStyle2, btStyle3, btStyle4;
	/**
	 * Holds at most one animator started by the click listener; each click cancels and clears it
	 * before anything new is chosen, so two animations never fight over the drawable's properties.
	 */
	Animator currentAnimation;
	ImageView ivDrawable, mCheckBg;
	TextView mCheckBtn;
	private RadarView mRadarView;
	/**
	 * The one ring drawable that every animator here and the battery receiver drive, through its
	 * "progress" and "circleScale" properties.
	 */
	CircularProgressDrawable drawable;
	TextView mText;
	private LinearLayout mScreenBad, mTouchScreen, mDuoDianTouch, mJuLiSensor;
	private LinearLayout mTopBottom_lin;
	private TextView mWendu, mDianYa, mLeiXing;

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Cancellation runs for every click, including those that only open another screen, so
			// navigating away also stops a running ring animation.
			if (currentAnimation != null) {
				currentAnimation.cancel();
				currentAnimation = null;
			}

			switch (v.getId()) {
			case R.id.check_btn:
				Intent intent = new Intent(CheckMainActivity.this,
						CheckActivity.class);
				// Request code 10 is what onActivityResult matches to switch the screen to its
				// checked layout.
				startActivityForResult(intent, 10);
				// Persisting the flag here makes the next onCreate show the checked layout
				// straight away, without waiting for a result.
				SharePrefUtil.saveBoolean(CheckMainActivity.this, "isCheck",
						true);
				break;
			case R.id.bt_style_1:
				currentAnimation = prepareStyle1Animation();
				break;
			case R.id.bt_style_2:
				currentAnimation = prepareStyle2Animation();
				break;
			case R.id.bt_style_3:
				currentAnimation = prepareStyle3Animation();
				break;
			case R.id.screentouch:
				Intent touchIntent = new Intent(CheckMainActivity.this,
						TouchActivity.class);
				startActivity(touchIntent);
				break;
			case R.id.screenbad:
				Intent screenBadIntent = new Intent(CheckMainActivity.this,
						ScreenBadActivity.class);
				startActivity(screenBadIntent);
				break;
			case R.id.duodianchukong:
				Intent moreTouchIntent = new Intent(CheckMainActivity.this,
						MoreTouchActivity.class);
				startActivity(moreTouchIntent);
				break;

			case R.id.juliganying:
				Intent juliIntent = new Intent(CheckMainActivity.this,
						GraphicalActivity.class);
				startActivity(juliIntent);
				break;
			// Reached by clicks on ivDrawable and bt_style_4, which have no case of their own, so
			// both play the pulse.
			default:
				currentAnimation = preparePulseAnimation();
				break;
			}

			// Navigation cases leave currentAnimation null after the cancel above, so nothing is
			// started for them.
			if (currentAnimation != null) {
				currentAnimation.start();
			}
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so this branch also runs once right
			// after registration with the current battery state.
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra("level", 0);
				Log.e("checkmain", "level = " + level);
				int voltage = intent.getIntExtra("voltage", 0);// 获得电池电压

				int temperature = intent.getIntExtra("temperature", 0);// 获得电池温度

				String technology = intent.getStringExtra("technology");

				mLeiXing.setText(technology);
				// The extras are millivolts and tenths of a degree Celsius, and integer division
				// truncates, e.g. 4180 mV gives "4V" and 305 gives "30℃".
				mDianYa.setText(String.valueOf(voltage / 1000) + "V");
				mWendu.setText(String.valueOf(temperature / 10) + "℃");
				// Animates from wherever the ring currently is to the charge fraction over one
				// second; level 57 becomes a target progress of 0.57.
				ObjectAnimator progressAnim = ObjectAnimator.ofFloat(drawable,
						"progress", drawable.getProgress(), level * 0.01f);
				progressAnim.setDuration(1000);
				progressAnim.start();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_main);
		mRadarView = (RadarView) findViewById(R.id.radarview);
		mRadarView.start();

		ivDrawable = (ImageView) findViewById(R.id.iv_drawable);
		mTopBottom_lin = (LinearLayout) findViewById(R.id.top_bottom);
		mText = (TextView) findViewById(R.id.text);
		// Chooses between the two layouts using the flag written when the check screen was
		// launched.
		boolean isCheck = SharePrefUtil.getBoolean(this, "isCheck", false);
		if (isCheck) {
			ivDrawable.setVisibility(View.VISIBLE);
			mTopBottom_lin.setVisibility(View.VISIBLE);
			mRadarView.setVisibility(View.INVISIBLE);
			mText.setVisibility(View.GONE);
		} else {
			ivDrawable.setVisibility(View.INVISIBLE);
			mRadarView.setVisibility(View.VISIBLE);
			mText.setVisibility(View.VISIBLE);
			mTopBottom_lin.setVisibility(View.INVISIBLE);
		}
		btStyle1 = (Button) findViewById(R.id.bt_style_1);
		btStyle2 = (Button) findViewById(R.id.bt_style_2);
		btStyle3 = (Button) findViewById(R.id.bt_style_3);

		btStyle4 = (Button) findViewById(R.id.bt_style_4);
		mCheckBtn = (TextView) findViewById(R.id.check_btn);
		// The drawable must exist before hookUpListeners and before the receiver is registered,
		// since both the listener and the receiver read it.
		drawable = new CircularProgressDrawable.Builder()
				.setRingWidth(
						getResources().getDimensionPixelSize(
								R.dimen.drawable_ring_size))
				.setOutlineColor(Color.parseColor("#54C5DC"))
				.setRingColor(getResources().getColor(android.R.color.white))
				.setCenterColor(getResources().getColor(android.R.color.white))
				.create();

		ivDrawable.setImageDrawable(drawable);

		hookUpListeners();

		mCheckBg = (ImageView) findViewById(R.id.check_bg);
		mDuoDianTouch = (LinearLayout) findViewById(R.id.duodianchukong);
		mDuoDianTouch.setOnClickListener(listener);
		mTouchScreen = (LinearLayout) findViewById(R.id.screentouch);
		mTouchScreen.setOnClickListener(listener);
		mScreenBad = (LinearLayout) findViewById(R.id.screenbad);
		mScreenBad.setOnClickListener(listener);
		mJuLiSensor = (LinearLayout) findViewById(R.id.juliganying);
		mJuLiSensor.setOnClickListener(listener);

		// 电池温度、电压、类型
		mWendu = (TextView) findViewById(R.id.wendu);// 温度
		mDianYa = (TextView) findViewById(R.id.dianya);// 电压
		mLeiXing = (TextView) findViewById(R.id.leixing);// 类型

		// Registering last ensures the immediate sticky delivery finds the three battery text
		// views already assigned.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code for request 10 switches to the checked layout, the same visibility set
		// onCreate uses when the flag is true.
		switch (requestCode) {
		case 10:
			ivDrawable.setVisibility(View.VISIBLE);
			mTopBottom_lin.setVisibility(View.VISIBLE);
			mRadarView.setVisibility(View.INVISIBLE);
			mText.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Every view here, along with the four layouts wired in onCreate, shares one listener, which
	 * tells them apart by view id.
	 */
	private void hookUpListeners() {
		ivDrawable.setOnClickListener(listener);
		btStyle1.setOnClickListener(listener);
		btStyle2.setOnClickListener(listener);
		btStyle3.setOnClickListener(listener);
		btStyle4.setOnClickListener(listener);
		mCheckBtn.setOnClickListener(listener);
	}

	private Animator preparePressedAnimation() {
		Animator animation = ObjectAnimator.ofFloat(drawable, "circleScale",
				drawable.getCircleScale(), 0.65f);
		animation.setDuration(120);

		return animation;
	}
    
	/**
	 * Each step uses a one-cycle sine, so the value swings to the end, back past the start by the
	 * same amount, and returns to the start. For example, 0.75 to 0.88 peaks at 0.88, dips to 0.62
	 * and ends at 0.75. The three 300 ms steps run back to back.
	 */
	private Animator preparePulseAnimation() {
		AnimatorSet animation = new AnimatorSet();
        
		// Starting from the current scale avoids a jump if a previous animation left the circle at
		// another size.
		Animator scale1 = ObjectAnimator.ofFloat(drawable, "circleScale",
				drawable.getCircleScale(), 0.88f);
		scale1.setDuration(300);
		scale1.setInterpolator(new CycleInterpolator(1));
        
		Animator scale2 = ObjectAnimator.ofFloat(drawable, "circleScale", 0.75f,
				0.83f);
		scale2.setDuration(300);
		scale2.setInterpolator(new CycleInterpolator(1));
        
		Animator scale3 = ObjectAnimator.ofFloat(drawable, "circleScale", 0.75f,
				0.80f);
		scale3.setDuration(300);
		scale3.setInterpolator(new CycleInterpolator(1));
        
		animation.playSequentially(scale1, scale2, scale3);
        
		return animation;
	}

	private Animator prepareStyle1Animation() {
		AnimatorSet animation = new AnimatorSet();
		// Progress runs from 0 to 3600 over 3600 ms while the drawable is in indeterminate mode,
		// and the inner circle grows from 0 to 0.75 over the same span.
		final Animator indeterminateAnimation = ObjectAnimator.ofFloat(
				drawable, "progress", 0, 3600);
		indeterminateAnimation.setDuration(3600);
		Animator finishInnerCircleAnimation = ObjectAnimator.ofFloat(drawable,
				"circleScale", 0, 0.75f);
		finishInnerCircleAnimation.setDuration(3600);
		// Tied to the circle animator so that, when it ends, the progress animator is forced to
		// its end and the drawable leaves indeterminate mode with progress reset to 0.
		finishInnerCircleAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				drawable.setIndeterminate(true);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				indeterminateAnimation.end();
				drawable.setIndeterminate(false);
				drawable.setProgress(0);
			}
		});
		animation.playTogether(finishInnerCircleAnimation,
				indeterminateAnimation);
		return animation;
	}

	private Animator prepareStyle2Animation() {
		AnimatorSet animation = new AnimatorSet();

		ObjectAnimator progress = ObjectAnimator.ofFloat(drawable, "progress",
				0, 1);
		progress.setDuration(3600);
		progress.setInterpolator(new AccelerateDecelerateInterpolator());
		// Uses ArgbEvaluator so the int colour is blended per channel rather than as a plain
		// integer.
		ObjectAnimator colorAnim = ObjectAnimator.ofInt(drawable, "ringColor",
				getResources().getColor(android.R.color.white), getResources()
						.getColor(android.R.color.white));
		colorAnim.setEvaluator(new ArgbEvaluator());
		colorAnim.setDuration(3600);
		animation.playTogether(progress, colorAnim);

		return animation;
	}

	private Animator prepareStyle3Animation() {
		AnimatorSet animation = new AnimatorSet();
		// Progress and circle both shrink from 0.75 to 0 over 1200 ms. The anticipate interpolator
		// first moves them briefly the other way.
		ObjectAnimator progressAnimation1 = ObjectAnimator.ofFloat(drawable,
				"progress", 0.75f, 0);
		progressAnimation1.setDuration(1200);
		progressAnimation1.setInterpolator(new AnticipateInterpolator());
		Animator innerCircleAnimation1 = ObjectAnimator.ofFloat(drawable,
				"circleScale", 0.75f, 0);
		innerCircleAnimation1.setDuration(1200);
		innerCircleAnimation1.setInterpolator(new AnticipateInterpolator());
		ObjectAnimator progressAnimation2 = ObjectAnimator.ofFloat(drawable,
				"progress", 0, 0.75f);
		progressAnimation2.setDuration(1200);
		progressAnimation2.setStartDelay(3200);
		progressAnimation2.setInterpolator(new OvershootInterpolator());
		Animator innerCircleAnimation2 = ObjectAnimator.ofFloat(drawable,
				"circleScale", 0, 0.75f);
		innerCircleAnimation2.setDuration(1200);
		innerCircleAnimation2.setStartDelay(3200);
		innerCircleAnimation2.setInterpolator(new OvershootInterpolator());
		// The rotation pivots on the centre of mCheckBtn as measured now; it is started
		// immediately here, not when the returned set starts.
		final Rotate3dAnimation anim = new Rotate3dAnimation(0, 90,
				mCheckBtn.getWidth() / 2, mCheckBtn.getHeight() / 2, 0, false);
		anim.setDuration(500);
		anim.setFillAfter(true);

		// Only this pair is added to the set, so the set's end listener fires after 1200 ms.
		animation.playTogether(progressAnimation1, innerCircleAnimation1);
		drawable.isGone = false;
		mCheckBtn.startAnimation(anim);
		animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			// Animator calls onAnimationEnd after a cancel as well, so this slide also runs when
			// another click cancels the set.
			@Override
			public void onAnimationEnd(Animator arg0) {

				// Slides mCheckBg up by the pixel value Utils.dip2px returns for 370 over three
				// seconds; fill-after keeps it at the moved position.
				Animation translate = new TranslateAnimation(0, 0, 0, -Utils
						.dip2px(getApplicationContext(), 370));
				translate.setDuration(3000);
				translate.setFillAfter(true);
				mCheckBg.startAnimation(translate);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		return animation;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; removing it would leak the receiver, which
		// holds the activity's views.
		unregisterReceiver(mBroadcastReceiver);
	}

}
