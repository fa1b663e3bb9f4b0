/*
 * Switches airplane mode off or on in response to two custom broadcast actions, by reading and
 * writing Settings.System.AIRPLANE_MODE_ON. The setting is written only when it differs from the
 * requested state, and an ACTION_AIRPLANE_MODE_CHANGED broadcast then announces the change.
 */
package com.oblemex.mark.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

public class SetAirModeBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if("com.oblemex.mark.air.off".equals(intent.getAction())){
			Log.e("mark", "SetAirModeBroadcastReceiver off");
			
			boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			  
			if(isAirplaneModeOn){
				Settings.System.putInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0);
				//发出改变了飞行模式的变化
				Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				// The extra carries the new state: false here, since the mode was on and is now
				// off.
				i.putExtra("state", !isAirplaneModeOn);
				context.sendBroadcast(i);
			}
		}else if("com.oblemex.mark.air.on".equals(intent.getAction())){
			Log.e("mark", "SetAirModeBroadcastReceiver on");
			
			boolean isAirplaneModeOn = Settings.System.getInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			  
			if(!isAirplaneModeOn){
				Settings.System.putInt(context.getContentResolver(),Settings.System.AIRPLANE_MODE_ON, 1);
				//发出改变了飞行模式的变化
				Intent i = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
				// The extra carries the new state: true here, since the mode was off and is now
				// on.
				i.putExtra("state", !isAirplaneModeOn);
				context.sendBroadcast(i);
			}
		}
	}
}
