/*
 * Tests MoreTouchActivity, which passes when one, two, three and then four fingers touch its view,
 * in that order. fingers builds the event for the moment the n-th finger comes down. The first
 * test feeds n = 1 to 4, and the screen finishes and saves moreTouch as 1. The second test starts
 * at two fingers and never passes. Leaving through back_layout then saves -1, which the tab shows
 * as bad.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.oblemex.mark.R;
import com.oblemex.mark.tools.SharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MoreTouchActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();

	/** The moment the n-th finger comes down, the first n - 1 still being on the screen. */
	private static MotionEvent fingers(int n) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Ids 0 to n-1 in order, so each finger keeps its id as more are added.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			// Fingers sit 60 px apart on one line: x = 40, 100, 160 and 220 for four.
			coords[i].x = 40 + 60 * i;
			coords[i].y = 200;
		}
		// The first finger is ACTION_DOWN, and later ones are ACTION_POINTER_DOWN with the new
		// pointer's index in the index bits. For example, n = 3 gives ACTION_POINTER_DOWN | (2 <<
		// ACTION_POINTER_INDEX_SHIFT).
		int action = n == 1 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN
				| ((n - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		// pointerCount is n, meta and button state are 0, precision is 1, and device, edge flags,
		// source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void oneToFourFingersTogetherPassAndTheTabShowsIt() {
		CheckTab tab = CheckTab.open();
		MoreTouchActivity test = tab.start(R.id.duodianchukong, MoreTouchActivity.class);
		CheckTab.assertHelp(test, R.drawable.check_help_duodian);
		View screen = test.findViewById(R.id.moretouchview);
		// The screen stays open before each step and finishes on the fourth.
		for (int n = 1; n <= 4; n++) {
			assertFalse(test.isFinishing());
			screen.dispatchTouchEvent(fingers(n));
		}
		// Finishing alone marks the pass; back is not needed.
		assertTrue(test.isFinishing());
		assertEquals(1, SharePrefUtil.getInt(app, "moreTouch", 0));
		tab.back();
		assertEquals(R.drawable.good, tab.icon(R.id.morestatus));
		assertTrue(tab.text(R.id.moretext).startsWith("上次检测时间：20"));
	}

	@Test
	public void leavingBeforeFourFingersRecordsAFailure() {
		CheckTab tab = CheckTab.open();
		MoreTouchActivity test = tab.start(R.id.duodianchukong, MoreTouchActivity.class);
		View screen = test.findViewById(R.id.moretouchview);
		// Two fingers when one is asked for do not count.
		screen.dispatchTouchEvent(fingers(2));
		// Three and then four fingers after the unmatched two still do not pass.
		screen.dispatchTouchEvent(fingers(3));
		screen.dispatchTouchEvent(fingers(4));
		assertFalse(test.isFinishing());
		// Leaving before the pass saves -1.
		test.findViewById(R.id.back_layout).performClick();
		assertEquals(-1, SharePrefUtil.getInt(app, "moreTouch", 0));
		tab.back();
		assertEquals(R.drawable.bad, tab.icon(R.id.morestatus));
	}
}
