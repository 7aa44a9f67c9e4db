/*
 * Exposes the app's cloud-to-device messaging permission name as a string constant.
 */
package com.pellenia.pellenia;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.example.shop.permission.C2D_MESSAGE";
    }
}
