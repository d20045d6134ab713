package com.solrivo.android.main.helper;

import android.app.Activity;

/**
 * Closes the activity's open options menu when back is pressed, before the activity finishes.
 */
public final class BackPressHandler {
	private final Activity activity;

	public BackPressHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only closes the menu; finishing the activity is left to the caller.
	 */
	public void onBackPressed() {
		activity.closeOptionsMenu();
	}
}
