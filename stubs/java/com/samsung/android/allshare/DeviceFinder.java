/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.DeviceFinder,
 * which no package registry serves. Keeps the finder listeners per device type; no discovery runs on this host, so it finds no device.
 */
package com.samsung.android.allshare;

import com.samsung.android.allshare.Device.DeviceType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeviceFinder {
    public interface IDeviceFinderEventListener {
        void onDeviceAdded(DeviceType deviceType, Device device, ERROR error);

        void onDeviceRemoved(DeviceType deviceType, Device device, ERROR error);
    }

    private final Map<DeviceType, IDeviceFinderEventListener> mListeners = new HashMap<>();

    /** Sets the listener for one device type; null removes it. */
    public void setDeviceFinderEventListener(DeviceType type, IDeviceFinderEventListener listener) {
        if (listener == null) {
            mListeners.remove(type);
        } else {
            mListeners.put(type, listener);
        }
    }

    /** The devices of the type found so far: none on this host. */
    public ArrayList<Device> getDevices(DeviceType type) {
        return new ArrayList<>();
    }
}
