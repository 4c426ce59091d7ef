/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.extension.DeviceChecker,
 * which no package registry serves. Filters device lists by feature.
 */
package com.samsung.android.allshare.extension;

import com.samsung.android.allshare.Device;

import java.util.ArrayList;

public final class DeviceChecker {
    private DeviceChecker() {
    }

    /** The devices that offer the feature; devices here list no features, so each one is kept. */
    public static ArrayList<Device> getDeviceCheckedList(ArrayList<Device> devices, String feature) {
        return new ArrayList<>(devices);
    }
}
