package com.solrivo.android.main.adapter;

import android.content.Context;

import com.solrivo.android.main.model.ImageEntry;
import com.solrivo.android.main.utility.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The process-wide list of pictures that every screen reads by position.
 */
public final class ImagePool {
	/**
	 * Built once, when the class loads, and kept for the life of the process.
	 */
	private static final ImagePool instance = new ImagePool();
	private final List<ImageEntry> entries = new ArrayList<ImageEntry>();

	public static ImagePool getInstance() {
		return instance;
	}

	public synchronized void add(ImageEntry entry) {
		entries.add(entry);
	}

	public synchronized void clear() {
		entries.clear();
	}

	public synchronized int size() {
		return entries.size();
	}

	/**
	 * Positions run from 0 to size() - 1; any other position throws IndexOutOfBoundsException.
	 */
	public synchronized ImageEntry getItem(int position) {
		return entries.get(position);
	}

	public synchronized int getImageId(int position) {
		return entries.get(position).id;
	}

	public synchronized int getDynamicFlag(int position) {
		return entries.get(position).dynamic;
	}

	/**
	 * Changes only the in-memory entry; the caller writes the database itself, as SelectorActivity
	 * does.
	 */
	public synchronized void setDynamicFlag(int position, int flag) {
		entries.get(position).dynamic = flag;
	}

	/**
	 * Shuffles the pool again, in place of a reload in random order.
	 */
	public synchronized void reset() {
		// After this, each position names a different picture, so positions held by a screen
		// change meaning.
		Collections.shuffle(entries);
	}

	/**
	 * Opens the picture at position, or returns null when it cannot be opened.
	 */
	public InputStream openImageStream(Context context, int position) {
		// The entry is looked up under the lock, but the picture is opened outside it.
		return AppUtils.openPicture(context, getItem(position));
	}
}
