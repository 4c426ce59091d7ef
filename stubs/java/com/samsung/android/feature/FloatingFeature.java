/*
 * Stand-in for the phone maker's platform class com.samsung.android.feature.FloatingFeature, the
 * device's table of feature flags. This host sets no flag, so every lookup answers its default.
 */
package com.samsung.android.feature;

public final class FloatingFeature {
    private static final FloatingFeature INSTANCE = new FloatingFeature();

    private FloatingFeature() {
    }

    public static FloatingFeature getInstance() {
        return INSTANCE;
    }

    /** Returns the flag's value, or "" when the device does not set it. */
    public String getString(String tag) {
        return "";
    }
}
