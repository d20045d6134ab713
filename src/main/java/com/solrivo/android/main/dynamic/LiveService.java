/*
 * Each LiveEngine keeps its own copy of the live set, reloaded from the database every time the
 * wallpaper becomes visible. It also holds a FlyingView that is never attached to a window and is
 * drawn straight onto the surface canvas. One Handler drives either the 12 ms flying steps or the
 * timed picture changes, and schedule is the only place that posts or removes that callback.
 * Visibility, surface changes, home-screen swipes and timer ticks all end in draw, which paints
 * one frame and posts it.
 */
package com.solrivo.android.main.dynamic;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.model.ImageEntry;
import com.solrivo.android.main.utility.AppUtils;
import com.solrivo.android.main.utility.Defaults;
import com.solrivo.android.main.utility.FlyingView;
import com.solrivo.android.main.utility.Prefs;

import java.util.ArrayList;
import java.util.List;

/**
 * The live wallpaper: draws the live set (picture_tbl rows with dynamic 1) one at a time, or the
 * flying pictures when "F" is on, following the main screen's settings.
 */
public class LiveService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new LiveEngine();
	}

	final class LiveEngine extends Engine implements Runnable {
		private final Handler handler = new Handler();
		private final List<ImageEntry> liveSet = new ArrayList<ImageEntry>();
		/**
		 * Never added to a view tree; onSurfaceChanged sizes it with layout so that pick and wrap
		 * know its width and height.
		 */
		private final FlyingView flyingView = new FlyingView(LiveService.this);
		private SurfaceHolder holder;
		private Bitmap picture;
		/**
		 * Starts at -1 so the first showNext shows entry 0.
		 */
		private int index = -1;
		private float xOffset;
		private boolean visible;

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			this.holder = holder;
			flyingView.layout(0, 0, width, height);
			draw();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			this.holder = null;
			// Goes through visibility handling so the pending callback is removed once the surface
			// is gone.
			onVisibilityChanged(false);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				// Reloads every time the wallpaper shows, so taps in SelectorActivity are picked
				// up without restarting the service.
				loadLiveSet();
				// When "1" is on (default true), the picture changes on every show; otherwise it
				// changes only when none has been decoded yet.
				if (picture == null || Prefs.getBoolean(LiveService.this, "1", true)) {
					showNext();
				}
				draw();
			}
			schedule();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			// A swipe between home screens changes xOffset, and with "G" on each change advances
			// one picture. The stored offset starts at 0, so a first call at any other offset also
			// counts.
			if (xOffset != this.xOffset && Prefs.getBoolean(LiveService.this, "G", Defaults.DEFAULT_SWIPE)) {
				showNext();
				draw();
			}
			this.xOffset = xOffset;
		}

		public void run() {
			// A tick either moves the flyers one step or changes the picture, then draws and posts
			// itself again.
			if (isFlying()) {
				flyingView.advance();
			} else {
				showNext();
			}
			draw();
			schedule();
		}

		private boolean isFlying() {
			return Prefs.getBoolean(LiveService.this, "F", Defaults.DEFAULT_FLYING);
		}

		/**
		 * Flying steps every 12 ms, as on the main screen; pictures change every "5" seconds when
		 * "2" is on. Nothing runs while the wallpaper is not visible.
		 */
		private void schedule() {
			// Removed first so that two chains never run at once, whatever called schedule.
			handler.removeCallbacks(this);
			if (!visible) {
				return;
			}
			if (isFlying()) {
				handler.postDelayed(this, 12);
			} else if (Prefs.getBoolean(LiveService.this, "2", true)) {
				// "5" is in seconds with default 10, so 10000 ms, and 300 gives 300000 ms. With
				// "2" off nothing is posted, and pictures change only on show or swipe.
				handler.postDelayed(this, Prefs.getInt(LiveService.this, "5", 10) * 1000L);
			}
		}

		private void loadLiveSet() {
			liveSet.clear();
			DatabaseHelper dbHelper = AppUtils.getDatabase(LiveService.this);
			Cursor cursor = dbHelper.query("select _id, type, path, dynamic from picture_tbl where dynamic = ?", "1");
			while (cursor.moveToNext()) {
				liveSet.add(new ImageEntry(cursor.getInt(0), cursor.getInt(1), cursor.getString(2), cursor.getInt(3)));
			}
			cursor.close();
			// FlyingView gets this same list object, and setEntries resets its picked count so the
			// next advance cuts the pictures again.
			flyingView.setEntries(liveSet);
		}

		private void showNext() {
			if (liveSet.isEmpty()) {
				return;
			}
			// Also stays in range when the set shrank on reload: index 7 with 5 entries gives 3.
			index = (index + 1) % liveSet.size();
			picture = AppUtils.decodePicture(LiveService.this, liveSet.get(index));
		}

		/**
		 * Draws the picture scaled to the surface: whole inside it when "9" (keep ratio) is on,
		 * cropped to fill it when off.
		 */
		private void draw() {
			// With no surface yet, or when lockCanvas gives nothing, nothing is drawn and no
			// unlock is needed.
			Canvas canvas = holder == null ? null : holder.lockCanvas();
			if (canvas == null) {
				return;
			}
			canvas.drawColor(Color.BLACK);
			if (isFlying()) {
				flyingView.draw(canvas);
			} else if (picture != null) {
				float scaleX = (float) canvas.getWidth() / picture.getWidth();
				float scaleY = (float) canvas.getHeight() / picture.getHeight();
				boolean keepRatio = Prefs.getBoolean(LiveService.this, "9", true);
				// min fits the whole picture inside bars, and max fills the surface and crops. A
				// 1000x1000 picture on 1080x1920 with min 1.08 becomes 1080x1080 at top 420; with
				// max 1.92 it becomes 1920x1920 at left -420, cutting 420 px on each side.
				float scale = keepRatio ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
				float width = picture.getWidth() * scale;
				float height = picture.getHeight() * scale;
				float left = (canvas.getWidth() - width) / 2;
				float top = (canvas.getHeight() - height) / 2;
				canvas.drawBitmap(picture, null, new RectF(left, top, left + width, top + height), null);
			}
			holder.unlockCanvasAndPost(canvas);
		}
	}
}
