/*
 * Only shows the show_terms layout and has no logic of its own.
 */
package com.solrivo.android.main.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bithy.android.lwpzareenkhan.R;

public class ShowTermsAndCondition extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_terms);
	}
}
