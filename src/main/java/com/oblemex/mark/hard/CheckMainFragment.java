/*
 * Runs a hardware-check screen. On view creation it reads the saved results of four tests and an
 * overall-check flag from shared preferences, then decides which views are shown and which status
 * icons appear. Clicking a row launches an activity for result with request code 10 to 50.
 * onActivityResult then saves a fresh timestamp and redraws that row from the flag the launched
 * activity stored. A battery broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, keeps the charge level in a field, fills the battery texts and animates the circular
 * drawable. The style buttons and the drawable share one click listener, which cancels any running
 * animator before starting the next.
 */
package com.oblemex.mark.hard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.oblemex.mark.view.ExitCustomDialog;
import com.oblemex.mark.view.Rotate3dAnimation;

/**
 * Suppresses the NewApi lint check for the whole class, so calls above the minimum API level are
 * not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class CheckMainFragment extends Fragment {
	private View mRootView;
	private ImageView ivDrawable;
	private Button btStyle1, btStyle2, btStyle3, btStyle4;
	/**
	 * Every ObjectAnimator in this class drives this drawable through the property names
	 * "progress", "circleScale" and "ringColor". ObjectAnimator finds setters by name, so renaming
	 * those methods on the drawable class breaks the animations.
	 */
	private CircularProgressDrawable drawable;
	private TextView mCheckBtn, mWendu, mDianYa, mLeiXing;
	/**
	 * Holds the animator started by the last click so the next click can cancel it. It is null
	 * when nothing from the listener is running.
	 */
	private Animator currentAnimation;
	private LinearLayout mDuoDianTouch, mTouchScreen, mScreenBad, mJuLiSensor;
	private ImageView mCheckBg, mMoreStatus, mScreenStatus, mBadStatus;
	private ImageView mJuliStatus;
	private TextView mMoreText, mScreenText, mBadText, mJuliText;
	private RadarView mRadarView;
	private TextView mText;
	private LinearLayout mTopBottom_lin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Passes attachToRoot false because the fragment manager adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.check_main, container, false);
		mRadarView = (RadarView) mRootView.findViewById(R.id.radarview);
		// The radar is started on every view creation, even when the branch below then makes it
		// invisible.
		mRadarView.start();
		ivDrawable = (ImageView) mRootView.findViewById(R.id.iv_drawable);

		mTopBottom_lin = (LinearLayout) mRootView.findViewById(R.id.top_bottom);
		mText = (TextView) mRootView.findViewById(R.id.text);
		// The isCheck flag selects one of two layouts. Once a full check has been done, the
		// drawable and the top_bottom info are shown while the radar and the prompt text are
		// hidden; otherwise the reverse. onActivityResult with code 10 switches to the first
		// layout.
		if (SharePrefUtil.getBoolean(getActivity().getApplicationContext(),
				"isCheck", false)) {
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
		btStyle1 = (Button) mRootView.findViewById(R.id.bt_style_1);
		btStyle2 = (Button) mRootView.findViewById(R.id.bt_style_2);
		btStyle3 = (Button) mRootView.findViewById(R.id.bt_style_3);
		btStyle4 = (Button) mRootView.findViewById(R.id.bt_style_4);
		mCheckBtn = (TextView) mRootView.findViewById(R.id.check_btn);
		// Ring width comes from a dimension resource. The outline colour is fixed, and the ring
		// and centre are white; the progress arc is later driven by the battery level.
		drawable = new CircularProgressDrawable.Builder()
				.setRingWidth(
						getResources().getDimensionPixelSize(
								R.dimen.drawable_ring_size))
				.setOutlineColor(Color.parseColor("#54C5DC"))
				.setRingColor(
						getResources().getColor(android.R.color.white))
				.setCenterColor(
						getResources().getColor(android.R.color.white))
				.create();
		ivDrawable.setImageDrawable(drawable);
		// Must run after the buttons, mCheckBtn and ivDrawable have been looked up, or
		// setOnClickListener would hit null fields. The listener field itself is already set by
		// the instance initializer before onCreateView runs.
		hookUpListeners();
		mCheckBg = (ImageView) mRootView.findViewById(R.id.check_bg);
		mDuoDianTouch = (LinearLayout) mRootView
				.findViewById(R.id.duodianchukong);
		mDuoDianTouch.setOnClickListener(listener);
		mTouchScreen = (LinearLayout) mRootView.findViewById(R.id.screentouch);
		mTouchScreen.setOnClickListener(listener);
		mScreenBad = (LinearLayout) mRootView.findViewById(R.id.screenbad);
		mScreenBad.setOnClickListener(listener);
		mJuLiSensor = (LinearLayout) mRootView.findViewById(R.id.juliganying);
		mJuLiSensor.setOnClickListener(listener);
		mWendu = (TextView) mRootView.findViewById(R.id.wendu);
		mDianYa = (TextView) mRootView.findViewById(R.id.dianya);
		mLeiXing = (TextView) mRootView.findViewById(R.id.leixing);
		mMoreStatus = (ImageView) mRootView.findViewById(R.id.morestatus);
		mScreenStatus = (ImageView) mRootView.findViewById(R.id.sceenstatus);
		mBadStatus = (ImageView) mRootView.findViewById(R.id.badstatus);
		mJuliStatus = (ImageView) mRootView.findViewById(R.id.julistatus);
		mMoreText = (TextView) mRootView.findViewById(R.id.moretext);
		mScreenText = (TextView) mRootView.findViewById(R.id.touchtext);
		mBadText = (TextView) mRootView.findViewById(R.id.badtext);
		mJuliText = (TextView) mRootView.findViewById(R.id.julitext);

		// Each test keeps an int result. 1 shows the good icon, 0 (also the default when never
		// run) hides the icon, and any other value shows the bad icon. In both visible cases the
		// row text becomes the fixed prefix plus the saved time, which is an empty string if none
		// was stored. For example, moreTouch = 2 gives the bad icon.
		int moreTouchResult = SharePrefUtil.getInt(getActivity().getApplicationContext(),
				"moreTouch", 0);
		if (moreTouchResult == 1) {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "moreTouch_time", "");
			mMoreText.setText("上次检测时间：" + time);
			mMoreStatus.setImageResource(R.drawable.good);
			mMoreStatus.setVisibility(View.VISIBLE);
		} else if (moreTouchResult == 0) {
			mMoreStatus.setVisibility(View.GONE);
		} else {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "moreTouch_time", "");
			mMoreText.setText("上次检测时间：" + time);
			mMoreStatus.setImageResource(R.drawable.bad);
			mMoreStatus.setVisibility(View.VISIBLE);
		}

		// Same three-way rule as above, for the "touch" result and its "touch_time" stamp.
		int touchResult = SharePrefUtil.getInt(getActivity().getApplicationContext(),
				"touch", 0);
		if (touchResult == 1) {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "touch_time", "");
			mScreenText.setText("上次检测时间：" + time);
			mScreenStatus.setImageResource(R.drawable.good);
			mScreenStatus.setVisibility(View.VISIBLE);
		} else if (touchResult == 0) {
			mScreenStatus.setVisibility(View.GONE);
		} else {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "touch_time", "");
			mScreenText.setText("上次检测时间：" + time);
			mScreenStatus.setImageResource(R.drawable.bad);
			mScreenStatus.setVisibility(View.VISIBLE);
		}

		// Same three-way rule for "badScreen" and "badScreen_time".
		int badScreenResult = SharePrefUtil.getInt(getActivity().getApplicationContext(),
				"badScreen", 0);
		if (badScreenResult == 1) {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "badScreen_time", "");
			mBadText.setText("上次检测时间：" + time);
			mBadStatus.setImageResource(R.drawable.good);
			mBadStatus.setVisibility(View.VISIBLE);
		} else if (badScreenResult == 0) {
			mBadStatus.setVisibility(View.GONE);
		} else {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "badScreen_time", "");
			mBadText.setText("上次检测时间：" + time);
			mBadStatus.setImageResource(R.drawable.bad);
			mBadStatus.setVisibility(View.VISIBLE);
		}

		// Same three-way rule for "juli" and "juli_time".
		int juliResult = SharePrefUtil.getInt(getActivity().getApplicationContext(),
				"juli", 0);
		if (juliResult == 1) {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "juli_time", "");
			mJuliText.setText("上次检测时间：" + time);
			mJuliStatus.setImageResource(R.drawable.good);
			mJuliStatus.setVisibility(View.VISIBLE);
		} else if (juliResult == 0) {
			mJuliStatus.setVisibility(View.GONE);
		} else {
			String time = SharePrefUtil.getString(getActivity()
					.getApplicationContext(), "juli_time", "");
			mJuliText.setText("上次检测时间：" + time);
			mJuliStatus.setImageResource(R.drawable.bad);
			mJuliStatus.setVisibility(View.VISIBLE);
		}
		return mRootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered on the hosting activity and must be unregistered on that same
		// activity in onDestroy. ACTION_BATTERY_CHANGED is a sticky broadcast, so registering also
		// delivers the current battery state.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		getActivity().registerReceiver(mBroadcastReceiver, filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10) {
			ivDrawable.setVisibility(View.VISIBLE);
			mTopBottom_lin.setVisibility(View.VISIBLE);
			mRadarView.setVisibility(View.INVISIBLE);
			mText.setVisibility(View.GONE);
			// Animates the ring from 0 to the last battery level as a fraction. For example, level
			// 80 gives a target of 0.8 over one second. If no broadcast has arrived yet, level is
			// 0 and the ring stays empty.
			ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(drawable,
					"progress", 0, level * 0.01f);
			progressAnimation.setDuration(1000);
			progressAnimation.start();
		} else if (requestCode == 20) {
			// Reads the result the test activity saved. The default of -1 means a missing key is
			// drawn with the bad icon, because only 1 shows good. The new timestamp is saved under
			// the matching _time key so onCreateView can show it on the next creation.
			int flag = SharePrefUtil
					.getInt(getActivity().getApplicationContext(),
							"moreTouch", -1);
			String time = Utils.getStringDate();
			SharePrefUtil.saveString(
					getActivity().getApplicationContext(), "moreTouch_time", time);
			mMoreText.setText("上次检测时间：" + time);
			if (flag == 1) {
				mMoreStatus.setImageResource(R.drawable.good);
			} else {
				mMoreStatus.setImageResource(R.drawable.bad);
			}
			mMoreStatus.setVisibility(View.VISIBLE);
		} else if (requestCode == 30) {
			// Same flow as code 20, for the touch-grid test keys "touch" and "touch_time".
			int flag = SharePrefUtil
					.getInt(getActivity().getApplicationContext(),
							"touch", -1);
			String time = Utils.getStringDate();
			SharePrefUtil.saveString(
					getActivity().getApplicationContext(), "touch_time", time);
			mScreenText.setText("上次检测时间：" + time);
			if (flag == 1) {
				mScreenStatus.setImageResource(R.drawable.good);
			} else {
				mScreenStatus.setImageResource(R.drawable.bad);
			}
			mScreenStatus.setVisibility(View.VISIBLE);
		} else if (requestCode == 40) {
			// Same flow for "badScreen" and "badScreen_time".
			int flag = SharePrefUtil
					.getInt(getActivity().getApplicationContext(),
							"badScreen", -1);
			String time = Utils.getStringDate();
			SharePrefUtil.saveString(
					getActivity().getApplicationContext(), "badScreen_time", time);
			mBadText.setText("上次检测时间：" + time);
			if (flag == 1) {
				mBadStatus.setImageResource(R.drawable.good);
			} else {
				mBadStatus.setImageResource(R.drawable.bad);
			}
			mBadStatus.setVisibility(View.VISIBLE);
		} else if (requestCode == 50) {
			// Same flow for "juli" and "juli_time".
			int flag = SharePrefUtil
					.getInt(getActivity().getApplicationContext(), "juli", -1);
			String time = Utils.getStringDate();
			SharePrefUtil.saveString(
					getActivity().getApplicationContext(), "juli_time", time);
			mJuliText.setText("上次检测时间：" + time);
			if (flag == 1) {
				mJuliStatus.setImageResource(R.drawable.good);
			} else {
				mJuliStatus.setImageResource(R.drawable.bad);
			}
			mJuliStatus.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * One listener serves the four test rows, the check button, the drawable's ImageView and the
	 * four style buttons, and dispatches on the view id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent mIntent;
			// Cancels the previous animator first so two animators never drive the same drawable
			// properties at once. This also happens on clicks that only navigate.
			if (currentAnimation != null) {
				currentAnimation.cancel();
				currentAnimation = null;
			}
			switch (v.getId()) {
			case R.id.check_btn: {
				boolean isCheck = SharePrefUtil
						.getBoolean(getActivity().getApplicationContext(),
								"isCheck", false);
				// A device that has not been checked yet goes to CheckActivity. Otherwise it goes
				// to CheckResultActivity with "anim" set to false. Both use request code 10, so
				// the return path is the same.
				if (!isCheck) {
					mIntent = new Intent(getActivity(), CheckActivity.class);
				} else {
					mIntent = new Intent(getActivity(),
							CheckResultActivity.class);
					mIntent.putExtra("anim", false);

				}
				startActivityForResult(mIntent, 10);
				// overridePendingTransition has to be called right after starting the activity for
				// the slide animations to replace the default transition.
				getActivity().overridePendingTransition(
						R.anim.translate_between_interface_right_in,
						R.anim.translate_between_interface_left_out);
				break;
			}
			case R.id.duodianchukong: {
				mIntent = new Intent(getActivity(), MoreTouchActivity.class);
				startActivityForResult(mIntent, 20);
				getActivity().overridePendingTransition(
						R.anim.translate_between_interface_right_in,
						R.anim.translate_between_interface_left_out);
				break;
			}
			case R.id.screentouch: {
				mIntent = new Intent(getActivity(), TouchActivity.class);
				startActivityForResult(mIntent, 30);
				getActivity().overridePendingTransition(
						R.anim.translate_between_interface_right_in,
						R.anim.translate_between_interface_left_out);
				break;
			}
			case R.id.screenbad: {
				mIntent = new Intent(getActivity(), ScreenBadActivity.class);
				startActivityForResult(mIntent, 40);
				getActivity().overridePendingTransition(
						R.anim.translate_between_interface_right_in,
						R.anim.translate_between_interface_left_out);
				break;
			}
			case R.id.juliganying: {
				mIntent = new Intent(getActivity(), GraphicalActivity.class);
				startActivityForResult(mIntent, 50);
				getActivity().overridePendingTransition(
						R.anim.translate_between_interface_right_in,
						R.anim.translate_between_interface_left_out);
				break;
			}
			case R.id.bt_style_1:
				currentAnimation = prepareStyle1Animation();
				break;
			case R.id.bt_style_2:
				currentAnimation = prepareStyle2Animation();
				break;
			case R.id.bt_style_3:
				currentAnimation = prepareStyle3Animation();
				break;
			// Reached by bt_style_4 and by ivDrawable, since neither has its own case. Both
			// therefore play the pulse animation.
			default:
				currentAnimation = preparePulseAnimation();
				break;
			}
			// The navigation cases leave currentAnimation null after the cancel above, so only the
			// style and default branches start anything here.
			if (currentAnimation != null)
				currentAnimation.start();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	}

	private void hookUpListeners() {

		ivDrawable.setOnClickListener(listener);
		btStyle1.setOnClickListener(listener);
		btStyle2.setOnClickListener(listener);
		btStyle3.setOnClickListener(listener);
		btStyle4.setOnClickListener(listener);
		mCheckBtn.setOnClickListener(listener);
	}

	/**
	 * Shrinks the inner circle from its current scale to 0.65 in 120 ms.
	 */
	private Animator preparePressedAnimation() {
		Animator animation = ObjectAnimator.ofFloat(drawable, "circleScale",
				drawable.getCircleScale(), 0.65f);
		animation.setDuration(120);
		return animation;
	}

	/**
	 * Plays three 300 ms bounces one after another, 900 ms in total. CycleInterpolator(1) runs one
	 * sine cycle, so each animator swings from its start value to its end value, back past the
	 * start by the same amount, and returns. Example: the second bounce goes 0.75 → 0.83 → 0.75 →
	 * 0.67 → 0.75, and the third peaks at 0.80 with a low of 0.70.
	 */
	private Animator preparePulseAnimation() {
		AnimatorSet animation = new AnimatorSet();
		Animator firstBounce = ObjectAnimator.ofFloat(drawable, "circleScale",
				drawable.getCircleScale(), 0.88f);
		firstBounce.setDuration(300);
		firstBounce.setInterpolator(new CycleInterpolator(1));

		Animator secondBounce = ObjectAnimator.ofFloat(drawable, "circleScale",
				0.75f, 0.83f);
		secondBounce.setDuration(300);
		secondBounce.setInterpolator(new CycleInterpolator(1));

		Animator thirdBounce = ObjectAnimator.ofFloat(drawable, "circleScale",
				0.75f, 0.80f);
		thirdBounce.setDuration(300);
		thirdBounce.setInterpolator(new CycleInterpolator(1));

		animation.playSequentially(firstBounce, secondBounce, thirdBounce);
		return animation;
	}

	/**
	 * Runs together, over 3.6 s, a progress animator from 0 to 3600 and an inner-circle growth
	 * from 0 to 0.75.
	 */
	private Animator prepareStyle1Animation() {
		AnimatorSet animation = new AnimatorSet();
		final Animator indeterminateAnimation = ObjectAnimator.ofFloat(
				drawable, "progress", 0, 360 * 10);
		indeterminateAnimation.setDuration(360 * 10);

		Animator innerCircleAnimation = ObjectAnimator.ofFloat(drawable,
				"circleScale", 0.0f, 0.75f);
		innerCircleAnimation.setDuration(360 * 10);
		innerCircleAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				// The drawable is switched to indeterminate mode when the circle animation starts,
				// so the large progress values drive that mode rather than a normal arc.
				drawable.setIndeterminate(true);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Ends the progress animator explicitly, then leaves indeterminate mode and zeroes
				// the progress, so the ring is left empty rather than at the 3600 end value.
				indeterminateAnimation.end();
				drawable.setIndeterminate(false);
				drawable.setProgress(0.0f);
			}
		});

		animation.playTogether(innerCircleAnimation, indeterminateAnimation);

		return animation;
	}

	/**
	 * Fills the ring from 0 to 1 over 3.6 s with accelerate-decelerate easing, while a ring-colour
	 * animator runs alongside for the same time.
	 */
	private Animator prepareStyle2Animation() {
		AnimatorSet animation = new AnimatorSet();
		ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(drawable,
				"progress", 0, 1f);
		progressAnimation.setDuration(360 * 10);
		progressAnimation.setInterpolator(new AccelerateDecelerateInterpolator());

		ObjectAnimator colorAnimator = ObjectAnimator.ofInt(drawable, "ringColor",
				getResources().getColor(android.R.color.white),
				getResources().getColor(android.R.color.white));
		// ArgbEvaluator is needed because ofInt alone would interpolate the packed colour ints
		// numerically instead of per channel.
		colorAnimator.setEvaluator(new ArgbEvaluator());
		colorAnimator.setDuration(360 * 10);

		animation.playTogether(progressAnimation, colorAnimator);
		return animation;
	}

	/**
	 * The set that is returned plays progress 0.75 → 0 and circle scale 0.75 → 0 together for 1.2
	 * s. AnticipateInterpolator pulls each value slightly the other way before the change.
	 */
	private Animator prepareStyle3Animation() {
		AnimatorSet animation = new AnimatorSet();
		ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(drawable,
				"progress", 0.75f, 0f);
		progressAnimation.setDuration(1200);
		progressAnimation.setInterpolator(new AnticipateInterpolator());

		Animator innerCircleAnimation = ObjectAnimator.ofFloat(drawable,
				"circleScale", 0.75f, 0.0f);
		innerCircleAnimation.setDuration(1200);
		innerCircleAnimation.setInterpolator(new AnticipateInterpolator());

		ObjectAnimator invertedProgress = ObjectAnimator.ofFloat(drawable,
				"progress", 0f, 0.75f);
		invertedProgress.setDuration(1200);
		invertedProgress.setStartDelay(3200);
		invertedProgress.setInterpolator(new OvershootInterpolator());

		Animator invertedCircle = ObjectAnimator.ofFloat(drawable,
				"circleScale", 0.0f, 0.75f);
		invertedCircle.setDuration(1200);
		invertedCircle.setStartDelay(3200);
		invertedCircle.setInterpolator(new OvershootInterpolator());

		// Turns the check button 0 → 90 degrees about its centre. The centre is computed from the
		// width and height at call time, which read 0 before layout. The animation starts
		// immediately when this method builds the set, not when the set starts, and fillAfter
		// keeps the button turned.
		Rotate3dAnimation anim = new Rotate3dAnimation(0, 90,
				mCheckBtn.getWidth() / 2, mCheckBtn.getHeight() / 2, 0f, false);
		anim.setDuration(500);
		anim.setFillAfter(true);
		animation.playTogether(progressAnimation, innerCircleAnimation);
		drawable.isGone = false;
		mCheckBtn.startAnimation(anim);
		animation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {

			}

			@Override
			public void onAnimationRepeat(Animator arg0) {

			}

			@Override
			public void onAnimationEnd(Animator arg0) {
				Animation translateAnimation = new TranslateAnimation(0, 0, 0,
						-Utils.dip2px(getActivity().getApplicationContext(),
								370));
				translateAnimation.setDuration(3000);
				translateAnimation.setFillAfter(true);
				mCheckBg.startAnimation(translateAnimation);
			}

			@Override
			public void onAnimationCancel(Animator arg0) {

			}
		});

		return animation;
	}

	/**
	 * Latest battery level from the receiver, 0 until the first broadcast. It is read by
	 * onActivityResult and setPogress.
	 */
	int level = 0;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
				// Each extra defaults to 0 when missing. A missing technology string gives null,
				// which setText accepts.
				level = intent.getIntExtra("level", 0);
				Log.e("yanlc", "level = " + level);
				int voltage = intent.getIntExtra("voltage", 0);
				Log.e("yanlc", "voltage = " + voltage);
				int temperature = intent.getIntExtra("temperature", 0);
				String technology = intent.getStringExtra("technology");
				mLeiXing.setText(technology);
				// Voltage is read as millivolts and divided as an int, so 4200 becomes "4V". A
				// value from 1 to 9 is taken as already in volts and shown as is, so 4 becomes
				// "4V" instead of "0V".
				mDianYa.setText(voltage / 1000 + "V");
				if (voltage < 10 && voltage > 0) {
					mDianYa.setText(voltage + "V");
				}
				// Temperature is read in tenths of a degree and truncated, so 312 becomes 31.
				mWendu.setText(temperature / 10 + "℃");
				// Starts from the drawable's current progress rather than 0, so later broadcasts
				// move the ring smoothly from where it is. Level 65 gives a target of 0.65.
				ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(
						drawable, "progress", drawable.getProgress(),
						level * 0.01f);
				progressAnimation.setDuration(1000);
				progressAnimation.start();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Must mirror the registration in onCreate on the same activity, or the receiver leaks
		// past the fragment.
		getActivity().unregisterReceiver(mBroadcastReceiver);
	}

	/**
	 * Asks for confirmation with a custom dialog. On yes, it resets the test results to 0, clears
	 * the saved time strings and the isCheck flag, puts a fixed prompt back into each row's text
	 * and hides each status icon. The no button does nothing.
	 */
	public void onRemoveItem() {
		ExitCustomDialog dialog = new ExitCustomDialog(getActivity(),
				"确定要清楚吗？", "确定", "取消");
		dialog.setOnCustomPositiveButtonListener(new ExitCustomDialog.CustomPositiveButtonListener() {
			@Override
			public void onYesBtn() {
				SharePrefUtil.saveInt(getActivity()
						.getApplicationContext(), "moreTouch", 0);
				SharePrefUtil.saveString(getActivity()
						.getApplicationContext(), "touch_time","");
				SharePrefUtil.saveString(getActivity()
						.getApplicationContext(), "badScreen_time", "");
				SharePrefUtil.saveString(getActivity()
						.getApplicationContext(), "juli_time", "");
				SharePrefUtil.saveInt(getActivity()
						.getApplicationContext(), "touch", 0);
				SharePrefUtil.saveInt(getActivity()
						.getApplicationContext(), "badScreen", 0);
				SharePrefUtil.saveInt(getActivity()
						.getApplicationContext(), "juli", 0);
				SharePrefUtil.saveBoolean(getActivity()
						.getApplicationContext(), "isCheck", false);
				SharePrefUtil.saveBoolean(getActivity()
						.getApplicationContext(), "isCheck", false);
				SharePrefUtil.saveString(getActivity()
						.getApplicationContext(), "check_main_time", "");
				mMoreText.setText("请用多个手指触摸屏幕");
				mMoreStatus.setVisibility(View.INVISIBLE);
				mScreenText.setText("请触摸屏幕上的方格将其填满");
				mScreenStatus.setVisibility(View.INVISIBLE);
				mBadText.setText("请点击屏幕切换颜色检查坏点");
				mBadStatus.setVisibility(View.INVISIBLE);
				mJuliText.setText("请盖住听筒旁的距离传感器");
				mJuliStatus.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onNoBtn() {
			}
		});
		dialog.show();
	}

	/**
	 * Replays the ring from 0 up to the last known battery level over one second and restarts the
	 * radar. It relies on onCreateView having created drawable and mRadarView.
	 */
	public void setPogress() {
		ObjectAnimator progressAnimation = ObjectAnimator.ofFloat(drawable,
				"progress", 0, level * 0.01f);
		progressAnimation.setDuration(1000);
		progressAnimation.start();
		mRadarView.start();
	}
}
