/*
 * Robolectric tests of the static package, download and launch helpers, run against a fake package
 * manager in which setUp installs one package with a launcher activity. The download test checks
 * that a request is queued only for a package that is not installed, and what that request
 * carries. The other test checks the existence checks on installed, missing, empty and null names,
 * and that launching starts an activity only when the package is installed.
 */
package com.drabedex.android.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class Unity3dADSDKTest {
    /**
     * GAME is installed before every test; MISSING never is.
     */
    private static final String GAME = "com.example.game", MISSING = "com.example.missing";
    private Application app;

    @Before
    public void installGame() {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = GAME;
        launcher.activityInfo.name = GAME + ".Main";
        // Lets a MAIN/LAUNCHER query limited to GAME resolve to GAME.Main, which the launch check
        // expects to see started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(GAME), launcher);
    }

    @Test
    public void downAppDownloadsOnlyAMissingPackage() {
        String url = "http://example.com/files/game.apk";
        Unity3dADSDK.downApp(app, "7", url, MISSING);
        // The same call for the installed package must queue nothing, so the count below stays at
        // one.
        Unity3dADSDK.downApp(app, "7", url, GAME);
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        assertEquals(url, request.getUri().toString());
        assertEquals("亲宝儿歌", request.getTitle());
        assertEquals("下载完后请点击打开", request.getDescription());
        // The file takes the url's last path segment as its name and lands in a Download
        // directory.
        assertTrue(request.getDestination().getPath().endsWith("/Download/game.apk"));
    }

    @Test
    public void packageChecksAndLaunch() {
        assertTrue(Unity3dADSDK.checkApkExist(app, GAME));
        assertTrue(Unity3dADSDK.checkFacebookExist(app, GAME));
        // Empty and null names must give false rather than throw.
        for (String name : new String[]{MISSING, "", null}) {
            assertFalse(Unity3dADSDK.checkApkExist(app, name));
            assertFalse(Unity3dADSDK.checkFacebookExist(app, name));
        }
        // isAvilible answers 1 or 0 rather than a boolean.
        assertEquals(1, Unity3dADSDK.isAvilible(app, GAME));
        assertEquals(0, Unity3dADSDK.isAvilible(app, MISSING));

        Unity3dADSDK.runACT(app, MISSING);
        // Nothing is started for a package that is not installed.
        assertNull(shadowOf(app).getNextStartedActivity());
        Unity3dADSDK.runACT(app, GAME);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(GAME + ".Main", started.getComponent().getClassName());
    }
}
