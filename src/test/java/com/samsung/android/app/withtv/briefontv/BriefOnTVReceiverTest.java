/*
 * Runs the briefing flow end to end through the broadcasts the app reacts to, against a local TV
 * server held in tv. fire() stores an active alarm row, lets AlarmProvider schedule it and fires
 * that alarm. The tests then check the UDP wake packet, the rescheduled row, which alert UI
 * starts, the XML the TV receives and the BROADCAST_STATUS intents. Work continues on other
 * threads, so await() polls and idles the main looper. setUp resets shared state: the session
 * singletons, AlarmConst.IsStopBtn, the preferences and the Wi-Fi MAC.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.IVoIPInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.alarm.AlarmAlert;
import com.samsung.android.app.withtv.briefontv.alarm.AlarmAlertPopupService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.TvStandIn;

/** The alarm going off, the TV session and alarm updates, through the broadcasts that start them. */
@RunWith(RobolectricTestRunner.class)
public class BriefOnTVReceiverTest {
    /**
     * Two TV keys, so a test can run a second session, or update one row while another exists.
     */
    private static final String MAC = "AA:BB:CC:DD:EE:01";
    private static final String MAC2 = "AA:BB:CC:DD:EE:02";
    /**
     * All seven day flags shifted into place and ORed with the weekly kind, so each alert moves on
     * by one day.
     */
    private static final int EVERY_DAY_WEEKLY = (AlarmConst.REPEAT_FLAG_ALLDAY << 4) | AlarmConst.ALARM_AT_WEEKLY;

