/*
 * Built only through Builder, whose chained setters may be called in any order. build copies the
 * current values into package-private final fields that Updater reads directly. Strings that are
 * never set stay null and canMediaScanner stays false, so callers must set a file url before
 * handing the config to Updater, which parses it at once.
 */
package com.drabedex.android.control.updater;

import android.content.Context;

/**
 * What Updater downloads: the file url, the title and description shown with the download, the
 * download number (logged with it) and whether the media scanner may see the file.
 */
public class UpdaterConfig {
    final Context context;
    final String appDownNum;
    final String title;
    final String description;
    final String fileUrl;
    final boolean canMediaScanner;

    private UpdaterConfig(Builder b) {
        context = b.context;
        appDownNum = b.appDownNum;
        title = b.title;
        description = b.description;
        fileUrl = b.fileUrl;
        canMediaScanner = b.canMediaScanner;
    }

    public static class Builder {
        private final Context context;
        private String appDownNum;
        private String title;
        private String description;
        private String fileUrl;
        private boolean canMediaScanner;

        public Builder(Context context) {
            // Keeps the application context, so a config built from an activity can outlive that
            // activity; a null context throws here.
            this.context = context.getApplicationContext();
        }

        public Builder setAppDownNum(String appDownNum) {
            this.appDownNum = appDownNum;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setFileUrl(String fileUrl) {
            this.fileUrl = fileUrl;
            return this;
        }

        public Builder setCanMediaScanner(boolean canMediaScanner) {
            this.canMediaScanner = canMediaScanner;
            return this;
        }

        /**
         * Each call makes a new config from the builder's current values, so one builder can
         * produce several configs.
         */
        public UpdaterConfig build() {
            return new UpdaterConfig(this);
        }
    }
}
