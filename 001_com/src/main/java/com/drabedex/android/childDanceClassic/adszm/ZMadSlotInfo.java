/*
 * Write-only description of the requested slot's mime types and size; the load test expects
 * slotWidth 640 under adSlotInfo.
 */
package com.drabedex.android.childDanceClassic.adszm;

public class ZMadSlotInfo {
    private String mimes;
    private int slotWidth;
    private int slotHeight;

    public void setMimes(String mimes) { this.mimes = mimes; }

    public void setSlotWidth(int slotWidth) { this.slotWidth = slotWidth; }

    public void setSlotHeight(int slotHeight) { this.slotHeight = slotHeight; }
}
