/*
 * Draws bitmap drawables as a circle with one shared Paint: the outer ring first, then the inner
 * ring, then a circle filled by a BitmapShader scaled to cover it. Other drawables, and a view
 * that has no size yet, get the normal ImageView drawing.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.oblemex.mark.R;

/**
 * An ImageView that draws its picture as a circle, inside an optional inner and outer ring.
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness;
	private int mBorderInsideColor;
	private int mBorderOutsideColor;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		// Missing attributes read as 0, and a colour of 0 means that ring is not drawn; the
		// one-argument constructor leaves all three fields at 0.
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable) || getWidth() == 0 || getHeight() == 0) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		// Each drawn ring takes mBorderThickness off the radius. A 100x80 view with thickness 5
		// and both colours gives radius 40, 2 rings, a picture radius of 30 and an inner ring edge
		// at 35.
		int rings = (mBorderInsideColor != 0 ? 1 : 0) + (mBorderOutsideColor != 0 ? 1 : 0);
		float inner = radius - rings * mBorderThickness;
		// The shader left over from the last draw has to be cleared, or the rings would be painted
		// with the picture.
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.FILL);
		if (mBorderOutsideColor != 0) {
			mPaint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
		if (mBorderInsideColor != 0) {
			mPaint.setColor(mBorderInsideColor);
			canvas.drawCircle(cx, cy, inner + mBorderThickness, mPaint);
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// The shorter bitmap side is scaled to the picture's diameter and the bitmap is centred,
		// which crops the longer side. A 200x100 bitmap with inner 30 gets scale 0.6 and becomes
		// 120x60, offset to (-10, 10) about the centre (50, 40).
		float scale = 2 * inner / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, inner, mPaint);
	}
}
