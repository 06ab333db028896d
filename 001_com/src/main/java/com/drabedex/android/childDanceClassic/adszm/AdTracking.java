/*
 * Pairs a tracking event type with its tracking urls; each ZMGosnIcon.Ad holds a list of these.
 */
package com.drabedex.android.childDanceClassic.adszm;

public class AdTracking {
    private int trackingEventType;
    private String[] trackingUrls;

    public int getTrackingEventType() { return trackingEventType; }

    public String[] getTrackingUrls() { return trackingUrls; }
}
