/*
 * Static helpers that test whether a package is installed, launch it, and start a download through
 * Updater when it is absent. The two install checks can disagree: isAvilible asks for a launch
 * intent, while checkApkExist asks for application info.
 */
package com.drabedex.android.control;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.drabedex.android.control.updater.Updater;
import com.drabedex.android.control.updater.UpdaterConfig;

public class Unity3dADSDK {
    public static void startBanner() {
    }

    //检查是否安装了某一个应用
    public static int isAvilible(Context context, String packageName) {
        // An installed package with no launcher activity yields a null intent, so it counts as 0
        // here.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent != null) {
            //已安装
            return 1;
        }
        return 0;//表示未安装
    }

    //根据包名运行一个应用
    public static void runACT(Context context, String packageName) {
        // Does nothing when the package has no launch intent.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    public static void downApp(Context context, String downNum, String url, String packageName) {
        // Downloads only when checkApkExist reports the package absent. The config is built from
        // the caller's count and URL.
        if (!Unity3dADSDK.checkFacebookExist(context, packageName)) {
            UpdaterConfig config = new UpdaterConfig.Builder(context)
                    .setAppDownNum(downNum)
                    .setTitle("亲宝儿歌")
                    .setDescription("下载完后请点击打开")
                    .setFileUrl(url)
                    .setCanMediaScanner(true)
                    .build();
            Updater.get().showLog(true).download(config);
        }
    }

    /**
     * 判断应用是否已经安装
     *
     * @param pkgName 应用包名
     */
    public static boolean checkApkExist(Context context, String pkgName) {
        if (TextUtils.isEmpty(pkgName))
            return false;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages that were removed with their data kept,
            // so those count as installed. An unknown name throws NameNotFoundException and yields
            // false.
            context.getPackageManager().getApplicationInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean checkFacebookExist(Context context, String pkgName) {
        return checkApkExist(context, pkgName);
    }
}
