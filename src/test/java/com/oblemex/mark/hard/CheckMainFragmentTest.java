/*
 * Exercises CheckMainFragment hosted in CheckTab. It covers the battery readout, the ring or
 * radar, and each manual test's last saved result. It also covers how clearing results resets the
 * rows and the preferences. A saved result is an int: 1 shows the good icon and -1 the bad one. A
 * matching "_time" string follows a fixed prefix. With no result the icon is hidden and the row
 * shows the test's prompt.
 */
package com.oblemex.mark.hard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.oblemex.mark.R;
import com.oblemex.mark.hard.view.CircularProgressDrawable;
import com.oblemex.mark.tools.SharePrefUtil;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CheckMainFragmentTest {
	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void showsTheBatteryItsRingAndEachManualTestsLastResult() {
		// 1 is a pass and -1 a failure; badScreen and juli are left unset.
		SharePrefUtil.saveInt(app, "moreTouch", 1);
		SharePrefUtil.saveString(app, "moreTouch_time", "2024-05-01 10:00:00");
		SharePrefUtil.saveInt(app, "touch", -1);
		SharePrefUtil.saveString(app, "touch_time", "2024-05-02 11:00:00");
		CheckTab tab = CheckTab.open();
		// The system's battery state, sent after the tab registered (Robolectric would hand an
		// earlier sticky one over inside registerReceiver, before the views exist).
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57)
				.putExtra("voltage", 4200).putExtra("temperature", 315)
				.putExtra("technology", "Li-ion"));
		// Delivers the queued broadcast to the tab's receiver.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		// 315 tenths of a degree shows as 31, and 4200 mV as 4 V.
		assertEquals("31℃", tab.text(R.id.wendu));
		assertEquals("4V", tab.text(R.id.dianya));
		assertEquals("Li-ion", tab.text(R.id.leixing));
		ImageView ring = (ImageView) tab.findViewById(R.id.iv_drawable);
		// Level 57 gives a ring progress of 0.57.
		assertEquals(0.57f, ((CircularProgressDrawable) ring.getDrawable()).getProgress(), 0.001f);
		// No check has run yet: the radar shows instead of the ring.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.radarview).getVisibility());
		// isCheck is unset, so the ring stays hidden while the radar shows.
		assertEquals(View.INVISIBLE, ring.getVisibility());

		assertEquals(R.drawable.good, tab.icon(R.id.morestatus));
		assertEquals("上次检测时间：2024-05-01 10:00:00", tab.text(R.id.moretext));
		assertEquals(R.drawable.bad, tab.icon(R.id.sceenstatus));
		assertEquals("上次检测时间：2024-05-02 11:00:00", tab.text(R.id.touchtext));
		// badScreen is unset, so its icon is hidden, read here as 0, and the row shows its prompt.
		assertEquals(0, tab.icon(R.id.badstatus));
		assertEquals("请点击屏幕切换颜色检查坏点", tab.text(R.id.badtext));
	}

	@Test
	public void clearingTheResultsEmptiesTheTabAndItsReloadShowsNoResult() {
		// Gives all four manual rows a pass and a time, so clearing has something to remove.
		for (String key : new String[] { "moreTouch", "touch", "badScreen", "juli" }) {
			SharePrefUtil.saveInt(app, key, 1);
			SharePrefUtil.saveString(app, key + "_time", "2024-05-01 10:00:00");
		}
		SharePrefUtil.saveBoolean(app, "isCheck", true);
		CheckTab tab = CheckTab.open();
		// With isCheck true the ring shows from the start.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.iv_drawable).getVisibility());

		// onRemoveItem only opens a confirmation; nothing is cleared until dialog_yes is clicked.
		tab.fragment.onRemoveItem();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();

		assertEquals("请用多个手指触摸屏幕", tab.text(R.id.moretext));
		assertEquals("请盖住听筒旁的距离传感器", tab.text(R.id.julitext));
		assertEquals(0, tab.icon(R.id.morestatus));
		assertEquals(0, tab.icon(R.id.julistatus));
		// With a default of true, this holds only if clearing writes false rather than removing
		// the key.
		assertFalse(SharePrefUtil.getBoolean(app, "isCheck", true));
		// A fresh tab reads the preferences again, proving the clearing was saved and not only
		// drawn.
		CheckTab again = CheckTab.open();
		assertEquals(View.VISIBLE, again.findViewById(R.id.radarview).getVisibility());
		// Rows, icons and prompts are parallel arrays with one index per manual test.
		int[] rows = { R.id.moretext, R.id.touchtext, R.id.badtext, R.id.julitext };
		int[] icons = { R.id.morestatus, R.id.sceenstatus, R.id.badstatus, R.id.julistatus };
		String[] prompts = { "请用多个手指触摸屏幕", "请触摸屏幕上的方格将其填满", "请点击屏幕切换颜色检查坏点", "请盖住听筒旁的距离传感器" };
		for (int i = 0; i < rows.length; i++) {
			assertEquals(prompts[i], again.text(rows[i]));
			assertEquals(0, again.icon(icons[i]));
		}
	}
}
