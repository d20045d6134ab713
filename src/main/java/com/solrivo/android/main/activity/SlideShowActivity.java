/*
 * Runs a self-rescheduling timer on the main thread: showNext decodes the next picture, may slide
 * it in, and posts tickRunnable again, so each tick queues the next. onResume starts the chain and
 * onPause removes the pending tick, which stops it.
 */
package com.solrivo.android.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.utility.AnimationFactory;
import com.solrivo.android.main.utility.AppUtils;
import com.solrivo.android.main.utility.Prefs;

/**
 * Shows the pictures full screen from the "id" extra on, the next every 2.5 s, wrapping at the end.
 */
public class SlideShowActivity extends Activity {
	ImageView imageView;
	int position;
	Handler handler = new Handler();

	private final Runnable tickRunnable = new Runnable() {
		public final void run() {
			showNext();
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = new ImageView(this);
		setContentView(imageView);
		// One less than the start, because showNext adds one before showing: "id" 3 shows picture
		// 3 first, and a missing extra gives -1, so picture 0.
		position = getIntent().getIntExtra("id", 0) - 1;
	}

	protected void onResume() {
		super.onResume();
		showNext();
	}

	protected void onPause() {
		super.onPause();
		handler.removeCallbacks(tickRunnable);
	}

	private void showNext() {
		// Wraps to 0 after the last picture; it divides by the pool size, so ImagePool must not be
		// empty here.
		position = (position + 1) % ImagePool.getInstance().size();
		imageView.setImageBitmap(AppUtils.decodePicture(this, ImagePool.getInstance().getItem(position)));
		if (Prefs.getBoolean(this, "B", true)) {
			imageView.startAnimation(AnimationFactory.nextAnimation());
		}
		handler.postDelayed(tickRunnable, 2500);
	}
}
