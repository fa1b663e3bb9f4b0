/*
 * Drives the feedback screen through its form. The send helper fills the content and contact
 * fields, taps send and returns the latest toast. One test lets a valid entry reach the stub
 * server from ServerTest and checks the fields it stored; the other tries three bad cases in turn
 * and checks that none of them reaches the server.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;


import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends ServerTest {

	private static String send(FeedbackActivity activity, String content, String contact) {
		((EditText) activity.findViewById(R.id.new_feedback_content)).setText(content);
		((EditText) activity.findViewById(R.id.new_feedback_contact)).setText(contact);
		activity.findViewById(R.id.new_feedback_btn).performClick();
		// Returns null while no toast has been shown yet, so the first test waits for a toast
		// after the tap.
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void goodFeedbackReachesTheServer() throws Exception {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		send(activity, "屏幕偶尔闪烁", " 13800138000 ");
		// The progress bar shows right after the tap, before the request completes.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.checkupdateBar).getVisibility());

		until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		Map<String, String> received = server.feedback().get(server.feedback().size() - 1);
		assertEquals("屏幕偶尔闪烁", received.get("msg"));
		// The contact was typed with spaces around it and must arrive trimmed.
		assertEquals("13800138000", received.get("contact"));
	}

	@Test
	public void emptyTextBadContactAndNoNetworkEachGetTheirMessage() {
		FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		// Counted first so the last check proves no rejected attempt was posted.
		int received = server.feedback().size();
		assertEquals(activity.getString(R.string.feedback_no_empty), send(activity, " ", "me@example.com"));
		assertEquals("您输入的电话或邮箱格式不正确", send(activity, "好用", "12345"));
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing both the mobile and the wifi network info makes the screen see no connection
		// for the third attempt.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertEquals(activity.getString(R.string.feedback_no_net), send(activity, "好用", "me@example.com"));
		assertFalse(activity.isFinishing());
		assertEquals(received, server.feedback().size());
	}
}
