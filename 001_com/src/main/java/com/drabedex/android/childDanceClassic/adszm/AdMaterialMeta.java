/*
 * Holds one ad creative from a ZMGosnIcon.Ad: its creative and interaction types, landing url,
 * title and image sources, readable through getters only.
 */
package com.drabedex.android.childDanceClassic.adszm;

public class AdMaterialMeta {
    private int creativeType;
    private int interactionType;
    private String landingUrl;
    private String title;
    private String[] imageSrcs;

    public int getCreativeType() { return creativeType; }

    public int getInteractionType() { return interactionType; }

    public String getLandingUrl() { return landingUrl; }

    public String getTitle() { return title; }

    public String[] getImageSrcs() { return imageSrcs; }
}
