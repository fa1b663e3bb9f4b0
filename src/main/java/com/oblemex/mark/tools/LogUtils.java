/*
 * Logs errors in debug builds only; release builds drop them.
 */
package com.oblemex.mark.tools;

import android.util.Log;

import com.oblemex.mark.BuildConfig;

public class LogUtils {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}
}
