/*
 * Supplies square thumbnails of every ImagePool image to a GridView. Each thumbnail is decoded on
 * its own thread and kept in a soft-reference cache keyed by "image" plus the position. getView
 * uses a cached bitmap while it is still alive and otherwise starts a load; loadingFlags keeps a
 * second thread from starting for a position already in flight. The loader posts results through
 * the given Handler, and each cell's background shows whether its image is in the dynamic group.
 */
package com.solrivo.android.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bithy.android.lwpzareenkhan.R;
import com.solrivo.android.main.utility.Prefs;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class GridImageAdapter extends BaseAdapter {
	private Context context;
    private GridView gridView;
    private LayoutInflater inflater;

    /**
     * Side of each square cell in pixels, also the target width for decoding: half the int stored
     * under "8" (default 700) minus 8, e.g. 700 / 2 - 8 = 342.
     */
    private int imageSize;
    private Map<String, SoftReference<Bitmap>> imageCache;
    private Handler handler;
    // Positions whose thumbnail is currently being loaded
    private HashMap<String, Boolean> loadingFlags;
    private boolean cropToFill;

    public GridImageAdapter(Context context, GridView gridView, Handler handler) {
        this.context = context;
        this.gridView = gridView;
        inflater = LayoutInflater.from(context);

        imageSize = Prefs.getInt(context, "8", 700) / 2 - 8;
        // Loader threads write the cache while getView reads it, so it is used through the
        // synchronized wrapper.
        imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
        this.handler = handler;

        // A plain map; every access goes through synchronized blocks on the map itself.
        loadingFlags = new HashMap<String, Boolean>();

        cropToFill = Prefs.getBoolean(context, "A", true);
    }

    @Override
	public final int getCount() {
		return ImagePool.getInstance().size();
	}

	@Override
	public final Object getItem(int position) {
		return ImagePool.getInstance().getItem(position);
	}

	@Override
	public final long getItemId(int position) {
		return ImagePool.getInstance().getImageId(position);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = inflater.inflate(
                    R.layout.selector_item, null);
			// The cell size is set only when a view is inflated; recycled views keep it.
			convertView.setLayoutParams(new AbsListView.LayoutParams(imageSize, imageSize));
			
			viewHolder = new ViewHolder();
			viewHolder.imageView = convertView.findViewById(R.id.tv);
			viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            convertView.setTag(viewHolder);
        }
		else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Must match the key ImageLoader writes, e.g. "image3" for position 3.
        String key = "image" + position;
        // Tagging the view with its current position lets a late loader tell whether the view
        // still shows that position.
        viewHolder.imageView.setTag(position);

        // A soft reference can be cleared under memory pressure, and a bitmap can be recycled, so
        // both cases fall back to loading again.
        if (imageCache.containsKey(key)) {
            SoftReference<Bitmap> softBitmap = imageCache.get(key);
            Bitmap bmp = softBitmap.get();
            if (bmp != null && !bmp.isRecycled())
                viewHolder.imageView.setImageBitmap(bmp);
            else
                loadImage(position, viewHolder.imageView);
        } else {
            loadImage(position, viewHolder.imageView);
        }

        // Flag 1 marks an image in the dynamic group.
        if (ImagePool.getInstance().getDynamicFlag(position) == 1) {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_selected));
        } else {
            convertView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.fav_unselected));
        }

        // Read from preference "A" once in the constructor; afterwards only setCropToFill changes
        // it.
        if (cropToFill) {
            viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        else {
        	viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
		
		return convertView;
	}

	private void loadImage(int position, ImageView imageView) {
		// The check and the put share one lock, so two getView calls for the same position start
		// only one thread.
		synchronized (loadingFlags) {
            if (loadingFlags.containsKey(String.valueOf(position))) {
                return;
            }
            loadingFlags.put(String.valueOf(position), true);
        }
        new Thread(new ImageLoader(imageView, position)).start();
	}
	
	public final void refresh() {
        // onPreExecute detaches the adapter and onPostExecute attaches it again, which makes the
        // grid rebuild every cell. The cache is kept, so thumbnails still held come back without
        // decoding.
        new RefreshTask().execute();
    }

    private Bitmap decodeThumbnail(int position, int dimen) {
        // First pass only reads the bounds to pick a sample size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream is = ImagePool.getInstance().openImageStream(context, position);
        if (is == null)
            return null;
        BitmapFactory.decodeStream(is, null, options);
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        // Example: an image 2000 pixels wide with dimen 342 gives round(5.85) = 6. BitmapFactory
        // treats a sample size below 1 as 1, so images narrower than half of dimen load at full
        // size.
        decodeOptions.inSampleSize = Math.round((float) options.outWidth / dimen);
        decodeOptions.inPurgeable = true;
        // The first stream was consumed by the bounds pass, so a second one is opened for the real
        // decode.
        InputStream is2 = ImagePool.getInstance().openImageStream(context, position);
        Bitmap bmp = BitmapFactory.decodeStream(is2, null, decodeOptions);
        try {
            is.close();
            is2.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public final void setCropToFill(boolean crop) {
        cropToFill = crop;
    }

    final class RefreshTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
            gridView.setAdapter(null);
        }

        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            gridView.setAdapter(GridImageAdapter.this);
        }

        @Override
        protected final Object doInBackground(Object... params) {
			return null;
		}
    }

    final class ImageLoader implements Runnable {
		ImageView imageView;
        int position;
        Bitmap bmp = null;

        ImageLoader(ImageView imageView, int position) {
            this.imageView = imageView;
            this.position = position;
        }

        public final void run() {
            try {
                // Runs off the UI thread; any exception from opening or decoding ends this load
                // without caching anything.
                bmp = decodeThumbnail(position, imageSize);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // The bitmap is cached before posting, so a getView for this position that runs
            // meanwhile can already find it.
            imageCache.put("image" + position, new SoftReference<Bitmap>(bmp));
            if (bmp != null && !bmp.isRecycled()) {
                handler.post(new Runnable() {
                    public final void run() {
                        // The ImageView captured here may have been recycled for another position
                        // by the time this runs; its tag then names that position.
                        if (Integer.valueOf(position).equals(imageView.getTag())) {
                            imageView.setImageBitmap(bmp);
                        }
                        synchronized (loadingFlags) {
                            // The position is released only here, after the result has reached the
                            // handler's thread.
                            loadingFlags.remove("" + position);
                        }
                    }
                });
            }
        }
    }

	final class ViewHolder {
		ImageView imageView;
    }
}
