/*
 * Checks that app start events reach the statistics server, and that events which fail to send
 * wait in the local database for the next upload. OblemexApplication.onCreate records an app_start
 * with its channel and uploads it. With the server host property pointed at an unreachable
 * address, the event stays in the database, and the next successful upload sends it together with
 * the new one. An event inserted directly with a timestamp is sent with that time formatted as
 * date and time.
 */
package com.oblemex.mark.analytics;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.oblemex.mark.OblemexApplication;
import com.oblemex.mark.ServerTest;
import com.oblemex.mark.tools.OblemexConstants;

import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest extends ServerTest {

	/** The events of the newest statistics body, read as the JSON it must be. */
	private static JSONArray lastSent() throws Exception {
		List<String> sent = server.statistics();
		return new JSONObject(sent.get(sent.size() - 1)).getJSONArray("data");
	}

	@Test
	public void eachStartSendsItsEventAndOneTheServerMissedGoesWithTheNext() throws Exception {
		OblemexApplication app = (OblemexApplication) RuntimeEnvironment.getApplication();
		AnalyticsManager manager = AnalyticsManager.getIntance(app);
		// this run's start (Robolectric started the app)
		until(() -> server.statistics().size() == 1 && manager.DBIsEmptry());
		JSONObject start = lastSent().getJSONObject(lastSent().length() - 1);
		assertEquals("app_start", start.getString("even_id"));
		assertEquals("oblemex", new JSONObject(start.getString("params")).getString("channel"));

		// The property is restored in finally, so later uploads in this test and in others reach
		// the server again even if the wait fails.
		System.setProperty(OblemexConstants.SERVER_HOST_SETTING, "127.0.0.1:1"); // nothing answers there
		try {
			app.onCreate();
			until(() -> !manager.DBIsEmptry());
		} finally {
			System.setProperty(OblemexConstants.SERVER_HOST_SETTING, "127.0.0.1");
		}
		// The failed start produced no new body, so the server still holds only the first.
		assertEquals(1, server.statistics().size());

		app.onCreate();
		until(() -> server.statistics().size() == 2 && manager.DBIsEmptry());
		JSONArray events = lastSent();
		// Two events: the start kept from the failed upload, followed by the new one.
		assertEquals(2, events.length());
		assertEquals("app_start", events.getJSONObject(0).getString("even_id"));
		assertEquals("oblemex", new JSONObject(events.getJSONObject(0).getString("params")).getString("channel"));

		// an open the server missed, and an afternoon event, go with the next upload at their times
		System.setProperty(OblemexConstants.SERVER_HOST_SETTING, "127.0.0.1:1");
		try {
			manager.appOpen();
		} finally {
			System.setProperty(OblemexConstants.SERVER_HOST_SETTING, "127.0.0.1");
		}
		ContentValues afternoon = new ContentValues();
		afternoon.put(AnalyticsDatabaseHelper.COLUMNS_EVENT_ID, AnalyticsManager.EVENT_DOWNLOAD_END);
		// GregorianCalendar months are zero-based, so month 0 is the first month. The time comes
		// back in the upload as year-month-day hours:minutes:seconds.
		afternoon.put(AnalyticsDatabaseHelper.COLUMNS_TIME, new GregorianCalendar(2020, 0, 2, 15, 4, 5).getTimeInMillis());
		AnalyticsDatabaseHelper.getIntance(app).insert(afternoon);
		// lastSent is read right after with no waiting, so this call must finish its upload before
		// it returns.
		manager.upDataToServ();
		events = lastSent();
		assertEquals(3, events.length());
		assertEquals("2020-01-02 15:04:05", events.getJSONObject(1).getString("time"));
	}
}
