/*
 * Holds app-wide state: the instance set in onCreate, the web user agent, and static fields that
 * other screens fill in and read. Startup records the instance and initialises VolleyLoader, then
 * uploads stored analytics on a new thread so the network work stays off the main thread.
 */
package com.oblemex.mark;

import android.app.Application;

import com.oblemex.mark.analytics.AnalyticsManager;
import com.oblemex.mark.tools.VolleyLoader;

public class OblemexApplication extends Application {

	/** The user agent that the app's web pages are loaded with. */
	public static final String USER_AGENT = "Android oblemex";
	/** True loads the verification page from the test server. */
	public static boolean isTest = false;
	/** Phone info that the server gives after verification. */
	public static String count;
	public static String phone_num;
	public static String device;
	/** The user's nickname. */
	public static String uName;

	private static OblemexApplication mInstance;

	/**
	 * Null until onCreate has run.
	 */
	public static OblemexApplication getInstance() {
		return mInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		VolleyLoader.init(this);
		// the app's start is the first event of the usage statistics: sent with the ones kept from before
		new Thread(new Runnable() {
			@Override
			public void run() {
				AnalyticsManager.getIntance(OblemexApplication.this).upDataToServ();
			}
		}).start();
	}
}
