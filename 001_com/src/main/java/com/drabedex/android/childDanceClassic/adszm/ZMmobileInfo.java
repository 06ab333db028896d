/*
 * Collects the device facts for an ad request: OS and app version, model, vendor, connection and
 * operator types, several device identifiers, and device and OS types. It has setters only and no
 * getters. The load test reads mobileInfo.mobileModel back from the request JSON under the field's
 * own name, so these field names also serve as the keys the server receives.
 */
package com.drabedex.android.childDanceClassic.adszm;

public class ZMmobileInfo {
    private String osVersion, appVersion, mobileModel, vendor;
    /**
     * Plain int codes chosen by the caller; any that is never set stays 0.
     */
    private int connectionType, operatorType;
    private String imei, imsi, androidId, idfa, idfv, openUdid, mac;
    private int deviceType, osType;

    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }

    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }

    public void setMobileModel(String mobileModel) { this.mobileModel = mobileModel; }

    public void setVendor(String vendor) { this.vendor = vendor; }

    public void setConnectionType(int connectionType) { this.connectionType = connectionType; }

    public void setOperatorType(int operatorType) { this.operatorType = operatorType; }

    public void setImei(String imei) { this.imei = imei; }

    public void setImsi(String imsi) { this.imsi = imsi; }

    public void setAndroidId(String androidId) { this.androidId = androidId; }

    public void setIdfa(String idfa) { this.idfa = idfa; }

    public void setIdfv(String idfv) { this.idfv = idfv; }

    public void setOpenUdid(String openUdid) { this.openUdid = openUdid; }

    public void setMac(String mac) { this.mac = mac; }

    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }

    public void setOsType(int osType) { this.osType = osType; }
}
