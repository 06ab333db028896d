/*
 * Access token and slot id for a request, which the test reads back under reqInfo.
 */
package com.drabedex.android.childDanceClassic.adszm;

public class ZMreqInfo {
    private String accessToken;
    private String adSlotId;

    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }

    public void setAdSlotId(String adSlotId) { this.adSlotId = adSlotId; }
}
