/*
 * Stand-in for the phone maker's media sharing framework class com.samsung.android.allshare.ServiceProvider,
 * which no package registry serves. A provider of one framework service.
 */
package com.samsung.android.allshare;

public class ServiceProvider {
    final ServiceConnector.IServiceConnectEventListener mListener;

    protected ServiceProvider(ServiceConnector.IServiceConnectEventListener listener) {
        mListener = listener;
    }
}
