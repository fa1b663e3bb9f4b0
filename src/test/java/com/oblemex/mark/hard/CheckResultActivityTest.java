/*
 * Tests CheckResultActivity, which lists the thirteen saved results as CheckItemView rows.
 * saveCheck writes a finished check into preferences. assertRowsShowTheCheck confirms that every
 * row is visible with a tick, except row 3, which shows a cross. Opened from the tab, the screen
 * shows every row at once. Opened with a plain intent, it starts with only the first row and
 * reveals the others over time.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.oblemex.mark.R;
import com.oblemex.mark.hard.view.CheckItemView;
import com.oblemex.mark.tools.SharePrefUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckResultActivityTest {
	/**
	 * Row i is expected to show the result saved under CheckActivity.resultKey[i].
	 */
	private static final int[] ROWS = { R.id.checkitem1, R.id.checkitem2, R.id.checkitem3,
			R.id.checkitem4, R.id.checkitem5, R.id.checkitem6, R.id.checkitem7, R.id.checkitem8,
			R.id.checkitem9, R.id.checkitem10, R.id.checkitem11, R.id.checkitem12, R.id.checkitem13 };
	private final Context app = RuntimeEnvironment.getApplication();

	/** Saves a check in which only the front camera (row 3) failed. */
	private void saveCheck() {
		// Every key passes first, then frontCamera is overwritten with false, so exactly one
		// result fails.
		for (String key : CheckActivity.resultKey) {
			SharePrefUtil.saveBoolean(app, key, true);
		}
		SharePrefUtil.saveBoolean(app, "frontCamera", false);
		SharePrefUtil.saveBoolean(app, "isCheck", true);
		SharePrefUtil.saveString(app, "check_main_time", "2024-05-01 10:00:00");
	}

	private static void assertRowsShowTheCheck(Activity results) {
		for (int i = 0; i < ROWS.length; i++) {
			CheckItemView row = (CheckItemView) results.findViewById(ROWS[i]);
			assertEquals(View.VISIBLE, row.getVisibility());
			// Index 2 is row 3, the failed front camera, shown with check_cha; every other row
			// shows check_duigou.
			assertEquals(i == 2 ? R.drawable.check_cha : R.drawable.check_duigou,
					shadowOf(row.getmStatusIv().getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void theTabShowsTheLastCheckWhoseRowsOpenOneAtATimeAndCanRunAgain() {
		saveCheck();
		CheckTab tab = CheckTab.open();
		// With isCheck saved, the tab's check button opens the results instead of a new check.
		CheckResultActivity results = tab.start(R.id.check_btn, CheckResultActivity.class);
		assertRowsShowTheCheck(results);
		assertEquals("前置摄像头", ((CheckItemView) results.findViewById(R.id.checkitem3)).getmTitle());
		assertEquals("上次检测时间：2024-05-01 10:00:00",
				((TextView) results.findViewById(R.id.check_main_time)).getText().toString());

		View first = results.findViewById(R.id.checkitem1);
		View second = results.findViewById(R.id.checkitem2);
		// Clicking a row's main_layout expands its content_layout.
		first.findViewById(R.id.main_layout).performClick();
		assertEquals(View.VISIBLE, first.findViewById(R.id.content_layout).getVisibility());
		// Opening a second row collapses the first, so only one row is expanded at a time.
		second.findViewById(R.id.main_layout).performClick();
		assertEquals(View.GONE, first.findViewById(R.id.content_layout).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.content_layout).getVisibility());

		// The results screen's own check button starts a new CheckActivity and finishes this
		// screen.
		results.findViewById(R.id.check_btn).performClick();
		assertEquals(CheckActivity.class.getName(),
				shadowOf(results).getNextStartedActivity().getComponent().getClassName());
		assertTrue(results.isFinishing());
	}

	@Test
	public void afterACheckTheRowsAppearOneByOne() {
		saveCheck();
		Intent intent = new Intent(app, CheckResultActivity.class);
		// A plain intent with no extras, unlike the one the tab sends.
		CheckResultActivity results = Robolectric.buildActivity(CheckResultActivity.class, intent)
				.setup().get();
		assertEquals(View.VISIBLE, results.findViewById(R.id.checkitem1).getVisibility());
		assertEquals(View.GONE, results.findViewById(R.id.checkitem2).getVisibility());
		// Seven seconds of virtual time covers the delayed reveals of the other twelve rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertRowsShowTheCheck(results);
	}
}
