/*
 * Receives the tapped menu item; GridMenuPopup passes null when its close animation ends.
 */
package com.ralnonex.blurredgridmenu;

public interface OnClickMenuListener
{
	public void onClickMenu(MenuItem item);
}
