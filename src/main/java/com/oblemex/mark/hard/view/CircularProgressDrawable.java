/*
 * Draws the check tab's progress ring from a few mutable fields, and each setter stores its value
 * and calls invalidateSelf so the host redraws. Instances come only from Builder, because the
 * constructor is private. Ring width is in pixels, and the outline and centre colours are fixed at
 * creation while the ring colour can change. Every size is derived from getBounds, so the host
 * must set bounds before drawing.
 */
package com.oblemex.mark.hard.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * The check tab's ring: an outline circle, a ring that fills clockwise from the top as progress
 * goes from 0 to 1, and a centre disc whose radius is circleScale times the inner radius. While
 * indeterminate, progress is an angle in degrees and a quarter arc turns with it. The animators
 * reach "progress", "circleScale" and "ringColor" through the setters below.
 */
public class CircularProgressDrawable extends Drawable {
	/**
	 * While true the centre disc is not drawn.
	 */
	public boolean isGone = false;
	/**
	 * One Paint serves all three shapes, and draw sets style and colour before each shape so no
	 * setting carries over from the previous one.
	 */
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcBounds = new RectF();
	private final int mRingWidth;
	private final int mOutlineColor;
	private final int mCenterColor;
	private int mRingColor;
	private float mProgress = 0;
	private float mCircleScale = 0.75f;
	private boolean mIndeterminate = false;

	private CircularProgressDrawable(int ringWidth, int outlineColor,
			int ringColor, int centerColor) {
		mRingWidth = ringWidth;
		mOutlineColor = outlineColor;
		mRingColor = ringColor;
		mCenterColor = centerColor;
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		float cx = bounds.exactCenterX();
		float cy = bounds.exactCenterY();
		// The ring's stroke is centred on this radius, so it stays inside the bounds.
		float radius = Math.min(bounds.width(), bounds.height()) / 2f - mRingWidth / 2f;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mRingWidth);
		mPaint.setColor(mOutlineColor);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mArcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mPaint.setColor(mRingColor);
		if (mIndeterminate) {
			// The arc is always 90 degrees long and starts at progress - 90, so progress 0 starts
			// it at the top and progress 90 starts it a quarter turn clockwise.
			canvas.drawArc(mArcBounds, mProgress - 90, 90, false, mPaint);
		} else {
			// Progress 0.25 sweeps 90 degrees, from the top to the right-hand side.
			canvas.drawArc(mArcBounds, -90, 360 * mProgress, false, mPaint);
		}
		if (!isGone) {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(mCenterColor);
			// The disc's radius is the ring's inner edge times the scale: with radius 35, width 10
			// and scale 0.75 it is 30 * 0.75 = 22.5.
			canvas.drawCircle(cx, cy, (radius - mRingWidth / 2f) * mCircleScale, mPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Translucent because the corners outside the circle are left undrawn.
		return PixelFormat.TRANSLUCENT;
	}

	public float getProgress() {
		return mProgress;
	}

	public void setProgress(float progress) {
		mProgress = progress;
		invalidateSelf();
	}

	public float getCircleScale() {
		return mCircleScale;
	}

	public void setCircleScale(float circleScale) {
		mCircleScale = circleScale;
		invalidateSelf();
	}

	public void setRingColor(int ringColor) {
		mRingColor = ringColor;
		invalidateSelf();
	}

	public void setIndeterminate(boolean indeterminate) {
		mIndeterminate = indeterminate;
		invalidateSelf();
	}

	/**
	 * Unset fields stay 0, which gives a zero-width ring and fully transparent colours.
	 */
	public static class Builder {
		private int ringWidth;
		private int outlineColor;
		private int ringColor;
		private int centerColor;

		public Builder setRingWidth(int ringWidth) {
			this.ringWidth = ringWidth;
			return this;
		}

		public Builder setOutlineColor(int outlineColor) {
			this.outlineColor = outlineColor;
			return this;
		}

		public Builder setRingColor(int ringColor) {
			this.ringColor = ringColor;
			return this;
		}

		public Builder setCenterColor(int centerColor) {
			this.centerColor = centerColor;
			return this;
		}

		public CircularProgressDrawable create() {
			return new CircularProgressDrawable(ringWidth, outlineColor,
					ringColor, centerColor);
		}
	}
}
