/*
 * Starts and stops a service through a repeating alarm. Both methods build the Intent from the
 * same class and action, and get the PendingIntent the same way. That makes the stop call match
 * the start's alarm, so cancel removes it.
 */
package com.oblemex.mark.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Starts and stops the polling of a service that an alarm starts again and again.
 */
public class PollingUtils {

	/** Starts the service now and then every given number of seconds, through a repeating alarm. */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// ELAPSED_REALTIME fires only while the device is awake, and the first start is due at
		// once.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), seconds * 1000,
				operation(context, intent));
	}

	/** Cancels the alarm that repeats the service's intent, and stops the service. */
	public static void stopPollingService(Context context, Class<?> cls, String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Cancelling does not stop a run that is already going, so the service is stopped too.
		manager.cancel(operation(context, intent));
		context.stopService(intent);
	}

	/** What the alarm fires: the same PendingIntent for starting and stopping, so that the stop cancels it. */
	private static PendingIntent operation(Context context, Intent intent) {
		// Request code 0 and FLAG_UPDATE_CURRENT return the existing PendingIntent for a matching
		// Intent and update its extras.
		return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
