/*
 * Reports the build type by comparing BuildConfig.BUILD_TYPE, ignoring case, with debug, beta and
 * release; any other build type makes all three methods return false.
 */
package com.pellenia.pellenia.utils;

import com.pellenia.pellenia.BuildConfig;

public class BuildTypeUtils {
    private BuildTypeUtils() {
        throw new AssertionError(getClass().toString() + " cannot be instantiated.");
    }

    public static boolean isDebug() {
        return BuildConfig.BUILD_TYPE.equalsIgnoreCase("debug");
    }

    public static boolean isBeta() {
        return BuildConfig.BUILD_TYPE.equalsIgnoreCase("beta");
    }

    public static boolean isRelease() {
        return BuildConfig.BUILD_TYPE.equalsIgnoreCase("release");
    }
}
