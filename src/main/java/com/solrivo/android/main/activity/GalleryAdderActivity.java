/*
 * Shows no screen of its own: onCreate opens the chooser, and onActivityResult stores what came
 * back and then finishes. Each picked image's file path goes through AppUtils.insertPicture, which
 * also adds it to ImagePool. RESULT_OK is passed on only when the picker returned it.
 */
package com.solrivo.android.main.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.os.Bundle;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.utility.AppUtils;

/**
 * Opens the system picker for several images and adds each picked one as a type 1 picture.
 */
public class GalleryAdderActivity extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		// Request code 1 is not checked in onActivityResult, since this is the only request made.
		startActivityForResult(Intent.createChooser(intent, getString(R.string.select_title)), 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			DatabaseHelper dbHelper = AppUtils.getDatabase(this);
			dbHelper.open();
			ClipData clip = data.getClipData();
			// A single pick may arrive only in getData with no ClipData, while a multiple pick
			// arrives as ClipData items, so both paths are handled.
			if (clip == null) {
				AppUtils.insertPicture(dbHelper, 1, AppUtils.getPathFromUri(this, data.getData()));
			} else {
				for (int i = 0; i < clip.getItemCount(); i++) {
					AppUtils.insertPicture(dbHelper, 1, AppUtils.getPathFromUri(this, clip.getItemAt(i).getUri()));
				}
			}
			dbHelper.close();
			setResult(RESULT_OK);
		}
		// Also finishes on cancel, so the caller then gets the default RESULT_CANCELED.
		finish();
	}
}
