/*
 * advance and onDraw split the work: advance picks the flyers again when the wanted count changes
 * and moves each along its unit direction times the "I" speed, while onDraw only paints their
 * current positions. pick decodes each source picture once, cuts it to a square bitmap of the
 * current shape and frees the full decode, so each frame needs only arithmetic and bitmap drawing.
 * setShape and setEntries mark the pick as stale with pickedCount -1, which forces a new pick on
 * the next advance.
 */
package com.solrivo.android.main.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.solrivo.android.main.adapter.ImagePool;
import com.solrivo.android.main.model.ImageEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Flies up to "H" pictures across the view, each cut to shape "K" (circle, square, rounded square,
 * diamond) and moving "I" pixels a step, coming back in at the other edge when it leaves. The
 * pictures are those of ImagePool unless setEntries gives others.
 */
public class FlyingView extends View {
	private final Random random = new Random();
	private final List<Flyer> flyers = new ArrayList<Flyer>();
	/**
	 * null means read from ImagePool; LiveService sets its own live set list.
	 */
	private List<ImageEntry> entries;
	private int shape;
	/**
	 * -1 never equals a real count, so it marks the flyers as stale.
	 */
	private int pickedCount = -1;

	public FlyingView(Context context) {
		this(context, null);
	}

	public FlyingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		shape = Prefs.getInt(context, "K", 0);
	}

	public void setShape(int shape) {
		this.shape = shape;
		pickedCount = -1;
	}

	public void setEntries(List<ImageEntry> entries) {
		this.entries = entries;
		pickedCount = -1;
	}

	/**
	 * Moves every picture one step, picking the pictures again first when their count changes.
	 */
	public void advance() {
		// "H" defaults to 10 and is capped by the pictures available, so 10 wanted with 4 pictures
		// picks 4, and an empty list gives 0 and clears the flyers.
		int count = Math.min(Prefs.getInt(getContext(), "H", 10), entries != null ? entries.size() : ImagePool.getInstance().size());
		// Waits for a laid-out view, because pick needs a positive size both for the flyer side
		// and for random.nextInt.
		if (count != pickedCount && getWidth() > 0 && getHeight() > 0) {
			pick(count);
		}
		int speed = Prefs.getInt(getContext(), "I", Defaults.defaultSpeed(getContext()));
		for (Flyer flyer : flyers) {
			// dx and dy form a unit vector, so each step moves speed pixels along a fixed heading;
			// speed 7 at 45 degrees moves about 4.95 px on each axis.
			flyer.x = wrap(flyer.x + flyer.dx * speed, getWidth(), flyer.bitmap.getWidth());
			flyer.y = wrap(flyer.y + flyer.dy * speed, getHeight(), flyer.bitmap.getHeight());
		}
	}

	/**
	 * A flyer counts as gone only once it is fully past an edge: beyond length it restarts at
	 * -size, wholly outside the opposite edge, and below -size it restarts at length.
	 */
	private static float wrap(float position, int length, int size) {
		if (position > length) {
			return -size;
		}
		if (position < -size) {
			return length;
		}
		return position;
	}

	private void pick(int count) {
		flyers.clear();
		pickedCount = count;
		// Each flyer is a square a quarter of the shorter side, at least 1 px, so 1080x1920 gives
		// 270.
		int size = Math.max(1, Math.min(getWidth(), getHeight()) / 4);
		for (int i = 0; i < count; i++) {
			Bitmap picture = AppUtils.decodePicture(getContext(), entries != null ? entries.get(i) : ImagePool.getInstance().getItem(i));
			// Pictures that cannot be opened are skipped, so there may be fewer flyers than count;
			// pickedCount still records count, so they are not retried on every step.
			if (picture == null) {
				continue;
			}
			Flyer flyer = new Flyer();
			flyer.bitmap = cut(picture, size);
			// The full decode is freed right away, and only the cut square is kept.
			picture.recycle();
			double angle = random.nextDouble() * 2 * Math.PI;
			// Random heading over a full turn.
			flyer.dx = (float) Math.cos(angle);
			flyer.dy = (float) Math.sin(angle);
			// Starts anywhere inside the view.
			flyer.x = random.nextInt(getWidth());
			flyer.y = random.nextInt(getHeight());
			flyers.add(flyer);
		}
	}

	private Bitmap cut(Bitmap picture, int size) {
		Bitmap shaped = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shaped);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The picture is stretched to size by size, ignoring its aspect ratio, and shows through
		// the outline of whatever shape is drawn with this paint.
		paint.setShader(new BitmapShader(Bitmap.createScaledBitmap(picture, size, size, true), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float half = size / 2f;
		switch (shape) {
			case 0:
				canvas.drawCircle(half, half, half, paint);
				break;
			case 1:
				canvas.drawRect(0, 0, size, size, paint);
				break;
			case 2:
				// The corner radius is a fifth of the side, 54 px at 270.
				canvas.drawRoundRect(new RectF(0, 0, size, size), size / 5f, size / 5f, paint);
				break;
			// Any other value, 3 included, draws a diamond through the four edge midpoints.
			default:
				Path diamond = new Path();
				diamond.moveTo(half, 0);
				diamond.lineTo(size, half);
				diamond.lineTo(half, size);
				diamond.lineTo(0, half);
				diamond.close();
				canvas.drawPath(diamond, paint);
		}
		return shaped;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (Flyer flyer : flyers) {
			canvas.drawBitmap(flyer.bitmap, flyer.x, flyer.y, null);
		}
	}

	static final class Flyer {
		Bitmap bitmap;
		float x, y, dx, dy;
	}
}
