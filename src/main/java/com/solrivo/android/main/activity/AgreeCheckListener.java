/*
 * Swaps the agree button's background between its enabled and disabled drawables whenever the
 * checkbox it is attached to changes, reaching the button through the DemoActivity it was given.
 */
package com.solrivo.android.main.activity;

import android.widget.CompoundButton;

import com.bithy.android.lwpzareenkhan.R;

final class AgreeCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final DemoActivity activity;

	 AgreeCheckListener(DemoActivity activity) {
		this.activity = activity;
	}
	
	
	public final void onCheckedChanged(CompoundButton cb, boolean isChecked) {
		if (isChecked) {
			activity.agreeButton.setBackground(activity.getResources().getDrawable(R.drawable.round_button_background_boarder_enable_welcome_screen));

		} else {
			activity.agreeButton.setBackground(activity.getResources().getDrawable(R.drawable.round_button_background_boarder_enable_welcome_screen_disable));

		}
	}
}
