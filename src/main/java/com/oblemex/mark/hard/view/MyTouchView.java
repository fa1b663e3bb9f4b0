/*
 * Runs a touch-coverage test. onDraw lays out outlined cells along the four edges plus a middle
 * row and a middle column, registering each new cell in mRectList. onTouchEvent records the
 * finger's strokes and adds every cell it hits to mDrawList, which is filled green on the next
 * draw. When the two lists reach the same size, the TouchFinishListener is called. Cells are
 * registered only as they are drawn, so touches before the first onDraw find none.
 */
package com.oblemex.mark.hard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MyTouchView extends View {
	private Paint mPaint = null;
	private List<Rect> mRectList;
	/**
	 * Defaults only; init replaces both with sizes derived from the display.
	 */
	private int rectW = 50;
	private int rectH = 50;
	private Context mContext;
	private int width;
	private int height;
	private List<Rect> mDrawList;
	private Paint mDrawPain;
	// 路径
	private Path mPath;
	// 画笔
	private Paint mGesturePaint;
	// 手势路径
	private List<Path> mPathList;// 用一个list来保存这些手势路径
	/**
	 * Last accepted touch point, used as the control point of the next curve segment.
	 */
	private float posX,posY;
	/**
	 * Minimum movement in pixels before a new curve segment is added.
	 */
	private final float TOUCH_TOLERANCE = 4;
	private TouchFinishListener mListener;
	public interface TouchFinishListener{
		void touchFinish();
	}
	public MyTouchView(Context context) {
		super(context);
		init(context);
	}

	public MyTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public void setTouchFinishListener(TouchFinishListener l) {
		mListener = l;
	}
	
	public void init(Context context) {
		mContext = context;
		mPathList = new ArrayList<Path>();
		mRectList = new ArrayList<Rect>();
		mDrawList = new ArrayList<Rect>();
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor("#000000"));
		mPaint.setStyle(Paint.Style.STROKE);
		mDrawPain = new Paint();
		mDrawPain.setColor(Color.parseColor("#4AFF2A"));
		mDrawPain.setStyle(Paint.Style.FILL);
		DisplayMetrics dm = getResources().getDisplayMetrics();//获得当前设备分辨信息
		// Cell layout uses the whole display size, not the view's measured size.
		width = dm.widthPixels;
		height = dm.heightPixels;
		rectW = getRectWH(width);
		rectH = getRectWH(height);
		mGesturePaint = new Paint();
		mGesturePaint.setAntiAlias(true);
		mGesturePaint.setStyle(Paint.Style.STROKE);
		mGesturePaint.setStrokeWidth(5);
		mGesturePaint.setColor(Color.BLACK);
	}
	
	/**
	 * Returns the smallest divisor of num from 50 to 79, or 50 if there is none, so cells tile the
	 * length exactly when a divisor exists; for 1080 by 1920 this gives 54 by 60.
	 */
	public int getRectWH(int num) {
		int h = 50;
		for (int i = 50; i < 80; i++) {
			if(num % i == 0) {
				h = i;
				break;
			}
		}
		return h;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mPathList.size(); i++) {
			Path mPath = mPathList.get(i);
			canvas.drawPath(mPath, mGesturePaint);
		}
		for (int i = 0; i < mDrawList.size(); i++) {
			canvas.drawRect(mDrawList.get(i), mDrawPain);
		}
		// Top and bottom rows span all width/rectW columns; the middle row leaves out the first
		// and last column and has its bottom edge on height/2.
		for (int i = 0; i < (width / rectW); i++) {
			Rect rect = new Rect(rectW * i, 0, rectW * (i+1), rectH);
			// Rect.equals compares coordinates, so later redraws find each cell already listed and
			// the list keeps one entry per position.
			if(!mRectList.contains(rect)) {
				mRectList.add(rect);
			}
			canvas.drawRect(rect, mPaint);
			
			Rect rect1 = new Rect(rectW * i, height-rectH, rectW * (i+1), height);
			if(!mRectList.contains(rect1)) {
				mRectList.add(rect1);
			}
			canvas.drawRect(rect1, mPaint);
			
			//中间中间（横）
			if(i > 0 && i < (width / rectW)-1) {
				Rect rect2 = new Rect(rectW * i, (height/2)-rectH, rectW * (i+1), (height/2));
				if(!mRectList.contains(rect2)) {
					mRectList.add(rect2);
				}
				canvas.drawRect(rect2, mPaint);
			}
		}
		// Side columns run from the second row to the next-to-last, leaving the corners to the top
		// and bottom rows.
		for (int i = 1; i < (height / rectH)-1; i++) {
			Rect rect = new Rect(0, rectH * i, rectW, rectH * (i+1));
			if(!mRectList.contains(rect)) {
				mRectList.add(rect);
			}
			canvas.drawRect(rect, mPaint);
			Rect rect1 = new Rect(width-rectW, rectH * i, width, rectH * (i+1));
			if(!mRectList.contains(rect1)) {
				mRectList.add(rect1);
			}
			canvas.drawRect(rect1, mPaint);
			//中间中间 （竖）
			if(i > 0 && i < (height / rectH)-1) {
				// The middle column starts at width/2 and skips the cell level with the middle
				// row; for 1080 by 1920 this yields 20 + 20 + 18 + 30 + 30 + 29 = 147 cells.
				if(rectH * i != (height/2)-rectH) {
					Rect rect2 = new Rect(width/2, rectH * i, width/2 + rectW, rectH * (i+1));
					if(!mRectList.contains(rect2)) {
						mRectList.add(rect2);
					}
					canvas.drawRect(rect2, mPaint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each press starts a new Path kept in mPathList, so earlier strokes stay drawn.
			mPath = new Path();
			mPathList.add(mPath);
			mPath.moveTo(x, y);
			posX = x;
			posY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(x - posX);
			float dy = Math.abs(y - posY);
			// x needs a move of at least 4 px and y more than 4 px; smaller moves are dropped so
			// jitter does not add segments.
			if(dx >= TOUCH_TOLERANCE || dy > TOUCH_TOLERANCE) {
				// The previous point is the control and the midpoint is the end, which smooths the
				// stroke; the last half-step is added on release by lineTo.
				mPath.quadTo(posX, posY, (x + posX) / 2, (posY + y) / 2);
				posX = x;
				posY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			mPath.lineTo(posX, posY);
			break;
		}
		// Runs for every event type but tests only this event's point, truncated to whole pixels,
		// so a cell counts once a reported point falls inside it.
		for (int i = 0; i < mRectList.size(); i++) {
			Rect rect = mRectList.get(i);
			boolean isExist = rect.contains((int)x, (int)y);
			// A cell is added only once, so the sizes can match only on the add that fills the
			// last cell, and while mRectList stays the same size touchFinish fires at most once.
			if(isExist && !mDrawList.contains(rect)) {
				mDrawList.add(rect);
				Log.e("TouchView", "drawSize = "+mDrawList.size() + " rectL = "+mRectList.size());
				if(mDrawList.size() == mRectList.size()) {
					if(mListener != null) {
						mListener.touchFinish();
					}
				}
			}
		}
		invalidate();
		// Returning true keeps the view receiving the MOVE and UP events of the gesture.
		return true;
	}

}
