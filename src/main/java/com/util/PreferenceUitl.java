package com.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Boolean settings (set_top_*, set_dontdisturb_*) in the app's default preferences; false when
 * never set.
 */
public class PreferenceUitl {

	public static boolean getBooleanValue(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void setBooleanValue(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}
}
