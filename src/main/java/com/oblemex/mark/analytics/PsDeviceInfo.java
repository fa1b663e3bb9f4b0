/*
 * Static readers of app, device, network and location facts for the analytics code, each read
 * afresh on every call. Most of them return "" (or "0" for the version code) when a value is
 * missing, or when a missing permission throws SecurityException, instead of passing the failure
 * on.
 */
package com.oblemex.mark.analytics;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.format.Formatter;

/**
 * What the app reports of the device, each read from Android.
 */
public class PsDeviceInfo {

	/**
	 * Shared by both version getters; it is null only when the package manager does not know the
	 * app's own package name.
	 */
	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		// "0" keeps the result numeric when the package info is missing.
		return info == null ? "0" : String.valueOf(info.versionCode);
	}

	public static String getVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/** The phone's model. */
	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** The phone's IMEI, or "" where it can't be read. */
	public static String getDeviceId(Context context) {
		try {
			// Without the phone-state permission, getDeviceId throws SecurityException, which the
			// catch turns into "".
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public static String getSysVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getSDTotalSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Block count times block size is multiplied in longs, so 1,000,000 blocks of 4096 bytes
		// give 4,096,000,000 bytes without overflowing an int; Formatter then writes it as MB or
		// GB in the device locale.
		return Formatter.formatFileSize(context, stat.getBlockCountLong() * stat.getBlockSizeLong());
	}

	public static String getSDAvailSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Same as the total size, but it counts only the blocks free to the app.
		return Formatter.formatFileSize(context, stat.getAvailableBlocksLong() * stat.getBlockSizeLong());
	}

	public static String getMacAddr(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// Returns "" when there is no WifiManager, no connection info or no MAC address.
		return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
	}

	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				for (Enumeration<InetAddress> addrs = en.nextElement().getInetAddresses(); addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr.getAddress().length == 4) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached with no IPv4 address found, or after any exception while listing the interfaces.
		return "";
	}

	/** The serving cell as "mcc,mnc,lac,cid", or "" without one. */
	public static String getBaseStation(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm.getNetworkOperator();
			// The operator string is a 3-digit MCC followed by the MNC, hence at least 5
			// characters; a cell location that is not GSM, or none at all, gives "".
			if (operator == null || operator.length() < 5 || !(tm.getCellLocation() instanceof GsmCellLocation)) {
				return "";
			}
			GsmCellLocation cell = (GsmCellLocation) tm.getCellLocation();
			// For example, operator "12345" with lac 4 and cid 7 gives "123,45,4,7".
			return operator.substring(0, 3) + "," + operator.substring(3) + "," + cell.getLac() + "," + cell.getCid();
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The last known position as "latitude,longitude", or "". */
	public static String getLatAndLon(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// Only enabled providers are asked, in the order returned, and the first one with any
			// last fix wins whatever its age, for example "31.2,121.5".
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location.getLatitude() + "," + location.getLongitude();
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return "";
	}

	/** The release channel that the manifest's UMENG_CHANNEL names. */
	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A meta-data value can come back as a non-String, such as an Integer for a numeric
			// value, hence Object and toString.
			Object channel = info.metaData == null ? null : info.metaData.get("UMENG_CHANNEL");
			return channel == null ? "" : channel.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
