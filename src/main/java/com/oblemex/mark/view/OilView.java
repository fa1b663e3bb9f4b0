/*
 * Fuel-gauge view that draws a dial bitmap, a rotated needle and a needle base. setAngel sets a
 * target angle and starts a thread that moves the current angle toward it one degree every 50 ms,
 * redrawing after each step. onDraw reads the current angle, so the needle sweeps instead of
 * jumping.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.Utils;

public class OilView extends View implements Runnable{
	private Bitmap needleBm; // 指针
	private Bitmap bootBm; //指针基座
	private Bitmap oilBm; //油表总背景
	private Matrix matrix;

	/**
	 * Angles carry a fixed offset of 100, so the needle rests at 100 degrees.
	 */
	private float angel=100;// 实际角度
	private float new_angel; // 设定的最终角度
	private Context mContext;
	private float yh;
	public OilView(Context context) {
		super(context);
		init();
	}
	
	public OilView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}
	
	public OilView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		init();
	}
	
	//获取当前指针角度
	public float getAngel(){
		return angel;
	}
	
	public void setAngel(float oilAngel){
		// setAngel(30) targets 130 degrees; starting from 100 that is 30 steps, about 1.5 seconds.
		this.new_angel = 100 + oilAngel;
		new Thread(this).start(); //转动起来
		this.invalidate();
	}
	
	private void init(){
		yh = Utils.px2dip(mContext, getResources().getDimension(R.dimen.fs_pan));
		Log.e("devtag", "yh = " + yh);
		matrix = new Matrix();
		needleBm = BitmapFactory.decodeResource(getResources(), 
				R.drawable.zhijing01);
		bootBm = BitmapFactory.decodeResource(getResources(), 
				R.drawable.xy); 
		oilBm = BitmapFactory.decodeResource(getResources(), 
				R.drawable.pan501); 
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is always exactly the dial bitmap's size; the measure specs are ignored.
		setMeasuredDimension(oilBm.getWidth(),oilBm.getHeight());
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		matrix.reset();
		canvas.drawBitmap(oilBm, 0, 0, null);
		//旋转
		matrix.preTranslate(oilBm.getWidth()/2-(bootBm.getWidth()/2) +25-1 ,oilBm.getHeight()/2+yh);
		// The needle turns about its horizontal centre, one sixth of the way down its height.
		matrix.preRotate(angel, needleBm.getWidth()/2,needleBm.getHeight()/6);
		canvas.drawBitmap(needleBm, matrix, null);
		
		canvas.drawBitmap(bootBm, oilBm.getWidth()/2-(bootBm.getWidth()/2) +1,oilBm.getHeight()/2+yh, null);
		
	}
	
	/**
	 * Synchronized on the view, so threads started by rapid setAngel calls animate one at a time.
	 */
	public synchronized void run() {
		// 每步转动1度，差值不足1度时直接定位到目标角度
		while (Math.abs(angel - new_angel) >= 1) {
			try {
				Thread.sleep(50);
				if (angel>new_angel) {
					--angel;
				}else if (angel<new_angel) {
					++angel;
				}
			} catch (InterruptedException e) {
				// Restores the interrupt flag; the loop keeps stepping toward the target.
				Thread.currentThread().interrupt();
			}
			postInvalidate();
		}
		// Snaps any leftover fraction below one degree, e.g. 129.6 to a target of 130.
		angel = new_angel;
		postInvalidate();
	};

}
