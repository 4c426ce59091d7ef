/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.ServiceConnector,
 * which no package registry serves. Hands out the framework's service providers.
 */
package com.samsung.android.allshare;

import android.content.Context;

import com.samsung.android.allshare.media.MediaServiceProvider;

public final class ServiceConnector {
    public enum ServiceState {
        ENABLED
    }

    public interface IServiceConnectEventListener {
        void onCreated(ServiceProvider provider, ServiceState state);

        void onDeleted(ServiceProvider provider);
    }

    private ServiceConnector() {
    }

    /** Creates the provider of the named service and hands it to the listener; only the media service exists. */
    public static void createServiceProvider(Context context, IServiceConnectEventListener listener, String serviceName) {
        if (!"com.samsung.android.allshare.media".equals(serviceName)) {
            throw new IllegalArgumentException("no service " + serviceName);
        }
        listener.onCreated(new MediaServiceProvider(listener), ServiceState.ENABLED);
    }

    /** Releases a provider and tells the listener that created it. */
    public static void deleteServiceProvider(ServiceProvider provider) {
        if (provider != null) {
            provider.mListener.onDeleted(provider);
        }
    }
}
