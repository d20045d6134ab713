/*
 * Shows one image of the shared ImagePool full screen and steps to the next or previous one on a
 * horizontal fling, wrapping at both ends. The index lives in position, first read from the "id"
 * extra, and every button, menu and popup action works on it. Adding to or removing from the
 * dynamic group updates both the pool entry and its picture_tbl row. Two boolean preferences, both
 * defaulting to true, drive the display: "A" chooses cropping versus fitting, "B" turns swipe
 * animation on, and their buttons flip them.
 */
package com.solrivo.android.main.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.helper.BackPressHandler;
import com.solrivo.android.main.popup.ActionItem;
import com.solrivo.android.main.popup.ActionListPopup;
import com.solrivo.android.main.utility.AnimationFactory;
import com.solrivo.android.main.utility.AppUtils;
import com.solrivo.android.main.utility.Prefs;

import java.io.IOException;
import java.io.InputStream;

public class FullImageActivity extends Activity implements GestureDetector.OnGestureListener, ActionListPopup.ActionListener {
	ImageView imageView;
	int position;

	/**
	 * loadBitmap recycles this bitmap before decoding the next, so the previous full image is
	 * released on each step.
	 */
	Bitmap currentBitmap;
	GestureDetector gestureDetector;

	/**
	 * Minimum horizontal distance in pixels between a fling's down and up points; shorter flings
	 * are ignored.
	 */
	private final int swipeThreshold = 30;
	BackPressHandler actionMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.full_image);
		gestureDetector = new GestureDetector(this, this);

		// The starting intent must carry extras with an int "id", the pool index shown first.
		position = getIntent().getExtras().getInt("id");

		imageView = findViewById(R.id.full_image_view);
		// A dif of 0 shows position itself, without stepping or animating.
		showImage(0);
		actionMenu = new BackPressHandler(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void refreshZoomIcon() {
		// "A" true means crop to fill: the full button shows zoom_disabled and the image uses
		// CENTER_CROP; false shows zoom_enabled and CENTER_INSIDE, so the whole image fits.
		if (Prefs.getBoolean(getApplicationContext(), "A", true)) {
			((ImageView) findViewById(R.id.full)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_disabled));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		} else {
			((ImageView) findViewById(R.id.full)).setImageDrawable(getResources().getDrawable(R.drawable.zoom_enabled));
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-read on every resume so the add/delete buttons and icons match the pool and stored
		// settings when coming back from other screens.
		refreshAddDeleteButtons();
		// The icon is inverted against the setting: animation on ("B" true) shows
		// check_unselected, the same pairing onAnimClick uses.
		if (Prefs.getBoolean(getApplicationContext(), "B", true)) {
			((ImageView) findViewById(R.id.anim))
					.setImageDrawable(getResources().getDrawable(R.drawable.check_unselected));
		} else {
			((ImageView) findViewById(R.id.anim)).setImageDrawable(getResources().getDrawable(R.drawable.check_selected));
		}

		refreshZoomIcon();
	}

	@Override
	public void onBackPressed() {
		if (actionMenu != null) {
			// BackPressHandler reacts first; the activity's own back handling still runs
			// afterwards.
			actionMenu.onBackPressed();
		}

		super.onBackPressed();
	}

	/**
	 * If decoding runs out of memory the result is null, and showImage then clears the view.
	 */
	private Bitmap loadBitmap(int position) {
		if (currentBitmap != null) {
			currentBitmap.recycle();
			currentBitmap = null;
		}

		InputStream is = null;
		try {
			is = ImagePool.getInstance().openImageStream(FullImageActivity.this, position);
			// Decodes at full resolution, with no sampling.
			currentBitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			try {
				is.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return currentBitmap;
	}

	public boolean onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returns false even after feeding the detector, so the event is not reported as consumed.
		return false;
	}

	private void showImage(int dif) {
		// Step by dif and wrap around at both ends
		position = position + dif;
		// Example with 5 images: at 0 a dif of -1 gives -1, which wraps to 4; at 4 a dif of 1
		// gives 5, which equals size and wraps to 0.
		if (position < 0)
			position = ImagePool.getInstance().size() - 1;
		if (position == ImagePool.getInstance().size())
			position = 0;
		currentBitmap = loadBitmap(position);
		imageView.setImageBitmap(currentBitmap);
		refreshAddDeleteButtons();

		// An animation is attached only for a real step while "B" is true: dif 1 plays the next
		// animation, and any other nonzero dif plays the previous one.
		if (!Prefs.getBoolean(getApplicationContext(), "B", true)) {
			return;
		}
		if (dif == 0) {
			return;
		} else if (dif == 1) {
			imageView.setAnimation(AnimationFactory.nextAnimation());
		} else {
			imageView.setAnimation(AnimationFactory.previousAnimation());
		}
	}

	public void onToggleClick(View view) {
		// toggle pref
		boolean old = Prefs.getBoolean(getApplicationContext(), "A", true);
		// Stores the inverted value, then refreshZoomIcon applies the icon and scale type it now
		// implies.
		Prefs.putBoolean(getApplicationContext(), "A", !old);
		refreshZoomIcon();
	}

	public void onAnimClick(View view) {
		boolean old = Prefs.getBoolean(getApplicationContext(), "B", true);
		Prefs.putBoolean(getApplicationContext(), "B", !old);
		// old is the value before the flip, so true here means animation has just been turned off.
		if (old) {
			// animation was enabled and is now disabled
			AppUtils.showMessage(this, "Animation is disabled");
			((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.check_selected));
		} else {
			AppUtils.showMessage(this, "Animation is enabled");
			((ImageView) view).setImageDrawable(getResources().getDrawable(R.drawable.check_unselected));
		}
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 is the down event and e2 the up event. Example: e1 at x 300 and e2 at x 100 differ by
		// 200, which is over 30, and since the finger moved right to left, showImage(1) shows the
		// next image.
		if (Math.abs(e1.getX() - e2.getX()) > swipeThreshold) {
			if (e1.getX() > e2.getX())
				showImage(1);
			else
				showImage(-1);
		} else
			return false;
		// Both branches report the fling as not consumed.
		return false;

	}

	/**
	 * The remaining gesture callbacks do nothing; only flings change the image.
	 */
	public boolean onDown(MotionEvent event) {
		return false;
	}

	public void onLongPress(MotionEvent event) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent event) {

	}

	public boolean onSingleTapUp(MotionEvent event) {
		return false;
	}

	private void setDynamicFlag(long id, int d) {
		// The pool is updated by position while the database row uses the real id passed
		// in, so both are needed.
		ImagePool.getInstance().setDynamicFlag(position, d);

		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		// The helper is opened before the update runs.
		db.open();

		ContentValues values = new ContentValues();
		// The flag is 1 when the image is in the dynamic group and -1 when it is not, the value
		// refreshAddDeleteButtons and the menus test.
		values.put("dynamic", d);

		db.update("picture_tbl", values, "_id=?", new String[] { String.valueOf(id) });
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as handled, whatever the superclass returned.
		super.onOptionsItemSelected(item);

		return true;
	}

	private void refreshAddDeleteButtons() {
		// Only -1 counts as outside the group, so only add shows; any other value shows only
		// delete.
		if (ImagePool.getInstance().getDynamicFlag(position) == -1) {
			findViewById(R.id.del).setVisibility(View.GONE);
			findViewById(R.id.add).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.add).setVisibility(View.GONE);
			findViewById(R.id.del).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu m) {
		// Needs the inflated menu to have at least two items. Item 1 gets the same title either
		// way; only its icon switches between add and delete.
		m.getItem(0).setVisible(true);
		if (ImagePool.getInstance().getDynamicFlag(position) == -1) {
			m.getItem(1).setTitle(getResources().getString(R.string.dynamic_group_text));
			m.getItem(1).setIcon(getResources().getDrawable(R.drawable.add));
		} else {
			m.getItem(1).setTitle(getResources().getString(R.string.dynamic_group_text));
			m.getItem(1).setIcon(getResources().getDrawable(R.drawable.del));
		}

		return super.onPrepareOptionsMenu(m);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu m) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main, m);
		return true;
	}

	public void onAddClick(View view) {
		// The database id comes from the pool, while setDynamicFlag uses position for the pool
		// entry itself.
		setDynamicFlag(ImagePool.getInstance().getImageId(position), 1);
		refreshAddDeleteButtons();
	}

	public void onDelClick(View view) {
		setDynamicFlag(ImagePool.getInstance().getImageId(position), -1);
		refreshAddDeleteButtons();
	}

	public void onSetClick(View view) {
		AppUtils.showMessage(this, "This image is being set as wallpaper");
		// Hands a freshly opened stream of the current image to AppUtils.setWallpaper.
		AppUtils.setWallpaper(getApplicationContext(), ImagePool.getInstance().openImageStream(this, position));
	}

	public void onStarClick(View view) {
		Intent dynamicActivity = new Intent(this, SelectorActivity.class);
		startActivity(dynamicActivity);
	}

	public void onBackClick(View view) {
		finish();
	}

	public void onHomeClick(View view) {
		Intent homeIntent = new Intent(getApplicationContext(), MainActivity.class);
		// With CLEAR_TOP, if MainActivity is already in the task, the activities above it are
		// removed and that instance comes to the front.
		homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(homeIntent);
		finish();
	}

	public void onGalleryClick(View view) {
		Intent intent = new Intent(this, GalleryActivity.class);
		startActivity(intent);
	}

	public void onListClick(View v) {
		// The ids 1 to 6 built here are the ones onActionSelected dispatches on. The toggle takes
		// id 2 for add or 3 for delete depending on the flag, and the zoom and animation texts
		// name what a click would switch to.
		ActionItem set_item = new ActionItem(1, getResources().getString(R.string.set_text), getResources().getDrawable(
				R.drawable.set_as));
		ActionItem toggle_item = null;
		if (ImagePool.getInstance().getDynamicFlag(position) == -1) {
			toggle_item = new ActionItem(2, getResources().getString(R.string.add_to_lwp), getResources().getDrawable(
					R.drawable.add));
		} else {
			toggle_item = new ActionItem(3, getResources().getString(R.string.del_from_lwp), getResources().getDrawable(
					R.drawable.del));
		}

		ActionItem slide_item = new ActionItem(4, getResources().getString(R.string.slide), getResources().getDrawable(
				R.drawable.multiple_image));
		ActionItem zoom_item = null;
		if (Prefs.getBoolean(getApplicationContext(), "A", true)) {
			zoom_item = new ActionItem(5, getResources().getString(R.string.original_view), getResources().getDrawable(
					R.drawable.zoom_disabled));
		} else {
			zoom_item = new ActionItem(5, getResources().getString(R.string.full_view), getResources().getDrawable(
					R.drawable.zoom_enabled));
		}

		ActionItem anim_item = null;
		if (Prefs.getBoolean(getApplicationContext(), "B", true)) {
			anim_item = new ActionItem(6, getResources().getString(R.string.disable_anim), getResources().getDrawable(
					R.drawable.check_unselected));
		} else {
			anim_item = new ActionItem(6, getResources().getString(R.string.enable_anim), getResources().getDrawable(
					R.drawable.check_selected));
		}

		ActionListPopup mPopup = new ActionListPopup(this);
		mPopup.addActionItem(set_item);
		mPopup.addActionItem(toggle_item);
		mPopup.addActionItem(slide_item);
		mPopup.addActionItem(zoom_item);
		mPopup.addActionItem(anim_item);

		mPopup.setOnActionSelectedListener(this);

		mPopup.show(v);
	}

	@Override
	public final void onActionSelected(int actionId) {
		// Forward the popup choice to the matching on-screen button
		switch (actionId) {
			case 1:
				// performClick fires each view's own click handling, so a popup choice behaves
				// like tapping that button.
				findViewById(R.id.set_as).performClick();
				break;
			case 2:
				findViewById(R.id.add).performClick();
				break;
			case 3:
				findViewById(R.id.del).performClick();
				break;
			case 4:
				findViewById(R.id.clip).performClick();
				break;
			case 5:
				findViewById(R.id.full).performClick();
				break;
			case 6:
				findViewById(R.id.anim).performClick();
				break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void onSlideClick(View view) {
		Intent i = new Intent(getApplicationContext(), SlideShowActivity.class);
		// Passes the current index under the "id" key, the same key this activity reads on start.
		i.putExtra("id", position);
		startActivity(i);
	}
}