    private Application app;
    private TvStandIn tv;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // a new process on a device: the singletons start empty
        for (Class<?> c : new Class<?>[] { Session.class, BriefOnTVSession.class }) {
            // Each singleton is reached through its private INSTANCE field and set to null, so no
            // test sees a session, channel or status left by the one before.
            Field f = c.getDeclaredField("INSTANCE");
            f.setAccessible(true);
            f.set(null, null);
        }
        AlarmConst.IsStopBtn = false;
        // Port 0 lets the system pick a free port, which is then published as the multiscreen.port
        // system property.
        tv = new TvStandIn(0);
        System.setProperty("multiscreen.port", String.valueOf(tv.port()));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Definition.PREF_DEST_IP_ADDRESS, "127.0.0.1")
                .putBoolean(Definition.PREF_BROADCAST_ENABLE, false).commit();
        // The device name and Wi-Fi MAC set here are the values the briefing XML is checked for.
        BluetoothAdapter.getDefaultAdapter().setName("Phone");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @After
    public void tearDown() throws Exception {
        BriefOnTVSession.getInstance(app).cleanup();
        tv.stop();
    }

    @Test
    public void alarmWakesTvSendsBriefingAndShowsHeadsUp() throws Exception {
        // getBytes uses the platform charset, so the expected length and bytes follow that
        // encoding of the stored password.
        byte[] password = "pässwort".getBytes();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(Definition.PREF_PASSWORD, "pässwort").commit();
        DatagramSocket wakePort = new DatagramSocket(null);
        // Reuse lets this socket share port 2014 on loopback, and the timeout turns a packet that
        // never arrives into a failure after ten seconds rather than a hang.
        wakePort.setReuseAddress(true);
        wakePort.bind(new InetSocketAddress("127.0.0.1", 2014));
        wakePort.setSoTimeout(10000);
        long alert = thisMinute();
        fire(MAC, alert);

        DatagramPacket wake = new DatagramPacket(new byte[256], 256);
        wakePort.receive(wake);
        wakePort.close();
        byte[] sent = Arrays.copyOf(wake.getData(), wake.getLength());
        // Bytes 96 to 101 carry the target MAC, 102 to 107 the text SECWOW, byte 113 the password
        // length and the rest the password itself.
        assertArrayEquals(Utils.convertMacAddrToBytes(MAC), Arrays.copyOfRange(sent, 96, 102));
        assertEquals("SECWOW", new String(sent, 102, 6));
        assertEquals(password.length, sent[113]);
        assertArrayEquals(password, Arrays.copyOfRange(sent, 114, sent.length));

        AlarmItem row = AlarmProvider.getAlarm(app, MAC);
        // The alarm repeats every day, so after going off it moves exactly one calendar day on and
        // is rescheduled.
        assertEquals(nextDay(alert), row.alarmAlertTime);
        assertEquals(row.alarmAlertTime, alarmManager().peekNextScheduledAlarm().triggerAtTime);
        Intent popup = shadowOf(app).getNextStartedService();
        // With the phone unlocked, the popup service starts rather than the full-screen activity.
        assertEquals(AlarmAlertPopupService.class.getName(), popup.getComponent().getClassName());

        await("briefing", () -> !tv.received().isEmpty());
        String xml = tv.received().get(0);
        assertTrue(xml, xml.contains("<DeviceName>Phone</DeviceName>"));
        assertTrue(xml, xml.contains("<Language>en</Language>"));
        assertTrue(xml, xml.contains("<WifiMacAddress>02:11:22:33:44:55</WifiMacAddress>"));
        assertTrue(xml, xml.contains("<ScheduleList/>"));
        await("status", () -> lastStatus() != null);
        assertEquals(Boolean.TRUE, lastStatus());
        assertTrue(briefing().getBoolean(MAC, false));
        // The session's status is 4 while a briefing runs, and 0 after a session ends in the other
        // tests.
        assertEquals(4, Session.getInstance().getStatus());
    }

    @Test
    public void staleAlarmIsOnlyRescheduled() throws Exception {
        // An alert two minutes before this minute counts as stale: the row moves on a day and
        // nothing else happens.
        long alert = thisMinute() - 2 * 60 * 1000;
        fire(MAC, alert);
        // The pause gives any background connection time to start before the test checks that none
        // did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(nextDay(alert), AlarmProvider.getAlarm(app, MAC).alarmAlertTime);
        assertEquals(nextDay(alert), alarmManager().peekNextScheduledAlarm().triggerAtTime);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(0, tv.connected());
        assertEquals(0, Session.getInstance().getStatus());
    }

    @Test
    public void inCallBeepsAndAlertWaitsForCallEnd() throws Exception {
        Uri beep = Uri.parse(AlarmConst.BEEP_SOUND);
        // Registering a 500 ms length for the beep URI lets the shadow player prepare and start
        // it; the listener collects each player the app creates.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, beep), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer mp, ShadowMediaPlayer shadow) -> players.add(shadow));
        // The "voip" binder answers the app's VoIP checks as idle, while the telephony state says
        // a call is in progress.
        ShadowServiceManager.addBinderService("voip", IVoIPInterface.class, new Voip());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);

        fire(MAC, thisMinute());
        assertEquals(1, players.size());
        assertEquals(DataSource.toDataSource(app, beep), players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Going back to idle and running the main looper delivers the call-state change, after
        // which the popup service starts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmAlertPopupService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tvDeActivatedOrStopEndsSession() throws Exception {
        fire(MAC, thisMinute());
        await("briefing", () -> tv.received().size() == 1);
        // A stop broadcast for the active TV ends the session from the phone side, with no toast.
        app.sendBroadcast(new Intent(AlarmConst.BROADCAST_STOP).putExtra("WIFI_MAC", MAC));
        await("stop", () -> Boolean.FALSE.equals(lastStatus()));
        assertFalse(briefing().getBoolean(MAC, true));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(Session.getInstance().getChannel());
        await("TV sees the phone leave", () -> tv.connected() == 0);

        // Clearing the recorded broadcasts makes lastStatus see only the second session's status
        // intents.
        shadowOf(app).clearBroadcastIntents();
        fire(MAC2, thisMinute());
        await("second briefing", () -> tv.received().size() == 2 && tv.connected() == 1);
        await("status", () -> Boolean.TRUE.equals(lastStatus()));
        tv.sendState("Activated");
        tv.sendState("DeActivated");
        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.end_connection_by_tv), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, lastStatus());
        assertFalse(briefing().getBoolean(MAC2, true));
        assertEquals(0, Session.getInstance().getStatus());
    }

    @Test
    public void lockedPhoneShowsFullScreenAlertAndUnreachableTvEndsWithError() throws Exception {
        // With the server stopped, the connection to the TV fails and the session ends with an
        // error.
        tv.stop();
        // A locked keyguard makes the alert open the full-screen AlarmAlert activity instead of
        // the popup service.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        fire(MAC, thisMinute());
        assertEquals(AlarmAlert.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        await("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.end_connection_with_error), ShadowToast.getTextOfLatestToast());
        assertEquals(Boolean.FALSE, lastStatus());
        assertEquals(Definition.END_CONNECTION_WITH_ERROR, Session.getInstance().getEndCondition());
    }

    @Test
    public void alarmUpdateActivatesDeactivatesAndDeletes() throws Exception {
        // MAC2 starts inactive at 6:00 with an alert time of 0.
        insert(MAC2, 0, 0, 600, EVERY_DAY_WEEKLY);
        // ALARM_ACTIVE true with REGISTER true activates the row, computes its next 6:00 and
        // schedules it.
        update(true, true);
        AlarmItem row = AlarmProvider.getAlarm(app, MAC2);
        assertEquals(1, row.activate);
        assertTrue(row.alarmAlertTime > System.currentTimeMillis());
        assertEquals(600, hhmm(row.alarmAlertTime));
        assertEquals(row.alarmAlertTime, alarmManager().peekNextScheduledAlarm().triggerAtTime);

        // REGISTER true with ALARM_ACTIVE false keeps the row but switches it off, and with no
        // other active row nothing stays scheduled.
        update(false, true);
        assertEquals(0, AlarmProvider.getAlarm(app, MAC2).activate);
        assertNull(alarmManager().peekNextScheduledAlarm());

        long other = System.currentTimeMillis() + 3 * 24 * 3600000L;
        // A second active row, three days ahead, becomes the one to schedule once MAC2 is gone.
        insert(MAC, 1, other, hhmm(other), EVERY_DAY_WEEKLY);
        // REGISTER false removes the MAC2 row, and MAC's alarm is scheduled in its place.
        update(true, false);
        assertNull(AlarmProvider.getAlarm(app, MAC2));
        assertEquals(other, alarmManager().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(Boolean.FALSE, lastStatus());
    }

    @Test
    public void timeAndTimeZoneChangesRecomputeActiveAlarms() throws Exception {
        insert(MAC, 1, 0, 715, EVERY_DAY_WEEKLY);
        insert(MAC2, 0, 0, 715, EVERY_DAY_WEEKLY);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        long alert = AlarmProvider.getAlarm(app, MAC).alarmAlertTime;
        assertTrue(alert > System.currentTimeMillis());
        assertEquals(715, hhmm(alert));
        assertEquals(alert, alarmManager().peekNextScheduledAlarm().triggerAtTime);
        // The inactive row keeps its stored alert of 0, so only active rows are recomputed.
        assertEquals(0, AlarmProvider.getAlarm(app, MAC2).alarmAlertTime);

        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(
                    zone.getRawOffset() == 5 * 3600000 ? "GMT" : "GMT+05:00"));
            app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            long moved = AlarmProvider.getAlarm(app, MAC).alarmAlertTime;
            assertNotEquals(alert, moved);
            // The alert keeps 7:15 local time, so its instant moves with the zone offset.
            assertEquals(715, hhmm(moved));
        } finally {
            // Restoring the default keeps the zone change from reaching later tests in the same
            // JVM.
            java.util.TimeZone.setDefault(zone);
        }
    }

    /** Stores an active alarm for the time and fires the broadcast that enableNextAlert schedules. */
    private void fire(String mac, long alert) {
        // The row's time of day is taken from alert itself, so the stored hhmm and the alert time
        // agree.
        insert(mac, 1, alert, hhmm(alert), EVERY_DAY_WEEKLY);
        AlarmProvider.enableNextAlert(app);
        ShadowAlarmManager am = alarmManager();
        ShadowAlarmManager.ScheduledAlarm alarm = am.peekNextScheduledAlarm();
        // This check shows the alarm about to fire is this row's, with no earlier active row ahead
        // of it.
        assertEquals(alert, alarm.triggerAtTime);
        am.fireAlarm(alarm);
        // fireAlarm sends the pending broadcast, and idling delivers it to the receiver on the
        // main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void insert(String mac, int active, long alert, int hhmm, int repeat) {
        // Columns are written directly rather than through AlarmItem, and createTime is always the
        // current time.
        ContentValues v = new ContentValues();
        v.put(AlarmConst.TAG_ID, mac);
        v.put(AlarmConst.TAG_ACTIVATION, active);
        v.put(AlarmConst.TAG_CREATETIME, System.currentTimeMillis());
        v.put(AlarmConst.TAG_ALARMALERTTIME, alert);
        v.put(AlarmConst.TAG_ALARMTIME, hhmm);
        v.put(AlarmConst.TAG_REPEATTYPE, repeat);
        app.getContentResolver().insert(AlarmProvider.CONTENT_URI, v);
    }

    private void update(boolean active, boolean register) {
        app.sendBroadcast(new Intent(AlarmConst.ALARM_UPDATE).putExtra("WIFI_MAC", MAC2)
                .putExtra("ALARM_ACTIVE", active).putExtra("REGISTER", register));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(String what, BooleanSupplier done) throws InterruptedException {
        // Ten seconds bounds each wait; on a timeout the assertion message names what was awaited.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Each pass runs main-looper work that other threads have posted, so the awaited
            // condition can become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Boolean lastStatus() {
        // Gives the STATUS extra of the last BROADCAST_STATUS recorded, or null when none was
        // sent; a missing extra reads as false.
        Boolean status = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (AlarmConst.BROADCAST_STATUS.equals(i.getAction())) {
                status = i.getBooleanExtra("STATUS", false);
            }
        }
        return status;
    }

    private android.content.SharedPreferences briefing() {
        // Per-TV briefing flags keyed by MAC, true while a session for that TV runs and false
        // after it ends.
        return app.getSharedPreferences("BriefingOnTV", Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private static long thisMinute() {
        // Truncating to the minute lets the alert equal the time computed from the stored hhmm,
        // which has no seconds.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static long nextDay(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // Adding a calendar day keeps the local time across a daylight-saving change, where adding
        // 24 hours would not.
        c.add(Calendar.DAY_OF_YEAR, 1);
        return c.getTimeInMillis();
    }

    private static int hhmm(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        // For example, 7:15 in the default zone gives 7 * 100 + 15 = 715, the form alarmTime uses.
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    /** The platform's "voip" service as a device without a VoIP call has it. */
    private static class Voip extends IVoIPInterface.Stub {
        @Override
        public boolean isVoIPIdle() {
            return true;
        }

        @Override
        public boolean isVoIPDialing() {
            return false;
        }

        @Override
        public boolean isVoIPActivated() {
            return false;
        }

        @Override
        public boolean getVoIPInCallAlert() {
            return false;
        }
    }
}
