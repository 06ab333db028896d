/*
 * Carries the client IP and user agent; the test expects ua to match DeviceUtil.getUserAgent.
 */
package com.drabedex.android.childDanceClassic.adszm;

public class ZMnetworkInfo {
    private String ip;
    private String ua;

    public void setIp(String ip) { this.ip = ip; }

    public void setUa(String ua) { this.ua = ua; }
}
