/*
 * Tests LiveService in two ways. The main screen's buttons set and remove it as the live
 * wallpaper. Its engine draws into a 60×60 bitmap that a proxied SurfaceHolder hands out as its
 * canvas. Expected colours are the top-left pixel of each picture asset, and the tests compare
 * them with pixels read from the drawn bitmap. Engine behaviour is steered through Prefs keys set
 * before or between engine calls, with main-looper time advanced to let timed drawing run.
 */
package com.solrivo.android.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.View;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.AppTestBase;
import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.utility.AppUtils;
import com.solrivo.android.main.utility.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Proxy;
import java.time.Duration;

/**
 * Native graphics mode makes Canvas really paint the bitmap, so getPixel and sameAs see what the
 * engine drew.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveServiceTest extends AppTestBase {
	/**
	 * JUnit builds a new test instance for each test, so every test starts with its own empty
	 * surface.
	 */
	private final Bitmap surface = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);

	@Test
	public void setAndRemoveLiveWallpaperFromMainScreen() throws Exception {
		ActivityController<MainActivity> controller = startMain();
		MainActivity activity = controller.get();
		// need_live should start the system's live wallpaper chooser with LiveService preselected.
		activity.findViewById(R.id.need_live).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
		assertEquals(new ComponentName(activity, LiveService.class),
				intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

		// The permission lets setWallpaperComponent succeed. The pause and resume that follow are
		// what bring remove_live into view here.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER_COMPONENT);
		WallpaperManager.getInstance(activity).setWallpaperComponent(new ComponentName(activity, LiveService.class));
		controller.pause().resume();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.remove_live).getVisibility());

		activity.findViewById(R.id.remove_live).performClick();
		// Removal completes asynchronously, so this sleeps and idles for up to 5 s until need_live
		// shows again. A system bitmap wallpaper should then be in place.
		long end = SystemClock.uptimeMillis() + 5000;
		while (activity.findViewById(R.id.need_live).getVisibility() != View.VISIBLE && SystemClock.uptimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(View.VISIBLE, activity.findViewById(R.id.need_live).getVisibility());
		assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
	}

	@Test
	public void engineDrawsLiveSetAndStepsAfterInterval() throws Exception {
		AppUtils.prepareDatabase(db(), context);
		// Rows with _id above 2 leave the live set, so only the first two pictures are left to
		// cycle.
		db().getWritableDatabase().execSQL("update picture_tbl set dynamic = -1 where _id > 2");
		Prefs.putInt(context, "5", 3);
		startEngine();
		assertEquals(color("pictures/pic01.png"), surface.getPixel(30, 30));
		// The first frame shows pic01 at the centre, while x = 2 stays black.
		assertEquals(Color.BLACK, surface.getPixel(2, 30));

		Prefs.putBoolean(context, "9", false);
		// With pref "5" at 3, three seconds of looper time move the engine to pic02. With "9" off,
		// the edge pixel now also has the picture's colour.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(color("pictures/pic02.png"), surface.getPixel(30, 30));
		assertEquals(color("pictures/pic02.png"), surface.getPixel(2, 30));
	}

	@Test
	public void flyingModeDrawsMovingShapes() {
		AppUtils.prepareDatabase(db(), context);
		// With "F" on, a frame 12 ms in differs from plain black, and the next 12 ms change it
		// again.
		Prefs.putBoolean(context, "F", true);
		startEngine();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12));
		Bitmap before = surface.copy(Bitmap.Config.ARGB_8888, false);
		assertFalse(before.sameAs(blank()));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(12));
		assertFalse(surface.sameAs(before));
	}

	@Test
	public void engineStepsOnSwipeAndScreenOnOnlyWhenSet() throws Exception {
		AppUtils.prepareDatabase(db(), context);
		Prefs.putBoolean(context, "2", false);
		LiveService.LiveEngine engine = startEngine();
		// With "2" off, an offset change to 0.5 still moves the engine to pic02.
		engine.onOffsetsChanged(0.5f, 0, 0, 0, 0, 0);
		assertEquals(color("pictures/pic02.png"), surface.getPixel(30, 30));
		Prefs.putBoolean(context, "G", false);
		// After "G" is turned off, an offset back to 0 followed by hiding and showing leaves pic03
		// drawn.
		engine.onOffsetsChanged(0f, 0, 0, 0, 0, 0);
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		assertEquals(color("pictures/pic03.png"), surface.getPixel(30, 30));
		Prefs.putBoolean(context, "1", false);
		engine.onVisibilityChanged(false);
		engine.onVisibilityChanged(true);
		// Once "1" is off, hiding, showing and a full minute of looper time leave the picture at
		// pic03.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(color("pictures/pic03.png"), surface.getPixel(30, 30));
	}

	private LiveService.LiveEngine startEngine() {
		LiveService service = Robolectric.setupService(LiveService.class);
		final Canvas canvas = new Canvas(surface);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SurfaceHolder.class },
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? canvas : null);
		LiveService.LiveEngine engine = (LiveService.LiveEngine) service.onCreateEngine();
		// The engine is told the surface is 60×60 and then made visible, which is when the tests
		// expect drawing to begin.
		engine.onSurfaceChanged(holder, 0, 60, 60);
		engine.onVisibilityChanged(true);
		return engine;
	}

	private Bitmap blank() {
		Bitmap blank = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// An all-black bitmap the size of the surface. It is the baseline that shows flying mode
		// drew something.
		blank.eraseColor(Color.BLACK);
		return blank;
	}

	private int color(String asset) throws Exception {
		// Decodes the asset and takes its pixel at (0, 0) as that picture's colour.
		return BitmapFactory.decodeStream(context.getAssets().open(asset)).getPixel(0, 0);
	}
}
