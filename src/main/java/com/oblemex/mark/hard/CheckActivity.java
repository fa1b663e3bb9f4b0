/*
 * Runs a fixed sequence of thirteen device checks as an animation, then opens CheckResultActivity.
 * After two background images slide apart, startAnim moves a circle in MyCheckView to a part's
 * spot, shows its name and sweeps a progress ring, running check on that part as the sweep begins.
 * check stores each result in SharedPreferences under the part's key. Each step posts a what 1
 * message to mHander, which starts the next part. The arrays x, y, checkPartName and resultKey are
 * parallel and indexed by part number, so they must stay the same length and order as the cases in
 * check.
 */
package com.oblemex.mark.hard;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.oblemex.mark.R;
import com.oblemex.mark.hard.view.MyCheckView;
import com.oblemex.mark.hard.view.NumberProgressBar;
import com.oblemex.mark.tools.CheckUtils;
import com.oblemex.mark.tools.GameSoundMedia;
import com.oblemex.mark.tools.SharePrefUtil;
import com.oblemex.mark.tools.Utils;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CheckActivity extends Activity {
	/**
	 * Slides down during the opening animation, while mUpBg slides up.
	 */
	private ImageView mDownBg;
	
	private ImageView mUpBg;
	
	/**
	 * Plays the tick sound for each part and is stopped in onPause.
	 */
	public GameSoundMedia mMeida;
	
	private MyCheckView myView;
	
	public ArrayList<Point> list = new ArrayList<Point>();
	
	
	/**
	 * SharedPreferences key for each part's result, by part number; the handler also writes
	 * indexes 4, 5 and 8 directly.
	 */
	public static String[] resultKey = {	"backCamera",
							"tingtong",
							"frontCamera",
							"shangguangdeng",
							"tuoluoyi",
							"jiasudu",
							"lanya",
							"wifi",
							"shuzi",
							"gps",
							"yangshengqi",
							"maikefeng",
							"zhendongqi"
	};
	
	/**
	 * Circle target x per part in dp, converted with Utils.dip2px in startAnim.
	 */
	public float[] x = {	65,
							235,
							290,
							103,
							233,
							272,
							152,
							153,
							210,
							314,
							287,
							200,
							145
	};
	
	/**
	 * Circle target y per part in dp; startAnim adds 43 before converting, so part 0 goes to
	 * dip2px(65), dip2px(83).
	 */
	public float[] y = {	40,
							30,
							30,
							55,
							145,
							68,
							120,
							41,
							245,
							216,
							257,
							325,
							325
	};
	
	/**
	 * Label shown in the view once the circle reaches each part.
	 */
	public String[] checkPartName = {	"主摄像头",
								"听筒",
								"前置摄像头",
								"闪光灯",
								"陀螺仪",
								"加速度传感器",
								"蓝牙",
								"WiFi",
								"数字指南针",
								"GPS传感器",
								"扬声器",
								"麦克风",
								"振动器"
	};
	
	private NumberProgressBar mBnp;

	/**
	 * Part to restart from after a pause; set to the next part before its advance message is
	 * posted.
	 */
	public int count = 0; 
	
	/**
	 * Cleared by onPause and onBackPressed. While false, an advance message (what 1) is dropped,
	 * the last part opens no result, and the run stops.
	 */
	public boolean isCheck = true;

	/** The run started last; an older run that is still animating stops at its next step. */
	private AnimatorSet current;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check2);
		mDownBg = (ImageView)findViewById(R.id.check_down);
		mUpBg = (ImageView)findViewById(R.id.check_up);
		mMeida = new GameSoundMedia(this);
		
		myView = (MyCheckView)findViewById(R.id.dd);
		
		mBnp = (NumberProgressBar)findViewById(R.id.numberbar1);
		mBnp.setVisibility(View.INVISIBLE);
		
		Animation  translateAnimationUp = new TranslateAnimation(0, 0, 0,-(Utils.dip2px(getApplicationContext(), getResources().getDimension(R.dimen.check_up_move))));
		translateAnimationUp.setDuration(1500);
		translateAnimationUp.setFillAfter(true);
		
		Animation translateAnimationDown = new TranslateAnimation(0, 0, -(Utils.dip2px(getApplicationContext(), getResources().getDimension(R.dimen.check_down_offset))), Utils.dip2px(getApplicationContext(), getResources().getDimension(R.dimen.check_down_move)));
		translateAnimationDown.setDuration(1500);
		translateAnimationDown.setFillAfter(true);
		// The part-by-part run starts only after the opening slide finishes, unless a pause during
		// the slide has already started it from onResume.
		translateAnimationDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if (current == null) {
					startAnim(0);
				}
			}
		});
		
		mUpBg.startAnimation(translateAnimationUp);
		mDownBg.startAnimation(translateAnimationDown);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMeida.stopAll();
		// The advance message already queued is dropped while this is false.
		isCheck = false;;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only true after a pause, so the first resume after onCreate leaves the start to the end
		// of the opening slide.
		if(isCheck == false){
			isCheck = true;
			startAnim(count);
		}
	}

	/**
	 * Starts the run at part num, replacing current so any older run stops at its next step. The
	 * circle animates from its present position; on arrival the part name is shown and a 0-to-360
	 * progress sweep starts after 500 ms, playing the sound and calling check as it begins. When
	 * the sweep ends, the next part is queued 200 ms later, or after the last part the check time
	 * and the isCheck flag are saved and the result screen opens.
	 */
	@SuppressLint("NewApi")
	public void startAnim(final int num){
		AnimatorSet animation = new AnimatorSet();
		
		ObjectAnimator firstBounce = ObjectAnimator.ofFloat(myView, "mCircleX", myView.getMCircleX(),Utils.dip2px(getApplicationContext(),x[num]));
		firstBounce.setDuration(1000);
		// Name is blank while the circle moves and is set again at 207.
		myView.setPartName("");
		ObjectAnimator twoBounce = ObjectAnimator.ofFloat(myView, "mCircleY", myView.getMCircleY(),Utils.dip2px(getApplicationContext(),(y[num] + 43)));
		twoBounce.setDuration(800);
		
		animation.playTogether(firstBounce, twoBounce);
		current = animation;
		animation.start();
		
		animation.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {
				// An older run replaced by onResume stops here without starting its sweep.
				if (current != animation) {
					return;
				}
				myView.setPartName(checkPartName[num]);
				final ObjectAnimator bounce = ObjectAnimator.ofFloat(myView, "progress", 0,360);
				bounce.setStartDelay(500);
				bounce.setDuration(800);
				bounce.start();
				
				bounce.addListener(new Animator.AnimatorListener() {
					
					@Override
					public void onAnimationStart(Animator arg0) {
						mMeida.playInMediaPlayer(R.raw.dididi, null);
						check(num);
					}
					
					@Override
					public void onAnimationRepeat(Animator arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator arg0) {
						if (current != animation) {
							return;
						}
						// Part 12 gives 13, which is not below x.length, so the finish branch
						// runs.
						int val = num+1;
						if(val < x.length ){
							Message msg = new Message();
							msg.what = 1;
							msg.obj = val;
							count = val;
							mHander.sendMessageDelayed(msg, 200);
						}else if(isCheck){
							SharePrefUtil.saveString(getApplicationContext(), "check_main_time", Utils.getStringDate());
							SharePrefUtil.saveBoolean(getApplicationContext(), "isCheck", true);
							Intent intent = new Intent(CheckActivity.this, CheckResultActivity.class);
							startActivity(intent);
							finish();
						}
					}
					
					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				});
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
	}
	
	/**
	 * Tests one part and saves its result under resultKey[num]. Parts 4, 5 and 8 pass mHander to
	 * CheckUtils, keep value as true, and are overwritten later when mHander gets their result
	 * message.
	 */
	private synchronized boolean check(int num) {
		boolean value = true;
		switch (num) {
		case 0:
			value = CheckUtils.hasBackFacingCamera();
			break;
		case 1:
			value = CheckUtils.tingTong(this);
			break;
		case 2:
			value = CheckUtils.hasFrontFacingCamera();
			break;
		case 3:
			value = CheckUtils.OpenLightOn(this);
			break;
		case 4:
			CheckUtils.isGyroscopeGood(this, mHander);
			break;
		case 5:
			CheckUtils.isAccelerometer(this, mHander);
			break;
		case 6:
			value = CheckUtils.bluetoothIsGood();
			break;
		case 7:
			value = CheckUtils.wifiIsGood(this);
			break;
		case 8:
			CheckUtils.isCiliGood(this, mHander);
			break;
		case 9:
			value = CheckUtils.getLocation(this);
			break;
		case 10:
			value = CheckUtils.isSpeakerGood(this);
			break;
		case 11:
			value = CheckUtils.mkeFeng(this);
			break;
		case 12:
			value = CheckUtils.isVibratorGood(this);
			break;
		}
		SharePrefUtil.saveBoolean(getApplicationContext(), resultKey[num], value);
		return value;
	}
	
	// what 1 advances to the next part; the others store results reported later by the sensor checks
	Handler mHander = new Handler(){
		// Codes 3 and 6 set key 4, 4 and 7 set key 5, 2 and 5 set key 8; the lower code of each
		// pair stores true.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				if(isCheck){
					// obj holds the boxed next part index set at 235.
					startAnim((Integer)msg.obj);
				}
			}else if(msg.what == 2){
				 SharePrefUtil.saveBoolean(getApplicationContext(), resultKey[8], true);
			}else if(msg.what == 4){
				 SharePrefUtil.saveBoolean(getApplicationContext(), resultKey[5], true);
			}else if(msg.what == 3){
				 SharePrefUtil.saveBoolean(getApplicationContext(), resultKey[4], true);
			}else if(msg.what == 5){
				 SharePrefUtil.saveBoolean(getApplicationContext(), resultKey[8], false);
			}else if(msg.what == 7){
				 SharePrefUtil.saveBoolean(getApplicationContext(), resultKey[5], false);
			}else if(msg.what == 6){
				 SharePrefUtil.saveBoolean(getApplicationContext(), resultKey[4], false);
			}
		};
	};
	

	@Override
	public void onBackPressed() {
		// Cleared so a sweep still running opens no result screen.
		isCheck = false;
		finish();
		overridePendingTransition(R.anim.translate_between_interface_left_in, R.anim.translate_between_interface_right_out);
	}
	
}
