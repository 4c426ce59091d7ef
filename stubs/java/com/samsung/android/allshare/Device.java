/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.Device,
 * which no package registry serves. A device found on the network.
 */
package com.samsung.android.allshare;

import android.net.Uri;

public abstract class Device {
    public enum DeviceType {
        DEVICE_AVPLAYER
    }

    public abstract String getID();

    public abstract String getName();

    public abstract String getModelName();

    public abstract Uri getIcon();

    /** Comma separated "key:value" entries about the device's screen sharing. */
    public abstract String getScreenSharingInfo();
}
