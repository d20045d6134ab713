/*
 * Shows a welcome screen whose agree button only acts once the terms checkbox is checked, while
 * AgreeCheckListener restyles the button as the box changes. Agreeing stores true under preference
 * key "l", closes this screen and starts the package's launch activity again; another button opens
 * ShowTermsAndCondition.
 */
package com.solrivo.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.utility.Prefs;

public class DemoActivity extends Activity {
	TextView termsText3;
	TextView tapText;
	TextView acceptText;
	TextView appNameText;
	TextView termsServiceText;
	TextView termsConditionText1;
	Button agreeButton;
	CompoundButton agreeCheckBox;
	View divider;
	View welcomeBackground;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Window features must be requested before setContentView, which is why this comes
			// first; any exception is swallowed and the screen keeps its title bar.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		} catch (Exception e) {
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.demo_activity);

		welcomeBackground = findViewById(R.id.welcome_screen_bac);
		divider = findViewById(R.id.divider);
		agreeButton = findViewById(R.id.agree_id);
		agreeCheckBox = findViewById(R.id.cb_agree_terms_cond);
		termsText3 = findViewById(R.id.terms_and_condition3);
		tapText = findViewById(R.id.tap);
		acceptText = findViewById(R.id.accept);
		appNameText = findViewById(R.id.app_name_2);
		termsServiceText = findViewById(R.id.terms_and_service);
		termsConditionText1 = findViewById(R.id.terms_and_condition1);
		// The listener only restyles the agree button; onAgreeClick itself checks the box.
		agreeCheckBox.setOnCheckedChangeListener(new AgreeCheckListener(this));
	}

	public void onAgreeClick(View view) {
		// With the box unchecked the tap does nothing, so the flag is only ever stored after the
		// box is checked.
		if (!agreeCheckBox.isChecked()) {
			return;
		}
		Prefs.putBoolean(this, "l", true); 
			finish();
			// The launch intent names the app's entry activity, so after finish the app starts
			// over from that screen.
			startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
	}

	public void onClickShowTermsAndCondition(View view) {
		Intent intent = new Intent(this, ShowTermsAndCondition.class);
		startActivity(intent);
	}
}
