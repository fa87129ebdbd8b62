/*
 * Saves a crash report before the process goes down. init makes the singleton the default uncaught
 * exception handler and remembers the one installed before it. uncaughtException writes the stack
 * trace, tells CrashApplication through onCrashed, then passes the exception on to the remembered
 * handler. disable restores that handler.
 */
package com.taldelor;

import android.content.Context;
import android.util.Log;

import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Catches uncaught exceptions of every thread, writes the stack trace to
 * CrashApplication.getCrashReportFile(), and then hands the exception on to the handler that was
 * the default before init, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler mInstance;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null)
			mInstance = new CrashHandler();
		return mInstance;
	}

	private CrashHandler() {
	}

	public void init(Context context) {
		mContext = context;
		// A second init keeps the first one's previous handler, so it never hands on to itself.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/** Puts the previous default handler back. */
	public void disable() {
		// If another handler was installed after this one, it is left in place.
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// FileWriter truncates the file, so it holds only the latest crash.
			PrintWriter pw = new PrintWriter(new FileWriter(CrashApplication.getCrashReportFile()));
			ex.printStackTrace(pw);
			pw.close();
		} catch (Exception e) {
			// A failed write is only logged; the crash still goes on to onCrashed and the previous
			// handler.
			Log.e("CrashHandler", "can't write the crash report", e);
		}
		CrashApplication.getInstance().onCrashed(thread, ex);
		if (mDefaultHandler != null)
			mDefaultHandler.uncaughtException(thread, ex);
	}
}
