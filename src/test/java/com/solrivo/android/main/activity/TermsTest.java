/*
 * Follows the first start: MainActivity built with create() finishes at once and starts
 * DemoActivity. On that screen the terms checkbox swaps the agree button's background between an
 * enabled and a disabled drawable. The terms link opens ShowTermsAndCondition. The agree button
 * does nothing while the box is unchecked. Once the box is checked, agree sets pref "l" to true,
 * finishes DemoActivity and starts MainActivity again.
 */
package com.solrivo.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CompoundButton;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.AppTestBase;
import com.solrivo.android.main.utility.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TermsTest extends AppTestBase {

	@Test
	public void firstStartOpensTermsAndAgreeRelaunchesIntoMain() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(main.isFinishing());
		Intent demoIntent = shadowOf(main).getNextStartedActivity();
		assertEquals(DemoActivity.class.getName(), demoIntent.getComponent().getClassName());

		// DemoActivity is built from the very intent MainActivity started.
		DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, demoIntent).setup().get();
		((CompoundButton) demo.findViewById(R.id.cb_agree_terms_cond)).setChecked(true);
		assertEquals(R.drawable.round_button_background_boarder_enable_welcome_screen,
				shadowOf(demo.agreeButton.getBackground()).getCreatedFromResId());
		((CompoundButton) demo.findViewById(R.id.cb_agree_terms_cond)).setChecked(false);
		assertEquals(R.drawable.round_button_background_boarder_enable_welcome_screen_disable,
				shadowOf(demo.agreeButton.getBackground()).getCreatedFromResId());

		demo.findViewById(R.id.terms_and_service).performClick();
		assertEquals(ShowTermsAndCondition.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
		// Only checks that the terms screen sets up without throwing.
		Robolectric.buildActivity(ShowTermsAndCondition.class).setup();

		// The box is unchecked here, so the tap must leave pref "l" false and keep the screen
		// open.
		demo.agreeButton.performClick();
		assertFalse(Prefs.getBoolean(demo, "l", false));
		assertFalse(demo.isFinishing());
		((CompoundButton) demo.findViewById(R.id.cb_agree_terms_cond)).setChecked(true);
		// With the box checked, the tap stores "l" as true, finishes DemoActivity and relaunches
		// MainActivity.
		demo.agreeButton.performClick();
		assertTrue(Prefs.getBoolean(demo, "l", false));
		assertTrue(demo.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(demo).getNextStartedActivity().getComponent().getClassName());
	}
}
