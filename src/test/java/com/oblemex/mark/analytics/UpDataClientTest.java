/*
 * Checks that upData posts a statistics body to the fixed statistics address, returns true, and
 * that the exact body arrives at the server running on this machine.
 */
package com.oblemex.mark.analytics;

import static org.junit.Assert.assertTrue;

import com.oblemex.mark.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpDataClientTest extends ServerTest {

	@Test
	public void statisticsForTheFixedAddressReachThisMachinesServer() {
		String body = "{\"device_id\":\"860001\",\"data\":[{\"even_id\":\"app_start\"}]}";
		assertTrue(UpDataClient.upData(RuntimeEnvironment.getApplication(), "http://203.0.113.1/android_stat/", body));
		assertTrue(server.statistics().contains(body)); // the app's own start sends its statistics too
	}
}
