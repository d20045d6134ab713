/*
 * Gathers the picture handling shared by the screens and the wallpaper. Pictures enter through
 * prepareDatabase (bundled assets, type 0) or insertPicture (device files, type 1), and both write
 * picture_tbl rows with dynamic 1. openPicture and decodePicture turn an ImageEntry back into a
 * stream or Bitmap according to its type. The rest wraps WallpaperManager, toasts and store links.
 */
package com.solrivo.android.main.utility;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.dynamic.LiveService;
import com.solrivo.android.main.model.ImageEntry;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class AppUtils {
	/** The assets folder of the pictures that ship with the app. */
	private static final String PICTURES = "pictures";

	public static DatabaseHelper getDatabase(Context context) {
		return DatabaseHelper.getInstance(context);
	}

	/**
	 * Opens the database and, while picture_tbl is empty, fills it with the bundled pictures.
	 */
	public static void prepareDatabase(DatabaseHelper dbHelper, Context context) {
		dbHelper.open();
		// count(*) always yields one row, so moveToFirst needs no check.
		Cursor cursor = dbHelper.query("select count(*) from picture_tbl");
		cursor.moveToFirst();
		boolean empty = cursor.getInt(0) == 0;
		cursor.close();
		// Seeds only an empty table: once any row exists, even a single user picture, this call
		// never adds the bundled assets again.
		if (!empty) {
			return;
		}
		try {
			for (String name : context.getAssets().list(PICTURES)) {
				// Stored as an asset path such as pictures/a.png, which openPicture passes to the
				// asset manager for type 0.
				insertRow(dbHelper, 0, PICTURES + "/" + name);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts a picture into the live set and adds it to ImagePool, so the screens show it at once.
	 */
	public static void insertPicture(DatabaseHelper dbHelper, int type, String path) {
		long id = insertRow(dbHelper, type, path);
		// The new row id, cast to int, becomes the entry id, and dynamic 1 matches the row just
		// written.
		ImagePool.getInstance().add(new ImageEntry((int) id, type, path, 1));
	}

	private static long insertRow(DatabaseHelper dbHelper, int type, String path) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("path", path);
		values.put("dynamic", 1);
		return dbHelper.insert("picture_tbl", values);
	}

	/**
	 * Opens a type 1 picture from its file and any other from the assets, or returns null.
	 */
	public static InputStream openPicture(Context context, ImageEntry entry) {
		try {
			// Type 1 reads an absolute path from the file system; any other type is an asset path.
			return entry.type == 1 ? new FileInputStream(entry.path) : context.getAssets().open(entry.path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Decodes a picture whole, or returns null when it cannot be opened.
	 */
	public static Bitmap decodePicture(Context context, ImageEntry entry) {
		InputStream stream = openPicture(context, entry);
		if (stream == null) {
			return null;
		}
		// Decodes at full resolution with no sampling. decodeStream returns null for data it
		// cannot decode, so callers get null both for a picture that cannot be opened and one that
		// cannot be decoded.
		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static String getPathFromUri(Context context, Uri uri) {
		// file URIs carry the path directly; others are looked up in the MediaStore DATA column,
		// and an empty result gives null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void setWallpaper(Context context, InputStream stream) {
		try {
			WallpaperManager.getInstance(context).setStream(stream);
			// The stream is closed here, so callers hand it over and must not use it again.
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static boolean isLiveWallpaperSet(Context context) {
		WallpaperInfo info = WallpaperManager.getInstance(context).getWallpaperInfo();
		// getWallpaperInfo is null for a static wallpaper, so this is true only when LiveService
		// itself is the current live wallpaper.
		return info != null && info.getComponent().equals(new ComponentName(context, LiveService.class));
	}

	public static Bitmap getDefaultWallpaper(Context context) {
		return ((BitmapDrawable) WallpaperManager.getInstance(context).getBuiltInDrawable()).getBitmap();
	}

	public static void openRatePage(Activity activity) {
		// Opens the store at this app's page, chosen by its package name.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	public static void openMoreApps(Activity activity) {
		// Searches the store for the publisher named in R.string.publisher.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + activity.getString(R.string.publisher))));
	}
}
