/*
 * Decides whether an app version must use web checkout: either all versions are forced, or any
 * listed version code matches the app version.
 */
package com.pellenia.pellenia.models.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pellenia.pellenia.utils.CollectionUtils;

import java.util.List;

public class ForceWebCheckoutSettings {

    @Nullable
    private Boolean allVersions;
    @Nullable
    private List<String> specificVersions;

    public ForceWebCheckoutSettings(@Nullable Boolean allVersions, @Nullable List<String> specificVersions) {
        this.allVersions = allVersions;
        this.specificVersions = specificVersions;
    }

    @Nullable
    public Boolean getAllVersions() {
        // Null reads as false, so absent data never forces web checkout for all versions.
        return allVersions == null ? false : allVersions;
    }

    @NonNull
    public List<String> getSpecificVersions() {
        return CollectionUtils.safeList(specificVersions);
    }

    public boolean forceWebCheckout(PelleniaVersion appVersion) {
        if (getAllVersions()) {
            return true;
        } else {
            // The list is scanned only when the all-versions flag is false.
            for (String versionCode : getSpecificVersions()) {
                // Compares dotted numbers segment by segment, so a listed "12.0" matches app
                // version "12".
                if (appVersion.compareToApp(versionCode) == 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
