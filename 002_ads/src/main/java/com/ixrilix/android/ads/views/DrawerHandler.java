/*
 * Runs drawer animation steps on the handler's thread. A message whose what is 1000 triggers one
 * doAnimation call, and any other code is ignored.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Message;

final class DrawerHandler extends Handler{
	final AdSlidingDrawer drawer;
	
	DrawerHandler(AdSlidingDrawer drawer){
		this.drawer = drawer;
	}
	@Override
	public final void handleMessage(Message m) {
		switch (m.what) {
		case 1000:
			// next animation step of the drawer
			drawer.doAnimation();
			break;
		default:
			break;
		}
	}
}
