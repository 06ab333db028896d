/*
 * Adds an ad banner to an activity: adsMogoInit builds one AdsMogoLayout kept in a static field,
 * gives it a listener that only prints each ad event, pins it to the bottom of a full-screen
 * RelativeLayout and lays that over the activity's content. closeAdsMogoInit calls clearThread on
 * whichever layout was built last.
 */
package com.drabedex.android.oversize;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adsmogo.adview.AdsMogoLayout;
import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogo {
	static AdsMogoLayout	adsMogoLayoutCode;

	public static void adsMogoInit(final Activity activity) {
		adsMogoLayoutCode = new AdsMogoLayout(activity, "YOUR_ADSMOGO_APP_ID", false);
		adsMogoLayoutCode.setAdsMogoListener(new AdsMogoListener() {
			@Override
			public void onRequestAd(String adType) {
				System.out.println("--onRequestAd--" + adType);
			}

			@Override
			public void onReceiveAd(ViewGroup adsMogoLayout, String nid) {
				System.out.println("--onReceiveAd--");
			}

			@Override
			public void onRealClickAd() {
				System.out.println("--onRealClickAd--");
			}

			@Override
			public void onFailedReceiveAd() {
				System.out.println("--onFailedReceiveAd--");
			}

			@Override
			public void onCloseMogoDialog() {
				System.out.println("--onReceiveAd--");
			}

			@Override
			public void onCloseAd() {
				System.out.println("--onCloseAd--");
			}

			@Override
			public void onClickAd(String adType) {
				System.out.println("--onClickAd--");
			}
		});
		RelativeLayout parentLayput = new RelativeLayout(activity);
		RelativeLayout.LayoutParams parentLayputParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		parentLayput.addView(adsMogoLayoutCode, layoutParams);
		// addContentView adds on top of the content already set instead of replacing it, so
		// callers run this after setContentView and the banner stays over their view.
		activity.addContentView(parentLayput, parentLayputParams);
	}

	public static void closeAdsMogoInit() {
		// The null check lets this run before any init without throwing.
		if (adsMogoLayoutCode != null) adsMogoLayoutCode.clearThread();
	}

}
