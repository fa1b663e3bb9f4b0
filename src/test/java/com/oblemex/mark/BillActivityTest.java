/*
 * Robolectric tests of the bill list: the default bill, its type choice and operation strip,
 * deletion with confirmation, and a bill read from stored JSON. Each restart builds a fresh
 * activity after pause, stop and destroy, so what it shows must come from saved state. row and
 * text come from BillAddAndEditActivityTest.
 */
package com.oblemex.mark;

import static com.oblemex.mark.BillAddAndEditActivityTest.row;
import static com.oblemex.mark.BillAddAndEditActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillActivityTest {

	@Test
	public void theDefaultBillsChosenTypeAndOpenStripAreKeptAcrossARestart() {
		ActivityController<BillActivity> c = Robolectric.buildActivity(BillActivity.class).setup();
		assertEquals("单据", text(c.get(), R.id.actionbar_content));
		View row = row(c.get(), 0);
		assertEquals("中国中央广播电视台", text(row, R.id.bill_item_text));
		assertEquals("餐饮", text(row, R.id.bill_item_type1));
		assertEquals("住宿", text(row, R.id.bill_item_type4));
		// Picking the third type gives it white text and puts the first type's text back to black.
		row.findViewById(R.id.bill_item_type3).performClick();
		assertEquals(Color.WHITE, ((TextView) row.findViewById(R.id.bill_item_type3)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) row.findViewById(R.id.bill_item_type1)).getCurrentTextColor());
		View strip = row.findViewById(R.id.bill_item_caozuo_layout);
		// The operation button toggles the strip; the third click leaves it open, so the restart
		// can show that the open state is kept.
		row.findViewById(R.id.bill_item_caozuo).performClick();
		assertEquals(View.VISIBLE, strip.getVisibility());
		row.findViewById(R.id.bill_item_caozuo).performClick();
		assertEquals(View.GONE, strip.getVisibility());
		row.findViewById(R.id.bill_item_caozuo).performClick();

		c.pause().stop().destroy();
		BillActivity again = Robolectric.buildActivity(BillActivity.class).setup().get();
		row = row(again, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.bill_item_caozuo_layout).getVisibility());
		// After the restart, the show button passes the type chosen before it as bill_type.
		row.findViewById(R.id.bill_zhanshi).performClick();
		assertEquals("办公", shadowOf(again).getNextStartedActivity().getStringExtra("bill_type"));
	}

	@Test
	public void deleteAsksFirstAndTheEmptiedListIsKept() {
		ActivityController<BillActivity> c = Robolectric.buildActivity(BillActivity.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.bill_list);
		View row = row(c.get(), 0);
		row.findViewById(R.id.bill_item_delete).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您确定要删除吗？", text(dialog.findViewById(android.R.id.content), R.id.dialog_content));
		// Declining keeps the one default row and confirming removes it. The emptied list must
		// then survive a restart instead of the default coming back.
		dialog.findViewById(R.id.dialog_no).performClick();
		assertEquals(1, list.getCount());
		row.findViewById(R.id.bill_item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		assertEquals(0, list.getCount());

		c.pause().stop().destroy();
		BillActivity again = Robolectric.buildActivity(BillActivity.class).setup().get();
		assertEquals(0, ((ListView) again.findViewById(R.id.bill_list)).getCount());
	}

	@Test
	public void aBillKeptWithoutTypesIsListedAndShown() {
		// commit stores the bills before the activity reads them; this entry has only a name.
		RuntimeEnvironment.getApplication().getSharedPreferences("bill_pref", Context.MODE_PRIVATE).edit()
				.putString("bill_data", "[{\"billName\":\"维修中心\"}]").commit();
		BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
		View row = row(bills, 0);
		assertEquals("维修中心", text(row, R.id.bill_item_text));
		row.findViewById(R.id.bill_item_text).performClick();
		// With no types stored, the bill_type extra is absent.
		assertNull(shadowOf(bills).getNextStartedActivity().getStringExtra("bill_type"));
	}
}
