package com.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog at a time: a new one replaces the one showing, and dismiss() closes it from
 * any thread.
 */
public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	public static void show(Context context) {
		showProgress(context, "加载中...");
	}

	//显示进度框，message为null时只显示转圈
	public static void showProgress(Context context, String message) {
		dismiss();
		dialog = ProgressDialog.show(context, null, message, true, true);
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
