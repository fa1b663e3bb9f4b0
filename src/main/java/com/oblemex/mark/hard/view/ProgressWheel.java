/*
 * Draws a rim circle and, while spinning, a turning arc of changing length, sized from its
 * attributes. onMeasure asks for the circle's diameter plus one bar stroke and the padding.
 * onSizeChanged centres the square mBounds in the view. onDraw strokes the rim, then moves the bar
 * by the time since the last frame and sets its length from the time since the first frame. It
 * calls invalidate so the next frame follows.
 */
package com.oblemex.mark.hard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.oblemex.mark.R;

/**
 * The spinning wheel a result row shows while its part waits: a rim circle and, when
 * progressIndeterminate is set, a bar that turns spinSpeed degrees a second and grows and shrinks
 * once every barSpinCycleTime milliseconds. Its look comes from the ProgressWheel attributes.
 */
public class ProgressWheel extends View {
	/**
	 * Least and greatest sweep of the bar in degrees; the bar's length swings between them once
	 * per cycle.
	 */
	private static final float MIN_BAR = 16;
	private static final float MAX_BAR = 270;
	private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mBounds = new RectF();
	private int mCircleRadius;
	private boolean mFillRadius;
	private boolean mSpinning;
	private float mSpinSpeed;
	private int mCycleTime;
	/**
	 * Bar start angle in degrees, kept in [0, 360) by the modulo in onDraw.
	 */
	private float mAngle = 0;
	/**
	 * Zero means no spinning frame has been drawn yet; the first one sets both times to its own
	 * clock.
	 */
	private long mStartTime = 0;
	private long mLastTime = 0;

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		mCircleRadius = a.getDimensionPixelSize(
				R.styleable.ProgressWheel_matProg_circleRadius, (int) (28 * density));
		mFillRadius = a.getBoolean(R.styleable.ProgressWheel_matProg_fillRadius, false);
		mSpinning = a.getBoolean(R.styleable.ProgressWheel_matProg_progressIndeterminate, false);
		mSpinSpeed = a.getFloat(R.styleable.ProgressWheel_matProg_spinSpeed, 230);
		mCycleTime = a.getInt(R.styleable.ProgressWheel_matProg_barSpinCycleTime, 460);
		mBarPaint.setStyle(Paint.Style.STROKE);
		mBarPaint.setColor(a.getColor(R.styleable.ProgressWheel_matProg_barColor, 0xAA000000));
		mBarPaint.setStrokeWidth(a.getDimension(
				R.styleable.ProgressWheel_matProg_barWidth, 4 * density));
		mRimPaint.setStyle(Paint.Style.STROKE);
		// The default rim colour has zero alpha, so the rim shows only when rimColor is set.
		mRimPaint.setColor(a.getColor(R.styleable.ProgressWheel_matProg_rimColor, 0x00FFFFFF));
		mRimPaint.setStrokeWidth(a.getDimension(
				R.styleable.ProgressWheel_matProg_rimWidth, 4 * density));
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With radius 28dp at density 2 (56 px) and a bar 8 px wide, size is 2 * 56 + 8 = 120 px
		// before padding; resolveSize keeps an exact size from the parent and caps at an at-most
		// limit.
		int size = 2 * mCircleRadius + (int) mBarPaint.getStrokeWidth();
		setMeasuredDimension(resolveSize(size + getPaddingLeft() + getPaddingRight(),
				widthMeasureSpec), resolveSize(size + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		float half = mBarPaint.getStrokeWidth() / 2;
		float cx = w / 2f;
		float cy = h / 2f;
		// fillRadius makes the wheel as big as the view allows instead of circleRadius.
		float radius = mFillRadius ? Math.min(w - getPaddingLeft() - getPaddingRight(),
				h - getPaddingTop() - getPaddingBottom()) / 2f - half : mCircleRadius;
		mBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The rim is drawn whether or not the wheel spins.
		canvas.drawArc(mBounds, 0, 360, false, mRimPaint);
		if (!mSpinning) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStartTime == 0) {
			mStartTime = now;
			mLastTime = now;
		}
		// The angle moves by elapsed time, not per frame: at 230 degrees a second, a 16 ms frame
		// turns it 3.68 degrees. The first frame has no elapsed time and does not move it.
		mAngle = (mAngle + mSpinSpeed * (now - mLastTime) / 1000f) % 360;
		mLastTime = now;
		// Phase runs 0..2π across one cycle of mCycleTime ms counted from the first frame.
		double phase = 2 * Math.PI * ((now - mStartTime) % mCycleTime) / mCycleTime;
		// 1 - cos goes 0, 2, 0 over a cycle: at the start the bar is 16 degrees, and at half of a
		// 460 ms cycle (230 ms) cos is -1, so the bar is 270 degrees.
		float barLength = MIN_BAR + (MAX_BAR - MIN_BAR) * (float) (1 - Math.cos(phase)) / 2;
		// Arc angles start at three o'clock, so minus 90 puts angle zero at the top.
		canvas.drawArc(mBounds, mAngle - 90, barLength, false, mBarPaint);
		// Drawing again on the next frame turns the wheel; nothing is drawn while it is hidden.
		invalidate();
	}
}
