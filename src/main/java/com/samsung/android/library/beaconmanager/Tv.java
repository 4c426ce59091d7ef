package com.samsung.android.library.beaconmanager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.Locale;

/**
 * <p>This class represents a TV device found from BLE advertising packets.</p>
 * <p>{@link TvConst} describes the constants used by this class.</p>
 */
public class Tv implements Parcelable {

    private static final String TAG = "Tv";
    private static final String UNKNOWN_MAC = "00:00:00:00:00:00";
    /**
     * This Parcelable creator is one of requirement in Android app development
     */
    public static final Parcelable.Creator<Tv> CREATOR = new Parcelable.Creator<Tv>() {
        @Override
        public Tv createFromParcel(Parcel source) {
            // Fields are read in exactly the order writeToParcel writes them; reordering, adding
            // or removing one on either side shifts every later field.
            Tv tvInfo = new Tv();
            // Goes through setDevType so an out-of-range value from the parcel leaves the default
            // VD_DEVICE_TYPE_TV in place and only logs an error.
            tvInfo.setDevType(source.readInt());
            // State fields are copied as ints and not rebuilt from mAvailSvc, so a parcel carries
            // UNKNOWN states even when mAvailSvc is set.
            tvInfo.apConnected = source.readInt();
            tvInfo.p2pAvailable = source.readInt();
            tvInfo.wfdSinkAvailable = source.readInt();
            tvInfo.wfdSrcAvailable = source.readInt();
            tvInfo.wiredConnected = source.readInt();
            // MAC strings are assigned directly, bypassing the setters, so their case is kept
            // exactly as it was written.
            tvInfo.modelName = source.readString();
            tvInfo.btMac = source.readString();
            tvInfo.bleMac = source.readString();
            tvInfo.p2pMac = source.readString();
            tvInfo.wifiMac = source.readString();
            tvInfo.ethMac = source.readString();
            tvInfo.apSsid = source.readString();
            tvInfo.apBssid = source.readString();
            tvInfo.support4K = source.readInt();
            tvInfo.status = source.readInt();
            tvInfo.supportedService = source.readInt();
            tvInfo.channelNumber = source.readInt();
            tvInfo.mAvailSvc = source.readByte();
            return tvInfo;
        }

        @Override
        public Tv[] newArray(int size) {
            return new Tv[size];
        }
    };

    /**
     * Connection and availability states start at UNKNOWN (0) until setAvailSvc or updateTv
     * overwrites them.
     */
    private int devType = TvConst.VD_DEVICE_TYPE_TV;
    private int apConnected = TvConst.UNKNOWN;
    private int p2pAvailable = TvConst.UNKNOWN;
    private int wfdSinkAvailable = TvConst.UNKNOWN;

    private int wfdSrcAvailable = TvConst.UNKNOWN;
    private int wiredConnected = TvConst.UNKNOWN;
    private int support4K = TvConst.UNKNOWN;

    private String modelName = null;
    private String btMac = null;
    private String bleMac = null;
    private String p2pMac = null;
    private String wifiMac = null;
    private String ethMac = null;
    private String apSsid = null;
    private String apBssid = null;

    /**
     * -1 is outside every TV_STATUS value, so it marks a status that was never set.
     */
    private int status = -1;
    private int supportedService = 0; // Bitmask of SERVICE_TYPE_XXX, e.g.
    // SERVICE_TYPE_TV2MOBILE | SERVICE_TYPE_MOBILE2TV | SERVICE_TYPE_MORNINGBRIEF ...
    private int channelNumber = 0;
    /**
     * Raw AvailSvc byte; bits 0x01 to 0x20 feed the state fields and bit 0x40 feeds
     * getProductYear.
     */
    private byte mAvailSvc = 0; // AvailSvc value from LE advertising packets.

    public Tv() {

    }

    /**
     * @param modelName        String
     * @param btMac            String
     * @param bleMac           String
     * @param p2pMac           String
     * @param wifiMac          String
     * @param ethernetMac      String
     * @param tvSSID           String
     * @param tvBSSID          String
     * @param supportedService int
     * @param channelNumber    int, used only when exactly one value is given
     */
    public Tv(String modelName, String btMac, String bleMac, String p2pMac, String wifiMac, String ethernetMac,
              String tvSSID, String tvBSSID, int supportedService, int... channelNumber) {
        // The MAC arguments are stored as given, without the case conversion the setters apply.
        this.devType = TvConst.VD_DEVICE_TYPE_TV;
        this.modelName = modelName;
        this.btMac = btMac;
        this.bleMac = bleMac;
        this.p2pMac = p2pMac;
        this.wifiMac = wifiMac;
        this.ethMac = ethernetMac;
        this.apSsid = tvSSID;
        this.apBssid = tvBSSID;
        this.supportedService = supportedService;
        int temp = 0;
        // Zero or several channel values leave the channel at 0; for example new Tv(..., 0, 6)
        // gives 6, but new Tv(..., 0, 6, 11) gives 0.
        if (channelNumber != null && channelNumber.length == 1) {
            temp = channelNumber[0];
        }
        this.channelNumber = temp;
    }

