/*
 * Reads progress, max, colours, bar heights, text size, text offset and label visibility once from
 * the NumberProgressBar styled attributes, with defaults scaled by screen density. The class has
 * no setters of its own, so the values come from the layout. onMeasure makes the height the
 * tallest of the text and the two bars, plus padding. onDraw splits the inner width into the
 * reached bar, the label and the unreached bar.
 */
package com.oblemex.mark.hard.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.oblemex.mark.R;

/**
 * A flat progress bar with its percentage written where the reached part ends: the reached bar,
 * then the number, then the unreached bar. Its look comes from the NumberProgressBar attributes.
 */
public class NumberProgressBar extends View {
	/**
	 * The attribute value for a visible label; any other value hides it.
	 */
	private static final int VISIBLE_TEXT = 0;
	private int mProgress;
	private int mMax;
	private float mReachedHeight;
	private float mUnreachedHeight;
	private float mTextOffset;
	private boolean mShowText;
	private Paint mReachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mUnreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.NumberProgressBar, defStyle, 0);
		mProgress = a.getInt(R.styleable.NumberProgressBar_progress, 0);
		mMax = a.getInt(R.styleable.NumberProgressBar_max, 100);
		mReachedPaint.setColor(a.getColor(
				R.styleable.NumberProgressBar_progress_reached_color,
				Color.rgb(66, 145, 241)));
		mUnreachedPaint.setColor(a.getColor(
				R.styleable.NumberProgressBar_progress_unreached_color,
				Color.rgb(204, 204, 204)));
		mTextPaint.setColor(a.getColor(
				R.styleable.NumberProgressBar_progress_text_color,
				Color.rgb(66, 145, 241)));
		mTextPaint.setTextSize(a.getDimension(
				R.styleable.NumberProgressBar_progress_text_size, 10 * density));
		mReachedHeight = a.getDimension(
				R.styleable.NumberProgressBar_progress_reached_bar_height, 1.5f * density);
		mUnreachedHeight = a.getDimension(
				R.styleable.NumberProgressBar_progress_unreached_bar_height, 1 * density);
		mTextOffset = a.getDimension(
				R.styleable.NumberProgressBar_progress_text_offset, 3 * density);
		mShowText = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility,
				VISIBLE_TEXT) == VISIBLE_TEXT;
		a.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Text height runs from ascent, which is negative, to descent: an ascent of -9.3 and a
		// descent of 2.4 give 11 after truncation to int.
		int textHeight = (int) (mTextPaint.descent() - mTextPaint.ascent());
		int height = (int) Math.max(textHeight, Math.max(mReachedHeight, mUnreachedHeight))
				+ getPaddingTop() + getPaddingBottom();
		// Width follows the measure spec, while height is the wrapped content height unless the
		// spec limits it.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float centreY = getHeight() / 2f;
		// An integer percent rounded down, so 2 of 3 gives "66%", and a max of 0 or less shows
		// "0%".
		String text = (mMax > 0 ? mProgress * 100 / mMax : 0) + "%";
		// The label's slot is the text width plus the offset on each side, or 0 when the label is
		// hidden, so the bars then share the whole width.
		float textWidth = mShowText ? mTextPaint.measureText(text) + 2 * mTextOffset : 0;
		// With left 0, right 300, a label slot of 40 and progress 50 of 100, the reached bar ends
		// at 260 * 50 / 100 = 130; Math.max keeps a max of 0 from dividing by zero.
		float reachedEnd = left + (right - left - textWidth) * mProgress / Math.max(mMax, 1);
		if (mProgress > 0) {
			canvas.drawRect(left, centreY - mReachedHeight / 2, reachedEnd,
					centreY + mReachedHeight / 2, mReachedPaint);
		}
		if (mShowText) {
			canvas.drawText(text, reachedEnd + mTextOffset,
					centreY - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
		// At full progress, reachedEnd plus the label slot equals right, so no unreached bar is
		// drawn.
		if (reachedEnd + textWidth < right) {
			canvas.drawRect(reachedEnd + textWidth, centreY - mUnreachedHeight / 2, right,
					centreY + mUnreachedHeight / 2, mUnreachedPaint);
		}
	}
}
