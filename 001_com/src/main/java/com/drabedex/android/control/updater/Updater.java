/*
 * Keeps one lazily created singleton whose showLog flag persists, so a single showLog(true) turns
 * on logging for every later download. download builds a DownloadManager request from an
 * UpdaterConfig and enqueues it. It then returns without waiting for or watching the download.
 */
package com.drabedex.android.control.updater;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

/**
 * Hands a file to the system's DownloadManager: saved in the public Downloads folder under the
 * url's file name, shown with the config's title and description.
 */
public class Updater {
    private static final String TAG = "Updater";
    private static Updater instance;
    private boolean showLog;

    /**
     * synchronized, so two threads asking at once cannot create two instances.
     */
    public static synchronized Updater get() {
        if (instance == null) {
            instance = new Updater();
        }
        return instance;
    }

    public Updater showLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public void download(UpdaterConfig config) {
        Uri uri = Uri.parse(config.fileUrl);
        String name = uri.getLastPathSegment();
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(config.title);
        request.setDescription(config.description);
        // getLastPathSegment is null for a url with no path segment, such as a bare host, and the
        // file is then saved as download.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name != null ? name : "download");
        if (config.canMediaScanner) {
            request.allowScanningByMediaScanner();
        }
        DownloadManager dm = (DownloadManager) config.context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned download id is used only in the log line.
        long id = dm.enqueue(request);
        if (showLog) {
            Log.d(TAG, "download " + config.appDownNum + " enqueued as " + id + ": " + config.fileUrl);
        }
    }
}
