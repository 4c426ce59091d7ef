package com.samsung.android.library.beaconmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.os.IBinder;
import android.os.Looper;

import com.samsung.android.beaconmanager.BeaconService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleScanManagerTest {
    private static final int VERSION = 31;
    private final Application app = RuntimeEnvironment.getApplication();
    private final BeaconService service = new BeaconService(VERSION);
    /**
     * Both listener classes append here, so its size counts every delivered callback of either
     * kind.
     */
    private final List<Object> received = new ArrayList<>();
    private boolean connected;
    private BleScanManager manager;

    // App callbacks as OMXCheckService writes them: plain interfaces, no binder.
    private class TvListener implements IBleProxyTvCallback {
        public IBinder asBinder() { return null; }
        public void onScanRegisteredTv(Tv tv) { received.add(tv); }
    }

    private class ScanListener implements IBleProxyCallback {
        public IBinder asBinder() { return null; }
        public void onScanResultCallback(ScanResult result) { received.add(result); }
    }

    @Before
    public void setUp() {
        // The manager must bind exactly this package and class name, or no connection is delivered
        // and connected stays false.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.samsung.android.beaconmanager", "com.samsung.android.beaconmanager.BeaconService"), service);
        manager = new BleScanManager(app, new BleScanManager.IServiceStateCallback() {
            public void onServiceConnected() { connected = true; }
            public void onServiceDisconnected() { }
        });
    }

    @Test
    public void relaysTvsOfTheBoundService() throws Exception {
        TvListener listener = new TvListener();
        // The connection is not delivered yet, so registration is expected to be refused and the
        // version to read 0.
        assertFalse(manager.registerTvCallback(listener, TvConst.SCAN_ALL_TV));
        assertEquals(0, manager.getBeaconManagerVersion());
        // Running the queued main-looper work delivers the service connection, which sets
        // connected through the callback above.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected);
        assertEquals(VERSION, manager.getBeaconManagerVersion());

        assertTrue(manager.registerTvCallback(listener, TvConst.SCAN_ALL_TV));
        // While one TV listener is registered, a second one is expected to be refused.
        assertFalse(manager.registerTvCallback(new TvListener(), TvConst.SCAN_ALL_TV));
        Tv tv = new Tv("UN55", "AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02", "aa:bb:cc:dd:ee:03",
                "aa:bb:cc:dd:ee:04", null, "home", "aa:bb:cc:dd:ee:05", TvConst.SERVICE_TYPE_MORNINGBRIEF);
        // No looper idle follows, so the TV is expected to reach the listener before reportTv
        // returns.
        service.reportTv(tv);
        assertEquals(1, received.size());
        Tv got = (Tv) received.get(0);
        assertEquals("UN55", got.getModelName());
        // The fifth constructor argument is what getWifiMac returns, and its case is kept as
        // given.
        assertEquals("aa:bb:cc:dd:ee:04", got.getWifiMac());
        assertTrue(got.isSupportedService(TvConst.SERVICE_TYPE_MORNINGBRIEF));

        // A listener that was never registered is refused, and the registered one stays in place.
        assertFalse(manager.unregisterTvCallback(new TvListener()));
        assertTrue(manager.unregisterTvCallback(listener));
        // Once unregistered, the listener gets no further report, so the count stays at 1.
        service.reportTv(tv);
        assertEquals(1, received.size());
    }

    @Test
    public void relaysScanResultsAndUnbindsOnTerminate() throws Exception {
        ScanListener listener = new ScanListener();
        assertFalse(manager.registerScanCallback(listener, app.getPackageName(), null, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.registerScanCallback(listener, app.getPackageName(), null, null));
        // A result with no scan record, RSSI -60 and timestamp 1; only the device address is
        // checked.
        ScanResult result = new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:DD:EE:02"), null, -60, 1L);
        service.reportScanResult(result);
        assertEquals(1, received.size());
        assertEquals("AA:BB:CC:DD:EE:02", ((ScanResult) received.get(0)).getDevice().getAddress());
        assertFalse(manager.unregisterScanCallback(new ScanListener()));
        assertTrue(manager.unregisterScanCallback(listener));
        service.reportScanResult(result);
        assertEquals(1, received.size());

        // After terminate, the one connection is expected to have moved from bound to unbound, and
        // later registrations are refused.
        manager.terminate();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertFalse(manager.registerTvCallback(new TvListener(), TvConst.SCAN_ALL_TV));
    }
}
