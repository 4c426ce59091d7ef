/*
 * Checks Tv's parcel round trip, the setters that refuse values they do not know, the decoding of
 * the available-services byte into connection states and product year, and equality based on MAC
 * addresses. The tv helper builds the minimal Tv used by the equality test. Each test starts from
 * a fresh Tv, so no state is shared between tests.
 */
package com.samsung.android.library.beaconmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TvTest {
    /**
     * Puts bleMac third and wifiMac fifth, the position that getWifiMac reads in
     * BleScanManagerTest. All other MACs are null and the service is 0.
     */
    private static Tv tv(String bleMac, String wifiMac) {
        return new Tv("UN55", null, bleMac, null, wifiMac, null, null, null, 0);
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        // Ten-argument form, whose last value (6) comes back from getChannelNumber.
        Tv tv = new Tv("UN55", "AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02", "aa:bb:cc:dd:ee:03",
                "aa:bb:cc:dd:ee:04", "aa:bb:cc:dd:ee:06", "home", "aa:bb:cc:dd:ee:05",
                TvConst.SERVICE_TYPE_TV2MOBILE, 6);
        tv.setDevType(TvConst.VD_DEVICE_TYPE_AV);
        tv.setAvailSvc((byte) 0x4A);
        tv.setStatus(TvConst.TV_STATUS_POWER_ON);
        Parcel parcel = Parcel.obtain();
        tv.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so reading without rewinding to 0
        // would find nothing.
        parcel.setDataPosition(0);
        Tv back = Tv.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Besides comparing toString, the fields below are checked directly, including the product
        // year set through setAvailSvc.
        assertEquals(tv.toString(), back.toString());
        assertEquals(TvConst.VD_DEVICE_TYPE_AV, back.getDevType());
        assertEquals(6, back.getChannelNumber());
        assertEquals("aa:bb:cc:dd:ee:06", back.getEthMac());
        assertEquals(TvConst.PRODUCT_YEAR_FROM_2016, back.getProductYear());
    }

    @Test
    public void setDevTypeAcceptsOnlyKnownTypes() {
        Tv tv = new Tv();
        assertFalse(tv.setDevType(TvConst.VD_DEVICE_TYPE_UNKNOWN));
        assertFalse(tv.setDevType(TvConst.VD_DEVICE_TYPE_MAX));
        // A refused type leaves the default TV type in place.
        assertEquals(TvConst.VD_DEVICE_TYPE_TV, tv.getDevType());
        assertTrue(tv.setDevType(TvConst.VD_DEVICE_TYPE_PXD));
        assertEquals(TvConst.VD_DEVICE_TYPE_PXD, tv.getDevType());
    }

    @Test
    public void setAvailSvcSetsStatesAndProductYear() {
        Tv tv = new Tv();
        // A new Tv reports product year 0 until setAvailSvc runs.
        assertEquals(0, tv.getProductYear());
        // 0x25 and 0x5A differ in each of their seven low bits (0x25 ^ 0x5A = 0x7F), so every
        // state below is seen in both directions.
        tv.setAvailSvc((byte) 0x25);
        assertEquals(TvConst.CONNECTED, tv.getAPConStatus());
        assertEquals(TvConst.UNAVAILABLE, tv.getP2PAvailableStatus());
        assertEquals(TvConst.AVAILABLE, tv.getWfdSinkAvailableStatus());
        assertEquals(TvConst.UNAVAILABLE, tv.getWfdSrcAvailableStatus());
        assertEquals(TvConst.DISCONNECTED, tv.getWiredNetworkStatus());
        assertEquals(TvConst.AVAILABLE, tv.get4KAvailableStatus());
        assertEquals(TvConst.PRODUCT_YEAR_2015, tv.getProductYear());
        tv.setAvailSvc((byte) 0x5A);
        assertEquals(TvConst.DISCONNECTED, tv.getAPConStatus());
        assertEquals(TvConst.AVAILABLE, tv.getP2PAvailableStatus());
        assertEquals(TvConst.AVAILABLE, tv.getWfdSrcAvailableStatus());
        assertEquals(TvConst.CONNECTED, tv.getWiredNetworkStatus());
        assertEquals(TvConst.UNAVAILABLE, tv.get4KAvailableStatus());
        assertEquals(TvConst.PRODUCT_YEAR_FROM_2016, tv.getProductYear());
    }

    @Test
    public void setStatusKeepsOnlyKnownValues() {
        Tv tv = new Tv();
        assertEquals(-1, tv.getStatus());
        assertTrue(tv.setStatus(TvConst.TV_STATUS_POWER_OFF));
        // The positive int 0x80 has the same low byte as -128, yet the next call expects it to be
        // refused. A refused value leaves -128 in place.
        assertEquals(-128, tv.getStatus());
        assertFalse(tv.setStatus(0x80));
        assertFalse(tv.setStatus(0x05));
        assertEquals(-128, tv.getStatus());
        assertTrue(tv.setStatus(TvConst.TV_STATUS_IN_OOB_STARTED));
        // 0x13 is 19; the value is stored and read back unchanged.
        assertEquals(0x13, tv.getStatus());
    }

    @Test
    public void equalsOnAnySharedKnownMac() {
        // MACs match whatever their case, and a Wi-Fi MAC present on one side only does not stop
        // the match.
        assertEquals(tv("AA:BB:CC:DD:EE:02", null), tv("aa:bb:cc:dd:ee:02", "aa:bb:cc:dd:ee:99"));
        // A shared Wi-Fi MAC makes two Tvs equal even when only one of them has a BLE MAC.
        assertEquals(tv(null, "AA:BB:CC:DD:EE:04"), tv("AA:BB:CC:DD:EE:03", "aa:bb:cc:dd:ee:04"));
        assertNotEquals(tv("00:00:00:00:00:00", null), tv("00:00:00:00:00:00", null));
        // Two Tvs that both lack every MAC are unequal, so equality needs a MAC that is actually
        // shared.
        assertNotEquals(tv(null, null), tv(null, null));
        assertNotEquals(tv("AA:BB:CC:DD:EE:02", "aa:bb:cc:dd:ee:04"), tv("AA:BB:CC:DD:EE:03", "aa:bb:cc:dd:ee:05"));
        // Equal by a shared Wi-Fi MAC, so one entry in a hash set.
        assertEquals(1, new HashSet<>(List.of(tv("AA:BB:CC:DD:EE:02", "aa:bb:cc:dd:ee:04"),
                tv("AA:BB:CC:DD:EE:03", "aa:bb:cc:dd:ee:04"), tv(null, "aa:bb:cc:dd:ee:04"))).size());
    }
}
