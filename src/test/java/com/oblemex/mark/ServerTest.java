/*
 * Gives server-backed tests one shared AppServer per test class, started before its first test and
 * stopped after its last. It also provides a polling helper for results that arrive
 * asynchronously.
 */
package com.oblemex.mark;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.oblemex.stub.AppServer;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that talk to the app's servers: runs their replacement (stubs/server) for the test class. */
public abstract class ServerTest {
	protected static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (replies and downloads come back through it), for at most 15 s. */
	public static void until(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// Idling once before the first check lets a condition already met by queued work pass
		// without any sleep.
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.getAsBoolean()) {
			// The assertion fails the test with "timed out" once the 15 s deadline passes while
			// the condition is still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