    /**
     * <p>Get channel number which is used for P2P.</p>
     *
     * @return int number of channel id
     */
    public int getChannelNumber() {
        return channelNumber;
    }

    /**
     * @param channelNumber channel number
     */
    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    /**
     * type from {@link TvConst}
     *
     * @param type int device type
     * @return boolean true if the devType is valid.
     */
    public boolean setDevType(int type) {
        // Accepts only values strictly between VD_DEVICE_TYPE_UNKNOWN and VD_DEVICE_TYPE_MAX, so 1
        // to 4; 0 and 5 are rejected and the old type is kept.
        if (type > TvConst.VD_DEVICE_TYPE_UNKNOWN && type < TvConst.VD_DEVICE_TYPE_MAX) {
            this.devType = type;
            return true;
        } else {
            Log.e(TAG, "setDevType invalid type:" + type);
        }
        return false;
    }

    /**
     * <p>Get device type of device.</p>
     * <p>will be one of VD_DEVICE_TYPE_TV, VD_DEVICE_TYPE_MOBILE,
     * VD_DEVICE_TYPE_AV, VD_DEVICE_TYPE_PXD.
     * <p>Will return 1(VD_DEVICE_TYPE_TV) in normal case.</p>
     *
     * @return int device type
     */
    public int getDevType() {
        return devType;
    }

    /**
     * @param type {int} SERVICE_TYPE_XXX from {@link TvConst}, added to the supported services
     */
    public void setSupportedService(int type) {
        // ORs the bit into the mask, so services accumulate and can't be cleared here; calling it
        // with 0x1 and then 0x2 gives 0x3.
        supportedService |= type;
    }

    /**
     * When the returned value is 0, this device cannot provide any service.
     *
     * @return Bitmask of SERVICE_TYPE_XXX.
     */
    public int getSupportedService() {
        return this.supportedService;
    }

    /**
     * @param type int e.g. SERVICE_TYPE_TV2MOBILE or SERVICE_TYPE_MOBILE2TV
     * @return boolean true if the service type is supported
     */
    public boolean isSupportedService(int type) {
        // Every bit of type must be set; with a mask of 0x1, asking for 0x3 gives false, and
        // asking for 0 always gives true.
        return (supportedService & type) == type;
    }

    public byte getAvailSvc() {
        return mAvailSvc;
    }

    /**
     * <p>Get product year.</p>
     * <p>Will return PRODUCT_YEAR_2015 for 2015 TV.</p>
     * <p>Will return PRODUCT_YEAR_FROM_2016 for 2016 TV and later.</p>
     * <p>If unknown case, return 0 (zero). ex) If availSvc is not updated from TV.</p>
     *
     * @return int PRODUCT_YEAR_FROM_2016 or PRODUCT_YEAR_2015 or 0
     */
    public int getProductYear() {
        int result = 0;
        // apConnected and support4K leave UNKNOWN only after setAvailSvc or an update, so this
        // shows whether an AvailSvc byte has been applied at all.
        boolean isBleState = (apConnected != TvConst.UNKNOWN) || (support4K != TvConst.UNKNOWN);
        if (!isBleState) {
            Log.d(TAG, "Invalid Product Year. beacause AvailSvc is unknown");
        } else {
            // Bit 0x40 picks the year class; for example svc 0x41 gives PRODUCT_YEAR_FROM_2016 and
            // 0x01 gives PRODUCT_YEAR_2015.
            result = ((mAvailSvc & 0x40) != 0) ?
                    TvConst.PRODUCT_YEAR_FROM_2016 : TvConst.PRODUCT_YEAR_2015;
        }
        return result;
    }

