/*
 * Draws a fixed radar grid and a translucent sweep-gradient disc that a background thread turns
 * about the view centre. start() builds a fresh ScanThread, which adds 2 degrees to angle roughly
 * every 10 ms, rebuilds matrix as a rotation about the centre and calls postInvalidate. onDraw
 * then draws the grid unrotated and only the disc through matrix. The loop ends when stop() clears
 * isStart, when a newer start() replaces mThread, or after two full turns. isStart and mThread are
 * volatile because both the UI thread and the scan thread read and write them.
 */
package com.oblemex.mark.hard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.Utils;

/**
 * 雷达动画
 */
public class RadarView extends FrameLayout {
	
    private Paint mPaintLine;
    private Paint mPaintSector;
    private volatile ScanThread mThread;
    /**
     * Side of the square view in pixels; onMeasure reports it for both dimensions, and onDraw
     * derives every radius and endpoint from it.
     */
    private int viewSize = 500; //view大小， 默认500
    private volatile boolean isStart = false;
    /**
     * Current sweep rotation in degrees, reset by start() and then advanced only by the scan
     * thread.
     */
    private int angle = 0;
    private final int paintWidth = 2;
    /**
     * The field initialiser runs before init, so this gradient is centred on the default 500
     * pixels; setViewSize builds a new one for the given size. It blends from fully transparent
     * (0) to the end colour around the centre.
     */
    private Shader mShader = new SweepGradient(viewSize / 2, viewSize / 2, 0, Color.WHITE);
    /**
     * Rotation applied to the disc only; the scan thread resets and re-rotates it each frame.
     */
    private Matrix matrix = new Matrix();
    
    public RadarView(Context context) {
        super(context);
        init(context);
    }
    
    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    private void init(Context context) {
    	viewSize = Utils.dip2px(context, context.getResources().getDimension(R.dimen.check_leida_size));
        initPaint();
        // Never started itself: start() always replaces it before starting a thread.
        mThread = new ScanThread();
        setBackgroundColor(Color.TRANSPARENT); //default color
    }
    
    private void initPaint() {
        mPaintLine = new Paint();
        mPaintLine.setStrokeWidth(paintWidth);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setColor(Color.parseColor("#78CDDF"));
        
        mPaintSector = new Paint();
        mPaintSector.setColor(Color.WHITE);
        mPaintSector.setAntiAlias(true);
    }
    
    public void setViewSize(int size) {
        viewSize = size;
        mShader = new SweepGradient(viewSize / 2, viewSize / 2, 0, Color.parseColor("#82D0E6"));
        // Records the measured size at once; onMeasure keeps reporting viewSize on later layout
        // passes.
        setMeasuredDimension(viewSize, viewSize);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always viewSize by viewSize whatever the
        // parent offers.
        setMeasuredDimension(viewSize, viewSize);
    }
    
    public void start() {
        // A Thread can be started only once, so every start needs a fresh one; the one before it
        // stops at its next frame.
        mThread = new ScanThread();
        angle = 0;
        // The flag must be true before the thread starts, because its loop exits at once when
        // isStart is false.
        isStart = true;
        mThread.start();
    }
    
    public void stop() {
        if (isStart) {
            Thread.interrupted();
            // The scan thread sees the cleared flag at its next loop check, about one 10 ms frame
            // later, and ends.
            isStart = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int halfRadaSize = viewSize / 2;
        
        // Integer division happens before the multiply: with viewSize 500, halfRadaSize is 250 and
        // the rings get radii 83, 166 and 249.
        canvas.drawCircle(halfRadaSize, halfRadaSize, halfRadaSize / 3, mPaintLine);//小圆
        canvas.drawCircle(halfRadaSize, halfRadaSize, halfRadaSize / 3 * 2, mPaintLine);//大圆
        // One pixel in from the edge, so the 2-pixel stroke, centred on the path, stays inside the
        // view.
        canvas.drawCircle(halfRadaSize, halfRadaSize, halfRadaSize - 1, mPaintLine);//外圆
        
        canvas.drawLine(halfRadaSize, 0, halfRadaSize, viewSize, mPaintLine);//直线 背景十字：垂直方向
        canvas.drawLine(0, halfRadaSize, viewSize, halfRadaSize, mPaintLine);//直线 背景十字：水平方向
        
        //第一根线
        int startx1 = (int) (halfRadaSize - (Math.cos(Math.toRadians(45)) * halfRadaSize));
        // cos 45 and sin 45 are both about 0.7071, so with halfRadaSize 250 the offset is 176.78
        // and the int casts give a line from (73, 73) to (426, 426), a diagonal whose ends sit on
        // the outer circle.
        int starty1 = (int) (halfRadaSize - (Math.sin(Math.toRadians(45)) * halfRadaSize));
        int endx1 = (int) (halfRadaSize + Math.cos(Math.toRadians(45)) * halfRadaSize);
        int endy1 = (int) (halfRadaSize + Math.sin(Math.toRadians(45)) * halfRadaSize);
        
        canvas.drawLine(startx1, starty1, endx1, endy1, mPaintLine);
        
        //第二根线
        int startx2 = (int) (halfRadaSize - (Math.cos(Math.toRadians(45)) * halfRadaSize));
        // The mirror diagonal, from lower left to upper right, with the same truncated offsets.
        int starty2 = (int) (halfRadaSize + Math.sin(Math.toRadians(45)) * halfRadaSize);
        int endx2 = (int) (halfRadaSize + Math.cos(Math.toRadians(45)) * halfRadaSize);
        int endy2 = (int) (halfRadaSize - Math.sin(Math.toRadians(45)) * halfRadaSize);
        
        canvas.drawLine(startx2, starty2, endx2, endy2, mPaintLine);
        mPaintSector.setShader(mShader);
        
        // With a shader set, the paint colour supplies only its alpha, which makes the gradient
        // translucent.
        mPaintSector.setColor(Color.parseColor("#3338A7D6"));
        // Concatenated after the grid is drawn, so only the disc below rotates and the grid stays
        // fixed.
        canvas.concat(matrix);
        canvas.drawCircle(halfRadaSize, halfRadaSize, halfRadaSize,
                mPaintSector);//扫描背景
    }
    
    protected class ScanThread extends Thread {
        /**
         * Fixed when the thread is created, so the rotation pivot follows the viewSize in force at
         * start().
         */
        int halfRadaSize = viewSize / 2;
        @Override
        public void run() {
            // The mThread check makes an older thread quit at its next check once start() has
            // replaced it.
            while (isStart && mThread == this) {
                // Checked before the increment, so the loop runs one more frame after reaching
                // 720: starting from 0, that is 361 frames ending at 722 degrees, about two turns
                // at 10 ms or more each.
                if (angle >= 720) {
                    isStart = false;
                }
                angle += 2;
                matrix.reset();
                // Rebuilt from scratch each frame, so the rotation is absolute rather than
                // accumulated.
                matrix.postRotate(angle, halfRadaSize, halfRadaSize);
                // postInvalidate is used because this runs off the UI thread; onDraw then picks up
                // the new matrix.
                postInvalidate();
                
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
