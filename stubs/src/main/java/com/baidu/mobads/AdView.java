// Stand-in for the Baidu Mobads SDK's banner view (com.baidu.mobads.AdView). It asks nobody for
// an ad: once attached to a window it reports onAdFailed to its listener.
package com.baidu.mobads;

import android.content.Context;
import android.view.View;

import java.util.Arrays;

public class AdView extends View {
    private static String appSid;
    private final String adPlaceId;
    private AdViewListener listener;
    private boolean reported;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
    }

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (reported) {
            return;
        }
        reported = true;
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Every view fails, whatever its ids, and onAdReady is never sent, whereas a
                    // Baidu banner that gets an ad reports onAdReady.
                    listener.onAdFailed("no ad (stand-in) for appsid " + appSid + ", place " + adPlaceId
                            + ", keys " + Arrays.toString(AdSettings.keys));
                }
            }
        });
    }
}
