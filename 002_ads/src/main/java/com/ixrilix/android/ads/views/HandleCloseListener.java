/*
 * Implements HandleCloseCallback by setting the browser's handle button to the
 * ixrilix_handleclose.png bitmap loaded through Utils.loadAssetsBitmap.
 */
package com.ixrilix.android.ads.views;

import com.ixrilix.android.ads.Utils;

final class HandleCloseListener implements HandleCloseCallback {
	final AdBrowserView browser;
	HandleCloseListener(AdBrowserView view){
		browser = view;
	}
	public final void showHandleClose(){
		browser.buttonHandle.setImageBitmap(Utils.loadAssetsBitmap(browser, "ixrilix_handleclose.png"));
	}
}
