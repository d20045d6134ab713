package com.solrivo.android.main.utility;

import android.content.Context;

public final class Defaults {
	public static final boolean DEFAULT_SWIPE = true;
	public static final boolean DEFAULT_FLYING = false;

	/**
	 * Flying speed in pixels a step, within the speed dialog's 1 to 20: 2 at mdpi, growing with
	 * the screen's density.
	 */
	public static int defaultSpeed(Context context) {
		// For example, density 3.0 gives 6, and 0.75 gives 2 (1.5 rounded). Any density above 10
		// is capped at 20.
		int speed = Math.round(2 * context.getResources().getDisplayMetrics().density);
		return Math.max(1, Math.min(20, speed));
	}
}
