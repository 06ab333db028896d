/*
 * Implements HandleOpenCallback by setting the browser's handle button to the
 * ixrilix_handleopen.png bitmap loaded through Utils.loadAssetsBitmap.
 */
package com.ixrilix.android.ads.views;

import com.ixrilix.android.ads.Utils;

final class HandleOpenListener implements HandleOpenCallback {
	final AdBrowserView browser;
	HandleOpenListener(AdBrowserView view){
		browser = view;
	}
	public final void showHandleOpen(){
		browser.buttonHandle.setImageBitmap(Utils.loadAssetsBitmap(browser, "ixrilix_handleopen.png"));
	}
}
