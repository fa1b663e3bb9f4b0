/*
 * Tracks a single counter, mAsked, and a copy of the latest touch event. Each down event compares
 * the number of fingers on the screen with mAsked, and a match moves on to the next count. The
 * listener hears every down and up, and it hears onMoreTouchFinishListener once when the step with
 * four fingers passes. onDraw shows the prompt for the count still asked for and puts a circle
 * under each finger in the copied event.
 */
package com.oblemex.mark.hard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Multi-touch test: asks for 1, then 2, 3 and 4 fingers on the screen together, draws a circle
 * under each finger, and tells the listener once four fingers are down at the same time.
 */
public class MoreTouchView extends View {
	private static final int MAX_FINGERS = 4;
	private OnMoreTouchFinish mListener;
	private Paint mFingerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private MotionEvent mLastEvent;
	/**
	 * The number of fingers asked for next; past MAX_FINGERS the test is done.
	 */
	private int mAsked = 1;

	public interface OnMoreTouchFinish {
		void onMoreTouchFinishListener();

		void onTouchDown();

		void onTouchUp();
	}

	public MoreTouchView(Context context) {
		this(context, null);
	}

	public MoreTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mFingerPaint.setColor(Color.parseColor("#54C5DC"));
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextSize(18 * density);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnMoreTouchFinishListener(OnMoreTouchFinish l) {
		mListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
			if (mListener != null) {
				mListener.onTouchDown();
			}
			// Only down events with exactly mAsked fingers advance the count: with 2 asked, laying
			// fingers down one by one matches at the second down (to 3) and at the third down (to
			// 4).
			if (mAsked <= MAX_FINGERS && event.getPointerCount() == mAsked) {
				mAsked++;
				// mAsked reaches 5 only once, and later downs fail the mAsked <= MAX_FINGERS test,
				// so the finish call happens only once.
				if (mAsked > MAX_FINGERS && mListener != null) {
					mListener.onMoreTouchFinishListener();
				}
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
			if (mListener != null) {
				mListener.onTouchUp();
			}
		}
		// Copies made by MotionEvent.obtain come from a pool, so the old copy is recycled before
		// it is replaced.
		if (mLastEvent != null) {
			mLastEvent.recycle();
		}
		// Once the last finger is up there is nothing left to draw under.
		mLastEvent = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
				? null : MotionEvent.obtain(event);
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mAsked <= MAX_FINGERS) {
			canvas.drawText("请用" + mAsked + "个手指同时点击屏幕", getWidth() / 2f,
					getHeight() / 2f, mTextPaint);
		}
		if (mLastEvent != null) {
			// 40 dp, for example 120 px at density 3.
			float radius = 40 * getResources().getDisplayMetrics().density;
			for (int i = 0; i < mLastEvent.getPointerCount(); i++) {
				canvas.drawCircle(mLastEvent.getX(i), mLastEvent.getY(i), radius, mFingerPaint);
			}
		}
	}
}
