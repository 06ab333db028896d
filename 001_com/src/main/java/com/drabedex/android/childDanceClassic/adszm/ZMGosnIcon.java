/*
 * Models the ad server's answer through getters only: the top level carries an error code and a
 * list of Ad, and each Ad pairs its material list with its tracking list.
 */
package com.drabedex.android.childDanceClassic.adszm;

import java.util.List;

/** The getAd.do answer: errorCode 0 and the ads, each with its material and tracking urls. */
public class ZMGosnIcon {
    private int errorCode;
    private List<Ad> ads;

    public int getErrorCode() { return errorCode; }

    public List<Ad> getAds() { return ads; }

    public static class Ad {
        private List<AdMaterialMeta> materialMetas;
        private List<AdTracking> adTracking;

        public List<AdMaterialMeta> getMaterialMetas() { return materialMetas; }

        public List<AdTracking> getAdTracking() { return adTracking; }
    }
}
