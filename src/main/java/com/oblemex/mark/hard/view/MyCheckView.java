/*
 * Draws a spotlight overlay for a parts check: a translucent dark layer with a see-through circle
 * at (mCircleX, mCircleY), a ring and crosshair lines around it, an arc whose sweep in degrees is
 * progress, and the part name beside the circle. Every setter stores its value and calls
 * invalidate. So changing position, progress or part redraws the whole overlay from the sizes
 * cached in onMeasure.
 */
package com.oblemex.mark.hard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.Utils;

public class MyCheckView extends ImageView {
	/**
	 * Each value names a getter and setter pair below, for example mCircleX with getMCircleX and
	 * setMCircleX.
	 */
	public static final String MOVEX = "mCircleX";
	public static final String MOVEY = "mCircleY";
	public static final String PROGRESS = "progress";
	public float progress = 0;
	public int w;
	public int h;
	public Paint mP;
	public Paint mPaint;
	public float mRadius = Utils.dip2px(getContext(), 30);
	/**
	 * Starting at -100 keeps the circle, ring, crosshair lines and label off the view until a
	 * position is set.
	 */
	protected float mCircleX = -100;
	protected float mCircleY = -100;
	private String partName = "";
	public MyCheckView(Context context) {
		super(context);
		init();
	}

	public MyCheckView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MyCheckView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setPartName(String name) {
		partName = name;
		// A new part restarts its arc from zero.
		progress = 0;
		invalidate();
	}
	
	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	public float getMCircleX() {
		return mCircleX;
	}

	public void setMCircleX(float mCircleX) {
		this.mCircleX = mCircleX;
		invalidate();
	}

	public float getMCircleY() {
		return mCircleY;
	}

	public void setMCircleY(float mCircleY) {
		this.mCircleY = mCircleY;
		invalidate();
	}

	public void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mP = new Paint();
		mP.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// onDraw sizes its bitmap from these cached values.
		w = getMeasuredWidth();
		h = getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The overlay is built on a separate transparent bitmap, so the XOR circle cuts only into
		// the dark layer drawn just before it.
		Bitmap target = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas drawCanvas = new Canvas(target);
		Rect mRect = new Rect(0, 0, w, h);
		mPaint.setColor(Color.parseColor("#183550"));
		mPaint.setAlpha(200);
		drawCanvas.drawRect(mRect, mPaint);
		mPaint.setAlpha(255);
		// XOR of an opaque circle over the 200-alpha layer (0.78) leaves alpha 1 + 0.78 - 2 x
		// 0.78, about 0.22 or 55 of 255, so the circle reads as a mostly clear hole. The mode
		// stays on mPaint, but on later frames the rectangle lands on an empty bitmap, where XOR
		// gives the same result as plain drawing.
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));//去点交集部分
		drawCanvas.drawCircle(mCircleX, mCircleY, mRadius, mPaint);
		mP.setColor(Color.parseColor("#90E3F3"));
		mP.setStyle(Paint.Style.STROKE);
		drawCanvas.drawCircle(mCircleX, mCircleY, mRadius, mP);
		mP.setColor(Color.parseColor("#286BA4"));
		// The four crosshair lines stop 10 px short of the ring on each side, leaving a gap around
		// the circle.
		drawCanvas.drawLine(mCircleX, 0, mCircleX, mCircleY - mRadius -10, mP);
		drawCanvas.drawLine(mCircleX, mCircleY + mRadius + 10, mCircleX, h, mP);
		drawCanvas.drawLine(0, mCircleY, mCircleX - mRadius - 10, mCircleY, mP);
		drawCanvas.drawLine(mCircleX + mRadius + 10, mCircleY, w, mCircleY, mP);
		mP.setStrokeWidth(2);
		mP.setColor(Color.parseColor("#ffb556"));
		RectF rect = new RectF(mCircleX - mRadius, mCircleY - mRadius, mCircleX + mRadius, mCircleY + mRadius);
		// Angles run clockwise from three o'clock, so 89 starts the arc just before the bottom of
		// the circle; progress 360 closes the ring.
		drawCanvas.drawArc(rect, 89, progress, false, mP);
		mP.setColor(Color.WHITE);
		mP.setTextSize(getResources().getDimension(R.dimen.check_text_size));
		mP.setStyle(Paint.Style.FILL);
		// These four names put the label left of the circle, offset by its measured width so its
		// right end sits 10 px from the ring; any other name starts 10 px right of the ring. Both
		// use a baseline 30 px above the centre.
		if(partName.equals("加速度传感器") ||partName.equals("GPS传感器") || partName.equals("前置摄像头") || partName.equals("扬声器")) {
			float txtL = mP.measureText(partName);
			drawCanvas.drawText(partName, mCircleX - mRadius - txtL - 10, mCircleY - 30, mP);
		}else {
			drawCanvas.drawText(partName, mCircleX + mRadius + 10, mCircleY - 30, mP);
		}
		// The finished overlay reaches the view's canvas in one bitmap draw.
		canvas.drawBitmap(target, 0, 0, null);
	}

}
