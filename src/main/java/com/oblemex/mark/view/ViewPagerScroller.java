/*
 * Makes every scroll last mDuration milliseconds, which is 250 until setmDuration changes it.
 */
package com.oblemex.mark.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls take the time set with setmDuration.
 */
public class ViewPagerScroller extends Scroller {

	private int mDuration = 250;

	public ViewPagerScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration the caller asks for is replaced by mDuration.
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
