package com.drabedex.android.childDanceClassic.adszm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Random;

/**
 * 设备相关信息获取类
 * 
 */
public class DeviceUtil {

    // 获取在线参数的唯一手机标识
    public static String getAll(Context mContext) {
        // Builds one '|'-separated string whose meaning is purely positional, so any reader that
        // splits it depends on this exact order, including the repeated Build.ID slot. Null
        // strings append as the text "null". getNetworkType appends the enum constant's name, such
        // as "Net_Wifi". getDpi's own '|' splits into one extra field.
        StringBuilder strbBuilder = new StringBuilder();
        strbBuilder.append(DeviceUtil.getPhoneId(mContext)).append("|")
                .append(DeviceUtil.getAndroidId(mContext)).append("|")
                .append(DeviceUtil.getImei(mContext)).append("|")
                .append(DeviceUtil.getDeviceId(mContext)).append("|")
                .append(DeviceUtil.getBrand(mContext)).append("|")
                .append(DeviceUtil.getModel(mContext)).append("|")
                .append(DeviceUtil.getUserAgent(mContext)).append("|")
                .append(DeviceUtil.getVersionCode(mContext)).append("|")
                .append(DeviceUtil.getVersionName(mContext)).append("|")
                .append(DeviceUtil.getSdkVersion()).append("|")
                .append(DeviceUtil.getOsVersion(mContext)).append("|")
                .append(DeviceUtil.getNetworkType(mContext)).append("|")
                .append(DeviceUtil.getNetworkTypeStr(mContext)).append("|")
                .append(DeviceUtil.getNetworkOperatorName(mContext))
                .append("|").append(DeviceUtil.getLabelRes(mContext))
                .append("|").append(DeviceUtil.getDensity(mContext))
                .append("|").append(DeviceUtil.getDisplay_height(mContext))
                .append("|").append(DeviceUtil.getDisplay_widht(mContext))
                .append("|").append(DeviceUtil.getLocalMacAddress(mContext))
                .append("|").append(getKernal())
                .append("|").append(Build.BOOTLOADER)
                .append("|").append(Build.CPU_ABI)
                .append("|").append(Build.CPU_ABI2)
                .append("|").append(Build.FINGERPRINT)
                .append("|").append(Build.DISPLAY)
                .append("|").append(Build.DEVICE)
                .append("|").append(Build.HARDWARE)
                .append("|").append(Build.MANUFACTURER)
                .append("|").append(Build.ID)
                .append("|").append(Build.RADIO)
                .append("|").append(Build.VERSION.INCREMENTAL)
                .append("|").append(Build.BOARD)
                .append("|").append(getDpi(mContext))
                .append("|").append(Build.ID)
                .append("|").append(Build.HOST)
                .append("|").append(getCPUInfo())
                .append("|").append(getTotalMemory())
                .append("|").append(Build.SERIAL)
                .append("|").append(Build.TAGS)
                .append("|").append(Build.TYPE)
                .append("|").append(Build.PRODUCT)
                .append("|").append(Build.USER);

        return strbBuilder.toString();
    }

    /**
     * Process-wide caches, filled lazily by the getters below and never cleared. An empty or null
     * value makes the matching getter query again.
     */
    private static String imei;// 设备唯一识别码

    private static String networkOperatorName;// 运营商名字

    private static String ip;

    private static String model;// 机型

    private static String brand;// 品牌

    private static String deviceId;// 设备识别码

    private static String androidId;// android 系统生成值

    private static String userAgent;

    private static String packageName;// 获取运行环境包名

    private static String appName;// 应用名

    private static int display_width;// 手机屏幕宽度

    private static int display_height;// 手机屏幕高度

    private static float density; // 屏幕的密度

    private static String phoneId;// 获取phoneId

    /**
     * -1 means "not loaded yet". getVersionCode reloads only while this sentinel remains.
     */
    private static int versionCode = -1;

