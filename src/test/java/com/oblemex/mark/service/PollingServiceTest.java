package com.oblemex.mark.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.oblemex.mark.MainActivity;
import com.oblemex.mark.ServerTest;
import com.oblemex.mark.tools.SharePrefUtil;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class PollingServiceTest extends ServerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private PollingService poll(String... kept) {
		SharePrefUtil.saveStringSet(app, "orderId", new HashSet<String>(Arrays.asList(kept)));
		ServiceController<PollingService> controller = Robolectric.buildService(PollingService.class, new Intent(PollingService.ACTION));
		return controller.create().startCommand(0, 1).get();
	}

	@Test
	public void aChangedOrderIsNotifiedAndFinishedOnesAreDropped() throws Exception {
		PollingService service = poll("10001-10", "10002-10", "10004-30");
		until(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(new HashSet<String>(Arrays.asList("10001-10", "10002-20")), SharePrefUtil.getStringSet(app, "orderId", null));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void withNoOrdersLeftThePollingStops() throws Exception {
		poll();
		Intent[] stopped = new Intent[1];
		until(() -> (stopped[0] = shadowOf(app).getNextStoppedService()) != null);
		assertEquals(PollingService.class.getName(), stopped[0].getComponent().getClassName());
	}
}
