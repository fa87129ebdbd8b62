/*
 * Converts between density-independent pixels and screen pixels, caching the display density in a
 * shared static on first use.
 */
package com.base;

import android.content.Context;

public class DensityHelper {
	/**
	 * -1 marks the density as not yet read.
	 */
	static float density = -1.0f;

	public static int dip2Px(Context context, float dipValue) {
		if (density == -1.0f)
			density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: at density 2.0, 10.3 dip gives 20.6 + 0.5,
		// which is 21.
		return (int) (density * dipValue + 0.5f);
	}

	public static int px2Dip(Context context, float pxValue) {

		if (density == -1.0f)
			density = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / density + 0.5f);
	}
}
