/*
 * Reads and writes typed values in one private preferences file named "config". Each save commits
 * at once on the caller's thread and ignores commit's result.
 */
package com.oblemex.mark.tools;

import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file.
 */
public class SharePrefUtil {

	private static final String SP_NAME = "config";

	/**
	 * Every call opens the same file by name, so all methods see the same values.
	 */
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes synchronously; a value read right after the save is the new one.
		sp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return sp(context).getString(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return sp(context).getInt(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void saveStringSet(Context context, String key, Set<String> value) {
		sp(context).edit().putStringSet(key, value).commit();
	}

	/** A copy of the kept set, or defValue when there is none. */
	public static HashSet<String> getStringSet(Context context, String key, HashSet<String> defValue) {
		// The set from getStringSet must not be changed, so callers get their own HashSet to edit.
		// null as the default tells that no set is kept.
		Set<String> set = sp(context).getStringSet(key, null);
		return set == null ? defValue : new HashSet<String>(set);
	}
}
