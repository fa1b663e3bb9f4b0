/*
 * Starts the floating-window service after boot when the float_set preference isFloatOpen is true.
 */
package com.oblemex.mark.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class IdeaBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("floatboot", "ACTION_BOOT_COMPLETED");
		SharedPreferences mSpf = context.getSharedPreferences("float_set",
				Context.MODE_PRIVATE);
		boolean isFloatOpen = mSpf.getBoolean("isFloatOpen", false);
		// The flag is checked first, so getAction is read only when the float window was left
		// enabled.
		if (isFloatOpen
				&& intent.getAction().equalsIgnoreCase(
						Intent.ACTION_BOOT_COMPLETED)) {
			Intent serviceIntent = new Intent(context,
					IdeaFloatingWindowService.class);
			context.startService(serviceIntent);
		}

	}
}
