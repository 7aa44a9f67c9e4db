/*
 * Holds an app version and an OS version as text, and compares other versions against either one
 * as dotted numbers, segment by segment.
 */
package com.pellenia.pellenia.models.settings;

import android.os.Build;

import com.pellenia.pellenia.BuildConfig;

public class PelleniaVersion {

    private String app;
    private String os;

    public PelleniaVersion(String app) {
        this.app = app;
    }

    public PelleniaVersion(String app, String os) {
        this.app = app;
        this.os = os;
    }

    /**
     * The app part is this build's version code, e.g. "1". The OS part is the device API level,
     * e.g. "23".
     */
    public static PelleniaVersion getCurrentPelleniaVersion() {
        return new PelleniaVersion(String.valueOf(BuildConfig.VERSION_CODE),
                String.valueOf(Build.VERSION.SDK_INT));
    }

    public String getApp() {
        return app;
    }

    public String getOs() {
        return os;
    }

    /**
     * Uses only the app part; e.g. app "12" against "12.1" gives -1.
     */
    public int compareToApp(String thatApp) {
        return compareToVersion(app, thatApp);
    }

    public int compareToOs(String thatOS) {
        return compareToVersion(os, thatOS);
    }

    private int compareToVersion(String thisV, String thatV) {
        if (thatV == null) {
            // A null other version counts as older, so this one compares greater.
            return 1;
        }
        String[] thisParts = thisV.split("\\.");
        String[] thatParts = thatV.split("\\.");
        // The shorter version is padded with 0, so "2" equals "2.0.0"; segments compare as
        // numbers, so "1.10" is greater than "1.9". Non-numeric segments make parseInt throw
        // NumberFormatException.
        int length = Math.max(thisParts.length, thatParts.length);
        for (int i = 0; i < length; i++) {
            int thisPart = i < thisParts.length ?
                    Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ?
                    Integer.parseInt(thatParts[i]) : 0;
            if (thisPart < thatPart)
                return -1;
            if (thisPart > thatPart)
                return 1;
        }
        return 0;
    }

}
