// Stand-in for the Baidu Mobads SDK's settings (com.baidu.mobads.AdSettings): keeps the keywords.
package com.baidu.mobads;

public class AdSettings {
    static String[] keys = new String[0];

    public static void setKey(String[] keys) {
        AdSettings.keys = keys == null ? new String[0] : keys.clone();
    }
}