    /**
     * <p>Updates the availability states from the AvailSvc bits of BLE advertising packets.</p>
     *
     * @param svc @below
     *            RET_DEV_STATUS_BIT_AP_FLAG           0x01
     *            RET_DEV_STATUS_BIT_P2P_AVAL_FLAG     0x02
     *            RET_DEV_STATUS_BIT_WFD_SINK_FLAG     0x04
     *            RET_DEV_STATUS_BIT_WFD_SRC_FLAG      0x08
     *            RET_DEV_STATUS_BIT_ETHERNET_FLAG     0x10
     *            RET_DEV_STATUS_BIT_4KTV_FLAG         0x20
     * @return boolean
     */
    public boolean setAvailSvc(byte svc) {
        // Every flag is rewritten on each call, so a cleared bit moves a state to DISCONNECTED or
        // UNAVAILABLE and never back to UNKNOWN.
        this.mAvailSvc = svc;
        apConnected = ((svc & 0x01) == 0) ? TvConst.DISCONNECTED : TvConst.CONNECTED;
        p2pAvailable = ((svc & 0x02) == 0) ? TvConst.UNAVAILABLE : TvConst.AVAILABLE;
        wfdSinkAvailable = ((svc & 0x04) == 0) ? TvConst.UNAVAILABLE : TvConst.AVAILABLE;
        wfdSrcAvailable = ((svc & 0x08) == 0) ? TvConst.UNAVAILABLE : TvConst.AVAILABLE;
        wiredConnected = ((svc & 0x10) == 0) ? TvConst.DISCONNECTED : TvConst.CONNECTED;
        // Byte 0x25 yields AP CONNECTED, WFD sink AVAILABLE, 4K AVAILABLE, and every other state
        // off.
        support4K = ((svc & 0x20) != 0) ? TvConst.AVAILABLE : TvConst.UNAVAILABLE;
        return true;
    }

    public int getAPConStatus() {
        return apConnected;
    }

    public int getP2PAvailableStatus() {
        return p2pAvailable;
    }

    public int getWfdSinkAvailableStatus() {
        return wfdSinkAvailable;
    }

    public int getWfdSrcAvailableStatus() {
        return wfdSrcAvailable;
    }

    public int getWiredNetworkStatus() {
        return wiredConnected;
    }

    /**
     * <p>Get whether this device supports 4K contents or not.</p>
     * <p>Will return one of @below
     * <li>{@link TvConst#UNKNOWN}</li>
     * <li>{@link TvConst#AVAILABLE}</li>
     * <li>{@link TvConst#UNAVAILABLE}</li>
     * </p>
     *
     * @return int UNKNOWN or AVAILABLE or UNAVAILABLE
     */
    public int get4KAvailableStatus() {
        return support4K;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String model) {
        this.modelName = model;
    }

    /**
     * @return String BT MAC. *MAC is fixed to use 00:00:00:00:00:00 if not MAC.
     */
    public String getBtMac() {
        return btMac;
    }

    /**
     * @param mac String *MAC is fixed to use 00:00:00:00:00:00 if not MAC.
     */
    public void setBtMac(String mac) {
        // BT and BLE MACs are kept in upper case while the other addresses are kept in lower case;
        // equals compares them case-insensitively.
        this.btMac = (mac != null) ? mac.toUpperCase(Locale.ENGLISH) : null;
    }

    public String getBleMac() {
        return bleMac;
    }

    public void setBleMac(String mac) {
        this.bleMac = (mac != null) ? mac.toUpperCase(Locale.ENGLISH) : null;
    }

    /**
     * @return String P2P MAC. *MAC is fixed to use  00:00:00:00:00:00 if not MAC.
     */
    public String getP2pMac() {
        return p2pMac;
    }

    /**
     * @param mac String *MAC is fixed to use 00:00:00:00:00:00 if not MAC.
     */
    public void setP2pMac(String mac) {
        this.p2pMac = (mac != null) ? mac.toLowerCase(Locale.ENGLISH) : null;
    }

    /**
     * @return String WIFI MAC. *MAC is fixed to use  00:00:00:00:00:00 if not MAC.
     */
    public String getWifiMac() {
        return wifiMac;
    }

    /**
     * @param mac String *MAC is fixed to use  00:00:00:00:00:00 if not MAC.
     */
    public void setWifiMac(String mac) {
        this.wifiMac = (mac != null) ? mac.toLowerCase(Locale.ENGLISH) : null;
    }

    /**
     * <p>Get working status.</p>
     *
     * @return One of TV_STATUS_XXX, or -1 if never set
     */
    public int getStatus() {
        return status;
    }

    /**
     * @param status int
     * @return boolean true if it is a valid status
     */
    public boolean setStatus(int status) {
        boolean isSuccess = false;
        // An unrecognised value leaves the previous status unchanged.
        if (isValidTvStatus(status)) {
            this.status = status;
            isSuccess = true;
        }
        return isSuccess;
    }

