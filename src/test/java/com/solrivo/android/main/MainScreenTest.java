package com.solrivo.android.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.activity.FullImageActivity;
import com.solrivo.android.main.activity.MainActivity;
import com.solrivo.android.main.adapter.ImagePool;

import org.junit.Test;

public class MainScreenTest extends AppTestBase {

	@Test
	public void firstStartSeedsBundledPicturesAndFillsPanes() {
		MainActivity activity = startMain().get();
		assertEquals(12, count("select count(*) from picture_tbl where type = 0 and dynamic = 1"));
		assertEquals(12, ImagePool.getInstance().size());
		assertNotNull(((ImageView) activity.findViewById(R.id.slide_gallery_right)).getDrawable());
		assertNotNull(((ImageView) activity.findViewById(R.id.slide_gallery_left_9)).getDrawable());

		activity.findViewById(R.id.slide_gallery_right).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullImageActivity.class.getName(), intent.getComponent().getClassName());
	}
}
