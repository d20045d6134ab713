/*
 * Robolectric tests that open MainActivity's side drawer, its popup menu and its list popup, tap
 * each entry and check where the started intent leads. An intent that names a component is reduced
 * to its bare class name, and one that does not is reduced to its data address. A third test reads
 * the text on the about screen. The drawer is animated, so each drawer step first runs the looper
 * and the drawer's scrolling until the slide ends.
 */
package com.solrivo.android.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

public class NavigationTest extends AppTestBase {

	/** What each drawer row starts, in the rows' order: a screen's class, or the store page's address. */
	private static final String[] DRAWER_TARGETS = { null, "SelectorActivity", "GalleryActivity", "FullImageActivity",
			"SlideShowActivity", null, "GalleryAdderActivity", "market://details?id=com.bithy.android.lwpzareenkhan",
			"market://search?q=pub:Solrivo", "InfoActivity" };

	@Test
	@Config(qualifiers = "h1000dp")
	public void drawerRowsStartWhatTheyName() {
		MainActivity activity = startMain().get();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// The click starts the drawer's slide, and settle runs it to the end so that isDrawerOpen
		// can report true.
		activity.onHamClick(null);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.START));

		RecyclerView rows = (RecyclerView) activity.findViewById(R.id.all_item);
		for (int i = 0; i < DRAWER_TARGETS.length; i++) {
			rows.findViewHolderForAdapterPosition(i).itemView.performClick();
			// getNextStartedActivity hands back intents oldest first, so a null row that started
			// anything would shift every later comparison and fail it. Rows 0 and 5 must therefore
			// start nothing.
			if (DRAWER_TARGETS[i] != null) {
				assertEquals(DRAWER_TARGETS[i], target(shadowOf(activity).getNextStartedActivity()));
			}
		}
		// Tapping row 0 again closes the drawer, which the check below confirms after the slide
		// settles.
		rows.findViewHolderForAdapterPosition(0).itemView.performClick();
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.START));
	}

	@Test
	public void popupMenuAndListPopupStartWhatTheyName() {
		MainActivity activity = startMain().get();
		activity.onVerticalBarClick(activity.rightSlide);
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		// Robolectric gives back the listener the activity set, and calling it with the slide_show
		// item acts as if that menu entry were chosen.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.slide_show));
		assertEquals("SlideShowActivity", target(shadowOf(activity).getNextStartedActivity()));

		activity.onListClick(activity.rightSlide);
		// The window's content is the list itself, and its children are expected in order: rate,
		// the publisher search, then the selector.
		ViewGroup list = (ViewGroup) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(activity.getString(R.string.rate), ((TextView) list.getChildAt(0).findViewById(R.id.description)).getText());
		list.getChildAt(0).performClick();
		assertEquals("market://details?id=com.bithy.android.lwpzareenkhan", target(shadowOf(activity).getNextStartedActivity()));
		// Choosing an entry dismisses the popup, but its child views can still be clicked
		// directly, as the next steps do.
		assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
		list.getChildAt(1).performClick();
		assertEquals("market://search?q=pub:Solrivo", target(shadowOf(activity).getNextStartedActivity()));
		list.getChildAt(2).performClick();
		assertEquals("SelectorActivity", target(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	public void aboutShowsNameAndVersion() {
		InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
		TextView text = (TextView) ((ViewGroup) info.findViewById(android.R.id.content)).getChildAt(0);
		// The expected text is the app name, a newline, the version label and ": 1.0".
		assertEquals(info.getString(R.string.app_name) + "\n" + info.getString(R.string.version) + ": 1.0", text.getText().toString());
	}

	/** Runs the drawer's slide to its end; Robolectric draws no frames, which would run it. */
	private static void settle(DrawerLayout drawer) {
		// 100 steps of 16 ms give 1.6 s of main-looper time. computeScroll after each step moves
		// the drawer one frame further.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			drawer.computeScroll();
		}
	}

	private static String target(Intent intent) {
		// A component such as "com.x.activity.SelectorActivity" loses everything up to its last
		// dot and becomes "SelectorActivity". Intents without a component, such as the store
		// addresses, return their data string.
		return intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "")
				: intent.getDataString();
	}
}