    private static String versionName;

    private static String sdkVersion;

    private static String osVersion;

 
    /**
     * Shared by getNetworkType, getNetworkTypeStr and getConnectionType. Once set, all three
     * report the first result seen.
     */
    private static NetworkType networkType;


    /**
     * 网络连接类型
     */
    public static enum NetworkType {
        /**
         * getIndex values are not the getConnectionType codes. Wi-Fi is 3 here but 1 there.
         */
        Net_Wifi("Net_Wifi", 3),// wifi连接
        Net_4G("Net_4G", 4),
        Net_3G("Net_3G", 2), Net_2G("Net_2G", 1), Net_NotConnected("Net_NotConnected",
                4),// 4和4G是一样的
        Net_Unknown("Net_Unknown", 5);

        private String name;

        private int index;

        private NetworkType(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        /**
         * Changes the constant itself, so every user in the process sees the new name. setIndex
         * behaves the same way.
         */
        public void setName(String name) {
            this.name = name;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

    }

    /**
     * Returns null when the Wi-Fi service or connection info cannot be read.
     */
    public static String getLocalMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            mac = info.getMacAddress();
        } catch (Exception e) {
        }
        return mac;
    }
    /**
     * 获取手机的电话号码
     * 
     * @return
     */
    public static String getPhoneId(Context context) {
        // Two different markers: the text "null" for an empty or absent number, and a real null
        // when the lookup throws.
        String phoneNumberString = "null";
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumberString = tm.getLine1Number();
            if (phoneNumberString == null || phoneNumberString.equals("")) {
                phoneNumberString = "null";
            }
        } catch (Exception e) {
            return null;
        }
        return phoneNumberString;
    }

    /**
     * 判断当前设备是否连接网络
     * 
     * @return true 连接,false 未连接
     */
    public static boolean isConnected(Context context) {
        // No active network makes getActiveNetworkInfo return null, and the caught exception
        // leaves false.
        boolean flag = false;
        try {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMan == null) {
                return flag;
            }
            flag = conMan.getActiveNetworkInfo().isAvailable();

        } catch (Exception e) {
            return flag;
        }
        return flag;
    }

    /***
     * 获取网络连接状态
     * 
     * @param context
     * @return
     */
    public static NetworkType getNetworkType(Context context) {

        // The first non-null result is cached in networkType and never refreshed, so later
        // connectivity changes are not seen. Wi-Fi wins over mobile. With neither connected, this
        // returns the still-null cache. Only a SecurityException reaches the Net_NotConnected
        // return.
        if (context == null) {
            return null;
        }
        if (networkType != null) {
            return networkType;
        } else {

            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                NetworkInfo wifiNetworkinfo = conn
                        .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (wifiNetworkinfo != null && wifiNetworkinfo.isConnected()) {
                    // 判断wifi是否连接状态
                    networkType = NetworkType.Net_Wifi;
                    return networkType;
                }

                NetworkInfo mobileNetworkinfo = conn
                        .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mobileNetworkinfo != null
                        && mobileNetworkinfo.isConnected()) {
                    networkType = getMobileNetworkType(context);
                }
                return networkType;
            } catch (SecurityException e) {
                Log.e("com.drabedex.sdk",
                        "Your App don't open ACCESS_NETWORK_STATE permission");
            }
        }
        return NetworkType.Net_NotConnected;
    }

    /**
     * 获取移动网络网络状态
     * 
     * @param context
     * @return
     */
    public static NetworkType getMobileNetworkType(Context context) {
        // Any subtype not listed below stays Net_Unknown.
        NetworkType networkType = NetworkType.Net_Unknown;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        int type = tm.getNetworkType();
        switch (type) {
        case TelephonyManager.NETWORK_TYPE_1xRTT:
        case TelephonyManager.NETWORK_TYPE_CDMA:
        case TelephonyManager.NETWORK_TYPE_EDGE:
        case TelephonyManager.NETWORK_TYPE_GPRS:
        case TelephonyManager.NETWORK_TYPE_IDEN:
            networkType = NetworkType.Net_2G;
            break;

        case TelephonyManager.NETWORK_TYPE_EVDO_0:
        case TelephonyManager.NETWORK_TYPE_EVDO_A:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_EHRPD:
        case TelephonyManager.NETWORK_TYPE_EVDO_B:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            networkType = NetworkType.Net_3G;
            break;
        case TelephonyManager.NETWORK_TYPE_LTE:
            networkType = NetworkType.Net_4G;
            break;
        }
        return networkType;
    }

    /***
     * 获取网络连接类型
     * 
     * @param activity
     * @return
     */
    public static String getNetworkTypeStr(Context activity) {
        // A null network type, Net_Unknown and Net_NotConnected all map to "unknow".
        String strNetworkType = "";
        if (networkType == null) {
            networkType = getNetworkType(activity);
        }
        if (networkType == NetworkType.Net_2G) {
            strNetworkType = "2G";
        } else if (networkType == NetworkType.Net_3G) {
            strNetworkType = "3G";
        } else if (networkType == NetworkType.Net_4G) {
            strNetworkType = "4G";
        } else if (networkType == NetworkType.Net_Wifi) {
            strNetworkType = "wifi";
        } else {
            strNetworkType = "unknow";
        }

        return strNetworkType;
    }

    /***
     * 获取网络连接类型
     * 
     * @param activity
     * @return
     */
    public static int getConnectionType(Context activity) {
        // Codes used here: Wi-Fi 1, 2G 2, 3G 3, 4G 4, anything else 100.
        int connectionType = 0;
        if (networkType == null) {
            networkType = getNetworkType(activity);
        }
        if (networkType == NetworkType.Net_2G) {
            connectionType = 2;
        } else if (networkType == NetworkType.Net_3G) {
            connectionType = 3;
        } else if (networkType == NetworkType.Net_4G) {
            connectionType = 4;
        } else if (networkType == NetworkType.Net_Wifi) {
            connectionType = 1;
        } else {
            connectionType = 100;
        }

        return connectionType;
    }

    /**
     * One PackageManager pass fills packageName, versionCode, versionName and appName. The
     * localized label resource is preferred over nonLocalizedLabel. Failures are only printed, so
     * the fields keep their previous values and the getters retry.
     */
    private static void intiAppInfo(Context context) {
        if (context == null) {
            return;
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm
                        .getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    packageName = pi.packageName;
                    versionCode = pi.versionCode;
                    versionName = pi.versionName;
                }
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (appInfo.labelRes != 0) {
                    appName = context.getResources()
                            .getString(appInfo.labelRes);
                } else {
                    appName = appInfo.nonLocalizedLabel == null ? null
                            : appInfo.nonLocalizedLabel.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads whenever appName is empty, so an app without a label queries on every call.
     */
    public static String getLabelRes(Context context) {
        if (TextUtils.isEmpty(appName)) {
            intiAppInfo(context);
        }
        return appName;
    }

    /**
     * 获取版本名
     * 
     * @param context
     * @return
     */
    public static String getVersionName(Context context) {
        if (TextUtils.isEmpty(versionName)) {
            intiAppInfo(context);
        }
        return versionName;
    }

    /**
     * 获取版本号
     * 
     * @param context
     * @return
     */
    public static int getVersionCode(Context context) {
        if (versionCode == -1) {
            intiAppInfo(context);
        }
        return versionCode;
    }

    /***
     * 代理user agent
     * 
     * @param context
     * @return
     */
    public static String getUserAgent(Context context) {
        // Creating a WebView can throw, for example off the main thread. The exception is
        // swallowed and userAgent stays null, so the next call tries again.
        try {
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = new WebView(context).getSettings()
                        .getUserAgentString();
            }
        } catch (Exception e) {
        }
        return userAgent;
    }

    /***
     * 获取设备机器的imei!
     * 
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        // On failure, returns "" without caching, so the next call queries again. getDeviceId
        // reads the same API but keeps its own cache.
        try {
            if (TextUtils.isEmpty(imei)) {
                imei = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
            }
        } catch (Exception e) {
            return "";
        }
        return imei;
    }

    public static String getImsi(Context context) {
        String imsi = "";
        try {
            imsi = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE))
                    .getSubscriberId();
        } catch (Exception e) {
            return "";
        }
        return imsi;
    }

    /***
     * 获取设备ID
     * 
     * @param context
     * @return
     */
    public static String getDeviceId(Context context) {
        try {
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getDeviceId();
            }
        } catch (Exception e) {
            return "";
        }
        return deviceId;
    }

    /***
     * andriod系统给定ID
     * 
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        try {
            if (TextUtils.isEmpty(androidId)) {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            return "";
        }
        return androidId;
    }

    /***
     * 获取系统版本号
     */
    public static String getOsVersion(Context context) {
        // An empty RELEASE returns "" and is not cached. getSdkVersion follows the same rule for
        // SDK.
        if (TextUtils.isEmpty(osVersion)) {
            if (Build.VERSION.RELEASE.length() > 0) {
                osVersion = Build.VERSION.RELEASE;
            } else {
                return "";
            }
        }
        return osVersion;
    }

    /***
     * 获取api等级
     */
    public static String getSdkVersion() {
        if (TextUtils.isEmpty(sdkVersion)) {
            if (Build.VERSION.SDK.length() > 0) {
                sdkVersion = Build.VERSION.SDK;
            } else {
                return "";
            }
        }
        return sdkVersion;
    }

    /***
     * 获取品牌
     */
    public static String getBrand(Context context) {
        if (TextUtils.isEmpty(brand)) {
            brand = Build.BRAND;
        }
        return brand;
    }

    /***
     * 获取机型
     */
    public static String getModel(Context context) {
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    /***
     * 获取IP
     */
    public static String getIp(Context context) {
        // Returns a random address from getRandomIp, not the device's address. It is cached on
        // first use and keeps the same value for the rest of the process.
        if (ip != null) {
            return ip;
        } else {
            ip = getRandomIp();
            return ip;
        }
    }

    public static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }

    /**
     * Returns the first non-loopback address of any interface, which may be IPv6. Returns "" when
     * none is found or enumeration fails.
     */
    public static String getHostAddress() {
        String hostAddress = "";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
        }

        return hostAddress;
    }

    /***
     * 获取运营商名字
     * 
     * @param context
     * @return
     */
    public static String getNetworkOperatorName(Context context) {
        try {
            if (TextUtils.isEmpty(networkOperatorName)) {
                networkOperatorName = ((TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE))
                        .getNetworkOperatorName();
            }
        } catch (Exception e) {
            return "";
        }
        return networkOperatorName;
    }

    /***
     * 获取屏幕的密度
     * 
     * @param context
     * @return
     */
    public static float getDensity(Context context) {
        // 0 means "not loaded". A failed lookup leaves 0, so later calls retry.
        try {
            if (density == 0) {
                density = context.getResources().getDisplayMetrics().density;
            }
        } catch (Exception e) {
        }
        return density;
    }

    /**
     * The result has the form densityDpi + "+" + xdpi + "|" + ydpi, for example
     * "320+294.967|295.563". The embedded '|' matters to getAll's format. Returns "" on any
     * failure.
     */
    public static String getDpi(Context context) {

        try {
            DisplayMetrics metric = context.getResources().getDisplayMetrics();
            WindowManager windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(metric);
            float xdpi = metric.xdpi; // 屏幕X方向的dpi
            float ydpi = metric.ydpi; // 屏幕Y方向的dpi

            return metric.densityDpi + "+" + xdpi + "|" + ydpi;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    /***
     * 获取屏幕高度
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getDisplay_height(Context context) {
        // Queried every call. The field only remembers the last value and is returned unchanged
        // when no display is available. getDisplay_widht works the same way.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            display_height = display.getHeight();
        }
        return display_height;
    }

    /***
     * 获取屏幕的宽度
     * 
     * @param context
     * @return
     */
    @SuppressWarnings("deprecation")
    public static int getDisplay_widht(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            display_width = display.getWidth();
        }
        return display_width;
    }

    /***
     * 获取Linux设备内核号
     * 
     * @return
     */
    public static String getKernal() {
        // Reads /proc/version, whose lines are joined without separators, and keeps the token
        // between "version " and the next space. For example, "Linux version 3.4.0 (build@host)
        // ..." gives "3.4.0". If no space follows, the substring call throws, the catch-all
        // handles it, and the result is "".
        String kernalVersion = "";
        FileInputStream mFileInputStream = null;
        BufferedReader bfReader = null;

        try {
            mFileInputStream = new FileInputStream("/proc/version");
            bfReader = new BufferedReader(new InputStreamReader(
                    mFileInputStream));
            StringBuilder sb = new StringBuilder();
            String tmpLine = "";

            while ((tmpLine = bfReader.readLine()) != null) {
                sb.append(tmpLine);

            }
            String tailStr = "version ";
            int nAfterIdx = sb.indexOf(tailStr) + tailStr.length();
            if (sb.length() > 0) {
                String subStr = sb.substring(nAfterIdx);
                int nSpace = subStr.indexOf(" ");
                kernalVersion = subStr.substring(0, nSpace);
            }

        } catch (IOException e) {
            e.printStackTrace();

        } catch (Exception e) {

        } finally {
            try {
                if (bfReader != null) {
                    bfReader.close();
                }
                if (mFileInputStream != null) {
                    mFileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return kernalVersion;

    }

    /**
     * Picks one of the 10 ranges with equal chance, so nextInt(10) must match the array length.
     * The offset nextInt(end - start) lies in [0, end - start), so each range's last address never
     * comes out. For example, 608174079 - 607649792 = 524287 gives offsets 0..524286. Each pair
     * shares a sign, so the difference stays positive.
     */
    public static String getRandomIp() {// ip范围
        int[][] range = { { 607649792, 608174079 },// 36.56.0.0-
                                                   // 36.63.255.255
                { 1038614528, 1039007743 },// 61.232.0.0-
                                           // 61.237.255.255
                { 1783627776, 1784676351 },// 106.80.0.0-
                                           // 106.95.255.255
                { 2035023872, 2035154943 },// 121.76.0.0-121.77.255.255
                { 2078801920, 2079064063 },// 123.232.0.0-
                                           // 123.235.255.255
                { -1950089216, -1948778497 },// 139.196.0.0-
                                            // 139.215.255.255
                { -1425539072, -1425014785 },// 171.8.0.0-
                                            // 171.15.255.255
                { -1236271104, -1235419137 },// 182.80.0.0-
                                            // 182.92.255.255
                { -770113536, -768606209 },// 210.25.0.0-
                                            // 210.47.255.255
                { -569376768, -564133889 } };// 222.16.0.0-
                                            // 222.95.255.255
        Random rdint = new Random();
        int index = rdint.nextInt(10);
        String ip = num2ip(range[index][0]
                + new Random().nextInt(range[index][1] - range[index][0]));
        return ip;
    }

    /*
     * 将十进制转换成ip地址
     */
    public static String num2ip(int ip) {
        int[] b = new int[4];
        String ip_ret = "";
        b[0] = (ip >> 24) & 0xff;
        b[1] = (ip >> 16) & 0xff;
        b[2] = (ip >> 8) & 0xff;
        b[3] = ip & 0xff;

        ip_ret = Integer.toString(b[0]) + "." + Integer.toString(b[1]) + "."
                + Integer.toString(b[2]) + "." + Integer.toString(b[3]);
        return ip_ret;
    }

    /**
     * Reads at most the first 1024 bytes of /proc/cpuinfo in the default charset. The unread tail
     * of the buffer stays zero, so the text is cut at the first NUL. A 600-byte read keeps 600
     * characters.
     */
    public static String getCPUInfo() {
        String str = "";
        try {

            byte[] bs = new byte[1024];
            RandomAccessFile reader = new RandomAccessFile("/proc/cpuinfo",
                    "r");
            reader.read(bs);
            reader.close();
            str = new String(bs);
            int index = str.indexOf(0);
            if (index != -1) {
                str = str.substring(0, index);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * 获取内存信息
     * 
     * @return
     */
    public static long getTotalMemory() {
        // The first line looks like "MemTotal:  2048000 kB". Splitting on whitespace gives
        // ["MemTotal:", "2048000", "kB"], and 2048000 / 1024 = 2000 MB. The result is -1 on
        // IOException and 0 when the file is empty.
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;
        try {
            BufferedReader reader = new BufferedReader(
                    new FileReader(memInfoPath), 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统总内存大小

            if (firstLine != null) {
                fields = firstLine.split("\\s+");
                initial_memory = Integer.parseInt(fields[1]) / 1024;// 获得系统总内存，单位是MB
            }
            reader.close();

        } catch (IOException e) {
            return -1;
        }
        return initial_memory;
    }

    /**
     * Returns 0 when the SIM operator string is empty, 1, 2 or 3 for the listed MCC+MNC codes, and
     * 99 for any other code.
     */
    public static int getOperatorType(Context context) {
        int operator = 99;

        String simOperator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                .getSimOperator();

        if (simOperator.length() > 0) {

            if (simOperator.equals("46000") || simOperator.equals("46002")) {

                operator = 1;

            } else if (simOperator.equals("46001")) {

                operator = 2;

            } else if (simOperator.equals("46003")) {

                operator = 3;

            }

        } else {

           operator =0;

        }
        return operator;

    }

    /**
     * Looks only at the active network. Returns "" when offline and "WIFI" for Wi-Fi. For mobile,
     * starts from the subtype name and overrides it for known subtypes. Each call writes three
     * error-level log lines.
     */
    public static String getNetworkType2(Context context) {
        String strNetworkType = "";
        String _strSubTypeName;
        ConnectivityManager conn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // 获取网络连接管理的对象
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                strNetworkType = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {

                _strSubTypeName = info.getSubtypeName();
                // 未识别的子类型时返回子类型名
                strNetworkType = _strSubTypeName;

                Log.e("====getNetworkType2==",
                        "====Network getSubtypeName : " + _strSubTypeName);

                int networkType = info.getSubtype();
                switch (networkType) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN: // api<8 : replace by
                                                         // 11
                    strNetworkType = "2G";
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_B: // api<9 : replace by
                                                           // 12
                case TelephonyManager.NETWORK_TYPE_EHRPD: // api<11 : replace by
                                                          // 14
                case TelephonyManager.NETWORK_TYPE_HSPAP: // api<13 : replace by
                                                          // 15
                    strNetworkType = "3G";
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE: // api<11 : replace by
                                                        // 13
                    strNetworkType = "4G";
                    break;
                // Unknown subtype codes are still reported as "3G" when the subtype name is one of
                // these three standards; otherwise the raw name is kept.
                default:
                    // 中国移动 联通 电信 三种3G制式
                    if (_strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                            || _strSubTypeName.equalsIgnoreCase("WCDMA")
                            || _strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                        strNetworkType = "3G";
                    }
                }

                Log.e("====getNetworkType2==",
                        "====Network getSubtype : "
                                + networkType);
            }
        }

        Log.e("====getNetworkType2==", "====Network Type : " + strNetworkType);

        return strNetworkType;
    }

}
