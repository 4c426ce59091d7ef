/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.media.MediaServiceProvider,
 * which no package registry serves. The media service, with its device finder.
 */
package com.samsung.android.allshare.media;

import com.samsung.android.allshare.ServiceConnector;
import com.samsung.android.allshare.ServiceProvider;

public class MediaServiceProvider extends ServiceProvider {
    private final MediaDeviceFinder mDeviceFinder = new MediaDeviceFinder();

    public MediaServiceProvider(ServiceConnector.IServiceConnectEventListener listener) {
        super(listener);
    }

    public MediaDeviceFinder getDeviceFinder() {
        return mDeviceFinder;
    }
}
