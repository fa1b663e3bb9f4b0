/*
 * Opens the bill detail screen with a name and an empty type, then checks the pinyin line, the
 * blank type line, that back is ignored, and that only the close button finishes the screen.
 */
package com.oblemex.mark;

import static com.oblemex.mark.BillAddAndEditActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillDetailActivityTest {

	@Test
	public void aBillWithoutTypesShowsNoTypeLineAndOnlyCloseEndsIt() {
		// An empty bill_type is the case under test: the type line at tv_mingxi must then stay
		// blank.
		Intent intent = new Intent().putExtra("bill_name", "维修A").putExtra("bill_type", "");
		BillDetailActivity detail = Robolectric.buildActivity(BillDetailActivity.class, intent).setup().get();
		assertEquals("wéi xiū a ", text(detail, R.id.bill_detail_pinyin));
		assertEquals("", text(detail, R.id.tv_mingxi));
		detail.onBackPressed();
		assertFalse(detail.isFinishing());
		detail.findViewById(R.id.detail_close).performClick();
		assertTrue(detail.isFinishing());
	}
}