    /**
     * @param statusValue int
     * @return boolean
     */
    public boolean isValidTvStatus(int statusValue) {
        boolean isSuccess = false;
        switch (statusValue) {
            // TV_STATUS values are bytes, so the int argument must be the sign-extended value;
            // POWER_OFF matches -128, not 128.
            case TvConst.TV_STATUS_POWER_OFF:                                     // 0x80
            case TvConst.TV_STATUS_POWER_ON:                                      // 0x01
            case TvConst.TV_STATUS_PLAYING_SPLASH_MOVIE:                          // 0x02
            case TvConst.TV_STATUS_IN_OOBE:                                       // 0x03
            case TvConst.TV_STATUS_IN_STORE_MODE:                                 // 0x04
            case TvConst.TV_STATUS_IN_OOB_CANCEL:                                 // 0x12
            case TvConst.TV_STATUS_IN_OOB_STARTED:                                // 0x13
                isSuccess = true;
                break;
            default://unknown.
                break;
        }
        return isSuccess;
    }

    /**
     * @return String Eth MAC. *MAC is fixed to use 00:00:00:00:00:00 if not MAC.
     */
    public String getEthMac() {
        return ethMac;
    }

    /**
     * @param mac String *MAC is fixed to use 00:00:00:00:00:00 if not MAC.
     */
    public void setEthMac(String mac) {
        this.ethMac = (mac != null) ? mac.toLowerCase(Locale.ENGLISH) : null;
    }

    public String getApSsid() {
        return apSsid;
    }

    /**
     * @param apSsid String SSID of the connected AP
     */
    public void setApSsid(String apSsid) {
        this.apSsid = apSsid;
    }

    /**
     * @return BSSID
     */
    public String getApBssid() {
        return apBssid;
    }

    /**
     * @param bssid AP BSSID. *MAC is fixed to use 00:00:00:00:00:00 if not MAC.
     */
    public void setApBssid(String bssid) {
        this.apBssid = (bssid != null) ? bssid.toLowerCase(Locale.ENGLISH) : null;
    }

    /**
     * Must be here because Parcelable needs it.
     *
     * @return int
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must be here because Parcelable needs it.
     *
     * @param dest  Parcel
     * @param flags int
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match createFromParcel exactly, since the parcel holds no field names.
        dest.writeInt(devType);
        dest.writeInt(apConnected);
        dest.writeInt(p2pAvailable);
        dest.writeInt(wfdSinkAvailable);
        dest.writeInt(wfdSrcAvailable);
        dest.writeInt(wiredConnected);
        dest.writeString(modelName);
        dest.writeString(btMac);
        dest.writeString(bleMac);
        dest.writeString(p2pMac);
        dest.writeString(wifiMac);
        dest.writeString(ethMac);
        dest.writeString(apSsid);
        dest.writeString(apBssid);
        dest.writeInt(support4K);

        dest.writeInt(status);
        dest.writeInt(supportedService);
        dest.writeInt(channelNumber);
        // mAvailSvc is written last and read last; any field added later has to keep the same
        // place on both sides.
        dest.writeByte(mAvailSvc);
    }

    /**
     * @return String
     */
    @Override
    public String toString() {
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("Model Name: ").append(modelName)
                .append(", BT MAC: ").append(btMac).append(", BLE MAC: ").append(bleMac)
                .append(", P2P MAC: ").append(p2pMac).append(", WIFI MAC: ").append(wifiMac)
                .append(", ETH MAC: ").append(ethMac).append(", connected AP SSID: ").append(apSsid)
                .append(", connected AP BSSID: ").append(apBssid).append(", device Type: ").append(devType)
                .append(", AP Connected: ").append(apConnected).append(", P2P Available: ").append(p2pAvailable)
                .append(", Mirroring Sink Available: ").append(wfdSinkAvailable)
                .append(", Mirroring Source Available: ").append(wfdSrcAvailable)
                .append(",Wired Network Connected: ").append(wiredConnected)
                .append(", 4K TV?(1:Avail 2:UnAvail): ").append(support4K)
                .append(", AvailSvc : ").append(mAvailSvc)
                .append(", status: ").append(status)
                .append(", supportedService: ").append(supportedService)
                .append(", P2P channelNumber: ").append(channelNumber);
        return strBuffer.toString();
    }

