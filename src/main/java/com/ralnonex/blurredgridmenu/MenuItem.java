/*
 * Holds one grid menu entry: an index, a title and an icon resource id.
 */
package com.ralnonex.blurredgridmenu;

public class MenuItem
{
	public MenuItem(int idx, String title, int icon)
	{
		this.title = title;
		this.icon = icon;
		this.idx = idx;

	}
	public int idx;
	public String title;
	public int icon;
}
