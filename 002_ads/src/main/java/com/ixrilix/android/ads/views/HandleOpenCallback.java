/*
 * One-method callback; HandleOpenListener implements it to switch the browser handle's image.
 */
package com.ixrilix.android.ads.views;

public interface HandleOpenCallback{
		public void showHandleOpen();
}
