/*
 * Each test first calls startMain and then relies on the picture set it leaves behind: twelve
 * entries in ImagePool, with one row per picture in picture_tbl. Taps and clicks are fed to the
 * activities directly. Their effects are read back from Prefs, from ImagePool and from SQL counts
 * on picture_tbl's dynamic, type and path columns. The picker tests answer the started intent with
 * receiveResult, and the gallery count then grows past twelve.
 */
package com.solrivo.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.AppTestBase;
import com.solrivo.android.main.adapter.GridImageAdapter;
import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.utility.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** The screens that show, pick and add pictures: gallery, live-set editor, full image, slide show, pickers. */
public class PicturesTest extends AppTestBase {

	@Test
	public void galleryTapOpensFullImageAtThatPosition() throws Exception {
		startMain();
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		GridView grid = (GridView) gallery.findViewById(R.id.grid);
		assertEquals(12, grid.getAdapter().getCount());
		// The toggle turns pref "A" off from its default of true. Idling the main looper runs
		// anything posted before the pref is read.
		gallery.onToggleClick(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Prefs.getBoolean(gallery, "A", true));
		// Tapping cell 5 should open FullImageActivity with 5 in the "id" extra.
		grid.performItemClick(null, 5, grid.getAdapter().getItemId(5));
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(5, intent.getIntExtra("id", -1));

		// A cell reused for another position keeps that position's thumbnail when the old loader ends.
		AtomicInteger posted = new AtomicInteger();
		// Every post or send to a Handler reaches sendMessageAtTime, so the counter shows how many
		// loader results have been handed to the main thread without yet running them.
		GridImageAdapter adapter = new GridImageAdapter(gallery, grid, new Handler(Looper.getMainLooper()) {
			@Override
			public boolean sendMessageAtTime(Message message, long uptimeMillis) {
				posted.incrementAndGet();
				return super.sendMessageAtTime(message, uptimeMillis);
			}
		});
		ImageView shown = (ImageView) adapter.getView(1, null, grid).findViewById(R.id.tv);
		// The loader works off the main thread, so this polls for up to 500 × 10 ms = 5 s until
		// the first result is posted.
		for (int i = 0; i < 500 && posted.get() < 1; i++) {
			Thread.sleep(10);
		}
		// Delivers position 1's thumbnail into shown.
		shadowOf(Looper.getMainLooper()).idle();
		View reused = adapter.getView(0, null, grid);
		// The result for position 0 is posted but not run, so it is still pending when the cell is
		// rebound just below.
		for (int i = 0; i < 500 && posted.get() < 2; i++) {
			Thread.sleep(10);
		}
		// The cell is rebound to position 1 before the stale position-0 result runs. After idling,
		// it must show position 1's thumbnail. assertSame needs the very same Bitmap instance, not
		// just equal pixels.
		adapter.getView(1, reused, grid);
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(((BitmapDrawable) shown.getDrawable()).getBitmap(),
				((BitmapDrawable) ((ImageView) reused.findViewById(R.id.tv)).getDrawable()).getBitmap());
	}

	@Test
	public void editorTapMovesPictureOutOfAndIntoLiveSet() {
		startMain();
		SelectorActivity selector = Robolectric.buildActivity(SelectorActivity.class).setup().get();
		GridView grid = (GridView) selector.findViewById(R.id.grid);
		// The id is read before the tap so the SQL check can find the row afterwards.
		String id = String.valueOf(ImagePool.getInstance().getImageId(3));
		// The first tap takes picture 3 out of the live set: dynamic becomes -1 both in ImagePool
		// and in its row.
		grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
		assertEquals(-1, ImagePool.getInstance().getDynamicFlag(3));
		assertEquals(1, count("select count(*) from picture_tbl where _id = ? and dynamic = -1", id));
		View cell = grid.getAdapter().getView(3, null, grid);
		// A cell built after the change carries the fav_unselected background.
		assertEquals(R.drawable.fav_unselected, shadowOf(cell.getBackground()).getCreatedFromResId());
		// A second tap puts the picture back, with dynamic = 1.
		grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
		assertEquals(1, count("select count(*) from picture_tbl where _id = ? and dynamic = 1", id));
	}

