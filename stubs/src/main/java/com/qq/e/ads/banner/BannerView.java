// Stand-in for the GDT (Tencent) ad SDK's banner view (com.qq.e.ads.banner.BannerView). It asks
// nobody for an ad: loadAD reports onNoAD to its listener on the main thread.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    private static final int NO_AD = 5004; // "no ad to give"
    private int refresh;
    private BannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    /**
     * The stub stores the seconds but never reloads, whereas in the GDT SDK this sets the banner's
     * rotation interval.
     */
    public void setRefresh(int seconds) {
        refresh = seconds;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(NO_AD);
                }
            }
        });
    }
}
