package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics agent, an outside service that is not served here.
 * It takes the app's three calls and sends nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}
}
