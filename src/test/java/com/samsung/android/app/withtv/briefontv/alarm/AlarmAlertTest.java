/*
 * Drives the full-screen alarm activity under Robolectric, with shadow media players captured as
 * they are created. It checks the clock, date and name shown, and that Back is ignored while a
 * volume key dismisses. It also covers deferring the sound during a call, wake-lock handling
 * across two launches, and the slider dismissal that posts an ongoing notification during a TV
 * session. The @Before method launches one alert for every test. @After resets the shared Session
 * singleton and the default time zone, because tests change both.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.Session;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertTest {
    /**
     * Shared with the popup and player tests so each registers the same sound source with the
     * shadow media player.
     */
    static final String SOUND = "android.resource://com.samsung.android.app.withtv/2131034112";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ActivityController<AlarmAlert> controller;
    private AlarmAlert alert;
    /**
     * Saved so that the noon test's change to the default time zone can be undone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startAlert() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Without registered media info the shadow player can't prepare this source; 1000 is its
        // duration in milliseconds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(SOUND)), new MediaInfo(1000, 0));
        controller = launch();
        alert = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // as BriefOnTVReceiver.launchAlarm starts it
    private ActivityController<AlarmAlert> launch() {
        Intent intent = new Intent(app, AlarmAlert.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        return Robolectric.buildActivity(AlarmAlert.class, intent).setup();
    }

    @After
    public void resetSession() {
        // Session is a process-wide singleton, so a TV session set by one test would otherwise
        // leak into the next.
        Session.getInstance().setStatus(0);
        TimeZone.setDefault(zone);
    }

    static String clock() {
        Calendar c = Calendar.getInstance();
        // Twelve-hour clock: HOUR is 0 at twelve, so 0:07 is shown as "12:07".
        int h = c.get(Calendar.HOUR);
        return (h == 0 ? 12 : h) + ":" + String.format(Locale.US, "%02d", c.get(Calendar.MINUTE));
    }

    private String text(int id) {
        return ((TextView) alert.findViewById(id)).getText().toString();
    }

    private ShadowMediaPlayer sound() {
        assertEquals(1, players.size());
        return players.get(0);
    }

    @Test
    public void showsTimeAndSoundUntilAKeyDismisses() {
        assertEquals(clock(), text(R.id.alarm_alert_current_time));
        assertEquals(Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? "AM" : "PM",
                text(R.id.alarm_alert_current_time_ampm));
        // Abbreviated weekday, full month name and day of month without padding, for example "Mon,
        // January 5".
        assertEquals(String.format(Locale.US, "%1$ta, %1$tB %1$te", Calendar.getInstance()), text(R.id.current_date));
        assertEquals("Briefing on TV", text(R.id.alarm_alert_name1));
        assertEquals(ShadowMediaPlayer.State.STARTED, sound().getState());
        ViewGroup tab = (ViewGroup) alert.findViewById(R.id.tab_selector);
        // The handle is the tab's last child, and the arrow is the first child of the handle's
        // second child.
        ViewGroup handle = (ViewGroup) tab.getChildAt(tab.getChildCount() - 1);
        ImageView arrow = (ImageView) ((ViewGroup) handle.getChildAt(1)).getChildAt(0);

        // Back is swallowed
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(alert.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, sound().getState());

        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        // A volume key both finishes the activity and releases the player.
        assertTrue(alert.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, sound().getState());
        // no TV session: no ongoing notification
        assertNull(shadowOf(notifications()).getNotification(601));
        controller.pause().stop().destroy();
        // the slider's arrow wave ends with the alert
        Drawable frame = arrow.getDrawable();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(frame, arrow.getDrawable());
    }

    @Test
    public void alertDuringACallSoundsOnceTheCallEnds() {
        // The alert from @Before is destroyed first, but its player stays in the list, so a count
        // of 1 after the in-call launch means that launch built none.
        controller.pause().stop().destroy();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, players.size());

        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The idle broadcast makes the in-call alert build and start its own player.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
    }

    @Test
    public void aSecondAlertOnTheWokenScreenLeavesNoLockToReleaseTwice() {
        ShadowPowerManager power = shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE));
        // With the screen off, the first alert takes a wake lock and holds it. After a launch on a
        // screen that is on, the latest lock is not held, and destroying both alerts afterwards
        // must not fail.
        power.setIsScreenOn(false);
        ActivityController<AlarmAlert> first = launch();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        power.setIsScreenOn(true);
        ActivityController<AlarmAlert> second = launch();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        first.pause().stop().destroy();
        second.pause().stop().destroy();
    }

    @Test
    public void sliderDragDismissesAndPostsOngoingNotificationDuringTvSession() {
        Session.getInstance().setStatus(1);
        // dismissed in the noon hour (a time zone where it is noon now)
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // An offset of (12 - utcHour) hours makes the local hour 12. For example, at 15 UTC the
        // offset is -3 hours.
        TimeZone.setDefault(new SimpleTimeZone((12 - utcHour) * 3600000, "noon"));
        ViewGroup tab = (ViewGroup) alert.findViewById(R.id.tab_selector);
        View handle = tab.getChildAt(tab.getChildCount() - 1);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;
        touch(MotionEvent.ACTION_DOWN, x, y);
        assertFalse(alert.isFinishing());
        // Dragging the handle right by 0.45 of its width completes the slide, so the alert
        // finishes during the move, before any up event.
        touch(MotionEvent.ACTION_MOVE, x + handle.getWidth() * 0.45f, y);

        assertTrue(alert.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, sound().getState());
        Notification n = shadowOf(notifications()).getNotification(601);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification text runs the time and AM/PM together, such as "12:34PM".
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).matches("12:\\d\\dPM"));
    }

    @Test
    public void timeTickRefreshesTheClock() {
        TextView time = (TextView) alert.findViewById(R.id.alarm_alert_current_time);
        // Blanked first so the assertion proves the tick broadcast rewrote the text.
        time.setText("");
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(clock(), time.getText().toString());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Dispatched through the decor view so the event reaches the slider by normal hit testing.
        alert.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
