/*
 * Touch handler for the in-ad browser's back button: it tints the button on press, clears the tint
 * on release, and goes back a page when the web view exists and has history.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class BackTouchListener implements View.OnTouchListener{
	final AdBrowserView browser;
	BackTouchListener(AdBrowserView view){
		browser = view;
	}
	@Override
	public final boolean onTouch(View view, MotionEvent event) {
		switch ( event.getAction() ) {
			case MotionEvent.ACTION_DOWN:
				browser.buttonBack.setBackgroundColor(browser.onTouchDownColor);
				break;
			case MotionEvent.ACTION_UP:
				browser.buttonBack.setBackgroundColor(Color.TRANSPARENT);
				if(browser.mWebview!=null&&browser.mWebview.canGoBack()){
					browser.mWebview.goBack();
			    } 
				break;
		}
		  // Returning true consumes every event, so no click listener on this button would also
		  // fire.
		  return true;
	}	
}
