package com.samsung.android.library.beaconmanager;

/**
 * Constants shared with Tv: connection and availability states, device types, TV status bytes,
 * advertising-packet layout, service bits and scan modes.
 */
public class TvConst {
    /**
     * State not known yet
     */
    public static final int UNKNOWN = 0x0;
    /**
     * Connection state
     */
    public static final int CONNECTED = 0x1;
    /**
     * Connection state
     */
    public static final int DISCONNECTED = 0x2;
    /**
     * Availability state
     */
    public static final int AVAILABLE = 0x1;
    /**
     * Availability state
     */
    public static final int UNAVAILABLE = 0x2;
    /**
     * <p>Device types</p>
     */
    public static final int VD_DEVICE_TYPE_UNKNOWN = 0x0; // 000
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#VD_DEVICE_TYPE_UNKNOWN}
     */
    public static final int VD_DEVICE_TYPE_TV = 0x1; // 001
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#VD_DEVICE_TYPE_UNKNOWN}
     */
    public static final int VD_DEVICE_TYPE_MOBILE = 0x2; // 010Smartphone or tablet
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#VD_DEVICE_TYPE_UNKNOWN}
     */
    public static final int VD_DEVICE_TYPE_AV = 0x3; // 011 AV dongle
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#VD_DEVICE_TYPE_UNKNOWN}
     */
    public static final int VD_DEVICE_TYPE_PXD = 0x4; // 100 Personal Display
    /**
     * <p>TV status values</p>
     */
    public static final byte TV_STATUS_POWER_ON = 0x01;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#TV_STATUS_POWER_ON}
     */
    public static final byte TV_STATUS_PLAYING_SPLASH_MOVIE = 0x02;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#TV_STATUS_POWER_ON}
     */
    public static final byte TV_STATUS_IN_OOBE = 0x03;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#TV_STATUS_POWER_ON}
     */
    public static final byte TV_STATUS_IN_STORE_MODE = 0x04;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#TV_STATUS_POWER_ON}
     */
    public static final byte TV_STATUS_IN_OOB_CANCEL = 0x12;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#TV_STATUS_POWER_ON}
     */
    public static final byte TV_STATUS_IN_OOB_STARTED = 0x13;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#TV_STATUS_POWER_ON}
     */
    public static final byte TV_STATUS_POWER_OFF = (byte) 0x80;
    /**
     * Upper bound (exclusive) of valid device types
     */
    public static final int VD_DEVICE_TYPE_MAX = 0x5;
    /**
     * <p>Offsets and lengths within the BLE advertising packet</p>
     */
    public static final int ADV_IDX_COMPANY_ID = 0;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_COMPANY_ID = 2;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_PACKET_VER = ADV_IDX_COMPANY_ID + ADV_LEN_COMPANY_ID;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_PACKET_VER = 1;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_PACKET_SVC_ID = ADV_IDX_PACKET_VER + ADV_LEN_PACKET_VER;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_PACKET_SVC_ID = 1;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_DEVICE_TYPE = ADV_IDX_PACKET_SVC_ID + ADV_LEN_PACKET_SVC_ID;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_DEVICE_TYPE = 1;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_DEVICE_STATUS = ADV_IDX_DEVICE_TYPE + ADV_LEN_DEVICE_TYPE;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_DEVICE_STATUS = 1;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_AVAILABLE_SVC = ADV_IDX_DEVICE_STATUS + ADV_LEN_DEVICE_STATUS;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_AVAILABLE_SVC = 1;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_BD_ADDR = ADV_IDX_AVAILABLE_SVC + ADV_LEN_AVAILABLE_SVC;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_BD_ADDR = 6;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_P2P_MAC = ADV_IDX_BD_ADDR + ADV_LEN_BD_ADDR;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_P2P_MAC = 6;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_P2P_CHANNEL = ADV_IDX_P2P_MAC + ADV_LEN_P2P_MAC;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_P2P_CHANNEL = 1;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_IDX_REGISTERED_DEVICES = ADV_IDX_P2P_CHANNEL + ADV_LEN_P2P_CHANNEL;
    /**
     * @see {@link com.samsung.android.library.beaconmanager.TvConst#ADV_IDX_COMPANY_ID}
     */
    public static final int ADV_LEN_REGISTERED_DEVICES = 6;

    // available Svc list.
    public static final int SERVICE_TYPE_NONE = 0x0;
    /**
     * Service bits are single powers of two so they can be ORed into Tv's supportedService mask; a
     * new one needs a bit not yet used.
     */
    public static final int SERVICE_TYPE_TV2MOBILE = 0x1;
    public static final int SERVICE_TYPE_MOBILE2TV = 0x2;
    public static final int SERVICE_TYPE_MORNINGBRIEF = 0x4;

    /**
     * 0x8, 0x10 and 0x20 continue the bitmask. Mixing them with AvailSvc bits of the same value
     * would mean something different.
     */
    public static final int SERVICE_TYPE_BTPOWERON = 0x8;
    public static final int SERVICE_TYPE_WOWLA = 0x10;
    public static final int SERVICE_TYPE_YOUTUBE = 0x20;

    /**
     * 0x80 is the highest bit here; the mask is an int, so more bits are possible without
     * widening.
     */
    public static final int SERVICE_TYPE_DLNADMR = 0x40;
    public static final int SERVICE_TYPE_BTREMOTE = 0x80;
    /**
     * This must list every ADV_LEN field; the sum is 2+1+1+1+1+1+6+6+1+6 = 26 bytes. A field added
     * to the layout without being added here makes the total too small.
     */
    public static final int ADV_LEN_TOTAL = ADV_LEN_COMPANY_ID + ADV_LEN_PACKET_VER
            + ADV_LEN_PACKET_SVC_ID + ADV_LEN_DEVICE_TYPE + ADV_LEN_DEVICE_STATUS + ADV_LEN_AVAILABLE_SVC
            + ADV_LEN_BD_ADDR + ADV_LEN_P2P_MAC + ADV_LEN_P2P_CHANNEL
            + ADV_LEN_REGISTERED_DEVICES;


    /**
     * <p>Values returned by {@link Tv#getProductYear()}</p>
     */
    public static final int PRODUCT_YEAR_2015 = 1;
    /**
     * 0 is not used as a year value; getProductYear returns 0 when AvailSvc was never applied.
     */
    public static final int PRODUCT_YEAR_FROM_2016 = 2;
    /**
     * <p>Scan mode: registered TVs only</p>
     */
    public static final int SCAN_REGISTER_TV_ONLY = 1;
    /**
     * <p>Scan mode: all TVs</p>
     */
    public static final int SCAN_ALL_TV = 2;
}
