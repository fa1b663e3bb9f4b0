/*
 * Draws a single grey one-pixel anti-aliased horizontal line that starts to the right of a circle
 * of mCircle_radius and runs to the view's right edge.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleLineView extends View{
	private Paint mPaint;
	private int mCircle_radius = 0;
	private int mPain_strokeWidth = 1;
	public CircleLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public CircleLineView(Context context) {
		this(context,null);
	}

	public CircleLineView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void initView(){
		mPaint = new Paint();
		mPaint.setStyle(Paint.Style.STROKE);//空心
		mPaint.setStrokeWidth(mPain_strokeWidth);//画笔宽度
		mPaint.setAntiAlias(true);//消除锯齿
		mPaint.setColor(Color.parseColor("#bbbdc1"));//设置颜色
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With both fields fixed at radius 0 and stroke 1, the line runs from x=1 to getWidth() at
		// y=1.
		canvas.drawLine(mCircle_radius * 2 + mPain_strokeWidth, mCircle_radius + mPain_strokeWidth, getWidth(), mCircle_radius + mPain_strokeWidth, mPaint);
	}
	

}
