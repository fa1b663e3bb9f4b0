/*
 * Tests TouchActivity, whose grid view passes once every cell has been touched. swipe drags one
 * finger across the full width at a given height. The first test draws the grid once so it lays
 * out its cells, then swipes a single row and sees the screen still open. It then swipes every 10
 * px down the screen until the screen finishes and saves touch as 1. The second test confirms the
 * ten-second countdown stays at 10 after the screen is destroyed without back.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TouchActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** One finger drawn across the screen from left to right at height y. */
	private static void swipe(View view, int width, int y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, y, 0));
		// Moves every 10 px from x = 0, then lifts at width - 1 so the right edge is reached; a
		// width of 320 gives moves at 0, 10 … 310 and the lift at 319.
		for (int x = 0; x < width; x += 10) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, width - 1, y, 0));
	}

	@Test
	public void fillingEveryCellPassesAndTheTabShowsIt() {
		CheckTab tab = CheckTab.open();
		TouchActivity test = tab.start(R.id.screentouch, TouchActivity.class);
		CheckTab.assertHelp(test, R.drawable.check_help_touch);
		View grid = test.findViewById(R.id.mytouchview);
		// The same display size sets the bitmap the grid is drawn into and the extent of the
		// swipes.
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		// The grid lays out its cells as the screen draws it (Robolectric does not draw).
		grid.draw(new Canvas(Bitmap.createBitmap(screen.widthPixels, screen.heightPixels,
				Bitmap.Config.ARGB_8888)));
		// A single swipe at y = 10 touches only the top of the grid, so the test is not yet
		// passed.
		swipe(grid, screen.widthPixels, 10);
		assertFalse(test.isFinishing());
		// Swipes every 10 px from y = 20 to the bottom cover the rest of the grid.
		for (int y = 20; y < screen.heightPixels; y += 10) {
			swipe(grid, screen.widthPixels, y);
		}
		assertTrue(test.isFinishing());
		// Filling the grid finishes the screen by itself and saves touch as 1.
		assertEquals(1, SharePrefUtil.getInt(app, "touch", 0));
		tab.back();
		assertEquals(R.drawable.good, tab.icon(R.id.sceenstatus));
		assertTrue(tab.text(R.id.touchtext).startsWith("上次检测时间：20"));
	}

	@Test
	public void aScreenDestroyedOtherThanByBackStopsItsCountdown() throws Exception {
		ActivityController<TouchActivity> screen = Robolectric.buildActivity(TouchActivity.class).setup();
		screen.pause().stop().destroy();
		// A real sleep, because the countdown runs on a real timer; the idle then runs anything it
		// posted.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// Still 10, so no tick reached the text after the screen was destroyed.
		assertEquals("10", ((TextView) screen.get().findViewById(R.id.timer_text)).getText().toString());
	}
}