	@Test
	public void fullImageSwipesWithWrapAroundAndEditsLiveSet() {
		startMain();
		int last = ImagePool.getInstance().size() - 1;
		FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, new Intent().putExtra("id", last)).setup().get();
		// Both events share y = 100. "right" goes down at x = 200 and "left" comes up at x = 100,
		// so passing them in one order or the other gives a leftward or a rightward swipe.
		MotionEvent right = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0);
		MotionEvent left = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0);
		// A leftward swipe from the last picture wraps to 0, and the reverse swipe below wraps
		// back to the last. Both velocities are zero, so the expected direction rests on the x
		// positions alone.
		full.onFling(right, left, 0, 0);
		assertEquals(0, full.position);
		full.onFling(left, right, 0, 0);
		assertEquals(last, full.position);
		assertNotNull(full.imageView.getDrawable());

		// The full button turns pref "A" off and changes the image's scale type to CENTER_INSIDE.
		full.findViewById(R.id.full).performClick();
		assertFalse(Prefs.getBoolean(full, "A", true));
		assertEquals(ImageView.ScaleType.CENTER_INSIDE, full.imageView.getScaleType());
		full.findViewById(R.id.anim).performClick();
		assertFalse(Prefs.getBoolean(full, "B", true));

		String id = String.valueOf(ImagePool.getInstance().getImageId(last));
		// del moves the shown picture out of the live set and makes the add button visible. add
		// then restores dynamic = 1.
		full.findViewById(R.id.del).performClick();
		assertEquals(1, count("select count(*) from picture_tbl where _id = ? and dynamic = -1", id));
		assertEquals(View.VISIBLE, full.findViewById(R.id.add).getVisibility());
		full.findViewById(R.id.add).performClick();
		assertEquals(1, count("select count(*) from picture_tbl where _id = ? and dynamic = 1", id));

		full.findViewById(R.id.set_as).performClick();
		// set_as should leave a system wallpaper bitmap in Robolectric's WallpaperManager.
		assertNotNull(shadowOf(WallpaperManager.getInstance(full)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void slideShowStepsOnAndWraps() {
		startMain();
		int last = ImagePool.getInstance().size() - 1;
		SlideShowActivity slides = Robolectric.buildActivity(SlideShowActivity.class, new Intent().putExtra("id", last)).setup().get();
		assertEquals(last, slides.position);
		// Moving the looper on by 2.5 s must take the show from the last picture to 0, so it wraps
		// rather than stopping.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(0, slides.position);
		assertNotNull(slides.imageView.getDrawable());
	}

	@Test
	public void pickOneAfterPermissionAddsTypeOneRow() throws Exception {
		MainActivity activity = startMain().get();
		// With request code 1 and READ denied, only a toast appears and no picker starts.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(ShadowToast.showedToast("Picking image from gallery will work only if you grant the permission"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// Here WRITE is denied but READ is granted, and the picker still starts. The outcome
		// follows READ's entry, not the first one.
		activity.onRequestPermissionsResult(1, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED });
		assertNotNull(shadowOf(activity).getNextStartedActivityForResult());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		activity.onSingleClick(null);
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The started intent carries the GET_CONTENT request inside EXTRA_INTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		File picked = File.createTempFile("picked", ".png");
		// The file URI comes back as the picked image. It should give one row with type 1 and that
		// path, raising the pool from 12 to 13.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(1, count("select count(*) from picture_tbl where type = 1 and path = ?", picked.getPath()));
		assertEquals(13, ImagePool.getInstance().size());
	}

	@Test
	public void pickSeveralAddsEachAndGalleryShowsThem() throws Exception {
		startMain();
		GalleryAdderActivity adder = Robolectric.buildActivity(GalleryAdderActivity.class).setup().get();
		// The adder starts its picker as soon as it is set up, and that picker asks for multiple
		// selection.
		Intent picker = shadowOf(adder).getNextStartedActivityForResult().intent;
		assertTrue(((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// Two file URIs travel in ClipData, which is how a multiple pick returns several items.
		ClipData clip = ClipData.newRawUri("", Uri.fromFile(File.createTempFile("one", ".png")));
		clip.addItem(new ClipData.Item(Uri.fromFile(File.createTempFile("two", ".png"))));
		Intent result = new Intent();
		result.setClipData(clip);
		shadowOf(adder).receiveResult(picker, Activity.RESULT_OK, result);
		// Each URI adds a type 1 row, and the adder then returns RESULT_OK and finishes.
		assertEquals(2, count("select count(*) from picture_tbl where type = 1"));
		assertEquals(Activity.RESULT_OK, shadowOf(adder).getResultCode());
		assertTrue(adder.isFinishing());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		// A fresh gallery shows the 12 pictures plus the two just added.
		assertEquals(14, ((GridView) gallery.findViewById(R.id.grid)).getAdapter().getCount());
	}
}
