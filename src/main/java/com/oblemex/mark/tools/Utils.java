/*
 * Static helpers for screen size, unit conversion, the soft keyboard, storage paths, input checks,
 * the clipboard and outside intents. SCREEN_WIDTH and SCREEN_HEIGHT stay 0 until initWH runs.
 * getDrawableIdByType builds its page from the "isCopy" preference and getSaveFilePath.
 */
package com.oblemex.mark.tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.oblemex.mark.OblemexApplication;

public class Utils {

	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	/** The QQ number of the customer service. */
	private static final String QQ_KEFU = "800000000";

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest: at density 2, 10.3dp gives 20.6 + 0.5 = 21.1, so 21 px.
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding the other way: 21 px at density 2 gives 10.5 + 0.5 = 11dp.
		return (int) (pxValue / scale + 0.5f);
	}

	/** Reads the screen's size into SCREEN_WIDTH and SCREEN_HEIGHT. */
	public static void initWH(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
	}

	public static void closeSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view there is no window token to hide the keyboard from, so nothing
		// happens.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static String getStringDate() {
		// Formats now in the device's default time zone, for example "2000-01-31 09:05:00".
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** The external storage's path, or null when it is not mounted. */
	public static String getSDPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getPath();
	}

	/** Where the offline pages are kept once copied to the storage. */
	public static String getSaveFilePath() {
		return "file://" + getSDPath() + "/oblemexDown/html/";
	}

	public static boolean isMobileNO(String mobiles) {
		// Exactly 11 digits: a 1, then 3 to 9, then nine more.
		return Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/** The file name at the end of a path or URL. */
	public static String getNameFromUrl(String url) {
		if (url == null) {
			return null;
		}
		// With no '/' the index is -1 + 1 = 0, so the whole string returns; a trailing '/' gives
		// "".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	public static void copy(String content, Context context) {
		ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The text is trimmed before it goes to the clipboard.
		cmb.setPrimaryClip(ClipData.newPlainText(null, content.trim()));
	}

	/** Opens a QQ chat with the customer service. */
	public static void OpenQQKeFu(Activity activity) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + QQ_KEFU)));
		} catch (ActivityNotFoundException e) {
			// Without an app for the QQ chat link, a short toast shows instead.
			Toast.makeText(activity, "请先安装QQ", Toast.LENGTH_SHORT).show();
		}
	}

	public static String getDeciveName() {
		return Build.MODEL;
	}

	/** The offline repair diagram page for a phone model. */
	public static String getDrawableIdByType(String deciveName, String allName) {
		String base = SharePrefUtil.getBoolean(OblemexApplication.getInstance(), "isCopy", false)
				? getSaveFilePath() : "file:///android_asset/html/";
		// Both values are URL-encoded, so spaces and '&' in a model name can't break the query.
		return base + "index.html?device=" + Uri.encode(deciveName) + "&name=" + Uri.encode(allName);
	}
}
