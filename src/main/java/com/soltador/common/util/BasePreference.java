/*
 * Static helpers that read and write one app-private preferences file; every call reopens it
 * through getSharedPref, so all keys share one namespace and writes are visible to later reads.
 */
package com.soltador.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference {
	public static SharedPreferences getSharedPref(Context context) {
		return context.getSharedPreferences("adil.settings", Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getPrefEditor(Context context) {
		return getSharedPref(context).edit();
	}

	public static boolean getBoolean(Context context, String key) {
		return getBoolean(context, key, false);
	}

	public static boolean getBoolean(Context context, String key,
			boolean defaultValue) {
		return getSharedPref(context).getBoolean(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// commit() writes synchronously and blocks until the change is stored.
		getPrefEditor(context).putBoolean(key, value).commit();
	}

	public static void putDouble(Context context, String key, double value) {
		// Preferences have no double type, so the value is kept as its 64-bit pattern in a long;
		// read it back only through getDouble.
		getPrefEditor(context).putLong(key, Double.doubleToRawLongBits(value))
				.commit();
	}

	public static double getDouble(Context context, String key,
			double defaultValue) {
		return Double.longBitsToDouble(getSharedPref(context).getLong(
				key,
				Double.doubleToLongBits(defaultValue)));
	}
}
