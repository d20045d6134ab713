/*
 * Every test runs on Robolectric with a setup that clears the two process-wide singletons shared
 * across screens. Tests then call startMain to get a running main screen, and db or count to
 * inspect picture_tbl directly.
 */
package com.solrivo.android.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.utility.Prefs;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/** Starts each test on a fresh database and an empty picture pool, as a new install would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected Context context;

	@Before
	public void freshInstall() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The helper is a private static singleton with no reset method, so it is closed and set
		// to null by reflection; the next getInstance builds a new one on this test's application
		// context.
		Field instance = DatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		if (instance.get(null) != null) {
			((DatabaseHelper) instance.get(null)).close();
			instance.set(null, null);
		}
		// ImagePool is static as well and would otherwise carry pictures over from the previous
		// test.
		ImagePool.getInstance().clear();
		// Runs AsyncTask work inline on the calling thread, so any such work finishes inside the
		// call that starts it.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Starts the main screen with the terms accepted and lets it load the pictures. */
	protected ActivityController<MainActivity> startMain() {
		Prefs.putBoolean(context, "l", true);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Runs every message queued on the main looper before the test inspects the screen.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	protected DatabaseHelper db() {
		return DatabaseHelper.getInstance(context);
	}

	protected int count(String sql, String... args) {
		Cursor cursor = db().query(sql, args);
		// The count queries return one row whose first column is the number.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		return count;
	}
}
