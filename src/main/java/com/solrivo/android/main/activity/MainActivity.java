/*
 * Runs the app's main screen: a live preview of the image pool, the settings controls that write
 * to Prefs, and a navigation drawer. The preview is a loop on the main-thread Handler.
 * tickRunnable calls scheduleNext, which either steps the FlyingView every 12 ms or shows the next
 * large right-hand image every 2500 ms, then reposts itself. Every ninth right image,
 * fillLeftSlides refills the 3x3 thumbnail grid. The loop needs a non-empty ImagePool, so it
 * starts only once LoadPicturesTask has filled the pool or onCreate finds it already filled, and
 * the loaded flag tells onResume whether it may restart it. Settings dialogs and checkboxes store
 * values under short Prefs keys that onResume reads back into the labels.
 */
package com.solrivo.android.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.adapter.ItemAdapter;
import com.solrivo.android.main.database.DatabaseHelper;
import com.solrivo.android.main.model.DrawerItem;
import com.solrivo.android.main.model.ImageEntry;
import com.solrivo.android.main.dynamic.LiveService;
import com.solrivo.android.main.popup.ActionItem;
import com.solrivo.android.main.popup.ActionListPopup;
import com.solrivo.android.main.utility.AppUtils;
import com.solrivo.android.main.utility.Defaults;
import com.solrivo.android.main.utility.FlyingView;
import com.solrivo.android.main.utility.Prefs;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class MainActivity extends Activity implements ActionListPopup.ActionListener {
	
	/**
	 * Half of the shorter display side, in pixels; the right slide is halfWidth by halfWidth-6 and
	 * each thumbnail is a third of that, so a 720x1280 screen gives 360, a 360x354 slide and
	 * 120x118 thumbnails.
	 */
	int halfWidth;
	/**
	 * Nine thumbnail views making the 3x3 grid, filled in array order by fillLeftSlides.
	 */
	ImageView[] leftSlides;
	ImageView rightSlide;
	/**
	 * Created in onCreate; all preview ticks are posted to it, so they run on the main thread.
	 */
	Handler handler;
	/**
	 * Delay before the next tick, set on each scheduleNext call: 12 ms in flying mode, 2500 ms in
	 * slide mode.
	 */
	int delayMs;
	FlyingView flyingView;
	/**
	 * currentIndex is the pool index shown on the right, -1 before the first image; leftIndex is
	 * the pool index the next grid fill starts from; rightShownCount counts right images since the
	 * last grid fill and returns to 0 at nine.
	 */
	int currentIndex = -1, leftIndex = 0, rightShownCount = 0;
	
	/**
	 * A single instance, so removeCallbacks(tickRunnable) can cancel whichever tick is pending;
	 * each run reposts it through scheduleNext, which forms the loop.
	 */
	private final Runnable tickRunnable = new Runnable() {
		public final void run() {
			scheduleNext();
		}
    
	};
	/**
	 * Becomes true once the pool holds images and the loop has been started; onResume restarts the
	 * loop only when it is true, because showNextRightImage divides by the pool size.
	 */
	AtomicBoolean loaded = null;
	List<String> imagePaths = new ArrayList<>();
	
	@Override
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Unless the flag "l" is true, the activity closes and DemoActivity opens instead; the
		// return skips all view setup, so none of the view fields are assigned.
		if( !Prefs.getBoolean(this,"l", false) ) {

			this.finish();
			startActivity(new Intent(this, DemoActivity.class));
			return;
		}


    setContentView(R.layout.activity_main);
		handler = new Handler();
		// Keeps the display from sleeping while this screen is in front.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		try {
			
			// "D" is raised to the installed versionCode when that is higher and never lowered; a
			// stored 3 with versionCode 5 becomes 5, a stored 5 stays 5.
			int nCurrent = Prefs.getInt(this, "D", 0);
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			int verCode = pInfo.versionCode;
			if( verCode > nCurrent ) {
				
				Prefs.putInt(this, "D", verCode);
			}
		} 
		catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		

		
		// swipe ---
		
		CheckBox cb = findViewById(R.id.cb_swipe_enable);
		// Checkbox states come back from Prefs: "G" for swipe, "9" for keeping the aspect ratio,
		// "1" for screen on, "2" for each picture; all but "G" default to true.
		cb.setChecked(Prefs.getBoolean(this, "G", Defaults.DEFAULT_SWIPE));

		// shape---
		updateShapeSelection();
		// ---shape
		
		//---cb_ratio
		cb = findViewById(R.id.cb_ratio);
		cb.setChecked(Prefs.getBoolean(this, "9", true));

		//---screen on
		cb = findViewById(R.id.cb_screen_on);
		cb.setChecked(Prefs.getBoolean(this, "1", true));
		
		//--each pic on
		cb = findViewById(R.id.cb_on_each);
		cb.setChecked(Prefs.getBoolean(this, "2", true));
		
		Display display = getWindowManager().getDefaultDisplay();
		// Takes the shorter of width and height so the square-ish previews fit in either
		// orientation, then halves it.
		halfWidth = display.getWidth();
		if( halfWidth > display.getHeight()) {
			halfWidth = display.getHeight();
		}
		halfWidth /= 2;

		rightSlide = findViewById(R.id.slide_gallery_right);
		flyingView = findViewById(R.id.flying_view_right);

		// Both right views get the same size; only one of them is visible at a time, as chosen by
		// showFlyingLayout.
		rightSlide.setLayoutParams(new LinearLayout.LayoutParams(halfWidth, halfWidth-6));
		flyingView.setLayoutParams(new LinearLayout.LayoutParams(halfWidth, halfWidth-6));

		leftSlides = new ImageView[9];
		leftSlides[0] = findViewById(R.id.slide_gallery_left_1);
		leftSlides[1] = findViewById(R.id.slide_gallery_left_2);
		leftSlides[2] = findViewById(R.id.slide_gallery_left_3);
		leftSlides[3] = findViewById(R.id.slide_gallery_left_4);
		leftSlides[4] = findViewById(R.id.slide_gallery_left_5);
		leftSlides[5] = findViewById(R.id.slide_gallery_left_6);
		leftSlides[6] = findViewById(R.id.slide_gallery_left_7);
		leftSlides[7] = findViewById(R.id.slide_gallery_left_8);
		leftSlides[8] = findViewById(R.id.slide_gallery_left_9);

		// One LayoutParams object is shared by all nine thumbnails; with halfWidth 360 each is 120
		// wide and 118 high.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(halfWidth/3, halfWidth/3-2);
		for( int i = 0; i < 9; i++ ) {

			leftSlides[i].setLayoutParams(layoutParams);
		}

		loaded = new AtomicBoolean(false);
		// ImagePool is a shared instance that outlives this activity; when it already holds
		// images, the database load is skipped and the loop starts after 10 ms, once onCreate has
		// returned.
		if( ImagePool.getInstance().size() == 0 ) {

			new LoadPicturesTask().execute();
		}
		else {

			// fill images
			ImagePool.getInstance().reset();
			loaded.set(true);
			handler.postDelayed(new Runnable() {
					
					public final void run() {
						
						scheduleNext();
						fillLeftSlides();
					}
				}, 10);
		}
		// Scale types are applied after a short delay and again whenever onRatioClick toggles "9".
		handler.postDelayed(new Runnable() {
				
				public final void run() {
					
					updateScaleType();
				}
			}, 100);

			// drawer
		try {
			
			drawer = findViewById(R.id.drawer_layout);

			// The drawer stub is made visible before the RecyclerView and header image inside it
			// are looked up.
			drawer.findViewById(R.id.stub_left_drawer).setVisibility(View.VISIBLE);

			// The third argument of each row is the name of a public method of this class that
			// takes one View, which is what onDrawerItemClick looks up from the row's tag.
			List<Object> rowItems = new ArrayList<Object>();

			rowItems.add(new DrawerItem(R.drawable.info,"Home" ,"onHomeClick"));
			rowItems.add(new DrawerItem(R.drawable.edit,getString(R.string.edit_dynamic) ,"onAddClick"));
			rowItems.add(new DrawerItem(R.drawable.gallery,getString(R.string.view_gallery) ,"onGalleryClick"));
			rowItems.add(new DrawerItem(R.drawable.full_screen,getString(R.string.full_screen_lp) ,"onFullClick"));
			rowItems.add(new DrawerItem(R.drawable.slide_show,getString(R.string.slide) ,"onSlideClick"));
			rowItems.add(new DrawerItem(R.drawable.single_image,getString(R.string.pick_single_action) ,"onSingleClick"));
			rowItems.add(new DrawerItem(R.drawable.multiple_image,getString(R.string.pick_multiple_action) ,"onMultipleClick"));
			rowItems.add(new DrawerItem(R.drawable.rate_this,getString(R.string.rate) ,"onRateClick"));
			rowItems.add(new DrawerItem(R.drawable.more_apps,getString(R.string.more_link) ,"onSearchClick"));
			rowItems.add(new DrawerItem(R.drawable.info,getString(R.string.about) ,"onInfoClick"));
			RecyclerView recyclerView = drawer.findViewById(R.id.all_item);
			recyclerView.setLayoutManager(new LinearLayoutManager(this));
			drawerAdapter = new ItemAdapter(this, rowItems);
			recyclerView.setAdapter(drawerAdapter);
		}
		catch( NullPointerException ex ) {
			
			// A NullPointerException in the drawer setup ends onCreate here, so the header image
			// and the app name and version texts are then not set.
			ex.printStackTrace();
			return;
		}
		

		if( drawer != null ) {

			ImageView imageView = drawer.findViewById(R.id.left_header_image);
			imageView.setImageResource(R.drawable.icon);
			
			drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
				});
		}

		TextView textView = findViewById(R.id.user_email_name);
		try {

			// The version line reads as the localized "version" label, a colon and the package's
			// versionName.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String version = pInfo.versionName;
			TextView versionView = findViewById(R.id.user_email_address);
			if( versionView != null ) {
				
				versionView.setText(getResources().getString(R.string.version) + ": " + version);
			}
		}
		catch( NameNotFoundException e ) {
			e.printStackTrace();
		}
		if( textView != null ) {
			textView.setText(getString(R.string.app_name));
		}
	}
	/**
	 * Opens the same popup menu as showPopup, anchored on the tapped view.
	 */
	public void onVerticalBarClick(View view) {

		showPopup(view);
	}
	public void showPopup(View view) {

		PopupMenu popup = new PopupMenu(this, view);
		// Menu items go to the same handlers as the drawer, with a null view; returning false for
		// any other id leaves it to the default handling.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {

				switch( item.getItemId() ) {
					case R.id.view_gallery:
						onGalleryClick(null);
						return true;
					case R.id.slide_show:
						onSlideClick(null);
						return true;
					case R.id.full_screen:
						onFullClick(null);
						return true;
					default:
						return false;
				}
			}
		});
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.activity_main, popup.getMenu());
		// A failure to show the popup is only printed; the screen is left as it was.
		try {
			popup.show();
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}
	public void onDrawerItemClick(View view) {

		try {

			// getMethod finds only public methods, so the tag must name a public handler; the
			// handler receives the row's description child rather than the row itself. A missing
			// method, or an exception thrown inside the handler (wrapped in
			// InvocationTargetException), is only printed.
			Method method = this.getClass().getMethod(view.getTag().toString(), View.class);
			method.invoke(this, view.findViewById(R.id.description));
		}
		catch( NoSuchMethodException e ) {
			e.printStackTrace();
		}
		catch( IllegalAccessException e ) {
			e.printStackTrace();
		}
		catch( InvocationTargetException e ) {
			e.printStackTrace();
		}
	}
	public void onHamClick(View view) {
			
		// Toggles the drawer on the start edge; does nothing when the drawer was not found.
		if( drawer == null ) {return;}

		if( drawer.isDrawerOpen(GravityCompat.START) ) {
			drawer.closeDrawer(GravityCompat.START);
		}
		else {
			drawer.openDrawer(GravityCompat.START);
		}
	}

	// shape
	private void updateShapeSelection() {

		// "K" is the chosen shape index; it must be a valid child position of shape_layout.
		int shape = Prefs.getInt(this, "K", 0);
		ViewGroup shapeGroup = findViewById(R.id.shape_layout);
		int group = 4;
		for( int i = 0; i < group; i++ ) {

			// Each of the first four children of shape_layout is a ViewGroup whose first child is
			// its RadioButton; all four are cleared so that exactly one is checked afterwards.
			ViewGroup parent = (ViewGroup)shapeGroup.getChildAt(i);
			RadioButton radioButton = (RadioButton)parent.getChildAt(0);
			radioButton.setChecked(false);
		}
		ViewGroup parent = (ViewGroup)shapeGroup.getChildAt(shape);
		RadioButton radioButton = (RadioButton)parent.getChildAt(0);
		radioButton.setChecked(true);
		
	}
	
	/**
	 * Request code 1 comes from onSingleClick. The picker opens only if the second requested
	 * permission, read, is granted.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// If request is cancelled, the result arrays are empty.
		if (requestCode == 1 && grantResults != null && grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
			pickImage();
			return;
		}
		// The toast shows for every other outcome: a denied read permission, an empty result from
		// a cancelled request, or any other request code.
		Toast.makeText(this, "Picking image from gallery will work only if you grant the permission", Toast.LENGTH_LONG).show();
	}

	public void onFlyingClick(View view) {

		// Flips "F" and then reads it back, so the layout matches what was stored; DEFAULT_FLYING
		// applies while "F" was never written.
		Prefs.putBoolean(this,"F", !Prefs.getBoolean(this, "F", Defaults.DEFAULT_FLYING));
		showFlyingLayout(Prefs.getBoolean(this, "F", Defaults.DEFAULT_FLYING));
	}

	// interval
	public void onEachIntervalClick(View view) {

		CheckBox checkBox = (CheckBox)view;
		// The view must be the CheckBox itself, since its new checked state is stored directly
		// under "2".
		Prefs.putBoolean(this,"2", checkBox.isChecked());
	}
	public final void saveInterval() {

		// "5" is the interval in seconds: unit "3" (1, 60 or 3600) times amount "4" (1 to 59). 5
		// minutes gives 60 × 5 = 300; the defaults give 1 × 10 = 10.
		int interval = Prefs.getInt(this, "3", 1)*Prefs.getInt(this, "4", 10);
		Prefs.putInt(this, "5", interval);
	}
	public final void updateTimeText() {

		TextView timeTV = findViewById(R.id.et_time);
		timeTV.setText("" + Prefs.getInt(this, "4", 10));
	}
	private void updateUnitText() {

		int unit = Prefs.getInt(this, "3", 1);
		// Any stored unit other than 1 or 60 shows the hour label.
		if( unit == 1 ) {
			
			((TextView)findViewById(R.id.btn_unit)).setText(getString(R.string.second));
		}
		else if( unit == 60 ) {
			
			((TextView)findViewById(R.id.btn_unit)).setText(getString(R.string.minute));
		}
		else {
			
			((TextView)findViewById(R.id.btn_unit)).setText(getString(R.string.hour));
		}
	}
	// screen on ---
	
	public void onScreenOnClick(View view) {

		CheckBox checkBox = (CheckBox)view;
		Prefs.putBoolean(this,"1", checkBox.isChecked());

		// The live-wallpaper buttons are refreshed after every screen-on change.
		updateLiveButtons();
	}

	private void updateSpeedText() {

		int speed = Prefs.getInt(this, "I", Defaults.defaultSpeed(this));
		((TextView)findViewById(R.id.txt_speed)).setText(speed+"");
	}

	private void updateMaxImageText() {

		TextView maxImageTV = findViewById(R.id.et_max_image);
		maxImageTV.setText("" + Prefs.getInt(this, "H", 10));
	}

	/**
	 * Besides swapping the settings panels, this decides the loop's timing, because scheduleNext
	 * checks flyingView's visibility on every tick to choose between 12 ms and 2500 ms.
	 */
	private void showFlyingLayout(boolean isFlying) {

		if( isFlying ) {

			findViewById(R.id.layout_flying).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_usual).setVisibility(View.GONE);

			findViewById(R.id.imageFilterBackground).setBackgroundDrawable(getResources().getDrawable(R.drawable.enabled));

			rightSlide.setVisibility(View.GONE);
			flyingView.setVisibility(View.VISIBLE);
		}
		else {

			findViewById(R.id.layout_flying).setVisibility(View.GONE);
			findViewById(R.id.layout_usual).setVisibility(View.VISIBLE);

			findViewById(R.id.imageFilterBackground).setBackgroundDrawable(getResources().getDrawable(R.drawable.disabled));

			rightSlide.setVisibility(View.VISIBLE);
			flyingView.setVisibility(View.GONE);
		}
	}

	public void onGalleryClick(View view) {

		if( isGalleryEmpty() ) return;

		startActivity(new Intent(this, GalleryActivity.class));
	}

	private boolean isGalleryEmpty() {
		
		// An empty pool also opens GalleryAdderActivity through onMultipleClick so images can be
		// added; callers return when this gives true.
		if( ImagePool.getInstance().size() == 0 ) {

			Toast.makeText(this, "Gallery is empty, add some images first", Toast.LENGTH_SHORT).show();
			onMultipleClick(null);
			return true;
		}
		return false;
	}

	public void onAddClick(View view) {

		if( isGalleryEmpty() ) return;

		startActivity(new Intent(this, SelectorActivity.class));
	}
    
	public void onSlideClick(View view) {

		if( isGalleryEmpty() ) return;
		Intent intent = new Intent(getApplicationContext(), SlideShowActivity.class);
		// The slide show always starts at pool index 0.
		intent.putExtra("id", 0);
		startActivity(intent);
	}

	public void onFullClick(View view) {

		if( isGalleryEmpty() ) return;
		openFullImage(0);
	}

	private void openFullImage(int id) {

		Intent intent = new Intent(getApplicationContext(), FullImageActivity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}
	
	public void onFullClickWithId(View view) {
		
		if( isGalleryEmpty() ) return;
		openFullImage(currentIndex);
	}

	public void onSwipeClick(View view) {

		CheckBox checkBox = (CheckBox)view;
		Prefs.putBoolean(this,"G", checkBox.isChecked());
	}
	 
	public void onShapeChangeClick(View view) {

		// The view's tag must be a String holding an integer shape index, or parseInt throws; the
		// stored value then updates both the radio buttons and the FlyingView.
		Prefs.putInt(this,"K", Integer.parseInt((String) view.getTag()));
		updateShapeSelection();
		flyingView.setShape(Prefs.getInt(this, "K", 0));
	}
	
	public void onSwipeTextClick(View view) {

		// The text label toggles the box itself and writes the same key "G" as onSwipeClick, so
		// the two stay in step.
		CheckBox checkBox = findViewById(R.id.cb_swipe_enable);
		checkBox.setChecked(!checkBox.isChecked());
		Prefs.putBoolean(this,"G", checkBox.isChecked());
	}
	public void onScreenOnTextClick(View view) {

		CheckBox checkBox = findViewById(R.id.cb_screen_on);
		checkBox.setChecked(!checkBox.isChecked());
		Prefs.putBoolean(this,"1", checkBox.isChecked());
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Labels and layout are refreshed on every resume so that values stored while the screen
		// was away are shown.
		updateTimeText();
		updateMaxImageText();
		updateSpeedText();
		showFlyingLayout(Prefs.getBoolean(this, "F", Defaults.DEFAULT_FLYING));
		updateUnitText();
		updateLiveButtons();
		// Before the first load completes there is nothing to show, and the loop must not run on
		// an empty pool.
		if( !loaded.get() ) return;

		// A pool emptied while the screen was away clears the right slide and all nine thumbnails,
		// and the loop is not restarted.
		if( ImagePool.getInstance().size() == 0 ) {

			rightSlide.setImageBitmap(null);
			for( int i = 0; i < 9; i++ ) {

				leftSlides[i].setImageBitmap(null);
			}
		}
		else {

			// The pending tick is cancelled before restarting, so resuming never leaves two loops
			// running.
			handler.removeCallbacks(tickRunnable);
			scheduleNext();
			fillLeftSlides();
		}
	}
	

	protected DrawerLayout drawer;
	private ItemAdapter drawerAdapter;

	@Override
	protected void onPause() {

		super.onPause();
		// Stops the loop while the screen is hidden; onResume starts it again.
		handler.removeCallbacks(tickRunnable);
	}
	
	public void onRatioClick(View view) {
		
		CheckBox checkBox = findViewById(R.id.cb_ratio);
		// The checkbox is toggled here rather than by its own click, then "9" is stored and the
		// scale types are reapplied at once.
		checkBox.setChecked(!checkBox.isChecked());
		Prefs.putBoolean(this,"9", checkBox.isChecked());
		updateScaleType();
	}
	
	public void onInfoClick(View view) {
		Intent intent = new Intent(getApplicationContext(), InfoActivity.class);
		// Shares request code 200 with onMultipleClick; onActivityResult acts only on code 100, so
		// this result is passed to the superclass.
		startActivityForResult(intent, 200);
	}
	public final void fillLeftSlides() {
		
		try {
			
			// The right slide continues from the first image of the new grid; with leftIndex 0 the
			// grid shows 0 to 8 and the next ticks show 1, 2 and onward.
			currentIndex = leftIndex;
			Bitmap bitmap;
			for( int i = 0; i < 9; i++ ) {

				bitmap = decodeSampled(leftIndex, (halfWidth/3)-2);
				leftSlides[i].setImageBitmap(bitmap);
				leftIndex++;
				// Wraps around the pool, so with fewer than nine images the grid repeats them: 4
				// images from leftIndex 0 show 0,1,2,3,0,1,2,3,0 and leave leftIndex at 1.
				leftIndex %= ImagePool.getInstance().size();
			}
		}
		catch( Exception e ) {
			e.printStackTrace();
		}
	}

	public final void scheduleNext() {
		
		// Cancelling first means that calls from onCreate, onResume, the load task and the tick
		// itself never leave two ticks queued.
		handler.removeCallbacks(tickRunnable);
		// Flying mode advances the FlyingView by one frame and redraws it on every tick, which is
		// why it uses the short 12 ms delay.
		if( flyingView.getVisibility() == View.VISIBLE ) {
			
			delayMs = 12;
			flyingView.advance();
			flyingView.invalidate();
		}
		else {

			delayMs = 2500;
			showNextRightImage();
		}
		handler.postDelayed(tickRunnable, delayMs);
	}

	private void showNextRightImage() {
		
		// Wraps around the pool; with 12 images an index of 11 steps to 0, and a starting value of
		// -1 steps to 0.
		currentIndex++;
		currentIndex %= ImagePool.getInstance().size();

		Bitmap bitmap = decodeSampled(currentIndex, halfWidth-6);
		rightSlide.setImageBitmap(bitmap);
		// After nine right images, the grid is refilled with the next nine from leftIndex.
		rightShownCount++;
		if ( rightShownCount == 9) {
			rightShownCount = 0;
			fillLeftSlides();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Loads the picture table into ImagePool off the main thread; it publishes progress once the
	 * ninth image has been added, so the preview can start before the whole table is read.
	 */
	final class LoadPicturesTask extends AsyncTask<Object, Object, Object> {
		
		long startTime;
		int addedCount;
		public LoadPicturesTask() {
			
			startTime = System.currentTimeMillis();
			addedCount = 0;
		}
		
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	    }
	    
	    @Override
	    protected Object doInBackground(Object... arg0) {

			// The pool is emptied before the database is prepared; if the preparation leaves
			// images in the pool, the query is skipped and onPostExecute starts the loop.
			ImagePool.getInstance().clear();
			DatabaseHelper dbHelper = AppUtils.getDatabase(MainActivity.this);
			AppUtils.prepareDatabase(dbHelper, MainActivity.this);

			if( ImagePool.getInstance().size() > 0 ) return null;

			startTime = System.currentTimeMillis();
			Cursor cursor;

			String sql = "select * from picture_tbl";
			// Random order gives a different image sequence on each load.
			sql += " order by RANDOM()";
			cursor = dbHelper.query(sql);

			Log.i("taken to Query", "checklog:"+(System.currentTimeMillis()-startTime));

			if( cursor != null ) {

				// Column positions are looked up once, before the loop, and reused for every row.
				final int indexPrimary = cursor.getColumnIndex("_id");
				final int indexType = cursor.getColumnIndex("type");
				final int indexPath = cursor.getColumnIndex("path");
				final int indexDynamic = cursor.getColumnIndex("dynamic");

				int id;
				int type;
				String path;
				ImageEntry newEntry;

				while( cursor.moveToNext() ) {

					id = cursor.getInt(indexPrimary);

					type = cursor.getInt(indexType);
					path = cursor.getString(indexPath);
					// Rows with no path are deleted from the table and skipped.
					if( path == null ) {
						
						dbHelper.delete("picture_tbl", "_id=" + String.valueOf(id), null);
						continue;
					}

					// Only type 1 rows are checked on disk; a type 1 row whose file is gone is
					// deleted, and rows of other types are kept without a check.
					if( type == 1 ) {

						if( !(new File(path)).exists() ) {
							dbHelper.delete("picture_tbl", "_id=" + String.valueOf(id), null);
							continue;
						}
					}

					addedCount++;
					newEntry = new ImageEntry(id, type, path, cursor.getInt(indexDynamic));
					ImagePool.getInstance().add(newEntry);

					// This matches only once, at the ninth added image. With fewer than nine
					// images no progress is published and onPostExecute starts the loop instead.
					if( addedCount == 9 ) {

						Log.i("taken to add 10 items", "checklog:"+(System.currentTimeMillis() - startTime));
						publishProgress();
					}
				}
				cursor.close();
			}
			dbHelper.close();
			return null;
		}

	    @Override
	    protected void onProgressUpdate(Object... values) {
	        super.onProgressUpdate(values);
	        // Runs on the main thread; setting loaded here stops onPostExecute from starting the
	        // loop a second time.
	        loaded.set(true);
	        Log.i("taken to publish", "checklog:"+(System.currentTimeMillis()-startTime));
			scheduleNext();
			fillLeftSlides();
	    }

		@Override
	    protected void onPostExecute(Object result) {
	        super.onPostExecute(result);
	        Log.i("taken to finish", "checklog:"+(System.currentTimeMillis()-startTime));
			// The loop is already running if progress was published or the activity found the pool
			// filled.
			if( loaded.get() ) return;
			loaded.set(true);
			scheduleNext();
			fillLeftSlides();
	    }
	}
	
	public final void updateScaleType() {
		
		// CENTER_INSIDE shows the whole image with its aspect ratio kept; CENTER_CROP fills the
		// view and cuts off the overflow.
		boolean isRatio = Prefs.getBoolean(this, "9", true);
		if( isRatio ) {
			
			rightSlide.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		}
		else {
			
			rightSlide.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		for( int i = 0; i < 9; i++ ) {

			if( isRatio ) {
			
				leftSlides[i].setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			else {
			
				leftSlides[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
		}
	}

	private Bitmap decodeSampled(int nIndex, int imageSize) {
		
		// An index past the end, for example after the pool has shrunk, is pulled back to the last
		// image.
		while( nIndex >= ImagePool.getInstance().size() ) {
			nIndex--;
		}
		
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image bounds, so outWidth is known without decoding
		// pixels.
		options.inJustDecodeBounds = true;
		InputStream inputStream;

		inputStream = ImagePool.getInstance().openImageStream(this, nIndex);
		if( inputStream == null ) {
			
			return null;
		}
		BitmapFactory.decodeStream(inputStream, null, options);

		BitmapFactory.Options options2 = new BitmapFactory.Options();
		// Downsamples by the rounded ratio of image width to target size: a 3000 px wide image
		// with a 354 px target gives round(8.47) = 8, about 375 px wide.
		options2.inSampleSize = Math.round((float)options.outWidth / imageSize);
		options2.inPurgeable = true;

		
		// The stream is opened a second time because the bounds pass has already read the first
		// one.
		InputStream inputStream2 = ImagePool.getInstance().openImageStream(this, nIndex);
		Bitmap bm = BitmapFactory.decodeStream(inputStream2, null, options2);
		
		try {
			
			inputStream.close();
			inputStream2.close();
		}
		catch( IOException e ) {
			
			e.printStackTrace();
		}
		return bm;
	}
	
	public void onListClick(View v) {
		ActionItem rateItem = new ActionItem(1, getResources().getString(R.string.rate), getResources().getDrawable(R.drawable.rate)); 
		ActionItem moreAppsItem = new ActionItem(2, getResources().getString(R.string.more), getResources().getDrawable(R.drawable.search)); 
		ActionItem editItem = new ActionItem(3, getResources().getString(R.string.edit_dynamic), getResources().getDrawable(R.drawable.star)); 
		ActionItem fullItem = new ActionItem(4, getResources().getString(R.string.full_screen), getResources().getDrawable(R.drawable.view)); 
		ActionItem slideItem = new ActionItem(5, getResources().getString(R.string.slide), getResources().getDrawable(R.drawable.multiple_image)); 
		
		// Action ids 1 to 5 identify the items when onActionSelected is called back with this
		// activity as the listener.
		ActionListPopup quickAction = new ActionListPopup(this);
		quickAction.addActionItem(rateItem);
		quickAction.addActionItem(moreAppsItem);
		quickAction.addActionItem(editItem);
		quickAction.addActionItem(fullItem);
		quickAction.addActionItem(slideItem);
		quickAction.setOnActionSelectedListener(this); 
		quickAction.show(v);
	}

	/**
	 * Action ids 1 to 5 match the items built in onListClick.
	 */
	@Override
	public final void onActionSelected(int nActionId) {
		switch( nActionId ) {
			case 1:
				// Actions 1, 3, 4 and 5 click views in the layout, so they do whatever those
				// views' click handlers do; action 2 calls onSearchClick directly.
				findViewById(R.id.rate).performClick();
				break;
			case 2:
				onSearchClick(null);
				break;
			case 3:
				findViewById(R.id.add).performClick();
				break;
			case 4:
				findViewById(R.id.full).performClick();
				break;
			case 5:
				findViewById(R.id.clip).performClick();
				break;
		}
	}

	public final void updateLiveButtons() {
		// Exactly one of the two buttons is shown, chosen by whether this app's live wallpaper is
		// currently set.
		if( AppUtils.isLiveWallpaperSet(this) ) {
			
			findViewById(R.id.need_live).setVisibility(View.GONE);
			findViewById(R.id.remove_live).setVisibility(View.VISIBLE);
		}
		else {
			
			findViewById(R.id.need_live).setVisibility(View.VISIBLE);
			findViewById(R.id.remove_live).setVisibility(View.GONE);
		}
	}
	
	public void onSearchClick(View view) {
		AppUtils.openMoreApps(this);
	}
	
	public void onRemoveLiveClick(View v) {
		((TextView) findViewById(R.id.tv_remove)).setText("Removing..");
		
		// Setting the wallpaper runs on a background thread; failures are printed, and the label
		// and buttons are restored on the main thread in every case.
		new Thread() {
			public void run() {
				Bitmap bitmap = AppUtils.getDefaultWallpaper(MainActivity.this);
				WallpaperManager wpm = WallpaperManager.getInstance(MainActivity.this);
				try {
					wpm.setBitmap(bitmap);
				}
				catch( MalformedURLException e ) {
					e.printStackTrace();
				} 
				catch( IOException e ) {
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					public void run() {
						((TextView) findViewById(R.id.tv_remove)).setText("Remove Wallpaper");
						updateLiveButtons();
					}
				});
			}
		}.start();
	}
	
	public void onSetLiveClick(View view) {
		
		if( isGalleryEmpty() ) return;
		Intent intent = new Intent();
		
		// On API levels above 15, the change-live-wallpaper screen opens with this app's
		// LiveService preselected; older levels get a hint toast and the general chooser.
		if( Build.VERSION.SDK_INT > 15 ) {
			intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
			String className = LiveService.class.getCanonicalName();
			intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(getPackageName(), className));
		}
		else {
			Toast.makeText(this, getString(R.string.pls_select)+" "+getString(R.string.app_name)+" "+getString(R.string.from_list), Toast.LENGTH_LONG).show();
			intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		}
		// Request code 0 is not handled in onActivityResult.
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onBackPressed() {
		
		// Back always closes the activity, even when the drawer is open.
		finish();
	}
	
	public void onRateClick(View v) {
		AppUtils.openRatePage(this);
	}
	
	public void onUnitClick(View v) {
		// Dialog ids: 0 picks the unit, 1 the amount, 2 the maximum number of flying images, 3 the
		// speed; all are built in onCreateDialog.
		showDialog(0);
	}
	
	public void onTimeAmountClick(View v) {
		showDialog(1);
	}
	
	public void onMaxImageClick(View view) {
		
		showDialog(2);
	}
	public void onSpeedClick(View view) {
		
		showDialog(3);
	}
	
	@Deprecated
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every path through here calls removeDialog, so each showDialog rebuilds the dialog from
		// the current Prefs values.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.popup_theme));
		DialogClickListener dialogClick = new DialogClickListener(id);
		switch( id ) {
			case 0:
				builder.setTitle("Set time");
				// The stored unit 1, 60 or 3600 preselects row 0, 1 or 2; any other value
				// preselects row 0. With amount 10 the rows read "10 second", "10 minute" and "10
				// hour" in the localized words.
				int unit = Prefs.getInt(this, "3", 1);
				int type = 0;
				if( unit == 60 ) {
					type = 1;
				}
				else if( unit == 3600 ) {
					type = 2;
				}
				int amount = Prefs.getInt(this, "4", 10);
				builder.setSingleChoiceItems(new CharSequence[]{amount + " " + getString(R.string.second), amount + " " + getString(R.string.minute), amount + " " + getString(R.string.hour)}, type, dialogClick);
				builder.setPositiveButton("OK", dialogClick);
				builder.setNegativeButton("Cancel", dialogClick);
				break;
			case 1:
				builder.setTitle("Set time");
				CharSequence[] intervals = new CharSequence[59];
				unit = Prefs.getInt(this, "3", 1);
				String str = getString(R.string.second);
				if( unit == 60 ) {
					str = getString(R.string.minute);
				}
				else if( unit == 3600 ) {
					str = getString(R.string.hour);
				}
				for( int i = 1; i <= 59; i++ ) {
					intervals[i - 1] = i + " " + str;
				}
				// Rows hold 1 to 59, so a stored amount of 10 checks row 9.
				builder.setSingleChoiceItems(intervals, Prefs.getInt(this, "4", 10) - 1, dialogClick);
				builder.setPositiveButton("OK", dialogClick);
				builder.setNegativeButton("Cancel", dialogClick);
				break;
			case 2:
				builder.setTitle(getString(R.string.max_flying_image_text));
				// Dialogs 2 and 3 have no buttons, so tapping a row stores it and closes the
				// dialog.
				builder.setSingleChoiceItems(getMaxImages(), Prefs.getInt(this, "H", 10) - 1, dialogClick);
				break;
			case 3:
				builder.setTitle(getString(R.string.set_speed_text));
				builder.setSingleChoiceItems(getSpeedItems(), Prefs.getInt(this, "I", Defaults.defaultSpeed(this)) - 1, dialogClick);
				break;
		}
		// Cancelling also removes the dialog, so the next showDialog builds it anew.
		builder.setOnCancelListener(new DialogCancelListener(id));
		return builder.create();
	}
	
	/**
	 * Row i-1 holds the number i, which is why the click handler stores which+1.
	 */
	private static CharSequence[] getSpeedItems() {
		
		CharSequence[] items = new CharSequence[20];
		for( int i = 1; i <= 20; i++ ) {

			items[i - 1] = String.valueOf(i);
		}
		return items;
	}

	private static CharSequence[] getMaxImages() {
		
		CharSequence[] items = new CharSequence[50];
		for( int i = 1; i <= 50; i++ ) {

			items[i - 1] = String.valueOf(i);
		}
		return items;
	}
	
	final class DialogCancelListener implements DialogInterface.OnCancelListener {
		
		int dialogId;
		public DialogCancelListener(int id) {
			
			dialogId = id;
		}
		/**
		 * Runs on back or an outside touch; removeDialog discards the cached dialog for this id.
		 */
		public final void onCancel(DialogInterface dialogInterface) {
			
			MainActivity.this.removeDialog(dialogId);
		}
	}
	
	final class DialogClickListener implements DialogInterface.OnClickListener {

		int dialogId;
		public DialogClickListener(int id) {
			
			dialogId = id;
		}
		/**
		 * which is the row position for selections and negative for the OK and Cancel buttons.
		 * Cases 0 and 1 store nothing for button presses, so the stored value stays.
		 */
		public final void onClick(DialogInterface dialog, int which) {

			switch(dialogId) {

			case 0:
				// Negative values come from the OK and Cancel buttons, which store nothing.
				if(which < 0){
					break;
				}
				// Rows 0, 1 and 2 map to 1, 60 and 3600; the combined interval "5" is recomputed
				// right after.
				int unit = 1;
				if(which == 0){
					unit = 1;
				}else if(which == 1){
					unit = 60;
				}else if(which == 2){
					unit = 3600;
				}
				
				Prefs.putInt(MainActivity.this, "3",unit);
				updateUnitText();
				saveInterval();
				break;
				
			case 1:
				if(which < 0){
					break;
				}
				Prefs.putInt(MainActivity.this, "4",which+1);
				updateTimeText();
				saveInterval();
				break;
			case 2:
				// The row index plus one is the value: row 24 stores 25.
				Prefs.putInt(MainActivity.this, "H", which+1);
				updateMaxImageText();
				break;
			
			case 3:
				Prefs.putInt(MainActivity.this, "I", which+1);
				updateSpeedText();
			}
			
			// Any click, whether a row or a button, closes and discards the dialog, so a row
			// selection applies at once.
			removeDialog(dialogId);
		}
	}

	public void onSingleClick(View v) {
		// On API 23 and above without read access, both write and read access are requested under
		// code 1; onRequestPermissionsResult opens the picker only if read access was granted.
		if( Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
			requestPermissions(
					new String[]{
							Manifest.permission.WRITE_EXTERNAL_STORAGE,
							Manifest.permission.READ_EXTERNAL_STORAGE
					},
					1);
		}
		else {

			pickImage();
		}
	}

	private void pickImage() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
		photoPickerIntent.setType("image/*");
		// Request code 100 is the one onActivityResult turns into a stored picture.
		startActivityForResult(Intent.createChooser(photoPickerIntent, getString(R.string.select_title)), 100);
	}
	
	public void onMultipleClick(View v) {
		Intent intent = new Intent(getApplicationContext(), GalleryAdderActivity.class);
		startActivityForResult(intent, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if( resultCode == Activity.RESULT_OK ) {
			// data is used only on RESULT_OK with code 100; its data string becomes a file path
			// through AppUtils.
			if( requestCode == 100 ) {
				Uri imageUri = Uri.parse(data.getDataString());
				try {
					String imagePath = AppUtils.getPathFromUri(this, imageUri);
					DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
					dbHelper.open();
					// The picture is stored as type 1, the type LoadPicturesTask checks for on
					// disk.
					AppUtils.insertPicture(dbHelper, 1, imagePath);
					dbHelper.close();
					return;
				}
				catch( Exception e ) {
					e.printStackTrace();
					Toast.makeText(this, "The picked image could not be added", Toast.LENGTH_LONG).show();
				}
			}
			// Reached for other request codes and after a failed insert; results that are not
			// RESULT_OK skip this call.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onHomeClick(View view) {
		// Only closes the drawer; when it is already closed, nothing happens.
		if( drawer != null && drawer.isDrawerOpen(GravityCompat.START) ) {
			drawer.closeDrawer(GravityCompat.START);
		}
	}
	
}
