/*
 * Every call looks up the private SharedPreferences file named after the package, so no cached
 * state needs keeping in sync. Values are written with commit, which saves them before it returns.
 */
package com.solrivo.android.main.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences under one-letter keys.
 */
public final class Prefs {

	private static SharedPreferences get(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		return get(context).getBoolean(key, defaultValue);
	}

	/**
	 * Because commit is synchronous, a read made right afterwards, even in a new activity, sees
	 * the value; its success result is ignored.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		get(context).edit().putBoolean(key, value).commit();
	}

	public static int getInt(Context context, String key, int defaultValue) {
		return get(context).getInt(key, defaultValue);
	}

	public static void putInt(Context context, String key, int value) {
		get(context).edit().putInt(key, value).commit();
	}
}
