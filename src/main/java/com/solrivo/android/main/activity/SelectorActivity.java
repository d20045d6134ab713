package com.solrivo.android.main.activity;

import android.content.ContentValues;
import android.view.View;
import android.widget.AdapterView;

import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.database.DatabaseHelper;

/**
 * The gallery's grid, where a tap moves a picture into or out of the live wallpaper set.
 */
public class SelectorActivity extends GalleryActivity {

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any value other than 1, including -1, becomes 1, and 1 becomes -1.
		int flag = ImagePool.getInstance().getDynamicFlag(position) == 1 ? -1 : 1;
		ImagePool.getInstance().setDynamicFlag(position, flag);

		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		db.open();
		ContentValues values = new ContentValues();
		values.put("dynamic", flag);
		// The pool entry is found by position but the row by the adapter's item id; both must name
		// the same picture.
		db.update("picture_tbl", values, "_id=?", new String[] { String.valueOf(id) });
		adapter.notifyDataSetChanged();
	}
}
