/*
 * Toggles the sliding drawer on click. Nothing happens while it is locked; otherwise an expanded
 * drawer closes and a collapsed one opens.
 */
package com.ixrilix.android.ads.views;

import android.view.View;

final class DrawerClickListener implements View.OnClickListener{
	final AdSlidingDrawer drawer;
	DrawerClickListener(AdSlidingDrawer drawer){
		this.drawer = drawer;
	}
	@Override
	public final void onClick(View v) {
		if (drawer.locked) { 
			return;
		}

		if (drawer.expanded) {
			drawer.close(); 
		} else {
			drawer.open(); 
		}
	}
}
