// Stand-in for the AdsMogo SDK's banner layout (com.adsmogo.adview.AdsMogoLayout). It asks nobody for
// an ad: once attached to a window it posts onRequestAd and then onFailedReceiveAd to its listener;
// clearThread drops what is still pending.
package com.adsmogo.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.adsmogo.controller.listener.AdsMogoListener;

public class AdsMogoLayout extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdsMogoListener listener;

    /**
     * appId and expressMode are ignored here, whereas the AdsMogo layout uses the app id to fetch
     * its ads.
     */
    public AdsMogoLayout(Activity activity, String appId, boolean expressMode) {
        super(activity);
    }

    public void setAdsMogoListener(AdsMogoListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(() -> {
            if (listener != null) listener.onRequestAd("banner");
            handler.post(() -> {
                if (listener != null) listener.onFailedReceiveAd();
            });
        });
    }

    public void clearThread() {
        handler.removeCallbacksAndMessages(null);
    }
}
