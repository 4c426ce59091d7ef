/*
 * Tests OMXCheckService as the link between a video player app, a beacon service that reports
 * nearby TVs, and the registered-TV content provider. setUp installs a player package holding
 * ACCESS_WITH_TV, arranges for the service's beacon binding to receive a BeaconService the test
 * controls, creates RegisteredTvProvider, records a recent update check against an unreachable
 * server, and turns Bluetooth on. Each test then feeds TVs through beacon.reportTv, sends the
 * player's broadcasts from the player's own context, and moves the main looper clock with idle.
 * Finally it checks the broadcasts the service sent, the activities it started and the dialogs it
 * showed.
 */
package com.samsung.android.app.withtv.m2tvconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.android.app.withtv.Manifest;
import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.update.UpdateFoundDialog;
import com.samsung.android.beaconmanager.BeaconService;
import com.samsung.android.easysetup.RegisteredTvProvider;
import com.samsung.android.library.beaconmanager.Tv;
import com.samsung.android.library.beaconmanager.TvConst;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OMXCheckServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * BeaconService under test control; once the service has bound it, each reportTv call acts as
     * a TV sighting.
     */
    private final BeaconService beacon = new BeaconService(1);
    private RegisteredTvProvider registered;
    /**
     * Context of the installed player package, so broadcasts sent through it carry the player as
     * sender.
     */
    private Context player;

    @Before
    public void setUp() throws Exception {
        player = installed("com.example.player", true);
        // A bind to this component receives beacon as its binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(
                "com.samsung.android.beaconmanager", "com.samsung.android.beaconmanager.BeaconService"), beacon);
        // Created under AUTHORITY, so content URIs with that authority resolve to this instance.
        registered = Robolectric.buildContentProvider(RegisteredTvProvider.class)
                .create(RegisteredTvProvider.AUTHORITY).get();
        // Checked for updates a moment ago, against a server that is not there.
        app.getSharedPreferences("BriefOnTvUpdate", 0).edit()
                .putLong("lastCheckTime", System.currentTimeMillis() / 1000)
                .putString("updateServer", "http://127.0.0.1:1").commit();
        // Bluetooth starts on; the TV_NAME test turns it off before starting the service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    // As the video player starts it; the beacon service gets bound on the main looper.
    private void startService() {
        // Flags 0, start id 1. Idling then runs the posted bind, so beacon reports reach the
        // service from here on.
        Robolectric.buildService(OMXCheckService.class).create().startCommand(0, 1);
        idle(Duration.ZERO);
    }

    // Another app, holding ACCESS_WITH_TV or not.
    private Context installed(String name, boolean holdsAccess) throws Exception {
        PackageInfo p = new PackageInfo();
        p.packageName = name;
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = name;
        // The requested and granted arrays are matched by index, so this one entry both requests
        // and grants the permission.
        if (holdsAccess) {
            p.requestedPermissions = new String[] {Manifest.permission.ACCESS_WITH_TV};
            p.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        }
        shadowOf(app.getPackageManager()).installPackage(p);
        // A context whose package name is the given one, so what it sends or registers is
        // attributed to that package.
        return app.createPackageContext(name, 0);
    }

    private static void idle(Duration d) {
        // idleFor moves the looper clock forward by d and runs everything due; Duration.ZERO runs
        // only what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private static Tv tv(String name, int n, byte status) {
        // n is added as the last character of each address, so it must be a single digit. For n =
        // 1 the first address is AA:BB:CC:00:00:01, which later shows up as bd_address, and the
        // third is aa:bb:cc:00:02:01, which shows up as tv_selected_p2pmac.
        Tv tv = new Tv(name, "AA:BB:CC:00:00:0" + n, "AA:BB:CC:00:01:0" + n, "aa:bb:cc:00:02:0" + n,
                "aa:bb:cc:00:03:0" + n, null, null, null, 0);
        tv.setAvailSvc((byte) 0x04); // screen-mirroring sink available
        tv.setStatus(status);
        return tv;
    }

    private void register(Tv tv) {
        // Copies the TV's fields into a row inserted directly into the provider, which marks the
        // TV as registered.
        ContentValues v = new ContentValues();
        v.put("name", tv.getModelName());
        v.put("bt", tv.getBtMac());
        v.put("ble", tv.getBleMac());
        v.put("p2p", tv.getP2pMac());
        v.put("wifi", tv.getWifiMac());
        v.put("allowedservice", "2");
        registered.insert(Uri.parse("content://" + RegisteredTvProvider.AUTHORITY), v);
    }

    private List<Intent> sent(String action) {
        List<Intent> out = new ArrayList<>();
        // Covers every broadcast the app has sent since the last clearBroadcastIntents, so counts
        // grow over a test unless tvList has cleared them.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) out.add(i);
        }
        return out;
    }

    // As the video player sends it.
    private void send(String action, String key, Object value) {
        Intent i = new Intent(action);
        // Only Boolean and String extras are attached; a null or other value sends the action
        // without the extra.
        if (value instanceof Boolean) i.putExtra(key, (Boolean) value);
        if (value instanceof String) i.putExtra(key, (String) value);
        player.sendBroadcast(i);
        idle(Duration.ZERO);
    }

    // The TVs that TV_LIST carries when the player asks for them without a popup.
    private List<String> tvList() {
        // Cleared first so that get(0) is the reply to this request; if no TV_LIST is sent, get(0)
        // throws.
        shadowOf(app).clearBroadcastIntents();
        send("com.sec.android.m2tv.TV_SELECTED", "popup_request", false);
        Intent got = sent("com.sec.android.m2tv.TV_LIST").get(0);
        List<String> names = new ArrayList<>();
        for (Tv t : got.<Tv>getParcelableArrayListExtra("tv_list")) names.add(t.getModelName());
        return names;
    }

    @Test
    public void reportedTvIsDetectedAndDroppedTenSecondsAfterItsLastReport() {
        startService();
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        List<Intent> detected = sent("com.sec.android.m2tv.TV_DETECTED");
        // One report gives one TV_DETECTED, with tv_on true and no registered extra, because the
        // TV is not registered.
        assertEquals(1, detected.size());
        assertTrue(detected.get(0).getBooleanExtra("tv_on", false));
        assertFalse(detected.get(0).hasExtra("registered"));

        // Reports come 9 s apart, so 18 s after the first report it is only 9 s since the last and
        // the TV is still kept. One more second makes it 10 s since the last report, and
        // TV_DETACHED goes out.
        idle(Duration.ofSeconds(9));
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        idle(Duration.ofSeconds(9));
        assertEquals(1, sent("com.sec.android.m2tv.TV_DETECTED").size());
        assertTrue(sent("com.sec.android.m2tv.TV_DETACHED").isEmpty());
        idle(Duration.ofSeconds(1));
        assertEquals(1, sent("com.sec.android.m2tv.TV_DETACHED").size());
        assertEquals(List.of(), tvList());
    }

    @Test
    public void tvSelectedWithOneTvChecksForUpdateThenConnectsAndTurnsOnTvThatIsOff() {
        register(tv("UN55", 1, TvConst.TV_STATUS_POWER_OFF));
        startService();
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_OFF));
        // A newer stored version, with the recent check time from setUp, makes TV_SELECTED start
        // UpdateFoundDialog instead of connecting.
        app.getSharedPreferences("BriefOnTvUpdate", 0).edit().putLong("versionCode", 100).commit();
        send("com.sec.android.m2tv.TV_SELECTED", "popup_request", true);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateFoundDialog.class.getName(), started.getComponent().getClassName());
        assertTrue(sent("com.sec.android.m2tv.TV_REQUEST_CONNECT").isEmpty());

        // Version 0 means no update, so the same selection now connects to the single TV.
        app.getSharedPreferences("BriefOnTvUpdate", 0).edit().putLong("versionCode", 0).commit();
        send("com.sec.android.m2tv.TV_SELECTED", "popup_request", true);
        List<Intent> connect = sent("com.sec.android.m2tv.TV_REQUEST_CONNECT");
        assertEquals(1, connect.size());
        assertEquals("aa:bb:cc:00:02:01", connect.get(0).getStringExtra("tv_selected_p2pmac"));
        // The TV was reported off, so it is also sent a power-on, addressed by its first address,
        // and a turn-on dialog is shown.
        List<Intent> powerOn = sent("com.samsung.android.easysetup.tvmanager.TV_POWER_ON");
        assertEquals("AA:BB:CC:00:00:01", powerOn.get(0).getStringExtra("bd_address"));
        AlertDialog turnOn = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(turnOn.isShowing());
        assertEquals(app.getString(R.string.screen_mirroring), shadowOf(turnOn).getTitle().toString());
        assertEquals(app.getString(R.string.cancel), turnOn.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void tvSelectedWithTwoTvsListsThemOrShowsPickerThatConnectsThePick() {
        startService();
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        beacon.reportTv(tv("UN65", 2, TvConst.TV_STATUS_POWER_ON));
        // Without a popup the list holds both TVs in the order they were reported.
        assertEquals(List.of("UN55", "UN65"), tvList());

        send("com.sec.android.m2tv.TV_SELECTED", "popup_request", true);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        ListView list = picker.findViewById(R.id.wfd_device_list);
        assertEquals(2, list.getAdapter().getCount());
        TextView second = list.getAdapter().getView(1, null, list).findViewById(R.id.list_item_text);
        assertEquals("UN65", second.getText().toString());
        // Clicking position 1 connects to UN65, whose third address ends in 02, and closes the
        // picker.
        list.performItemClick(second, 1, 1);
        List<Intent> connect = sent("com.sec.android.m2tv.TV_REQUEST_CONNECT");
        assertEquals(1, connect.size());
        assertEquals("aa:bb:cc:00:02:02", connect.get(0).getStringExtra("tv_selected_p2pmac"));
        assertFalse(picker.isShowing());
    }

    @Test
    public void tvNamePicksByModelNameAndHasPlayerShowTurnOnDialog() {
        register(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        register(tv("UN65", 2, TvConst.TV_STATUS_POWER_OFF));
        // Bluetooth off: the power-on is still sent, but the turn-on request to the player waits
        // for Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        startService();
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        beacon.reportTv(tv("UN65", 2, TvConst.TV_STATUS_POWER_OFF));
        // The TV is picked by model name, not by the order in which TVs were reported.
        send("com.sec.android.m2tv.TV_NAME", "tv_name", "UN65");
        List<Intent> powerOn = sent("com.samsung.android.easysetup.tvmanager.TV_POWER_ON");
        assertEquals(1, powerOn.size());
        assertEquals("AA:BB:CC:00:00:02", powerOn.get(0).getStringExtra("bd_address"));

        // Bluetooth was off: once it is on, the player is asked to show the turn-on dialog.
        assertTrue(sent("com.sec.android.m2tv.TV_SHOW_TV_ON_DLG").isEmpty());
        // Bluetooth turning on is simulated by the system's state-changed broadcast.
        Intent btOn = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED);
        btOn.putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        app.sendBroadcast(btOn);
        idle(Duration.ZERO);
        assertEquals(1, sent("com.sec.android.m2tv.TV_SHOW_TV_ON_DLG").size());
        // The player shows the turn-on dialog, so the service shows none of its own.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registeredTvsComeFirstAndOnResumeFalseStopsReports() {
        register(tv("UN65", 2, TvConst.TV_STATUS_POWER_ON));
        startService();
        // An unregistered TV that is off yields no TV_DETECTED.
        beacon.reportTv(tv("UN40", 3, TvConst.TV_STATUS_POWER_OFF));
        assertTrue(sent("com.sec.android.m2tv.TV_DETECTED").isEmpty());
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        beacon.reportTv(tv("UN65", 2, TvConst.TV_STATUS_POWER_ON));
        List<Intent> detected = sent("com.sec.android.m2tv.TV_DETECTED");
        assertEquals(2, detected.size());
        assertTrue(detected.get(1).getBooleanExtra("registered", false));
        // Once the registered UN65 has been reported, a new unregistered TV adds no TV_DETECTED,
        // and the list holds UN65 alone, without UN55 detected earlier.
        beacon.reportTv(tv("UN75", 4, TvConst.TV_STATUS_POWER_ON));
        assertEquals(2, sent("com.sec.android.m2tv.TV_DETECTED").size());
        assertEquals(List.of("UN65"), tvList());

        // The player reports it is no longer in the foreground; the TV list then comes back empty.
        send("com.samsung.android.video.ONRESUME", "video_onresume", false);
        assertEquals(List.of(), tvList());
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        // Only broadcasts sent after tvList's clear are counted, so this shows the later report
        // sent nothing.
        assertTrue(sent("com.sec.android.m2tv.TV_DETECTED").isEmpty());
    }

    @Test
    public void onlyAppsHoldingAccessWithTvDriveTheServiceAndGetTheTvAddresses() throws Exception {
        startService();
        beacon.reportTv(tv("UN55", 1, TvConst.TV_STATUS_POWER_ON));
        Context other = installed("com.example.other", false);
        final List<String> got = new ArrayList<>();
        // Both contexts listen for the two replies and record each receipt as "<package>
        // <action>".
        IntentFilter tvs = new IntentFilter("com.sec.android.m2tv.TV_LIST");
        tvs.addAction("com.sec.android.m2tv.TV_REQUEST_CONNECT");
        for (final Context c : new Context[] {other, player}) {
            c.registerReceiver(new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    got.add(c.getPackageName() + " " + intent.getAction());
                }
            }, tvs);
        }
        // With popup_request false this asks for TV_LIST; the TV_SELECTED sent next carries no
        // extra and, with one TV, leads to a connect request.
        Intent select = new Intent("com.sec.android.m2tv.TV_SELECTED").putExtra("popup_request", false);
        other.sendBroadcast(select);
        other.sendBroadcast(new Intent("com.sec.android.m2tv.TV_SELECTED"));
        idle(Duration.ZERO);
        // The sender lacks ACCESS_WITH_TV, so the service sends no reply and makes no connect
        // request.
        assertEquals(List.of(), got);
        assertTrue(sent("com.sec.android.m2tv.TV_REQUEST_CONNECT").isEmpty());

        player.sendBroadcast(select);
        player.sendBroadcast(new Intent("com.sec.android.m2tv.TV_SELECTED"));
        idle(Duration.ZERO);
        // The replies reach only the player's receiver, not the other app's, and arrive in the
        // order the requests were sent.
        assertEquals(List.of("com.example.player com.sec.android.m2tv.TV_LIST",
                "com.example.player com.sec.android.m2tv.TV_REQUEST_CONNECT"), got);
    }
}
