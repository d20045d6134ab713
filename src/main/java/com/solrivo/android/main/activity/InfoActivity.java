/*
 * Builds its about text in code, without a layout: the app name, then on a second line the version
 * name read from the package manager.
 */
package com.solrivo.android.main.activity;

import android.app.Activity;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.widget.TextView;

import com.bithy.android.lwpzareenkhan.R;

/**
 * The about screen: the app's name and version.
 */
public class InfoActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setPadding(32, 32, 32, 32);
		String text = getString(R.string.app_name);
		try {
			text += "\n" + getString(R.string.version) + ": " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		textView.setText(text);
		setContentView(textView);
	}
}
