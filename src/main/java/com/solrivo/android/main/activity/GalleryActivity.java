/*
 * Shows the pictures in a grid through GridImageAdapter, opens the tapped one full screen, and
 * flips a stored crop-to-fill setting. onToggleClick stores the opposite of "A", hands it to the
 * adapter and then refreshes the adapter, so the grid and the next start agree.
 */
package com.solrivo.android.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.adapter.GridImageAdapter;
import com.solrivo.android.main.utility.Prefs;

/**
 * A grid of every picture; a tap opens it in FullImageActivity.
 */
public class GalleryActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Kept in a field so onToggleClick and subclasses such as SelectorActivity can refresh it.
	 */
	GridImageAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		GridView gridView = findViewById(R.id.grid);
		adapter = new GridImageAdapter(this, gridView, new Handler());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, FullImageActivity.class);
		// The grid position, not the row id, is sent as "id".
		intent.putExtra("id", position);
		startActivity(intent);
	}

	public void onToggleClick(View view) {
		// "A" defaults to true, so the first tap turns crop-to-fill off.
		boolean cropToFill = !Prefs.getBoolean(this, "A", true);
		Prefs.putBoolean(this, "A", cropToFill);
		adapter.setCropToFill(cropToFill);
		adapter.refresh();
	}
}
