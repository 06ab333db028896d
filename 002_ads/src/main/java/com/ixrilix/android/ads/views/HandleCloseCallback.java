/*
 * One-method callback; HandleCloseListener implements it to switch the browser handle's image.
 */
package com.ixrilix.android.ads.views;

public interface HandleCloseCallback{
		public void showHandleClose();
}
