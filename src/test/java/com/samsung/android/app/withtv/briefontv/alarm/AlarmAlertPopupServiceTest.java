/*
 * Starts the alarm popup service the way a real alarm would and checks its behaviour. The service
 * gets a parcelled AlarmItem in its intent and must add exactly one overlay view to the window
 * manager. The tests check what that view shows, that its button dismisses, how ringing and idle
 * phone states pause and resume it, that a second start restarts the timeout, and which window
 * flags apply when accessibility is on. Media players are captured through the shadow's create
 * listener, and the main looper is advanced by hand to run animations and delayed work.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.AlarmItem;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertPopupServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the create listener in the order players are built; sound() insists that exactly
     * one exists.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private AlarmAlertPopupService service;
    private View popup;

    // as BriefOnTVReceiver.launchAlarm starts it when the screen is on and unlocked
    private ServiceController<AlarmAlertPopupService> start() {
        // Registered before the service is created so that its player is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // a tone longer than the runs, which the shadow player would loop ever more slowly
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(AlarmAlertTest.SOUND)), new MediaInfo(1000000, 0));
        AlarmItem item = new AlarmItem();
        item.id = "AA:BB:CC:DD:EE:FF";
        item.alarmTime = 600;
        // The service reads the item as a marshalled byte array, so the parcel is flattened here.
        // The parcel is recycled once the bytes have been taken.
        Parcel out = Parcel.obtain();
        item.writeToParcel(out);
        Intent intent = new Intent(app, AlarmAlertPopupService.class)
                .putExtra("com.samsung.android.app.briefontv.ALARM_DATA", out.marshall());
        out.recycle();
        ServiceController<AlarmAlertPopupService> controller =
                Robolectric.buildService(AlarmAlertPopupService.class, intent).create().startCommand(0, 1);
        service = controller.get();
        // The popup is a window view, not an activity, so it is found through the shadow window
        // manager.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        assertEquals(1, views.size());
        popup = views.get(0);
        // the show animation
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return controller;
    }

    private ShadowMediaPlayer sound() {
        assertEquals(1, players.size());
        return players.get(0);
    }

    @Test
    public void popupShowsTimeAndTitleAndItsButtonDismisses() {
        ServiceController<AlarmAlertPopupService> controller = start();
        Calendar c = Calendar.getInstance();
        // Calendar.HOUR gives 0 at twelve o'clock, so 0 is shown as 12, and the minutes are
        // zero-padded, giving for example 9:05.
        int h = c.get(Calendar.HOUR);
        assertEquals((h == 0 ? 12 : h) + ":" + String.format("%02d", c.get(Calendar.MINUTE)),
                ((TextView) popup.findViewById(R.id.popup_alarm_alert_current_time)).getText().toString());
        assertEquals("Briefing on TV", ((TextView) popup.findViewById(R.id.alarm_name_popup)).getText().toString());
        assertEquals(View.VISIBLE, popup.getVisibility());
        assertEquals(State.STARTED, sound().getState());

        popup.findViewById(R.id.popup_dismissBtn).performClick();
        // END means the player was released, not just stopped.
        assertEquals(State.END, sound().getState());
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // Destroying the service removes its overlay view from the window manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }

    @Test
    public void ringingCallPausesTheSoundAndIdleResumesIt() {
        start();
        // A ringing phone pauses the tone and hides the popup, but keeps both for the idle state
        // that follows.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(State.PAUSED, sound().getState());
        assertEquals(View.INVISIBLE, popup.getVisibility());

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(State.STARTED, sound().getState());
        assertEquals(View.VISIBLE, popup.getVisibility());
    }

    @Test
    public void alertDuringACallSoundsOnceTheCallEnds() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Offhook before the service starts means no player is created at all, as the empty list
        // shows.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        start();
        assertTrue(players.isEmpty());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // Only the idle broadcast leads to a player, which has started once posted work has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(State.STARTED, sound().getState());
    }

    @Test
    public void aSecondAlertKeepsItsFullTime() {
        ServiceController<AlarmAlertPopupService> controller = start();
        // A second startCommand halfway through restarts the countdown. The service is still
        // running 600 s after the first start and has stopped itself by 900 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        controller.startCommand(0, 2);
        // past the first alert's 598 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertFalse(shadowOf(service).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withAccessibilityOnThePopupIsFocusableAndKeepsItsLayoutFlags() {
        // With this secure setting at 1 the popup must accept focus, but the other layout flags
        // checked below must stay set.
        Settings.Secure.putInt(app.getContentResolver(), "universal_switch_enabled", 1);
        start();
        int flags = ((WindowManager.LayoutParams) popup.getLayoutParams()).flags;
        assertEquals(0, flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        int kept = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_SPLIT_TOUCH;
        assertEquals(kept, flags & kept);
    }
}
