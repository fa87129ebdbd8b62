/*
 * Decides whether crash reporting through ErrorReporter is on, based on the boolean preference
 * acra.enable in the default SharedPreferences, and follows later changes to it. A context must
 * first be stored through getInstance(Context), because onCreate, initAcra and
 * getACRASharedPreferences all read the static mContext. onCreate registers the instance as a
 * preference listener, reads the flag with a default of true, and initialises ErrorReporter when
 * it is enabled. setCrashReportEnable writes the flag, and onSharedPreferenceChanged then
 * initialises or disables the reporter. getCrashReportFile separately builds a time-named text
 * file path under external storage.
 */
package com.taldelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.util.TimeUtil;

import java.io.File;

public final class CrashApplication implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	protected static final String LOG_TAG = "ACRA";

	public static final String PREF_ENABLE_ACRA = "acra.enable";

	public static final String RES_DIALOG_TEXT = "RES_DIALOG_TEXT";
	public static final String RES_DIALOG_ICON = "RES_DIALOG_ICON";
	public static final String RES_DIALOG_TITLE = "RES_DIALOG_TITLE";
	public static final String RES_BUTTON_CANCEL = "RES_BUTTON_CANCEL";
	public static final String RES_BUTTON_RESTART = "RES_BUTTON_RESTART";
	public static final String RES_BUTTON_REPORT = "RES_BUTTON_REPORT";
	public static final String RES_EMAIL_TEXT = "RES_EMAIL_TEXT";
	public static final String RES_EMAIL_SUBJECT = "RES_EMAIL_SUBJECT";

	/**
	 * Static, so both singletons share it, and each getInstance(Context) call replaces it; the
	 * last context passed wins.
	 */
	private static Context mContext;

	private static CrashApplication sInstanceHasContext = null;
	/**
	 * Kept apart from sInstanceHasContext, so the two getInstance overloads return different
	 * objects that share only mContext.
	 */
	private static CrashApplication sInstanceNoContext = null;

	public static CrashApplication getInstance(Context ctx) {
		if (sInstanceHasContext == null) {
			sInstanceHasContext = new CrashApplication(ctx);
		}
		mContext = ctx;
		return sInstanceHasContext;
	}

	public static CrashApplication getInstance() {
		if (sInstanceNoContext == null) {
			sInstanceNoContext = new CrashApplication();
		}
		return sInstanceNoContext;
	}

	private CrashApplication() {

	}

	private CrashApplication(Context ctx) {
		mContext = ctx;
	}

	public void onCrashed(Thread thread, Throwable ex) {

	}

	public Bundle getCrashResources() {
		return new Bundle();
	}

	public void onCreate() {
		// Read the preferences to determine whether crash reporting is enabled.
		final SharedPreferences prefs = getACRASharedPreferences();
		// The static singleton field keeps this listener reachable, which matters because
		// SharedPreferences holds registered listeners weakly.
		prefs.registerOnSharedPreferenceChangeListener(this);

		boolean enableAcra = true;
		try {
			// getBoolean throws ClassCastException when the key holds a non-boolean value, and the
			// catch absorbs it.
			enableAcra = prefs.getBoolean(PREF_ENABLE_ACRA, isCrashReportEnableByDefault());
		} catch (Exception e) {
			// Keep the default when the preference can't be read
		}

		if (enableAcra) {
			initAcra();
		} else {
			Log.d(LOG_TAG, "ACRA is disabled for " + mContext.getPackageName()
					+ ".");
		}
	}

	private void initAcra() {
		Log.d(LOG_TAG, "ACRA is enabled for " + mContext.getPackageName()
				+ ",intializing...");
		ErrorReporter errorReporter = ErrorReporter.getInstance();
		errorReporter.init(mContext);
	}

	public static File getCrashReportFile() {

		// The taldelor.cache/log directory under external storage is created on first use.
		File dir = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/taldelor.cache/log/");

		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The name comes from the current local time, so calls that get the same time string share
		// one path.
		return new File(dir.getAbsoluteFile() + "/"
				+ TimeUtil.currentLocalTimeString() + ".txt");
	}

	public void onRestart() {
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Changes to other keys in the default preferences also arrive here and are ignored.
		if (PREF_ENABLE_ACRA.equals(key)) {
			boolean enableAcra = true;
			try {
				enableAcra = sharedPreferences.getBoolean(key, isCrashReportEnableByDefault());
			} catch (Exception e) {
				// Keep the default when the preference can't be read
			}
			if (enableAcra) {
				initAcra();
			} else {
				ErrorReporter.getInstance().disable();
			}
		}
	}

	public void setCrashReportEnable(boolean enable) {
		final SharedPreferences prefs = getACRASharedPreferences();
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(PREF_ENABLE_ACRA, enable);
		// commit writes synchronously, and a changed value notifies registered listeners, so
		// onSharedPreferenceChanged applies the new setting right away.
		editor.commit();
	}

	public SharedPreferences getACRASharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	public boolean isCrashReportEnableByDefault() {
		return true;
	}
}
