package com.solrivo.android.main.model;

/**
 * A navigation drawer row: its icon, its title and the name of the MainActivity handler it calls.
 */
public final class DrawerItem {
	public final int icon;
	public final String title;
	/**
	 * ItemAdapter stores this as the row's tag.
	 */
	public final String methodName;

	public DrawerItem(int icon, String title, String methodName) {
		this.icon = icon;
		this.title = title;
		this.methodName = methodName;
	}
}
