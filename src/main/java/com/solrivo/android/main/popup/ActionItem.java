package com.solrivo.android.main.popup;

import android.graphics.drawable.Drawable;

/**
 * One row of an ActionListPopup: the id handed to the listener, its title and its icon.
 */
public final class ActionItem {
	/**
	 * Passed unchanged to ActionListener.onActionSelected.
	 */
	final int id;
	final String title;
	final Drawable icon;

	public ActionItem(int id, String title, Drawable icon) {
		this.id = id;
		this.title = title;
		this.icon = icon;
	}
}
