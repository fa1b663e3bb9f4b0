/*
 * Follows the repair-order flow end to end. The main screen's order row opens the order page with
 * the saved phone, and the page's bridge records each order id with its status into a preference
 * set. Opening the page also schedules a repeating alarm for PollingService. Running that service
 * by hand makes it compare the saved orders with the server: a changed status posts one
 * notification and the stored entry is updated.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.oblemex.mark.service.PollingService;
import com.oblemex.mark.tools.SharePrefUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class RepairOrderActivityTest extends ServerTest {

	@Test
	public void theOrdersThePageShowsAreKeptAndPolledUntilOneChanges() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The order page URL is built from this saved phone, so it must be stored before the main
		// screen is opened.
		SharePrefUtil.saveString(app, "phone", "13700000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myorder_layout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		RepairOrderActivity orders = Robolectric.buildActivity(RepairOrderActivity.class, open).setup().get();
		WebView page = (WebView) orders.findViewById(R.id.webvieww);
		assertEquals("http://wx.app.example/wapapp/viewOrder.php?canPay=true&phone=13700000001", shadowOf(page).getLastLoadedUrl());
		assertEquals("我的维修单", ((TextView) orders.findViewById(R.id.actionbar_content)).getText().toString());

		RepairOrderActivity.DownloadHelper bridge = (RepairOrderActivity.DownloadHelper) shadowOf(page).getJavascriptInterface("AndroidWebview");
		bridge.saveOrder("10001", "10");
		bridge.saveOrder("10002", "5");
		// Entries are stored as id-status, and saving 10002 again replaces its earlier entry
		// instead of adding one. After 10002-5 then 10002-10 only 10002-10 remains, so the set
		// holds two entries.
		bridge.saveOrder("10002", "10");
		assertEquals(new HashSet<String>(Arrays.asList("10001-10", "10002-10")), SharePrefUtil.getStringSet(app, "orderId", null));

		ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		// The poll repeats every 5 minutes, 300000 ms.
		assertEquals(5 * 60 * 1000, alarm.getIntervalMs());
		Intent poll = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PollingService.class.getName(), poll.getComponent().getClassName());
		// The alarm is not fired; the service is built from the alarm's saved intent and started
		// once directly.
		Robolectric.buildService(PollingService.class, poll).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		// Only 10002's status moved, from 10 to 20, so exactly one notification was posted and
		// 10001-10 is unchanged.
		assertEquals(new HashSet<String>(Arrays.asList("10001-10", "10002-20")), SharePrefUtil.getStringSet(app, "orderId", null));
	}
}
