/*
 * Lets callers switch crash reporting on and off without touching CrashHandler; both methods only
 * forward to its singleton, passing the Context through.
 */
package com.taldelor;

import android.content.Context;

/**
 * The crash reporting switch of CrashApplication. It hands on to CrashHandler, which holds the
 * uncaught exception handling.
 */
public class ErrorReporter {

	private static ErrorReporter mInstance;

	public static synchronized ErrorReporter getInstance() {
		if (mInstance == null)
			mInstance = new ErrorReporter();
		return mInstance;
	}

	private ErrorReporter() {
	}

	public void init(Context context) {
		CrashHandler.getInstance().init(context);
	}

	public void disable() {
		CrashHandler.getInstance().disable();
	}
}
