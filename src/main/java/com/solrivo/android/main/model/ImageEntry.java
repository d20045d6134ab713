package com.solrivo.android.main.model;

/**
 * One row of picture_tbl: type 0 is a bundled asset, type 1 a file on the device; dynamic 1 puts
 * the picture in the live wallpaper set, -1 takes it out.
 */
public final class ImageEntry {
	public final int id;
	public final int type;
	public final String path;
	/**
	 * Not final: SelectorActivity flips it in place through ImagePool.
	 */
	public int dynamic;

	public ImageEntry(int id, int type, String path, int dynamic) {
		this.id = id;
		this.type = type;
		this.path = path;
		this.dynamic = dynamic;
	}
}