    /**
     * <p>overriding equals method</p>
     * <p>Compare ble MAC address, bluetooth mac address, p2p MAC address, wifi MAC address and ethernet
     * MAC address to check identity between Tv objects. * If any one of those is same, return true or not return false.</p>
     * <p>Not just TV has 4 or 5 mac addresses but different TV cannot have same MAC address.
     * So any MAC address check is good because we do not have to check all</p>
     *
     * @return boolean
     */
    @Override
    public boolean equals(Object o) {
        boolean isSuccess = false;
        if (o instanceof Tv) {
            Tv another = (Tv) o;

            // Any single shared MAC makes two objects equal, checked in the order BLE, BT, P2P,
            // Wi-Fi, Ethernet. Null values and 00:00:00:00:00:00 never match, so two objects with
            // no known address are never equal.
            if ((another.getBleMac() != null && this.getBleMac() != null)
                    && !another.getBleMac().equals(UNKNOWN_MAC)
                    && !this.getBleMac().equals(UNKNOWN_MAC)
                    && another.getBleMac().toUpperCase(Locale.ENGLISH).equals(
                    this.getBleMac().toUpperCase(Locale.ENGLISH))) {
                isSuccess = true;
            } else if ((another.getBtMac() != null && this.getBtMac() != null)
                    && !another.getBtMac().equals(UNKNOWN_MAC)
                    && !this.getBtMac().equals(UNKNOWN_MAC)
                    && another.getBtMac().toUpperCase(Locale.ENGLISH).equals(
                    this.getBtMac().toUpperCase(Locale.ENGLISH))) {
                isSuccess = true;
            } else if ((another.getP2pMac() != null && this.getP2pMac() != null)
                    && !another.getP2pMac().equals(UNKNOWN_MAC)
                    && !this.getP2pMac().equals(UNKNOWN_MAC)
                    && another.getP2pMac().toUpperCase(Locale.ENGLISH).equals(
                    this.getP2pMac().toUpperCase(Locale.ENGLISH))) {
                isSuccess = true;
            } else if ((another.getWifiMac() != null && this.getWifiMac() != null)
                    && !another.getWifiMac().equals(UNKNOWN_MAC)
                    && !this.getWifiMac().equals(UNKNOWN_MAC)
                    && another.getWifiMac().toUpperCase(Locale.ENGLISH).equals(
                    this.getWifiMac().toUpperCase(Locale.ENGLISH))) {
                isSuccess = true;
            } else if ((another.getEthMac() != null && this.getEthMac() != null)
                    && !another.getEthMac().equals(UNKNOWN_MAC)
                    && !this.getEthMac().equals(UNKNOWN_MAC)
                    && another.getEthMac().toUpperCase(Locale.ENGLISH).equals(
                    this.getEthMac().toUpperCase(Locale.ENGLISH))) {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * <p>overriding hashCode method</p>
     * <p>Two Tvs are equal when any one known MAC address matches, so no address can give all
     * equal Tvs one hash code: every Tv has the same one.</p>
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public void updateTv(Tv fromTv) {
        if (fromTv != null) {
            // State fields are taken from fromTv unconditionally, including UNKNOWN values.
            this.apConnected = fromTv.apConnected;
            this.p2pAvailable = fromTv.p2pAvailable;
            this.wfdSinkAvailable = fromTv.wfdSinkAvailable;
            this.wfdSrcAvailable = fromTv.wfdSrcAvailable;
            this.wiredConnected = fromTv.wiredConnected;
            // addresses are only taken over when not known yet
            this.btMac = (this.btMac != null) ? this.btMac : fromTv.btMac;
            this.bleMac = (this.bleMac != null) ? this.bleMac : fromTv.bleMac;
            this.p2pMac = (this.p2pMac != null) ? this.p2pMac : fromTv.p2pMac;
            this.wifiMac = (this.wifiMac != null) ? this.wifiMac : fromTv.wifiMac;
            this.ethMac = (this.ethMac != null) ? this.ethMac : fromTv.ethMac;
            this.apSsid = (this.apSsid != null) ? this.apSsid : fromTv.apSsid;
            this.apBssid = (this.apBssid != null) ? this.apBssid : fromTv.apBssid;
            // status and channelNumber are overwritten too, so fromTv's -1 or 0 replaces a known
            // value. devType and modelName are never copied.
            this.support4K = fromTv.support4K;
            this.status = fromTv.status;
            this.mAvailSvc = fromTv.mAvailSvc;
            this.supportedService = fromTv.supportedService;
            this.channelNumber = fromTv.channelNumber;
        }
    }
}
