/*
 * Robolectric tests of the bill editor reached from the bill list: adding, editing, showing and
 * deleting a bill, refusing an empty name, and adding a custom type under the four-type limit. The
 * editor is built from the intent the list started. confirm hands its result back through
 * receiveResult with that same request, which is how the list learns of the change.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblemex.mark.tools.BillAddAndEditManage;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillAddAndEditActivityTest {

	@Test
	public void billAddedWithTwoTypesIsListedEditedShownDeletedAndKept() {
		ActivityController<BillActivity> c = Robolectric.buildActivity(BillActivity.class).setup();
		BillActivity bills = c.get();
		bills.findViewById(R.id.add_bill).performClick();
		Intent add = shadowOf(bills).getNextStartedActivity();
		BillAddAndEditActivity editor = open(add);
		assertEquals("添加", text(editor, R.id.actionbar_content));
		((EditText) editor.findViewById(R.id.bill_name_et)).setText("维修中心");
		// Picking item 0 moves it to the user grid and shifts the next item into place 0, so these
		// two picks add 餐饮 and then 住宿.
		pick(editor, R.id.otherGridView, 0);
		pick(editor, R.id.otherGridView, 0);
		confirm(bills, add, editor);
		View row = row(bills, 0);
		assertEquals("维修中心", text(row, R.id.bill_item_text));
		assertEquals("餐饮", text(row, R.id.bill_item_type1));
		assertEquals("住宿", text(row, R.id.bill_item_type2));
		// The new bill is at the top; with only two types, the third slot is hidden but keeps its
		// space.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.bill_item_type3).getVisibility());

		row.findViewById(R.id.bill_item_caozuo).performClick();
		row.findViewById(R.id.bill_item_edit).performClick();
		Intent edit = shadowOf(bills).getNextStartedActivity();
		editor = open(edit);
		assertEquals("维修中心", text(editor, R.id.bill_name_et));
		// Picking user item 0 removes 餐饮 and puts it back first in the other grid.
		pick(editor, R.id.userGridView, 0);
		assertEquals("餐饮", text(((GridView) editor.findViewById(R.id.otherGridView)).getChildAt(0), R.id.text_item));
		((EditText) editor.findViewById(R.id.bill_name_et)).setText("通信维修");
		confirm(bills, edit, editor);
		row = row(bills, 0);
		assertEquals("通信维修", text(row, R.id.bill_item_text));
		assertEquals("住宿", text(row, R.id.bill_item_type1));
		// The list now holds the edited bill and the default bill.
		assertEquals(2, ((ListView) bills.findViewById(R.id.bill_list)).getCount());

		row.findViewById(R.id.bill_item_text).performClick();
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class,
				shadowOf(bills).getNextStartedActivity()).setup().get();
		assertEquals("通信维修", text(detail, R.id.bill_detail));
		// The detail screen shows the name, its pinyin with a space after each syllable, and the
		// remaining type after the detail label.
		assertEquals("tōng xìn wéi xiū ", text(detail, R.id.bill_detail_pinyin));
		assertEquals("明细：住宿", text(detail, R.id.tv_mingxi));

		row.findViewById(R.id.bill_item_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
		// After the delete and a restart only the default bill is left, so the deletion was saved.
		c.pause().stop().destroy();
		bills = Robolectric.buildActivity(BillActivity.class).setup().get();
		assertEquals(1, ((ListView) bills.findViewById(R.id.bill_list)).getCount());
		assertEquals("中国中央广播电视台", text(row(bills, 0), R.id.bill_item_text));
	}

	@Test
	public void anEmptyNameIsRefusedAndCancelReturnsNothing() {
		BillAddAndEditActivity editor = open(addIntent());
		pick(editor, R.id.otherGridView, 0);
		editor.findViewById(R.id.queding_btn).performClick();
		assertEquals("公司名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(editor.isFinishing());
		editor.findViewById(R.id.cancle_btn).performClick();
		assertTrue(editor.isFinishing());
		// Cancel finishes with RESULT_CANCELED, and the static default type list must still hold
		// 19 entries after a pick in the editor.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
		assertEquals(19, BillAddAndEditManage.defaultOtherChannels.size());
	}

	@Test
	public void aCustomTypeIsAddedAndFourTypesAtMost() {
		BillAddAndEditActivity editor = open(addIntent());
		GridView others = (GridView) editor.findViewById(R.id.otherGridView);
		// The grid's last item opens the custom-type input.
		pick(editor, R.id.otherGridView, others.getCount() - 1);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.add_mingxi).getVisibility());
		((EditText) editor.findViewById(R.id.bill_zidingyi_type)).setText("快递");
		editor.findViewById(R.id.add_type_btn).performClick();
		idle();
		assertEquals(View.GONE, editor.findViewById(R.id.add_mingxi).getVisibility());
		// The custom type is first in the user grid, so three picks add 餐饮, 住宿 and 交通, and the
		// fourth is refused with the limit toast.
		pick(editor, R.id.otherGridView, 0);
		pick(editor, R.id.otherGridView, 0);
		pick(editor, R.id.otherGridView, 0);
		pick(editor, R.id.otherGridView, 0);
		assertEquals("常用明细最多为四个", ShadowToast.getTextOfLatestToast());
		((EditText) editor.findViewById(R.id.bill_name_et)).setText("维修中心");
		editor.findViewById(R.id.queding_btn).performClick();
		// The result joins the user types with '#' in grid order.
		assertEquals("快递#餐饮#住宿#交通", shadowOf(editor).getResultIntent().getStringExtra("bill_type"));
		assertEquals(19, BillAddAndEditManage.defaultOtherChannels.size());
	}

	private static Intent addIntent() {
		BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
		bills.findViewById(R.id.add_bill).performClick();
		return shadowOf(bills).getNextStartedActivity();
	}

	private static BillAddAndEditActivity open(Intent intent) {
		return Robolectric.buildActivity(BillAddAndEditActivity.class, intent).setup().get();
	}

	/** Clicks a grid item the way the user does and lets its move animation finish. */
	private static void pick(Activity editor, int gridId, int position) {
		GridView grid = (GridView) editor.findViewById(gridId);
		// getChildAt counts only the attached children starting at the first visible one, so the
		// position is shifted by getFirstVisiblePosition; the position also serves as the row id.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
		idle();
	}

	private static void confirm(BillActivity bills, Intent request, BillAddAndEditActivity editor) {
		editor.findViewById(R.id.queding_btn).performClick();
		assertTrue(editor.isFinishing());
		// The list only learns of the edit through receiveResult, called with the request it
		// started plus the editor's result code and data.
		shadowOf(bills).receiveResult(request, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	static View row(BillActivity bills, int position) {
		// Idling first lets pending list updates and layout run; getChildAt then counts from the
		// first visible row.
		idle();
		return ((ListView) bills.findViewById(R.id.bill_list)).getChildAt(position);
	}

	static void idle() {
		// Advances the looper's clock by one second and runs every task due within it, including
		// delayed animation steps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
