/*
 * Drives MainActivity end to end through three cases: seeding and loading pictures on first start,
 * removing unusable rows on load, and storing each setting so that a second start shows it again.
 * Dialog choices are made through the shadow's clickOnItem and are checked both in Prefs and in
 * the rebuilt screen.
 */
package com.solrivo.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.AppTestBase;
import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.utility.AppUtils;
import com.solrivo.android.main.utility.Prefs;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class MainScreenTest extends AppTestBase {

	@Test
	public void firstStartSeedsBundledPicturesAndFillsPanes() {
		MainActivity activity = startMain().get();
		// The bundled assets give 12 rows, each of type 0 and already in the live set.
		assertEquals(12, count("select count(*) from picture_tbl where type = 0 and dynamic = 1"));
		assertEquals(12, ImagePool.getInstance().size());
		assertNotNull(activity.rightSlide.getDrawable());
		for (ImageView left : activity.leftSlides) {
			assertNotNull(left.getDrawable());
		}

		activity.rightSlide.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
		// The full-screen view opens at the picture the main screen is showing.
		assertEquals(activity.currentIndex, intent.getIntExtra("id", -1));
	}

	@Test
	public void loadDropsRowsWithoutPathAndMissingFiles() throws Exception {
		// Seeds the 12 bundled rows first, so the load below does not find the table empty.
		AppUtils.prepareDatabase(db(), context);
		File kept = File.createTempFile("kept", ".png");
		// Three user rows follow: an existing temp file, a missing file and a null path.
		AppUtils.insertPicture(db(), 1, kept.getPath());
		AppUtils.insertPicture(db(), 1, "/no/such/file.png");
		AppUtils.insertPicture(db(), 1, null);
		// Emptied so the pool holds only what the main screen's load produces.
		ImagePool.getInstance().clear();

		startMain();
		// There are 15 rows before the load and 13 after: the missing file and the null path are
		// deleted, while the 12 bundled rows and the temp file stay.
		assertEquals(13, count("select count(*) from picture_tbl"));
		assertEquals(1, count("select count(*) from picture_tbl where path = ?", kept.getPath()));
		assertEquals(13, ImagePool.getInstance().size());
	}

	@Test
	public void settingsAreStoredAndShownAgain() {
		MainActivity activity = startMain().get();
		activity.findViewById(R.id.cb_swipe_enable).performClick();
		((View) activity.findViewById(R.id.cb_ratio).getParent()).performClick();
		// The ratio box above is toggled through its parent row, and turning keep-ratio off
		// switches the right pane to CENTER_CROP.
		assertEquals(ImageView.ScaleType.CENTER_CROP, activity.rightSlide.getScaleType());
		activity.findViewById(R.id.cb_screen_on).performClick();
		activity.findViewById(R.id.cb_on_each).performClick();

		activity.onUnitClick(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		activity.onTimeAmountClick(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(4);
		// Unit item 1 together with amount item 4 stores 300 in "5", shown after restart as 5 with
		// the minute unit.
		assertEquals(300, Prefs.getInt(activity, "5", 0));
		activity.onUnitClick(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling the unit dialog and confirming the amount dialog without a new choice must
		// leave 300 stored.
		shadowOf(Looper.getMainLooper()).idle();
		activity.onTimeAmountClick(null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(300, Prefs.getInt(activity, "5", 0));

		activity.findViewById(R.id.imageFilterBackground).performClick();
		// Turning flying on shows its settings and the flying view, and hides the single picture.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_flying).getVisibility());
		assertEquals(View.VISIBLE, activity.flyingView.getVisibility());
		assertEquals(View.GONE, activity.rightSlide.getVisibility());
		((ViewGroup) activity.findViewById(R.id.shape_layout)).getChildAt(3).performClick();
		// The shape row clicked above is the fourth, and its radio button is checked again after
		// restart. Max-image item 5 reads back as 6 and speed item 6 as 7, each one more than the
		// item index.
		activity.onMaxImageClick(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(5);
		activity.onSpeedClick(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(6);

		// A second startMain builds a fresh MainActivity, which has to rebuild every control from
		// the stored settings.
		MainActivity again = startMain().get();
		assertTrue(!((CheckBox) again.findViewById(R.id.cb_swipe_enable)).isChecked());
		assertTrue(!((CheckBox) again.findViewById(R.id.cb_ratio)).isChecked());
		assertTrue(!((CheckBox) again.findViewById(R.id.cb_screen_on)).isChecked());
		assertTrue(!((CheckBox) again.findViewById(R.id.cb_on_each)).isChecked());
		assertEquals(again.getString(R.string.minute), ((TextView) again.findViewById(R.id.btn_unit)).getText());
		assertEquals("5", ((TextView) again.findViewById(R.id.et_time)).getText());
		assertEquals(View.VISIBLE, again.flyingView.getVisibility());
		ViewGroup shapes = (ViewGroup) again.findViewById(R.id.shape_layout);
		assertTrue(((RadioButton) ((ViewGroup) shapes.getChildAt(3)).getChildAt(0)).isChecked());
		assertEquals("6", ((TextView) again.findViewById(R.id.et_max_image)).getText());
		assertEquals("7", ((TextView) again.findViewById(R.id.txt_speed)).getText());
	}

}
