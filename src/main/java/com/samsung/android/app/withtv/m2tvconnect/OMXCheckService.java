/*
 * Watches for nearby TVs through BLE scan callbacks and connects the phone's screen to a chosen TV
 * over Wi-Fi Display, or through the AllShare screen sharing path when the platform supports it.
 * Broadcasts drive a connection attempt. TV_SELECTED or TV_NAME sets mSelectTv and calls
 * connectToTv, which either turns Wi-Fi Display on or starts a scan. Each
 * ACTION_WIFI_DISPLAY_STATUS_CHANGED then advances the attempt, and applyState connects once the
 * selected TV's P2P address is seen. mTvListener keeps mTvList and mTvStatusList in step with a
 * per-TV expiry timer. The flags mSelectTv, mScanRequested, mConnectionRequested and
 * mWfdOnSettingChange are shared by the receiver, the Handler runnables and the callbacks. Most
 * platform calls go through reflection and fall back to a default value when the member is
 * missing.
 */
package com.samsung.android.app.withtv.m2tvconnect;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.GroupInfoListener;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.samsung.android.allshare.Device;
import com.samsung.android.allshare.Device.DeviceType;
import com.samsung.android.allshare.DeviceFinder;
import com.samsung.android.allshare.ERROR;
import com.samsung.android.allshare.ServiceConnector;
import com.samsung.android.allshare.ServiceConnector.ServiceState;
import com.samsung.android.allshare.ServiceProvider;
import com.samsung.android.allshare.extension.DeviceChecker;
import com.samsung.android.allshare.media.MediaDeviceFinder;
import com.samsung.android.allshare.media.MediaServiceProvider;
import com.samsung.android.app.withtv.Manifest;
import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.update.UpdateManager;
import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.library.beaconmanager.BleScanManager;
import com.samsung.android.library.beaconmanager.BleScanManager.IServiceStateCallback;
import com.samsung.android.library.beaconmanager.IBleProxyTvCallback;
import com.samsung.android.library.beaconmanager.Tv;
import com.samsung.android.library.beaconmanager.TvConst;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OMXCheckService extends Service {
    /**
     * ALLOW_SERVICE, AP_BSSID, AP_SSID, BLE_MAC, BT_MAC, ETHER_MAC, P2P_MAC, TV_MODEL_NAME and
     * WIFI_MAC are the column names makeTv reads from each row of the registered-TV provider at
     * URL. The ALLOW_SERVICE column must hold a decimal integer.
     */
    private static final String ALLOW_SERVICE = "allowedservice";

    private static final String AP_BSSID = "bssid";

    private static final String AP_SSID = "ssid";

    private static final String BLE_MAC = "ble";

    private static final String BT_MAC = "bt";

    private static final boolean DEBUG = true;

    private static final String ETHER_MAC = "ethernet";

    private static final String P2P_MAC = "p2p";

    /**
     * Compared by isActivityRunning with the top activities of recent tasks. While this player is
     * on top, screen sharing connections ask for a pending setup so that a DLNA renderer
     * connection can follow the mirroring link.
     */
    private static final String SAMSUNG_VIDEO_PLAYER = "com.samsung.android.video.player.activity.MoviePlayer";

    /**
     * Lifetime of one Wi-Fi Display scan: startWifiDisplayScan posts mScanTimeout this many
     * milliseconds ahead, and mScanTimeout ends the attempt if no connection has started by then.
     */
    private static final int SCANNING_TIME_MILLIS = 30000;

    protected static final String TAG = "M2TVConnectService";

    /**
     * How long a TV stays listed after its latest available sighting. Each new sighting of the
     * same BT MAC cancels the old timer and posts a fresh one, so a TV that keeps advertising
     * never expires.
     */
    private static final int TV_AVAILABLE_TIME_MILLIS = 10000;

    private static final String TV_MODEL_NAME = "name";

    private static final String URL = "content://com.samsung.android.easysetup.registeredtv";

    private static final String WIFI_MAC = "wifi";

    /**
     * Read once per process: only the exact string TRUE turns on the usage-survey broadcast sent
     * when a TV is selected through TV_SELECTED.
     */
    private final static boolean LOGGING = "TRUE".equals(FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE"));

    /**
     * True from API level 23. It picks the _M_os variants of the reflective BLE calls and of
     * getRegisteredTvList, and it picks the power-on action name in setTvOn.
     */
    private final static boolean USE_BLE_VERSION_CHANGED = android.os.Build.VERSION.SDK_INT >= 23;

    private static final Uri REGISTEREDTV_CONTENT_URI = Uri.parse(URL);

    /**
     * Set once in onCreate, and false when checkScreenSharingSupported returns -1. It gates every
     * AllShare step: provider connection, DLNA list refreshes, DLNA disconnects and the screen
     * sharing connect paths.
     */
    private boolean SUPPORT_SCREEN_SHARING;

    /**
     * These connection-type constants are read from DisplayManager by reflection while the object
     * is constructed, and are -1 if the field is missing. The AP value goes to enableWifiDisplay
     * and is compared with getConnectedState in updateDLNAList. The P2P value goes to
     * connectWifiDisplayWithMode.
     */
    private final int CONN_STATE_SCREEN_SHARING_AP = getConnType("CONN_STATE_SCREEN_SHARING_AP");

    private final int CONN_STATE_SCREEN_SHARING_P2P = getConnType("CONN_STATE_SCREEN_SHARING_P2P");

    /**
     * Created on the main looper in onCreate. The scan timeout, BLE timeout and per-TV
     * availability timers are posted here. It also serves as the looper for the P2P group queries
     * and as the handler for the settings observer.
     */
    private Handler handler;

    IntentFilter intentFilter;

    private BleScanManager mBleScanManager;

    /**
     * Set by setTvOn when Bluetooth is off or absent. The next ACTION_STATE_CHANGED shows or
     * requests the turn-on dialog if the state is ON or TURNING_ON, and it clears this flag for
     * any state.
     */
    private boolean mBtTurningOn;

    /**
     * P2P address of the peer of the current mirroring session, or null while none is known.
     * onScanRegisteredTv compares BLE sightings with it to tell whether the session is with a
     * known TV.
     */
    private String mConnectedDeviceP2pMac;

    /**
     * True from the moment applyState starts a connection until a status update reports connected,
     * failed or not connected. While it is set, connectToTv will not start another scan.
     */
    private boolean mConnectionRequested;

    private Context mContext;

    private MediaDeviceFinder mDLNADeviceFinder;

    private MediaServiceProvider mDLNAServiceProvider;

    private ListView mDeviceListView;

    private AlertDialog mDevicePickerDialog;

    protected DisplayManager mDisplayManager;

    /**
     * Set when the user presses Cancel on the turn-on dialog. mScanTimeout then skips its failure
     * toast, and applyState consumes the next match without connecting and resets the flag.
     */
    private boolean mDlgCanceled;

    /**
     * Together with mPendingDevice, this records a screen sharing link that is waiting for its
     * DLNA renderer to be matched. updateDLNAList completes the setup when the wrapper for that
     * P2P MAC gets a renderer uid, and then clears both fields.
     */
    private boolean mIsPendingSetup;

    /**
     * Taken from the self_cast extra of TV_SELECTED. When it is true, connectToTv returns without
     * doing anything.
     */
    private boolean mNativeSelfCast;

    private String mPendingDevice;

    /**
     * Taken from popup_request, which defaults to true. When true, this service draws its own
     * picker and turn-on dialogs. When false, it broadcasts TV_LIST and TV_SHOW_TV_ON_DLG so that
     * another component can present them.
     */
    private boolean mPopupRequested;

    /**
     * Whether mTvListener is currently registered with mBleScanManager. Every register site runs
     * only when this is false and every unregister site only when it is true, so the library sees
     * alternating calls.
     */
    private boolean mRegistedBleScanManger;

    /**
     * Loaded when the BLE scan service connects, and null if that load failed. It is used only to
     * mark a first sighting as registered, by matching BT MAC.
     */
    private ArrayList<Tv> mRegisteredTvList;

    /**
     * True after a TV_SHOW_TV_ON_DLG request was broadcast, so that cancelTurnOnTVDlg knows a
     * TV_CANCEL_TV_ON_DLG must follow.
     */
    private boolean mRequestTurnOnTVDlg;

    /**
     * True from startWifiDisplayScan until the scan ends. It ends when applyState finds the TV,
     * when mScanTimeout fires, when the Bluetooth prompt is cancelled, or in onDestroy.
     */
    private boolean mScanRequested;

    /**
     * The TV of the current attempt, or null when no attempt runs. onScanRegisteredTv replaces it
     * with each newer sighting of the same BT MAC, so its status and channel number stay current.
     */
    private Tv mSelectTv;

    /**
     * Registered only while this service itself turned Wi-Fi Display on. It is non-null exactly
     * while registered, and it unregisters itself when WIFI_DISPLAY_ON returns to 0.
     */
    private ContentObserver mSettingsObserver;

    private AlertDialog mTurnOnTVDlg;

    /**
     * mTvList and mTvStatusList grow together: each available sighting appends one Tv and one
     * TvStatus. The availability timer, a re-sighting, a connection or a player pause removes or
     * clears both.
     */
    private ArrayList<Tv> mTvList = new ArrayList();

    private ArrayList<TvStatus> mTvStatusList = new ArrayList();

    /**
     * Set when connectToTv asked the platform for SETUP. On destroy this leads to a TEARDOWN and
     * possibly a reset of WIFI_DISPLAY_ON.
     */
    private boolean mWfdOnSettingChange;

    /**
     * Typed zero-length array that applyState passes to List.toArray to get a WifiDisplay[].
     */
    private final WifiDisplay[] EMPTY_ARRAY = new WifiDisplay[0];

    /**
     * Rebuilt from empty by each updateDLNAList. It holds one wrapper per screen sharing device,
     * each carrying a media renderer ID when one shares its IP address.
     */
    private List<DeviceWrapper> mDLNAList = new ArrayList();

    protected WifiDisplayStatus mWifiDisplayStatus;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.d(TAG, "onReceive " + action);
                // A selection only starts when updateCheck returns false and no attempt is already
                // running, that is, while mSelectTv is null.
                if (action.equals("com.sec.android.m2tv.TV_SELECTED")) {
                    UpdateManager umgr = new UpdateManager(mContext);
                    boolean retUpdate = umgr.updateCheck();
                    Log.d(TAG, "onReceive retUpdate " + retUpdate);
                    if (!retUpdate && mSelectTv == null) {
                        if (LOGGING) {
                            ContentValues cv = new ContentValues();
                            cv.put("app_id", "com.samsung.android.app.m2tvconnect");
                            cv.put("feature", "CONN");
                            cv.put("extra", "ICON_Player");
                            Intent intentCS = new Intent();
                            intentCS.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
                            intentCS.putExtra("data", cv);
                            intentCS.setPackage("com.samsung.android.providers.context");
                            mContext.sendBroadcast(intentCS);
                        }
                        // self_cast defaults to false and popup_request defaults to true when the
                        // sender leaves them out.
                        mNativeSelfCast = intent.getBooleanExtra("self_cast", false);
                        Log.d(TAG, "mNativeSelfCast = " + mNativeSelfCast);
                        mPopupRequested = intent.getBooleanExtra("popup_request", true);
                        Log.d(TAG, "mPopupRequested = " + mPopupRequested);
                        // More than one TV opens a list dialog. Exactly one TV is chosen without
                        // asking. With none, the request is dropped and no broadcast is sent.
                        if (mPopupRequested) {
                            if (mTvList.size() > 1) {
                                Log.d(TAG, "onclick Play button");
                                // The names are captured when the dialog is built. The click
                                // handler looks the clicked name up again in the live mTvList,
                                // which timers may have changed while the dialog was open.
                                String[] tvListName = new String[mTvList.size()];
                                int i;
                                for (i = 0; i < tvListName.length; i++) {
                                    tvListName[i] = mTvList.get(i).getModelName();
                                    Log.d(TAG, "mTvListName[" + i + "] = " + tvListName[i]);
                                }
                                ArrayList<HashMap<String, String>> tvArrayList = new ArrayList();
                                for (i = 0; i < tvListName.length; i++) {
                                    HashMap<String, String> map = new HashMap();
                                    map.put("list_item_text", mTvList.get(i).getModelName());
                                    tvArrayList.add(map);
                                }
                                Builder dialogBuilder = new Builder(mContext);
                                View devicePickerView = View.inflate(mContext, R.layout.wfd_picker_dialog_layout, null);
                                dialogBuilder.setView(devicePickerView);
                                mDevicePickerDialog = dialogBuilder.create();
                                mDeviceListView = (ListView) devicePickerView.findViewById(R.id.wfd_device_list);
                                SimpleAdapter adapter = new SimpleAdapter(mContext, tvArrayList, R.layout.wfd_device_list_item, new String[]{"list_item_text"}, new int[]{R.id.list_item_text});
                                mDeviceListView.setAdapter(adapter);
                                mDeviceListView.setOnItemClickListener(new OnItemClickListener() {

                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) throws IndexOutOfBoundsException {
                                        try {
                                            for (int i = 0; i < mTvList.size(); i++) {
                                                // The match is by model name, so if two TVs share a
                                                // name the earlier list entry wins. If the clicked
                                                // TV has expired, no entry matches and mSelectTv
                                                // keeps its previous value.
                                                if (tvListName[position].equals(mTvList.get(i).getModelName())) {
                                                    mSelectTv = mTvList.get(i);
                                                    break;
                                                }
                                            }
                                            if (mSelectTv == null) {
                                                Log.e(TAG, "mSelectTv is null.");
                                                return;
                                            }
                                            // Announces the chosen P2P MAC to holders of
                                            // ACCESS_WITH_TV before connectToTv starts turning
                                            // Wi-Fi Display on or scanning.
                                            Intent tvIntent = new Intent("com.sec.android.m2tv.TV_REQUEST_CONNECT");
                                            tvIntent.putExtra("tv_selected_p2pmac", mSelectTv.getP2pMac());
                                            mContext.sendBroadcast(tvIntent, Manifest.permission.ACCESS_WITH_TV);
                                            connectToTv();
                                        } catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                        mDevicePickerDialog.dismiss();
                                        mDevicePickerDialog = null;
                                    }
                                });
                                // A system alert window lets the service, which has no activity,
                                // show the picker over other apps.
                                mDevicePickerDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                mDevicePickerDialog.show();
                            } else if (mTvList.size() == 1) {
                                mSelectTv = mTvList.get(0);
                                Log.d(TAG, "sendBroadcast com.sec.android.m2tv.TV_REQUEST_CONNECT");
                                Intent tvIntent = new Intent("com.sec.android.m2tv.TV_REQUEST_CONNECT");
                                tvIntent.putExtra("tv_selected_p2pmac", mSelectTv.getP2pMac());
                                mContext.sendBroadcast(tvIntent, Manifest.permission.ACCESS_WITH_TV);
                                connectToTv();
                            }
                        } else {
                            // Without a popup, the whole list goes to ACCESS_WITH_TV holders. A
                            // later TV_NAME broadcast then selects from the same mTvList by model
                            // name.
                            Intent tvListIntent = new Intent("com.sec.android.m2tv.TV_LIST");
                            tvListIntent.putExtra("tv_list", mTvList);
                            mContext.sendBroadcast(tvListIntent, Manifest.permission.ACCESS_WITH_TV);
                        }
                    }
                } else if (action.equals("com.sec.android.m2tv.TV_NAME")) {
                    // The first TV with this model name is selected. A null name with a non-empty
                    // list throws a NullPointerException, which the outer RuntimeException catch
                    // logs.
                    String selectedTvName = intent.getStringExtra("tv_name");
                    Log.d(TAG, "selectedTvName = " + selectedTvName);
                    try {
                        for (int i = 0; i < mTvList.size(); i++) {
                            if (selectedTvName.equals(mTvList.get(i).getModelName())) {
                                mSelectTv = mTvList.get(i);
                                break;
                            }
                        }
                        if (mSelectTv == null) {
                            Log.e(TAG, "mSelectTv is null.");
                            return;
                        }
                        connectToTv();
                        return;
                    } catch (IndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                } else if (mBtTurningOn && action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON) {
                        if (mPopupRequested) {
                            mTurnOnTVDlg = createTurnOnTVDlg();
                            mTurnOnTVDlg.show();
                            Button cancelBtn = mTurnOnTVDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
                            if (cancelBtn != null) {
                                cancelBtn.setTextColor(mContext.getResources().getColor(R.color.picker_dialog_textcolor));
                                cancelBtn.setTextSize(16.0f);
                            }
                            mDlgCanceled = false;
                        } else {
                            mRequestTurnOnTVDlg = true;
                            sendBroadcast(new Intent("com.sec.android.m2tv.TV_SHOW_TV_ON_DLG"));
                        }
                    }
                    mBtTurningOn = false;
                    Log.i(TAG, "BluetoothAdapter.ACTION_STATE_CHANGED state = " + state);
                } else if (action.equals("com.samsung.settings.CHINA_NAL_SECURITY_SCAN_CANCEL") || action.equals("com.android.settings.CHINA_NAL_SECURITY_SCAN_CANCEL")) {
                    Log.e(TAG, "User canceled bt power-on.");
                    mBtTurningOn = false;
                    if (mScanRequested) {
                        mScanRequested = false;
                        handler.removeCallbacks(mScanTimeout);
                        callWfd(mDisplayManager, "setActivityState", null, "PAUSE");
                        callWfd(mDisplayManager, "stopScanWifiDisplays", null);
                    }
                    mSelectTv = null;
                    if (mBleScanManager != null && !mRegistedBleScanManger) {
                        try {
                            boolean res = registerTvCallback();
                            if (res) {
                                mRegistedBleScanManger = true;
                                Log.e(TAG, "registerTvCallback success");
                            } else {
                                Log.e(TAG, "registerTvCallback fail");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else if (action.equals(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED)) {
                    // Each status update advances the attempt. Connected: a requested connection
                    // records its peer and the scan stops. Failed: the requested connection is
                    // abandoned. Wi-Fi Display just on for a selected TV with nothing pending: the
                    // scan starts. During a scan, each not-connected update goes to applyState.
                    mWifiDisplayStatus = mDisplayManager.getWifiDisplayStatus();
                    Log.d(TAG, "Received : ACTION_WIFI_DISPLAY_STATUS_CHANGED getActiveDisplayState = " + mWifiDisplayStatus.getActiveDisplayState());
                    if (mWifiDisplayStatus.getActiveDisplayState() == WFD_STATUS.DISPLAY_STATE_CONNECTED.getValue()) {
                        // A connection this service requested records the TV's P2P MAC as the
                        // session peer. A session started elsewhere broadcasts TV_DETACHED and
                        // looks its peer up from the P2P group, then arms mBleScanTimeout 10 s
                        // later.
                        if (mSelectTv != null && mConnectionRequested && mConnectedDeviceP2pMac == null) {
                            mConnectedDeviceP2pMac = mSelectTv.getP2pMac();
                            mConnectionRequested = false;
                            callWfd(mDisplayManager, "setActivityState", null, "PAUSE");
                            callWfd(mDisplayManager, "stopScanWifiDisplays", null);
                        } else if (mConnectedDeviceP2pMac == null) {
                            Log.i(TAG, "DISPLAY_STATE_CONNECTED, sendBroadcast com.sec.android.m2tv.TV_DETACHED");
                            mContext.sendBroadcast(new Intent("com.sec.android.m2tv.TV_DETACHED"));
                            WifiP2pManager wifiP2pManager = (WifiP2pManager) mContext.getSystemService(Context.WIFI_P2P_SERVICE);
                            WifiP2pManager.Channel wifiP2pChannel = wifiP2pManager.initialize(mContext, handler.getLooper(), null);
                            wifiP2pManager.requestGroupInfo(wifiP2pChannel, new GroupInfoListener() {

                                public void onGroupInfoAvailable(WifiP2pGroup info) {
                                    if (info == null) {
                                        Log.e(TAG, "WifiP2pGroup is null.");
                                        return;
                                    }
                                    mConnectedDeviceP2pMac = getConnectedDeviceP2pMac(info);
                                    handler.postDelayed(mBleScanTimeout, 10000);
                                    Log.i(TAG, "mConnectedDeviceP2pMac = " + mConnectedDeviceP2pMac);
                                }
                            });
                        }
                        // Once connected, the candidates are no longer needed: every availability
                        // timer is cancelled and both lists are emptied together.
                        for (int i = 0; i < mTvStatusList.size(); i++) {
                            handler.removeCallbacks(mTvStatusList.get(i).mTvAvailableTimer);
                        }
                        mSelectTv = null;
                        mTvStatusList.clear();
                        mTvList.clear();
                        Log.d(TAG, "Screen Mirroring Connected.");
                    } else if (mConnectionRequested && mWifiDisplayStatus.getActiveDisplayState() == WFD_STATUS.DISPLAY_STATE_FAILED.getValue()) {
                        mConnectionRequested = false;
                        callWfd(mDisplayManager, "setActivityState", null, "PAUSE");
                        callWfd(mDisplayManager, "stopScanWifiDisplays", null);
                        Log.d(TAG, "P2p Connection for Screen Mirroring is failed.");
                    } else if (mSelectTv == null || mScanRequested || mConnectionRequested || getFeatureState(mWifiDisplayStatus) != WFD_STATUS.FEATURE_STATE_ON.getValue()) {
                        if (mWifiDisplayStatus.getActiveDisplayState() == WFD_STATUS.DISPLAY_STATE_NOT_CONNECTED.getValue()) {
                            Log.d(TAG, "mScanRequested = " + mScanRequested + ", mConnectionRequested = " + mConnectionRequested);
                            // The test in the branch above passes whenever something is missing or
                            // pending. Here only mSelectTv set with a scan running and no
                            // connection requested goes to applyState. Every other not-connected
                            // update ends the attempt: it clears mSelectTv and the peer and turns
                            // BLE TV callbacks back on.
                            if (mSelectTv == null || !mScanRequested || mConnectionRequested) {
                                if (mConnectionRequested) {
                                    mConnectionRequested = false;
                                    callWfd(mDisplayManager, "setActivityState", null, "PAUSE");
                                    callWfd(mDisplayManager, "stopScanWifiDisplays", null);
                                    Log.d(TAG, "P2p Connection for Screen Mirroring is failed.");
                                }
                                mSelectTv = null;
                                mConnectedDeviceP2pMac = null;
                                if (mBleScanManager != null && !mRegistedBleScanManger) {
                                    try {
                                        Log.d(TAG, "Now DISPLAY_STATE_NOT_CONNECTED status, registerTvCallback again.");
                                        boolean res = registerTvCallback();
                                        if (res) {
                                            mRegistedBleScanManger = true;
                                            Log.e(TAG, "registerTvCallback success");
                                        } else {
                                            Log.e(TAG, "registerTvCallback fail");
                                        }
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    } catch (RuntimeException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            } else {
                                applyState();
                            }
                        }
                    } else {
                        // Reached only with mSelectTv set, no scan or connection pending, and the
                        // feature on, as after connectToTv requested SETUP. A powered-off TV is
                        // asked to turn on unless a turn-on dialog already exists, and then the
                        // scan starts.
                        if (mSelectTv.getStatus() == TvConst.TV_STATUS_POWER_OFF && mPopupRequested && mTurnOnTVDlg == null) {
                            Log.i(TAG, "This Tv is off, Turn on TV ...");
                            setTvOn();
                        }
                        Log.i(TAG, "FEATURE_STATE_ON, startWifiDisplayScan");
                        startWifiDisplayScan();
                        if (SUPPORT_SCREEN_SHARING) {
                            updateDLNAList();
                        }
                    }
                } else if (action.equals("com.sec.android.m2tv.TV_REQUEST_DISCONNECT")) {
                    // Only an active session is disconnected. With screen sharing, the renderer
                    // uid the platform reports is also sent a DLNA disconnect, and any pending
                    // setup is dropped.
                    if (mDisplayManager.getWifiDisplayStatus().getActiveDisplayState() == WFD_STATUS.DISPLAY_STATE_CONNECTED.getValue()) {
                        Log.d(TAG, "disableWifiDisplay");
                        callWfd(mDisplayManager, "disableWifiDisplay", null);
                        if (SUPPORT_SCREEN_SHARING) {
                            disconnectDLNA(getDLNADeviceUid());
                            mIsPendingSetup = false;
                            mPendingDevice = null;
                        }
                    }
                } else if (action.equals("com.samsung.android.video.ONRESUME")) {
                    // video_onresume defaults to true. True turns BLE TV callbacks on. False turns
                    // them off, cancels every availability timer and empties both candidate lists.
                    if (intent.getBooleanExtra("video_onresume", true)) {
                        if (mBleScanManager != null && !mRegistedBleScanManger) {
                            try {
                                Log.d(TAG, "video_onresume true, ble registerTvCallback.");
                                boolean res = registerTvCallback();
                                if (res) {
                                    mRegistedBleScanManger = true;
                                    Log.e(TAG, "registerTvCallback success");
                                } else {
                                    Log.e(TAG, "registerTvCallback fail");
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e2) {
                                e2.printStackTrace();
                            }
                        }
                    } else if (mBleScanManager != null && mRegistedBleScanManger) {
                        try {
                            Log.d(TAG, "video_onresume false, ble unregisterTvCallback.");
                            unregisterTvCallback();
                            mRegistedBleScanManger = false;
                            int i = 0;
                            while (true) {
                                if (i >= mTvStatusList.size()) {
                                    break;
                                }
                                handler.removeCallbacks(mTvStatusList.get(i).mTvAvailableTimer);
                                i++;
                            }
                            mTvStatusList.clear();
                            mTvList.clear();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (RuntimeException e2) {
                            e2.printStackTrace();
                        }
                    }
                } else if (action.equals("android.intent.action.NOT_ALLOWED_SCREEN_MIRRORING") && mSelectTv != null) {
                    Log.d(TAG, "LimitedContents : android.intent.action.NOT_ALLOWED_SCREEN_MIRRORING");
                    // During an attempt, WIFI_DISPLAY_ON is switched off if it was on. Clearing
                    // mWfdOnSettingChange keeps onDestroy from tearing down again.
                    if (Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_DISPLAY_ON, 0) == 1) {
                        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.WIFI_DISPLAY_ON, 0);
                        mWfdOnSettingChange = false;
                    }
                } else if (action.equals(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION) && SUPPORT_SCREEN_SHARING) {
                    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    if (networkInfo == null) {
                        Log.i(TAG, "networkInfo is null");
                        return;
                    }
                    Log.i(TAG, "Received : WIFI_P2P_CONNECTION_CHANGED_ACTION: networkInfo = " + networkInfo + " pendingSetup = " + mIsPendingSetup);
                    // A P2P link coming up while a screen sharing setup is pending triggers
                    // another list rebuild, which may complete that setup.
                    if (mIsPendingSetup && networkInfo.isConnected()) {
                        Log.v(TAG, "receive WIFI_P2P_CONNECTION_CHANGED_ACTION:: mPendingDevice=" + mPendingDevice);
                        updateDLNAList();
                    }
                }
            } catch (RuntimeException e) {
                // Any RuntimeException from a branch is logged here instead of leaving onReceive.
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Pairs one sighting with whether its TV is registered, and owns the timer that expires that
     * sighting.
     */
    public class TvStatus {

        /**
         * Runs TV_AVAILABLE_TIME_MILLIS after the sighting. It removes this Tv from mTvList by
         * object and the first TvStatus with the same BT MAC, then broadcasts TV_DETACHED whenever
         * mTvList is empty, including when it was already empty.
         */
        private final Runnable mTvAvailableTimer = new Runnable() {

            public void run() {
                int i;
                if (mTvList.size() > 0) {
                    Log.d(TAG, "mTvList.size() = " + mTvList.size() + ", mTvStatusList.size() = " + mTvStatusList.size() + ", remove this TV.");
                    if (!mTvList.remove(mTv)) {
                        Log.e(TAG, "mTvList remove fail. index = " + mTvList.indexOf(mTv));
                    }
                    i = 0;
                    while (true) {
                        if (i >= mTvStatusList.size()) {
                            break;
                        } else if (mTv.getBtMac().equals(mTvStatusList.get(i).getTv().getBtMac())) {
                            if (!mTvStatusList.remove(mTvStatusList.get(i))) {
                                Log.e(TAG, "mTvStatusList remove fail. index = " + mTvStatusList.indexOf(mTvStatusList.get(i)));
                            }
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                if (mTvList.size() == 0) {
                    Log.i(TAG, "sendBroadcast com.sec.android.m2tv.TV_DETACHED");
                    getApplicationContext().sendBroadcast(new Intent("com.sec.android.m2tv.TV_DETACHED"));
                }
                Log.d(TAG, "mTvList.size() = " + mTvList.size() + ", mTvStatusList.size() = " + mTvStatusList.size());
            }
        };

        private Tv mTv;

        private boolean mIsRegisteredTV;

        public TvStatus(Tv tv, boolean isRegisteredTV) {
            this.mTv = tv;
            this.mIsRegisteredTV = isRegisteredTV;
        }

        public Tv getTv() {
            return this.mTv;
        }

        public boolean isRegisteredTV() {
            return this.mIsRegisteredTV;
        }
    }

    /**
     * Receives BLE TV sightings. It is handed to BleScanManager through the reflective register
     * and unregister calls.
     */
    public IBleProxyTvCallback mTvListener = new IBleProxyTvCallback() {

        public IBinder asBinder() {
            return null;
        }

        // A sighting first removes any earlier entry with the same BT MAC and cancels that entry's
        // timer, keeping its registered flag. An available TV is then re-added with a new timer,
        // and only a first sighting sends TV_DETECTED. An unavailable TV that matches the session
        // peer confirms the session.
        public void onScanRegisteredTv(Tv tv) throws RemoteException {
            boolean isNewTV = true;
            boolean isRegisteredTV = false;
            Log.d(TAG, "onScanRegisteredTv:  modelName=" + tv.getModelName() + "  btMac=" + tv.getBtMac() + " wifiMac=" + tv.getWifiMac() + " p2pMac=" + tv.getP2pMac() + " avail=" + tv.getWfdSinkAvailableStatus() + " 4KAvail=" + tv.get4KAvailableStatus());
            for (int i = 0; i < mTvStatusList.size(); i++) {
                if (mTvStatusList.get(i).getTv().getBtMac().equals(tv.getBtMac())) {
                    isNewTV = false;
                    isRegisteredTV = mTvStatusList.get(i).isRegisteredTV();
                    handler.removeCallbacks(mTvStatusList.get(i).mTvAvailableTimer);
                    if (!mTvList.remove(tv)) {
                        Log.e(TAG, "mTvList remove fail. tv.getBtMac() = " + tv.getBtMac());
                    }
                    if (!mTvStatusList.remove(mTvStatusList.get(i))) {
                        Log.e(TAG, "mTvStatusList remove fail. index = " + mTvStatusList.indexOf(mTvStatusList.get(i)));
                    }
                    break;
                }
            }
            // Only a first sighting is checked against mRegisteredTvList. A re-sighting keeps the
            // flag its earlier entry had.
            if (isNewTV && mRegisteredTvList != null) {
                for (int j = 0; j < mRegisteredTvList.size(); j++) {
                    if (mRegisteredTvList.get(j).getBtMac().equals(tv.getBtMac())) {
                        Log.i(TAG, "This TV is Registered TV.");
                        isRegisteredTV = true;
                        break;
                    }
                }
            }
            // Keeps the selected TV pointed at the newest sighting object, so getStatus and
            // getChannelNumber reflect the latest advertisement.
            if (mSelectTv != null && mSelectTv.getBtMac().equals(tv.getBtMac())) {
                mSelectTv = tv;
            }
            if (tv.getWfdSinkAvailableStatus() == TvConst.AVAILABLE) {
                // While any session is connected, available TVs are neither listed nor re-listed.
                if (mDisplayManager.getWifiDisplayStatus().getActiveDisplayState() == WFD_STATUS.DISPLAY_STATE_CONNECTED.getValue()) {
                    Log.i(TAG, "Screen Mirroring already connected.");
                    return;
                }
                if (isNewTV) {
                    // A new TV is dropped if it has no model name, since selection matches by
                    // name. An unregistered TV is also dropped while it reports power off.
                    if (tv.getModelName() == null) {
                        Log.e(TAG, "This tv doesn't have ModelName, ignore this tv.");
                        return;
                    }
                    if (!isRegisteredTV && tv.getStatus() == TvConst.TV_STATUS_POWER_OFF) {
                        Log.i(TAG, "This unregistered tv is off, ignore this tv.");
                        return;
                    }
                    // Registered TVs take precedence. The first registered sighting clears a list
                    // of unregistered ones, and while registered TVs are listed, new unregistered
                    // ones are ignored. These two rules keep the list all of one kind, so index 0
                    // stands for the whole list.
                    if (mTvStatusList.size() > 0 && isRegisteredTV && !mTvStatusList.get(0).isRegisteredTV()) {
                        for (int i = 0; i < mTvStatusList.size(); i++) {
                            handler.removeCallbacks(mTvStatusList.get(i).mTvAvailableTimer);
                        }
                        mTvStatusList.clear();
                        mTvList.clear();
                        Log.i(TAG, "RegisteredTV detected, clear previous unregistered TVList.");
                    } else if (mTvStatusList.size() > 0 && !isRegisteredTV && mTvStatusList.get(0).isRegisteredTV()) {
                        Log.i(TAG, "RegisteredTV already existed in TVList, ignore unregistered tv ble.");
                        return;
                    }
                    Log.i(TAG, "sendBroadcast com.sec.android.m2tv.TV_DETECTED");
                    Intent intent = new Intent("com.sec.android.m2tv.TV_DETECTED");
                    // tv_on reports whether the TV is powered on. The registered extra is only
                    // present when it is true.
                    intent.putExtra("tv_on", tv.getStatus() == TvConst.TV_STATUS_POWER_ON);
                    if (isRegisteredTV) {
                        intent.putExtra("registered", true);
                    }
                    getApplicationContext().sendBroadcast(intent);
                }
                // A fresh TvStatus brings a fresh timer. A re-sighted TV therefore moves to the
                // end of both lists and starts a full TV_AVAILABLE_TIME_MILLIS again.
                TvStatus tvStatus = new TvStatus(tv, isRegisteredTV);
                mTvStatusList.add(tvStatus);
                mTvList.add(tv);
                handler.postDelayed(mTvStatusList.get(mTvStatusList.indexOf(tvStatus)).mTvAvailableTimer, TV_AVAILABLE_TIME_MILLIS);
            } else if (tv.getWfdSinkAvailableStatus() == TvConst.UNAVAILABLE && mConnectedDeviceP2pMac != null && mConnectedDeviceP2pMac.equals(tv.getP2pMac())) {
                handler.removeCallbacks(mBleScanTimeout);
                Log.i(TAG, "Mirroring already connected with TV, sendBroadcast com.sec.android.m2tv.TV_DETECTED");
                getApplicationContext().sendBroadcast(new Intent("com.sec.android.m2tv.TV_DETECTED"));
                if (!(mBleScanManager == null || !mRegistedBleScanManger)) {
                    try {
                        unregisterTvCallback();
                        mRegistedBleScanManger = false;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e2) {
                        e2.printStackTrace();
                    }
                }
            } else if (!(mTvList.size() != 0 || isNewTV)) {
                Log.i(TAG, "sendBroadcast com.sec.android.m2tv.TV_DETACHED");
                getApplicationContext().sendBroadcast(new Intent("com.sec.android.m2tv.TV_DETACHED"));
            }
            Log.i(TAG, "onScanRegisteredTv mTvList.size() = " + mTvList.size());
        }
    };

    /**
     * Fires SCANNING_TIME_MILLIS after the scan started. While the display is CONNECTING it does
     * nothing and leaves the flags set. Otherwise it stops the scan, shows the failure toast
     * unless the user cancelled, and ends the attempt.
     */
    private final Runnable mScanTimeout = new Runnable() {

        public void run() {
            Log.i(TAG, "mScanTimeout");
            if (mDisplayManager.getWifiDisplayStatus().getActiveDisplayState() != WFD_STATUS.DISPLAY_STATE_CONNECTING.getValue()) {
                if (mSelectTv != null) {
                    Log.e(TAG, "Scan timeout, but the tv(" + mSelectTv.getP2pMac() + ") not found.");
                }
                callWfd(mDisplayManager, "setActivityState", null, "PAUSE");
                callWfd(mDisplayManager, "stopScanWifiDisplays", null);
                if (!mDlgCanceled) {
                    String toastMsg = String.format(getString(R.string.trun_on_tv_failed), new Object[]{getResources().getString(R.string.tv)});
                    Toast.makeText(mContext, toastMsg, Toast.LENGTH_LONG).show();
                }
                mSelectTv = null;
                mScanRequested = false;
                cancelTurnOnTVDlg();
            }
        }
    };

    /**
     * Posted 10 s after learning the peer of a session this service did not start. If no matching
     * sighting has cancelled it and the session is still connected, BLE TV callbacks are stopped.
     */
    private final Runnable mBleScanTimeout = new Runnable() {

        public void run() {
            Log.i(TAG, "mBleScanTimeout");
            if (mDisplayManager.getWifiDisplayStatus().getActiveDisplayState() == WFD_STATUS.DISPLAY_STATE_CONNECTED.getValue() && mBleScanManager != null && mRegistedBleScanManger) {
                Log.d(TAG, "TV couldn't detected. Current Screen Mirroring isn't connected with TV");
                try {
                    unregisterTvCallback();
                    mRegistedBleScanManger = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                }
            }
        }
    };

    /**
     * Only the ENABLED state is used: it stores the provider and its finder, subscribes to
     * renderer and screen sharing devices, and builds the list once. Every other state is ignored.
     */
    private ServiceConnector.IServiceConnectEventListener mDLNAServiceConnectListener = new ServiceConnector.IServiceConnectEventListener() {

        @Override
        public void onCreated(ServiceProvider sprovider, ServiceState state) {
            Log.d(TAG, "mDLNAServiceConnectEventListener onCreated. state : " + state);
            switch (state) {
                case ENABLED:
                    mDLNAServiceProvider = (MediaServiceProvider) sprovider;
                    mDLNADeviceFinder = mDLNAServiceProvider.getDeviceFinder();
                    mDLNADeviceFinder.setDeviceFinderEventListener(DeviceType.DEVICE_AVPLAYER, mDLNAFinderListener);
                    mDLNADeviceFinder.setDeviceFinderEventListener(getDeviceType("DEVICE_SCREENSHARING"), mScreenSharingFinderListener);
                    updateDLNAList();
                    return;
                default:
                    return;
            }
        }

        public void onDeleted(ServiceProvider sprovider) {
            Log.d(TAG, "mDLNAServiceConnectEventListener onDeleted. ");
            // Only the provider is dropped. updateDLNAList needs both the provider and the finder,
            // so it only empties the list from now on.
            mDLNAServiceProvider = null;
        }
    };

    /**
     * Any add or remove rebuilds the whole list instead of applying that single device change.
     */
    private final DeviceFinder.IDeviceFinderEventListener mDLNAFinderListener = new DeviceFinder.IDeviceFinderEventListener() {

        public void onDeviceRemoved(DeviceType deviceType, Device device, ERROR error) {
            Log.d(TAG, "mDLNAFinderListener - onDeviceRemoved");
            updateDLNAList();
        }

        public void onDeviceAdded(DeviceType deviceType, Device device, ERROR error) {
            Log.d(TAG, "mDLNAFinderListener - onDeviceAdded");
            updateDLNAList();
        }
    };

    private final DeviceFinder.IDeviceFinderEventListener mScreenSharingFinderListener = new DeviceFinder.IDeviceFinderEventListener() {

        public void onDeviceRemoved(DeviceType deviceType, Device device, ERROR error) {
            Log.d(TAG, "mScreenSharingFinderListener - onDeviceRemoved");
            updateDLNAList();
        }

        public void onDeviceAdded(DeviceType deviceType, Device device, ERROR error) {
            Log.d(TAG, "mScreenSharingFinderListener - onDeviceAdded  : " + getScreenSharingP2pMacAddr(device) + " mPendingDevice : " + mPendingDevice);
            updateDLNAList();
        }
    };

    /**
     * Local copies of the platform's WifiDisplayStatus constants. The numbers are defaults that
     * setWfdStatusValues overwrites at startup. Feature states and display states reuse numbers,
     * so each is compared only with the matching getter, getFeatureState or getActiveDisplayState.
     */
    private enum WFD_STATUS {
        FEATURE_STATE_UNAVAILABLE(0),
        FEATURE_STATE_DISABLED(1),
        FEATURE_STATE_OFF(2),
        FEATURE_STATE_ON(3),
        DISPLAY_STATE_NOT_CONNECTED(0),
        DISPLAY_STATE_CONNECTING(1),
        DISPLAY_STATE_CONNECTED(2),
        DISPLAY_STATE_DISCONNECTING(3),
        DISPLAY_STATE_FAILED(4),
        DISPLAY_STATE_PAUSED(5);
        
        private int m_iValue;

        private WFD_STATUS(int iValue) {
            this.m_iValue = iValue;
        }

        /**
         * The values are mutable and shared by every user of the enum in the process.
         * setWfdStatusValues is the only caller.
         */
        public void setValue(int iValue) {
            this.m_iValue = iValue;
        }

        public int getValue() {
            return this.m_iValue;
        }
    }

    /**
     * The service is only started, never bound, so no binder is offered.
     */
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // Runs the timers and P2P callbacks on the same main thread that delivers the broadcasts,
        // so the shared flags and lists are touched from one thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.mContext = getApplicationContext();
        this.mDlgCanceled = false;
        IntentFilter filter = new IntentFilter();
        IntentFilter systemFilter = new IntentFilter();
        systemFilter.addAction(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
        // Several of these actions have no branch in mReceiver and are ignored when they arrive.
        filter.addAction("com.sec.android.m2tv.TV_DETECTED");
        filter.addAction("com.sec.android.m2tv.TV_DETACHED");
        filter.addAction("com.sec.android.m2tv.TV_SHOW_TV_ON_DLG");
        filter.addAction("com.sec.android.m2tv.TV_CANCEL_TV_ON_DLG");
        filter.addAction("com.sec.android.m2tv.TV_LIST");
        filter.addAction("com.sec.android.m2tv.TV_REQUEST_CONNECT");
        filter.addAction("com.sec.android.m2tv.TV_SELECTED");
        filter.addAction("com.sec.android.m2tv.TV_FIRST_POPUP_SHOWN");
        filter.addAction("com.sec.android.m2tv.TV_REQUEST_DISCONNECT");
        filter.addAction("com.samsung.settings.CHINA_NAL_SECURITY_SCAN_CANCEL");
        filter.addAction("com.android.settings.CHINA_NAL_SECURITY_SCAN_CANCEL");
        systemFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.samsung.android.video.ONRESUME");
        filter.addAction("android.intent.action.NOT_ALLOWED_SCREEN_MIRRORING");
        filter.addAction("com.sec.android.m2tv.TV_NAME");
        systemFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Only the system sends these; the other actions are taken only from apps that hold
        // ACCESS_WITH_TV, as the video player does to start this service.
        getApplicationContext().registerReceiver(this.mReceiver, systemFilter);
        getApplicationContext().registerReceiver(this.mReceiver, filter, Manifest.permission.ACCESS_WITH_TV, null);
        // checkScreenSharingSupported returns -1 when the platform has no such method as well as
        // when screen sharing is unsupported.
        this.SUPPORT_SCREEN_SHARING = checkScreenSharingSupported() != -1;
        Log.d(TAG, "SUPPORT_SCREEN_SHARING = " + this.SUPPORT_SCREEN_SHARING);
        if (this.SUPPORT_SCREEN_SHARING) {
            connectAllShareFW();
        }
        this.mDisplayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        // Must follow the DisplayManager lookup and come before the first WFD_STATUS comparison
        // just below.
        setWfdStatusValues();
        // If a mirroring session already exists at startup, its peer is looked up from the P2P
        // group, so that BLE sightings can confirm whether the session is with a TV.
        if (this.mDisplayManager.getWifiDisplayStatus().getActiveDisplayState() == WFD_STATUS.DISPLAY_STATE_CONNECTED.getValue()) {
            WifiP2pManager wifiP2pManager = (WifiP2pManager) this.mContext.getSystemService(Context.WIFI_P2P_SERVICE);
            WifiP2pManager.Channel wifiP2pChannel = wifiP2pManager.initialize(this.mContext, this.handler.getLooper(), null);
            wifiP2pManager.requestGroupInfo(wifiP2pChannel, new GroupInfoListener() {
                public void onGroupInfoAvailable(WifiP2pGroup info) {
                    if (info == null) {
                        Log.e(TAG, "WifiP2pGroup is null.");
                        return;
                    }
                    mConnectedDeviceP2pMac = getConnectedDeviceP2pMac(info);
                    handler.postDelayed(mBleScanTimeout, 10000);
                    Log.i(TAG, "mConnectedDeviceP2pMac = " + mConnectedDeviceP2pMac);
                }
            });
        }
        // BLE TV callbacks are registered only once the scan service connects, right after loading
        // the registered TV list that sightings are checked against.
        this.mBleScanManager = new BleScanManager(this.mContext, new IServiceStateCallback() {
            public void onServiceDisconnected() {
            }

            public void onServiceConnected() {
                mRegisteredTvList = getRegisteredTvList();
                if (mRegisteredTvList == null) {
                    Log.e(TAG, "mRegisteredTvList is null.");
                }
                if (mBleScanManager != null && !mRegistedBleScanManger) {
                    try {
                        boolean res = registerTvCallback();
                        if (res) {
                            mRegistedBleScanManger = true;
                            Log.e(TAG, "registerTvCallback success");
                        } else {
                            Log.e(TAG, "registerTvCallback fail");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (RuntimeException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        });
        Log.i(TAG, "new BleScanManager");
    }

    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        if (this.mDevicePickerDialog != null) {
            this.mDevicePickerDialog.dismiss();
            this.mDevicePickerDialog = null;
        }
        // An unfinished attempt is undone here, unless the display is CONNECTING, in which case
        // the platform state is left as it is.
        if (this.mWfdOnSettingChange || this.mScanRequested) {
            if (this.mDisplayManager.getWifiDisplayStatus().getActiveDisplayState() != WFD_STATUS.DISPLAY_STATE_CONNECTING.getValue()) {
                if (this.mScanRequested) {
                    this.callWfd(this.mDisplayManager, "setActivityState", null, "PAUSE");
                    this.callWfd(this.mDisplayManager, "stopScanWifiDisplays", null);
                }
                if (this.mWfdOnSettingChange) {
                    this.callWfd(this.mDisplayManager, "setActivityState", null, "TEARDOWN");
                    int featureState = getFeatureState(this.mDisplayManager.getWifiDisplayStatus());
                    int wifiDisplayOn = Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_DISPLAY_ON, 0);
                    int playingLimitedContents = Settings.Global.getInt(getContentResolver(), "wifi_display_limited_contents_playing", 0);
                    Log.d(TAG, "getFeatureState=" + featureState + ", WIFI_DISPLAY_ON=" + wifiDisplayOn + ", wifi_display_limited_contents_playing=" + playingLimitedContents);
                    // WIFI_DISPLAY_ON is reset to 0 only when the feature is not on, the setting
                    // is 1, and limited content is marked as playing.
                    if (!(featureState == WFD_STATUS.FEATURE_STATE_ON.getValue() || wifiDisplayOn != 1 || playingLimitedContents != 1)) {
                        Log.d(TAG, "when FeatureState is not on but the WIFI_DISPLAY_ON value is 1, so reset WIFI_DISPLAY_ON to 0");
                        Settings.Global.putInt(this.mContext.getContentResolver(), Settings.Global.WIFI_DISPLAY_ON, 0);
                    }
                }
            }
            this.handler.removeCallbacks(this.mScanTimeout);
            cancelTurnOnTVDlg();
            this.mWfdOnSettingChange = false;
            this.mScanRequested = false;
            this.mConnectionRequested = false;
        }
        if (this.mSettingsObserver != null) {
            getContentResolver().unregisterContentObserver(this.mSettingsObserver);
            this.mSettingsObserver = null;
        }
        // One unregister covers both filters, since they share this receiver.
        getApplicationContext().unregisterReceiver(this.mReceiver);
        this.handler.removeCallbacks(this.mBleScanTimeout);
        if (this.mBleScanManager != null) {
            if (this.mRegistedBleScanManger) {
                try {
                    unregisterTvCallback();
                    this.mRegistedBleScanManger = false;
                } catch (RemoteException e) {
                    e.printStackTrace();
                } catch (RuntimeException e2) {
                    e2.printStackTrace();
                }
            }
            this.mBleScanManager.terminate();
            this.mBleScanManager = null;
        }
        // Every availability timer is cancelled so that none runs after the service is gone.
        for (int i = 0; i < this.mTvStatusList.size(); i++) {
            this.handler.removeCallbacks(this.mTvStatusList.get(i).mTvAvailableTimer);
        }
        if (this.SUPPORT_SCREEN_SHARING) {
            disconnectAllShareFW();
        }
    }

    /**
     * Closes the turn-on dialog the way it was opened: the service's own dialog when
     * mPopupRequested is set, otherwise a cancel broadcast if a show request was sent.
     */
    private void cancelTurnOnTVDlg() {
        if (this.mPopupRequested) {
            if (this.mTurnOnTVDlg != null && this.mTurnOnTVDlg.isShowing()) {
                this.mTurnOnTVDlg.cancel();
                this.mTurnOnTVDlg = null;
            }
        } else if (this.mRequestTurnOnTVDlg) {
            this.mRequestTurnOnTVDlg = false;
            sendBroadcast(new Intent("com.sec.android.m2tv.TV_CANCEL_TV_ON_DLG"));
        }
    }

    /**
     * Requires mSelectTv to be set. It broadcasts the power-on request with the TV's BT MAC, then
     * shows or requests the waiting dialog. If Bluetooth is absent or off, the dialog is deferred
     * to the next ACTION_STATE_CHANGED through mBtTurningOn.
     */
    private void setTvOn() {
        Intent intent;
        if (USE_BLE_VERSION_CHANGED) {
            intent = new Intent("com.samsung.android.easysetup.tvmanager.TV_POWER_ON");
        } else {
            intent = new Intent("com.samsung.android.becaonmanager.tvmanager.TV_POWER_ON");
        }
        intent.putExtra("bd_address", this.mSelectTv.getBtMac());
        sendBroadcast(intent);
        Log.d(TAG, "Turn on TV, and the Btmac:" + this.mSelectTv.getBtMac());
        Button cancelBtn;
        if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Log.d(TAG, "setTvOn mBtTurningOn = true");
            this.mBtTurningOn = true;
            return;
        } else if (this.mPopupRequested) {
            this.mTurnOnTVDlg = createTurnOnTVDlg();
            this.mTurnOnTVDlg.show();
            cancelBtn = this.mTurnOnTVDlg.getButton(DialogInterface.BUTTON_NEGATIVE);
            if (cancelBtn != null) {
                cancelBtn.setTextColor(this.mContext.getResources().getColor(R.color.picker_dialog_textcolor));
                cancelBtn.setTextSize(16.0f);
            }
            this.mDlgCanceled = false;
            return;
        } else {
            this.mRequestTurnOnTVDlg = true;
            sendBroadcast(new Intent("com.sec.android.m2tv.TV_SHOW_TV_ON_DLG"));
            return;
        }
    }

    /**
     * Reads getFeatureState by reflection. On any failure it returns 0, the default number of
     * FEATURE_STATE_UNAVAILABLE, so callers treat the feature as not on.
     */
    private int getFeatureState(Object wifiDisplayStatus) {
        int ret = 0;
        try {
            Method m = Class.forName("android.hardware.display.WifiDisplayStatus").getMethod("getFeatureState", new Class[0]);
            ret = ((Integer) m.invoke(wifiDisplayStatus, new Object[0])).intValue();
            Log.d(TAG, "FeatureState: " + ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    // Loads the platform's WifiDisplayStatus constant values into WFD_STATUS via reflection.
    private void setWfdStatusValues() {
        // Each constant is looked up by its own name. A failed lookup prints the error and keeps
        // the default number. getInt on a static field ignores the instance passed.
        WifiDisplayStatus wifiDisplayStatus = this.mDisplayManager.getWifiDisplayStatus();
        for (WFD_STATUS status : WFD_STATUS.values()) {
            String state = "";
            switch (status) {
                case FEATURE_STATE_UNAVAILABLE:
                    state = "FEATURE_STATE_UNAVAILABLE";
                    break;
                case FEATURE_STATE_DISABLED:
                    state = "FEATURE_STATE_DISABLED";
                    break;
                case FEATURE_STATE_OFF:
                    state = "FEATURE_STATE_OFF";
                    break;
                case FEATURE_STATE_ON:
                    state = "FEATURE_STATE_ON";
                    break;
                case DISPLAY_STATE_NOT_CONNECTED:
                    state = "DISPLAY_STATE_NOT_CONNECTED";
                    break;
                case DISPLAY_STATE_CONNECTING:
                    state = "DISPLAY_STATE_CONNECTING";
                    break;
                case DISPLAY_STATE_CONNECTED:
                    state = "DISPLAY_STATE_CONNECTED";
                    break;
                case DISPLAY_STATE_DISCONNECTING:
                    state = "DISPLAY_STATE_DISCONNECTING";
                    break;
                case DISPLAY_STATE_FAILED:
                    state = "DISPLAY_STATE_FAILED";
                    break;
                case DISPLAY_STATE_PAUSED:
                    state = "DISPLAY_STATE_PAUSED";
                    break;
            }
            try {
                status.setValue(Class.forName("android.hardware.display.WifiDisplayStatus").getField(state).getInt(wifiDisplayStatus));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the waiting dialog without showing it. Cancel only dismisses it and sets
     * mDlgCanceled, and the scan keeps running until applyState or mScanTimeout reads the flag.
     */
    private AlertDialog createTurnOnTVDlg() {
        Log.d(TAG, "createTurnOnTVDlg" + this.SUPPORT_SCREEN_SHARING);
        AlertDialog dlg = new Builder(this.mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        View bodyView = View.inflate(this.mContext, R.layout.wfd_turn_on_tv_dialog, null);
        if (this.SUPPORT_SCREEN_SHARING) {
            dlg.setTitle(R.string.smart_view_title);
        } else {
            dlg.setTitle(R.string.screen_mirroring);
        }
        dlg.setView(bodyView);
        // A system dialog window lets a service show it. Touching outside the dialog does not
        // close it.
        dlg.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
        dlg.getWindow().setBackgroundDrawableResource(android.R.drawable.dialog_holo_light_frame);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.d(TAG, "cancel clicked");
                mDlgCanceled = true;
                dialog.dismiss();
            }
        });
        return dlg;
    }

    /**
     * Requires mSelectTv to be set. It marks the scan, resumes the display activity, passes the
     * TV's channel number to setScanningChannel, starts scanning and arms mScanTimeout. Results
     * arrive as ACTION_WIFI_DISPLAY_STATUS_CHANGED.
     */
    private void startWifiDisplayScan() {
        Log.d(TAG, "startWifiDisplayScan mSelectTv.getChannelNumber() = " + this.mSelectTv.getChannelNumber());
        this.mScanRequested = true;
        this.callWfd(this.mDisplayManager, "setActivityState", null, "RESUME");
        setScanningChannel(this.mSelectTv.getChannelNumber());
        this.callWfd(this.mDisplayManager, "scanWifiDisplays", null);
        this.handler.postDelayed(this.mScanTimeout, SCANNING_TIME_MILLIS);
    }

    private void setScanningChannel(int channelNum) {
        try {
            // A failure is only logged, and startWifiDisplayScan starts the scan anyway.
            Class.forName("android.hardware.display.DisplayManager").getMethod("setScanningChannel", new Class[]{Integer.TYPE}).invoke(this.mContext.getSystemService(Context.DISPLAY_SERVICE), new Object[]{Integer.valueOf(channelNum)});
        } catch (Exception e) {
            Log.e(TAG, "setScanningChannel : Exception : " + e);
        }
    }

    // Calls a platform-only member of DisplayManager or WifiDisplayStatus; an enum argument is given by name.
    private Object callWfd(Object target, String name, Object defaultResult, Object... args) {
        try {
            // The first public method with this name and argument count is used, and the other
            // parameter types are not checked. For example, setActivityState with "PAUSE" finds
            // the one-argument overload whose parameter is an enum and turns the string into that
            // constant. Boxed numbers such as 6 are unboxed by invoke.
            for (Method m : target.getClass().getMethods()) {
                Class[] types = m.getParameterTypes();
                if (m.getName().equals(name) && types.length == args.length) {
                    for (int i = 0; i < args.length; i++) {
                        if (types[i].isEnum()) {
                            // args is rewritten in place, so the caller's varargs array then holds
                            // the enum constant instead of the string.
                            args[i] = Enum.valueOf(types[i], (String) args[i]);
                        }
                    }
                    return m.invoke(target, args);
                }
            }
            Log.e(TAG, name + " : not on this platform");
        } catch (Exception e) {
            Log.e(TAG, name + " : Exception : " + e);
        }
        return defaultResult;
    }

    /**
     * Chooses the register call by API level. A false result means the library refused or the
     * reflective call failed. Callers only set mRegistedBleScanManger on true.
     */
    private boolean registerTvCallback() throws RemoteException {
        boolean result;
        Log.d(TAG, "registerTvCallback SCAN_ALL_TV USE_BLE_VERSION_CHANGED = " + USE_BLE_VERSION_CHANGED + ", android.os.Build.VERSION.SDK_INT = " + android.os.Build.VERSION.SDK_INT);
        if (USE_BLE_VERSION_CHANGED) {
            result = registerTvCallback_M_os();
        } else {
            result = registerTvCallback_L_os();
        }
        return result;
    }

    /**
     * Before API 23 the library takes a callback, a scan type and a list, and null is passed for
     * the list.
     */
    private boolean registerTvCallback_L_os() {
        boolean ret;
        try {
            ret = ((Boolean) Class.forName("com.samsung.android.library.beaconmanager.BleScanManager").getMethod("registerTvCallback", new Class[]{IBleProxyTvCallback.class, Integer.TYPE, List.class}).invoke(this.mBleScanManager, new Object[]{this.mTvListener, Integer.valueOf(TvConst.SCAN_ALL_TV), null})).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
            ret = false;
        }
        return ret;
    }

    /**
     * From API 23 the library takes only the callback and the scan type. Any reflection failure
     * returns false.
     */
    private boolean registerTvCallback_M_os() {
        boolean ret;
        try {
            ret = ((Boolean) Class.forName("com.samsung.android.library.beaconmanager.BleScanManager").getMethod("registerTvCallback", new Class[]{IBleProxyTvCallback.class, Integer.TYPE}).invoke(this.mBleScanManager, new Object[]{this.mTvListener, Integer.valueOf(TvConst.SCAN_ALL_TV)})).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
            ret = false;
        }
        return ret;
    }

    /**
     * Chooses the unregister call by API level. Callers clear mRegistedBleScanManger even when
     * this returns false.
     */
    private boolean unregisterTvCallback() throws RemoteException {
        boolean result;
        Log.d(TAG, "unRegisterTvCallback");
        if (USE_BLE_VERSION_CHANGED) {
            result = unregisterTvCallback_M_os();
        } else {
            result = unregisterTvCallback_L_os();
        }
        return result;
    }

    /**
     * The pre-23 unregister takes no arguments and drops whatever callback was registered.
     */
    private boolean unregisterTvCallback_L_os() {
        boolean ret;
        try {
            ret = ((Boolean) Class.forName("com.samsung.android.library.beaconmanager.BleScanManager").getMethod("unregisterTvCallback", new Class[0]).invoke(this.mBleScanManager, new Object[0])).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
            ret = false;
        }
        return ret;
    }

    /**
     * The API 23 unregister names the callback to remove, mTvListener.
     */
    private boolean unregisterTvCallback_M_os() {
        boolean ret;
        try {
            ret = ((Boolean) Class.forName("com.samsung.android.library.beaconmanager.BleScanManager").getMethod("unregisterTvCallback", new Class[]{IBleProxyTvCallback.class}).invoke(this.mBleScanManager, new Object[]{this.mTvListener})).booleanValue();
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
            ret = false;
        }
        return ret;
    }

    /**
     * Turns the cursor's current row into a Tv. A non-numeric allowed-service value throws
     * NumberFormatException, and getRegisteredTvList_M_os then ends with the rows read so far.
     */
    private Tv makeTv(Cursor cur) {
        String modelName = cur.getString(cur.getColumnIndex(TV_MODEL_NAME));
        String btMac = cur.getString(cur.getColumnIndex(BT_MAC));
        String bleMac = cur.getString(cur.getColumnIndex(BLE_MAC));
        String p2pMac = cur.getString(cur.getColumnIndex(P2P_MAC));
        String wifiMac = cur.getString(cur.getColumnIndex(WIFI_MAC));
        String ethMac = cur.getString(cur.getColumnIndex(ETHER_MAC));
        String apSsid = cur.getString(cur.getColumnIndex(AP_SSID));
        String apBssid = cur.getString(cur.getColumnIndex(AP_BSSID));
        String service = cur.getString(cur.getColumnIndex(ALLOW_SERVICE));
        int allowedService = Integer.parseInt(service);
        return new Tv(modelName, btMac, bleMac, p2pMac, wifiMac, ethMac, apSsid, apBssid, allowedService);
    }

    // From M on the registered TVs come from the easysetup provider, before that from BleScanManager.
    public ArrayList<Tv> getRegisteredTvList() {
        if (USE_BLE_VERSION_CHANGED) {
            return getRegisteredTvList_M_os();
        }
        ArrayList<Tv> regTvList = getRegisteredTvList_L_os();
        // Returns a new list holding the library's entries, or null if the reflective call failed.
        if (regTvList != null) {
            return new ArrayList(regTvList);
        }
        return null;
    }

    private ArrayList<Tv> getRegisteredTvList_L_os() {
        ArrayList<Tv> result;
        try {
            result = (ArrayList) Class.forName("com.samsung.android.library.beaconmanager.BleScanManager").getMethod("getRegisteredTvList", new Class[0]).invoke(this.mBleScanManager, new Object[0]);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e);
            result = null;
        }
        return result;
    }

    /**
     * Never returns null. A missing provider or an empty result gives an empty list, and an error
     * part-way keeps the rows read before it. The cursor is closed on every path.
     */
    public ArrayList<Tv> getRegisteredTvList_M_os() {
        ArrayList<Tv> registeredTvList = new ArrayList();
        Cursor cur = null;
        try {
            cur = this.mContext.getContentResolver().query(REGISTEREDTV_CONTENT_URI, null, null, null, null);
            if (cur != null && cur.getCount() > 0) {
                if (cur.moveToFirst()) {
                    do {
                        Tv tv = makeTv(cur);
                        registeredTvList.add(tv);
                    } while (cur.moveToNext());
                }
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getRegisteredTvList_M_os : " + e);
            if (cur != null) {
                cur.close();
            }
        } catch (Throwable th) {
            if (cur != null) {
                cur.close();
            }
            throw th;
        }
        return registeredTvList;
    }

    /**
     * True only when the device reports TDLS support and is on the phone's access point with the
     * same BSSID and the same frequency. For example, equal BSSIDs with 5180 against 2437 give
     * false.
     */
    private boolean canConnectTDLS(DeviceWrapper dlna, String bssid, int frequency) {
        if (!dlna.isSupportTDLS() || bssid == null || !bssid.equals(dlna.getBssid()) || frequency != dlna.getWlanFrequency()) {
            return false;
        }
        return true;
    }

    /**
     * Handles one status update during a scan for mSelectTv. With screen sharing, a DLNA device
     * whose screen sharing P2P MAC is the TV's and that passes canConnectTDLS is connected first.
     * Otherwise an available display with the TV's P2P address is connected while nothing is
     * connected.
     */
    private void applyState() {
        int featureState = getFeatureState(this.mWifiDisplayStatus);
        int displayState = this.mWifiDisplayStatus.getActiveDisplayState();
        Log.d(TAG, "applyState = " + featureState);
        if (featureState == WFD_STATUS.FEATURE_STATE_ON.getValue()) {
            this.mWifiDisplayStatus.getActiveDisplay();
            if (this.SUPPORT_SCREEN_SHARING) {
                String bssid = getBssid(this.mContext);
                int frequency = getFrequency(this.mContext);
                Log.d(TAG, "bssid : " + bssid + ", frequency : " + frequency);
                for (DeviceWrapper dlna : this.mDLNAList) {
                    if (this.mSelectTv.getP2pMac().equals(dlna.getScreenSharingP2pMacAddress()) && canConnectTDLS(dlna, bssid, frequency)) {
                        // A match ends the scan and marks a requested connection before
                        // connecting, so the next status update is read as the outcome of that
                        // connection.
                        this.mScanRequested = false;
                        this.mConnectionRequested = true;
                        this.handler.removeCallbacks(this.mScanTimeout);
                        // A cancel by the user consumes this match: the flag is reset and nothing
                        // connects.
                        if (this.mDlgCanceled) {
                            this.mDlgCanceled = false;
                            return;
                        } else {
                            connectScreenSharing(dlna);
                            return;
                        }
                    }
                }
            }
            // Only available displays are considered, and they are matched on the P2P device
            // address.
            WifiDisplay[] displays = this.mWifiDisplayStatus.getDisplays();
            List<WifiDisplay> displayList = new ArrayList(displays.length);
            for (WifiDisplay d : displays) {
                if (d.isAvailable()) {
                    Log.d(TAG, "applyState AvailableDisplayAddress = " + d.getDeviceAddress());
                    displayList.add(d);
                }
            }
            for (WifiDisplay d2 : displayList.toArray(this.EMPTY_ARRAY)) {
                if (this.mSelectTv.getP2pMac().equals(d2.getDeviceAddress()) && displayState == WFD_STATUS.DISPLAY_STATE_NOT_CONNECTED.getValue()) {
                    this.mScanRequested = false;
                    this.mConnectionRequested = true;
                    this.handler.removeCallbacks(this.mScanTimeout);
                    if (this.mDlgCanceled) {
                        this.mDlgCanceled = false;
                        return;
                    }
                    cancelTurnOnTVDlg();
                    Log.d(TAG, "connect to TV");
                    if (this.SUPPORT_SCREEN_SHARING) {
                        connectScreenSharing(d2);
                        return;
                    } else {
                        // Without screen sharing, the plain connect is used with the fixed mode
                        // value 6, which connectScreenSharing also uses for sinks without sharing
                        // support.
                        this.callWfd(this.mDisplayManager, "connectWifiDisplayWithMode", null, 6, this.mSelectTv.getP2pMac());
                        return;
                    }
                }
            }
        }
    }

    /**
     * Does nothing for a native self-cast. The first condition reduces to mSelectTv set with a
     * non-null, non-empty P2P MAC. A feature that is off gets SETUP, and the scan waits for the
     * status broadcast. A feature that is on starts the scan now unless one is pending.
     */
    private void connectToTv() {
        if (!this.mNativeSelfCast) {
            if (this.mSelectTv != null && ((this.mSelectTv == null || this.mSelectTv.getP2pMac() != null) && (this.mSelectTv == null || this.mSelectTv.getP2pMac() == null || !this.mSelectTv.getP2pMac().isEmpty()))) {
                Log.i(TAG, "click the Tv:" + this.mSelectTv.getModelName() + " Tv on/off status: " + this.mSelectTv.getStatus() + " mSelectTv:" + this.mSelectTv.getBtMac() + "  WifiMac:" + this.mSelectTv.getWifiMac() + " P2pMac:" + this.mSelectTv.getP2pMac());
                if (getFeatureState(this.mDisplayManager.getWifiDisplayStatus()) != WFD_STATUS.FEATURE_STATE_ON.getValue()) {
                    Log.d(TAG, "Turn on Screen Mirroring");
                    this.mWfdOnSettingChange = true;
                    this.callWfd(this.mDisplayManager, "setActivityState", null, "SETUP");
                } else if (!(this.mSelectTv == null || this.mScanRequested || this.mConnectionRequested)) {
                    Log.d(TAG, "FEATURE_STATE_ON, Screen Mirroring scan start.");
                    startWifiDisplayScan();
                    if (this.SUPPORT_SCREEN_SHARING) {
                        updateDLNAList();
                    }
                }
                // While this service turned Wi-Fi Display on, WIFI_DISPLAY_ON is watched. When it
                // drops to 0 the attempt is forgotten and the observer removes itself.
                if (this.mWfdOnSettingChange && this.mSettingsObserver == null) {
                    this.mSettingsObserver = new ContentObserver(this.handler) {
                        public void onChange(boolean selfChange, Uri uri) {
                            if (mSettingsObserver == null) {
                                Log.e(TAG, "onChange mSettingsObserver == null");
                            }
                            if (mSettingsObserver != null && Settings.Global.getInt(getContentResolver(), Settings.Global.WIFI_DISPLAY_ON, 0) == 0) {
                                Log.i(TAG, "onChange WIFI_DISPLAY_ON false : mSelectTv = null");
                                mSelectTv = null;
                                mWfdOnSettingChange = false;
                                getContentResolver().unregisterContentObserver(mSettingsObserver);
                                mSettingsObserver = null;
                            }
                        }
                    };
                    getContentResolver().registerContentObserver(Settings.Global.getUriFor(Settings.Global.WIFI_DISPLAY_ON), false, this.mSettingsObserver);
                }
                // checkExceptionalCase falls back to 0 when the platform lacks it. A powered-off
                // TV is asked to turn on only when that is 0 and no limited content is playing.
                if ((Integer) this.callWfd(this.mDisplayManager, "checkExceptionalCase", 0) == 0 && this.mSelectTv.getStatus() == TvConst.TV_STATUS_POWER_OFF && Settings.Global.getInt(getContentResolver(), "wifi_display_limited_contents_playing", 0) != 1) {
                    Log.i(TAG, "This Tv is off, Turn on TV");
                    setTvOn();
                    return;
                }
                return;
            }
            Log.e(TAG, "Invalid Tv info.");
        }
    }

    /**
     * Returns the platform's screen sharing type, or -1 when the method is missing or throws.
     */
    private int checkScreenSharingSupported() {
        int type = -1;
        try {
            type = ((Integer) Class.forName("android.hardware.display.DisplayManager").getMethod("checkScreenSharingSupported", new Class[0]).invoke(getSystemService(Context.DISPLAY_SERVICE), new Object[0])).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Reads a static int constant of DisplayManager by name, and returns -1 if it is absent. It
     * runs from field initialisers, before onCreate.
     */
    private int getConnType(String fieldName) {
        try {
            Field field = DisplayManager.class.getField(fieldName);
            if (field != null) {
                return field.getInt(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns a DeviceType constant by name, or null if this library build lacks it.
     */
    private DeviceType getDeviceType(String select) {
        try {
            Field field = DeviceType.class.getField(select);
            if (field != null) {
                return (DeviceType) field.get(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the renderer uid the platform currently associates with mirroring, or an empty
     * string if the call fails.
     */
    private String getDLNADeviceUid() {
        String deviceUid = "";
        try {
            return (String) Class.forName("android.hardware.display.DisplayManager").getMethod("getDLNADeviceUid", new Class[0]).invoke(this.mContext.getSystemService(Context.DISPLAY_SERVICE), new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return deviceUid;
        }
    }

    /**
     * Reflective start of AP-mode Wi-Fi Display toward a screen sharing device. Failures are
     * printed and otherwise ignored.
     */
    private void enableWifiDisplay(String ipAddr, String port, int deviceType, String options, String deviceName, String remoteP2pMacAddr, boolean isPendingRequest) {
        try {
            Class.forName("android.hardware.display.DisplayManager").getMethod("enableWifiDisplay", new Class[]{String.class, String.class, Integer.TYPE, String.class, String.class, String.class, Boolean.TYPE}).invoke(this.mContext.getSystemService(Context.DISPLAY_SERVICE), new Object[]{ipAddr, port, Integer.valueOf(deviceType), options, deviceName, remoteP2pMacAddr, Boolean.valueOf(isPendingRequest)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three-argument variant that carries the pending-setup flag. Unlike callWfd, it looks the
     * method up by its exact parameter types.
     */
    private void connectWifiDisplayWithMode(int connectingMode, String address, boolean isPendingRequest) {
        try {
            Class.forName("android.hardware.display.DisplayManager").getMethod("connectWifiDisplayWithMode", new Class[]{Integer.TYPE, String.class, Boolean.TYPE}).invoke(this.mContext.getSystemService(Context.DISPLAY_SERVICE), new Object[]{Integer.valueOf(connectingMode), address, Boolean.valueOf(isPendingRequest)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the phone's WLAN, P2P and Bluetooth MACs and port 7236, the same port given to
     * enableWifiDisplay, to the device's connectScreenSharingM2TV.
     */
    private void sendScreenSharingTriggerMsg(Device device) {
        try {
            String wlanMacAddress = getWlanMacAddress(this.mContext);
            String p2pMacAddress = getP2pMacAddress(this.mContext);
            String btMacAddress = getBluetoothMacAddress(this.mContext);
            Class.forName("com.samsung.android.allshare.ScreenSharingDevice").getMethod("connectScreenSharingM2TV", new Class[]{String.class, String.class, String.class, Integer.TYPE}).invoke(device, new Object[]{wlanMacAddress, p2pMacAddress, btMacAddress, Integer.valueOf(7236)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches the Wi-Fi Display popup activity for the current user in a fresh task. Only cause
     * 139402 adds extras: the device name, plus the DLNA flag and uid when a DLNA connection
     * follows.
     */
    private void requestPopup(int cause, String deviceName, boolean isStartingDLNA, String uid_DLNA) {
        Log.v(TAG, "requestPopup cause = " + cause);
        try {
            Intent intent = new Intent("com.samsung.wfd.LAUNCH_WFD_POPUP");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            switch (cause) {
                case 139402:
                    Log.d(TAG, "requestPopup << POPUP_CAUSE_CONNECTING");
                    intent.putExtra("DeviceName", deviceName);
                    if (isStartingDLNA) {
                        intent.putExtra("isStartingDLNA", isStartingDLNA);
                        intent.putExtra("uid_DLNA", uid_DLNA);
                        break;
                    }
                    break;
            }
            intent.putExtra("cause", cause);
            startActivity(intent, UserHandle.CURRENT);
        } catch (Exception e) {
            Log.w(TAG, "intent call exception: " + e);
        }
    }

    /**
     * Reflective startActivityAsUser on the application context. Failures are only printed.
     */
    private void startActivity(Intent intent, UserHandle user) {
        try {
            Class.forName("android.content.Context").getMethod("startActivityAsUser", new Class[]{Intent.class, UserHandle.class}).invoke(this.mContext, new Object[]{intent, user});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the device info number of a display, or 0 when it cannot be read.
     * connectScreenSharing treats 1 and 3 as screen sharing capable.
     */
    private int getDeviceInfo(WifiDisplay wifidisplay) {
        int devInfo = 0;
        try {
            devInfo = ((Integer) Class.forName("android.hardware.display.WifiDisplay").getMethod("getDeviceInfo", new Class[0]).invoke(wifidisplay, new Object[0])).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return devInfo;
    }

    /**
     * Returns null when the device is not a screen sharing device or the call fails.
     */
    private String getScreenSharingP2pMacAddr(Device device) {
        String screenSharingP2pMac = null;
        try {
            return (String) Class.forName("com.samsung.android.allshare.ScreenSharingDevice").getMethod("getScreenSharingP2pMacAddr", new Class[0]).invoke(device, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return screenSharingP2pMac;
        }
    }

    /**
     * Returns null if the reflective call fails. updateDLNAList then throws when it calls equals
     * on that null.
     */
    private String getIPAddress(Device device) {
        String ipAddress = null;
        try {
            return (String) Class.forName("com.samsung.android.allshare.Device").getMethod("getIPAddress", new Class[0]).invoke(device, new Object[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return ipAddress;
        }
    }

    /**
     * Searches at most the three most recent tasks for a top activity whose class name contains
     * activityName.
     */
    private boolean isActivityRunning(String activityName) {
        List<RunningTaskInfo> task = ((ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(3);
        if (task != null) {
            for (int i = 0; i < task.size(); i++) {
                if (task.get(i).topActivity.getClassName().contains(activityName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the wfdInfo field of a P2P client, or null if the field is absent or unset.
     */
    private Object getDeviceWfdInfo(WifiP2pDevice client) {
        Object ret = null;
        try {
            ret = Class.forName("android.net.wifi.p2p.WifiP2pDevice").getField("wfdInfo").get(client);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Falls back to 7236 when the control port cannot be read.
     */
    private int getControlPort(Object wfdInfo) {
        int ret = 7236;
        try {
            ret = ((Integer) Class.forName("android.net.wifi.p2p.WifiP2pWfdInfo").getMethod("getControlPort", new Class[0]).invoke(wfdInfo, new Object[0])).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * As a client, the peer is the group owner. As the owner, it is the first client carrying
     * Wi-Fi Display info: with two clients where only the second has wfdInfo, the second's address
     * is returned. The result is null with no owner or no such client.
     */
    private String getConnectedDeviceP2pMac(WifiP2pGroup info) {
        if (info == null || info.getOwner() == null) {
            return null;
        }
        if (!info.isGroupOwner()) {
            return info.getOwner().deviceAddress;
        }
        int info_size = info.getClientList().size();
        if (info_size <= 0) {
            Log.e(TAG, "getConnectedDeviceP2pMac info_size <= 0");
            return null;
        }
        if (info_size > 1) {
            Log.i(TAG, "getConnectedDeviceP2pMac Multi connection case.");
        }
        Iterator it = info.getClientList().iterator();
        for (int i = 0; it.hasNext(); i++) {
            WifiP2pDevice client = (WifiP2pDevice) it.next();
            if (getDeviceWfdInfo(client) != null) {
                return client.deviceAddress;
            }
            Log.e(TAG, "getConnectedDeviceP2pMac client.wfdInfo is null.");
        }
        return null;
    }

    /**
     * Device info 1 or 3 uses the screen sharing P2P mode, and asks for a pending DLNA setup only
     * while the video player is on top. Any other value uses the plain connect with mode 6 and
     * clears a pending setup.
     */
    private void connectScreenSharing(WifiDisplay display) {
        boolean isSamsungVideoRunning = isActivityRunning(SAMSUNG_VIDEO_PLAYER);
        boolean support = false;
        Log.v(TAG, "connectScreenSharing : WifiDisplay Info " + display.getDeviceName() + " , devInfo = " + getDeviceInfo(display));
        if (getDeviceInfo(display) == 1 || getDeviceInfo(display) == 3) {
            support = true;
        }
        this.mIsPendingSetup = isSamsungVideoRunning && support;
        if (support) {
            if (this.mIsPendingSetup) {
                this.mPendingDevice = display.getDeviceAddress();
            }
            connectWifiDisplayWithMode(this.CONN_STATE_SCREEN_SHARING_P2P, display.getDeviceAddress(), this.mIsPendingSetup);
            Log.i(TAG, "connect to P2P ScreenSharing, pending setup = " + this.mIsPendingSetup);
            return;
        }
        this.mIsPendingSetup = false;
        this.callWfd(this.mDisplayManager, "connectWifiDisplayWithMode", null, 6, display.getDeviceAddress());
        Log.i(TAG, "connect to P2P ChangePlayer");
    }

    /**
     * Only a device with mirroring support is connected. AP-mode Wi-Fi Display starts from this
     * phone's IPv4 address and the device is triggered. With the player on top, the DLNA renderer
     * connects too, or the setup stays pending while id equals uid, meaning no renderer has been
     * matched yet.
     */
    private void connectScreenSharing(DeviceWrapper device) {
        Log.v(TAG, "connectScreenSharing : DlnaDevice Info " + device.getModelName());
        boolean isSamsungVideoRunning = isActivityRunning(SAMSUNG_VIDEO_PLAYER);
        boolean isSupportScreenSharing = device.isSupportMirroring();
        if (isSupportScreenSharing) {
            enableWifiDisplay(getLocalIpAddress(), "7236", this.CONN_STATE_SCREEN_SHARING_AP, null, device.getName(), device.getScreenSharingP2pMacAddress(), isSamsungVideoRunning);
            Device ssDevice = device.getDLNA();
            Log.i(TAG, "connect to ScreenSharingM2TV");
            sendScreenSharingTriggerMsg(ssDevice);
        }
        if (isSamsungVideoRunning && isSupportScreenSharing) {
            Log.v(TAG, "connectScreenSharing SSDevice id: " + device.getId() + ", DMRDevice id : " + device.getDeviceUid());
            if (device.getId().equals(device.getDeviceUid())) {
                Log.e(TAG, "connectScreenSharing don't find DMRDevice. Waiting to find DMRDevice.");
                this.mIsPendingSetup = true;
                this.mPendingDevice = device.getScreenSharingP2pMacAddress();
                return;
            }
            this.mIsPendingSetup = false;
            requestPopup(139402, device.getName(), true, device.getDeviceUid());
            connectDLNA(device.getDeviceUid(), isSupportScreenSharing);
        } else if (isSupportScreenSharing) {
            requestPopup(139402, device.getName(), false, null);
        }
    }

    /**
     * The provider arrives later through mDLNAServiceConnectListener. Failures are logged and
     * leave screen sharing without a finder.
     */
    private void connectAllShareFW() {
        try {
            Log.v(TAG, "connectAllShareFW ServiceConnector.createServiceProvider");
            ServiceConnector.createServiceProvider(this.mContext, this.mDLNAServiceConnectListener, "com.samsung.android.allshare.media");
        } catch (Exception e) {
            Log.w(TAG, "connectAllShareFW - " + e.toString());
        }
    }

    /**
     * Detaches both finder listeners before deleting the provider, so no list rebuild follows the
     * teardown.
     */
    private void disconnectAllShareFW() {
        Log.v(TAG, "disconnectAllShareFW");
        if (this.mDLNADeviceFinder != null) {
            this.mDLNADeviceFinder.setDeviceFinderEventListener(DeviceType.DEVICE_AVPLAYER, null);
            this.mDLNADeviceFinder.setDeviceFinderEventListener(getDeviceType("DEVICE_SCREENSHARING"), null);
        }
        ServiceConnector.deleteServiceProvider(this.mDLNAServiceProvider);
    }

    /**
     * Asks the screen sharing side to connect the DLNA renderer with this uid. resume_request
     * carries whether the device supports mirroring, and player_type is always 0.
     */
    private void connectDLNA(String uid, boolean resumeFlag) {
        Log.v(TAG, "connectDLNA device = " + uid);
        Intent connectDLNAIntent = new Intent("com.sec.android.screensharing.DLNA_CONNECTION_REQUEST");
        connectDLNAIntent.putExtra("uid", uid);
        connectDLNAIntent.putExtra("resume_request", resumeFlag);
        connectDLNAIntent.putExtra("player_type", 0);
        this.mContext.sendBroadcast(connectDLNAIntent);
        Log.d(TAG, "send Intent DLNA_CONNECTION_REQUEST : uid = " + uid + " resume = " + resumeFlag);
    }

    /**
     * Asks the screen sharing side to disconnect the renderer with this uid, which may be empty
     * when the platform call failed.
     */
    private void disconnectDLNA(String uid) {
        Log.v(TAG, "disconnectDLNA device");
        Intent disconnectDLNAIntent = new Intent("com.sec.android.screensharing.DLNA_DISCONNECTION_REQUEST");
        disconnectDLNAIntent.putExtra("uid", uid);
        this.mContext.sendBroadcast(disconnectDLNAIntent);
        Log.d(TAG, "send Intent DLNA_DISCONNECTION_REQUEST : uid = " + uid);
    }

    /**
     * Rebuilds mDLNAList. There is one wrapper per screen sharing device, and each video renderer
     * gives its ID to the first wrapper with the same IP. If the pending device's wrapper now has
     * a uid that differs from its id, the setup completes: a popup when the platform reports the
     * AP connection, then the DLNA connect.
     */
    public void updateDLNAList() {
        Log.v(TAG, "updateDLNAList");
        this.mDLNAList.clear();
        // Without a provider or finder, the list stays empty.
        if (this.mDLNAServiceProvider != null && this.mDLNADeviceFinder != null) {
            ArrayList<Device> dmrList = DeviceChecker.getDeviceCheckedList(this.mDLNADeviceFinder.getDevices(DeviceType.DEVICE_AVPLAYER), "AVPLAYER_VIDEO");
            ArrayList<Device> ssList = this.mDLNADeviceFinder.getDevices(getDeviceType("DEVICE_SCREENSHARING"));
            for (Device dlna : ssList) {
                this.mDLNAList.add(new DeviceWrapper(dlna));
            }
            // With no renderers, no wrapper can get a uid, so the pending-setup check is skipped
            // as well.
            if (dmrList.size() != 0) {
                // Match each media renderer to its screen sharing entry by IP address.
                for (Device dmr : dmrList) {
                    for (DeviceWrapper ss : this.mDLNAList) {
                        if (getIPAddress(dmr).equals(ss.getIpAddress())) {
                            ss.setDeviceUid(dmr.getID());
                            break;
                        }
                    }
                }
                Log.d(TAG, " device total count : " + this.mDLNAList.size() + " ssList(" + ssList.size() + ") dmrList (" + dmrList.size() + ")");
                for (DeviceWrapper device : this.mDLNAList) {
                    boolean isSupportScreenSharing = device.isSupportMirroring();
                    Log.i(TAG, "\t < device id: " + device.getId());
                    Log.i(TAG, "\t   device name : " + device.getName());
                    Log.i(TAG, "\t   device ip : " + device.getIpAddress());
                    Log.i(TAG, "\t   device screensharing mac : " + device.getScreenSharingP2pMacAddress());
                    Log.i(TAG, "\t   device isSupportScreenSharing : " + isSupportScreenSharing + "  >");
                    if (this.mIsPendingSetup && this.mPendingDevice != null && this.mPendingDevice.equals(device.getScreenSharingP2pMacAddress()) && !device.getId().equals(device.getDeviceUid())) {
                        Log.v(TAG, "updateDLNAList SSDevice id: " + device.getId() + ", DMRDevice id : " + device.getDeviceUid());
                        if ((Integer) this.callWfd(this.mDisplayManager.getWifiDisplayStatus(), "getConnectedState", 0) == this.CONN_STATE_SCREEN_SHARING_AP) {
                            requestPopup(139402, device.getName(), true, device.getDeviceUid());
                        }
                        connectDLNA(device.getDeviceUid(), isSupportScreenSharing);
                        this.mPendingDevice = null;
                        this.mIsPendingSetup = false;
                    }
                }
            }
        }
    }

    /**
     * Returns the first non-loopback IPv4 address, in the order interfaces are enumerated, or null
     * if there is none or a socket error occurs.
     */
    private String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            Log.d(TAG, "getLocalIpAddress error = " + e);
        }
        return null;
    }

    /**
     * MAC address of the Wi-Fi station interface as the platform reports it in the connection
     * info.
     */
    private String getWlanMacAddress(Context context) {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
    }

    /**
     * Returns an empty string when there is no connection info, and canConnectTDLS compares the
     * device BSSID with that.
     */
    private String getBssid(Context context) {
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info != null ? info.getBSSID() : "";
    }

    private int getFrequency(Context context) {
        WifiInfo info = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return info != null ? info.getFrequency() : -1;
    }

    /**
     * Formats p2p0's hardware address as upper-case hex with colons and no trailing colon, so
     * bytes 2,0,0,0,0,1 give 02:00:00:00:00:01. Returns null when p2p0 or its address is missing.
     */
    private String getP2pMacAddress(Context context) {
        String p2pMacAddress = null;
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface ntwInterface : interfaces) {
                if (ntwInterface.getName().equalsIgnoreCase("p2p0")) {
                    byte[] byteMac = ntwInterface.getHardwareAddress();
                    if (byteMac == null) {
                        break;
                    }
                    StringBuilder strBuilder = new StringBuilder();
                    for (int i = 0; i < byteMac.length; i++) {
                        strBuilder.append(String.format("%02X:", new Object[]{Byte.valueOf(byteMac[i])}));
                    }
                    if (strBuilder.length() > 0) {
                        strBuilder.deleteCharAt(strBuilder.length() - 1);
                    }
                    p2pMacAddress = strBuilder.toString();
                    break;
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return p2pMacAddress;
    }

    /**
     * Bluetooth adapter address from BluetoothManager. It assumes the device has a Bluetooth
     * adapter.
     */
    protected static String getBluetoothMacAddress(Context context) {
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getAddress();
    }

    /**
     * Wraps a screen sharing device with values parsed from its screen sharing info string, and
     * with a renderer ID attached by updateDLNAList when a renderer shares its IP.
     */
    private class DeviceWrapper {

        private String mBssid;

        private boolean mIsSupportMirroring;

        private boolean mIsSupportTDLS;

        private int mWlanFrequency;

        private String mWlanMacAddress;

        private String mDeviceUid = "";

        private final Device mDLNA;

        /**
         * Without info, the parsed fields keep their defaults: false, 0 and null.
         */
        public DeviceWrapper(Device device) {
            this.mDLNA = device;
            String screenSharingInfo = device.getScreenSharingInfo();
            if (screenSharingInfo != null && !screenSharingInfo.equals("")) {
                parseDeviceInfo(screenSharingInfo);
            }
        }

        // The info is a comma separated list of "key:value" entries.
        private void parseDeviceInfo(String value) {
            // Entries are tested by substring in order, so an entry is parsed by the first key it
            // contains. wlanMacAddress: is 15 characters and bssid: is 6, each followed by a
            // 17-character address, so the values are characters 15 to 32 and 6 to 23. Other keys
            // take the text after the first colon.
            Log.v(TAG, "parseDeviceInfo value : " + value);
            String[] set = value.split(",");
            for (String s : set) {
                if (s.contains("wlanMacAddress")) {
                    try {
                        this.mWlanMacAddress = s.substring(15, 32);
                    } catch (Exception e) {
                        Log.w(TAG, "parseDeviceInfo exception: " + e);
                    }
                } else if (s.contains("WFDRole")) {
                    String[] array = s.split(":");
                    // Mirroring is supported only for the roles PrimarySink or Dual. TDLS is
                    // supported only for the value 1.
                    this.mIsSupportMirroring = array[1].equals("PrimarySink") || array[1].equals("Dual");
                } else if (s.contains("supportTDLS")) {
                    String[] array = s.split(":");
                    this.mIsSupportTDLS = array[1].equals("1");
                } else if (s.contains("bssid")) {
                    try {
                        this.mBssid = s.substring(6, 23);
                    } catch (Exception e) {
                        Log.w(TAG, "parseDeviceInfo exception: " + e);
                    }
                } else if (s.contains("wlanFrequency")) {
                    String[] array = s.split(":");
                    // A non-numeric frequency throws NumberFormatException out of the constructor
                    // and out of updateDLNAList.
                    this.mWlanFrequency = Integer.parseInt(array[1]);
                }
            }
        }

        public Device getDLNA() {
            return this.mDLNA;
        }

        public String getScreenSharingP2pMacAddress() {
            return getScreenSharingP2pMacAddr(this.mDLNA);
        }

        public String getName() {
            return this.mDLNA.getName();
        }

        public String getModelName() {
            return this.mDLNA.getModelName();
        }

        public String getId() {
            return this.mDLNA.getID();
        }

        /**
         * Falls back to the screen sharing device's own ID until setDeviceUid stores a renderer
         * ID. Callers compare the two to tell whether a renderer has been matched.
         */
        public String getDeviceUid() {
            return this.mDeviceUid.isEmpty() ? this.mDLNA.getID() : this.mDeviceUid;
        }

        public void setDeviceUid(String deviceUid) {
            this.mDeviceUid = deviceUid;
        }

        public String getIpAddress() {
            return getIPAddress(this.mDLNA);
        }

        public String getWlanMacAddress() {
            return this.mWlanMacAddress;
        }

        public boolean isSupportMirroring() {
            return this.mIsSupportMirroring;
        }

        public boolean isSupportTDLS() {
            return this.mIsSupportTDLS;
        }

        public Uri getIcon() {
            return this.mDLNA.getIcon();
        }

        public String getBssid() {
            return this.mBssid;
        }

        public int getWlanFrequency() {
            return this.mWlanFrequency;
        }

        @Override
        public String toString() {
            String result = "Device : " + this.mDLNA;
            return result + ", deviceUid : " + this.mDeviceUid + ", wlanMacAddress : " + this.mWlanMacAddress + ", isSupportMirroring : " + this.mIsSupportMirroring + ", isSupportTDLS : " + this.mIsSupportTDLS + ", bssid : " + this.mBssid;
        }
    }
}
