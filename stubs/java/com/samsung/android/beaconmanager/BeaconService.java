/*
 * Stand-in for the beacon service app's binder (component
 * com.samsung.android.beaconmanager/.BeaconService), which BleScanManager binds. It keeps the
 * registered TV and scan callbacks and reports to them the TVs and scan results it is given. It
 * answers as another app's binder does: callers reach it through IBleProxyService's Proxy. A run
 * binds it with ShadowApplication.setComponentNameAndServiceForBindService and gives it the
 * version of the beacon service app that it stands for.
 */
package com.samsung.android.beaconmanager;

import android.bluetooth.le.ScanResult;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.samsung.android.library.beaconmanager.IBleProxyCallback;
import com.samsung.android.library.beaconmanager.IBleProxyService;
import com.samsung.android.library.beaconmanager.IBleProxyTvCallback;
import com.samsung.android.library.beaconmanager.Tv;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeaconService extends IBleProxyService.Stub {
    private static final String TAG = "BeaconService";
    private final List<IBleProxyTvCallback> tvCallbacks = new CopyOnWriteArrayList<>();
    private final List<IBleProxyCallback> scanCallbacks = new CopyOnWriteArrayList<>();
    private final int version;

    public BeaconService(int version) {
        this.version = version;
    }

    // Another process's binder has no local interface.
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null;
    }

    // what (TvConst.SCAN_*) is not kept: every TV given is reported, as for SCAN_ALL_TV.
    @Override
    public void registerTvCallback(IBleProxyTvCallback callback, int what) {
        Log.i(TAG, "registerTvCallback what=" + what);
        if (callback != null) {
            tvCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterTvCallback(IBleProxyTvCallback callback) {
        if (callback != null) {
            tvCallbacks.removeIf(c -> c.asBinder() == callback.asBinder());
        }
    }

    @Override
    public void registerScanCallback(IBleProxyCallback callback, String packageName, String filter, String mask) {
        Log.i(TAG, "registerScanCallback " + packageName + " filter=" + filter + " mask=" + mask);
        if (callback != null) {
            scanCallbacks.add(callback);
        }
    }

    @Override
    public void unregisterScanCallback(IBleProxyCallback callback) {
        if (callback != null) {
            scanCallbacks.removeIf(c -> c.asBinder() == callback.asBinder());
        }
    }

    @Override
    public int getBeaconManagerVersion() {
        return version;
    }

    /** Reports a found TV to every registered TV callback; a callback that fails is dropped. */
    public void reportTv(Tv tv) {
        for (IBleProxyTvCallback callback : tvCallbacks) {
            try {
                callback.onScanRegisteredTv(tv);
            } catch (RemoteException e) {
                Log.e(TAG, "TV callback failed, dropped: " + e);
                tvCallbacks.remove(callback);
            }
        }
    }

    /** Reports a scan result to every registered scan callback; a callback that fails is dropped. */
    public void reportScanResult(ScanResult result) {
        for (IBleProxyCallback callback : scanCallbacks) {
            try {
                callback.onScanResultCallback(result);
            } catch (RemoteException e) {
                Log.e(TAG, "scan callback failed, dropped: " + e);
                scanCallbacks.remove(callback);
            }
        }
    }
}
