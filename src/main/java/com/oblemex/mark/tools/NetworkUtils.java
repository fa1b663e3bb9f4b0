/*
 * Reports the current connection type as one of three int codes by asking the system
 * ConnectivityManager about the mobile network first and the Wi-Fi network second.
 */
package com.oblemex.mark.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测类
 * 
 */
public class NetworkUtils {
	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	/**
	 * 检测网络服务的打开状态，并区分是WIFI或者GSM网络
	 * 
	 * @param context
	 * @return NONE - 0 if not connected; WIFI - 1, MOBILE - 2
	 */
	public static int getNetworkState(Context context) {
		int state = NONE;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		// Mobile is checked first, so when both networks are connected or connecting the result is
		// MOBILE; a missing NetworkInfo gives a null state, which matches neither test and leaves
		// NONE.
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			state = MOBILE;
		} else {
			NetworkInfo wifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				state = WIFI;
			}
		}
		return state;
	}
}
