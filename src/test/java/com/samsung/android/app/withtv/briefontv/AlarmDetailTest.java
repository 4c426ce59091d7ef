/*
 * Drives the alarm editing screen for one TV, keyed by the WIFI_MAC extra, and checks what it
 * leaves in AlarmProvider, in AlarmManager and in toasts. Each test opens the screen with open()
 * and changes fields through the pickers' increment buttons or the repeat row. It then leaves
 * through leave(), which clicks an action bar button and runs the activity to destroy, so the
 * stored row is final when it is read. Every test starts on a twelve-hour clock.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.withtv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AlarmDetailTest.NullTextToast.class)
public class AlarmDetailTest {
    private static final String MAC = "24:fd:52:00:00:01";

    /** The platform's Toast.makeText takes null text (AlarmDetail sets the text after); Robolectric's throws. */
    @Implements(Toast.class)
    public static class NullTextToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void twelveHourClock() {
        // With a 12-hour clock, one hour step from 6 plus the AM/PM toggle gives 7 PM, which the
        // first test expects as 1901.
        Settings.System.putString(ctx.getContentResolver(), Settings.System.TIME_12_24, "12");
    }

    /**
     * setup() runs create, start and resume, so the screen has already written its default row
     * when this returns.
     */
    private ActivityController<AlarmDetail> open() {
        Intent intent = new Intent(ctx, AlarmDetail.class).putExtra("WIFI_MAC", MAC);
        return Robolectric.buildActivity(AlarmDetail.class, intent).setup();
    }

    private static void tap(Activity a, int field, int button) {
        // The field is a picker layout whose own increment button is looked up inside it, because
        // the hour and minute pickers share that button id.
        a.findViewById(field).findViewById(button).performClick();
    }

    private static void leave(ActivityController<AlarmDetail> c, int menuButton) {
        c.get().getActionBar().getCustomView().findViewById(menuButton).performClick();
        // Idling lets the click's posted work run before isFinishing is checked; the second idle
        // runs what pause, stop and destroy post, so the row and scheduled alarm are final for the
        // caller.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(c.get().isFinishing());
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private AlarmManager alarms() {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void firstOpenStoresSixAndSaveSchedulesThePickedTime() {
        ActivityController<AlarmDetail> c = open();
        // A first open creates the row with 6:00 stored as 600 and activate -1, which the cancel
        // test also relies on.
        AlarmItem first = AlarmProvider.getAlarm(ctx, MAC);
        assertEquals(600, first.alarmTime);
        assertEquals(-1, first.activate);

        // Trace: hour 6 to 7, minute 00 to 01, AM to PM, so 7:01 PM is saved as 19 * 100 + 1 =
        // 1901.
        tap(c.get(), R.id.alarm_time_hour, R.id.increment);
        tap(c.get(), R.id.alarm_time_minute, R.id.increment);
        c.get().findViewById(R.id.alarm_ampm_button).performClick();
        leave(c, R.id.Menu_Save);

        AlarmItem saved = AlarmProvider.getAlarm(ctx, MAC);
        assertEquals(1, saved.activate);
        assertEquals(1901, saved.alarmTime);
        Calendar alert = Calendar.getInstance();
        alert.setTimeInMillis(saved.alarmAlertTime);
        assertEquals(19, alert.get(Calendar.HOUR_OF_DAY));
        assertEquals(1, alert.get(Calendar.MINUTE));
        long now = System.currentTimeMillis();
        // The alert is the next 19:01, so it lies after now and no more than a day ahead, whatever
        // time the test runs.
        assertTrue(saved.alarmAlertTime > now && saved.alarmAlertTime <= now + 24 * 3600 * 1000L);
        // The next scheduled alarm equals the saved alert time, which shows Save also scheduled
        // it.
        assertEquals(saved.alarmAlertTime, shadowOf(alarms()).getNextScheduledAlarm().getTriggerAtMs());
        String toast = ShadowToast.getTextOfLatestToast();
        // Only the shape of the message is checked, since the remaining time depends on the clock.
        assertTrue(toast, toast.matches("Briefing on TV set for .+ from now\\."));
    }

    @Test
    public void noonIsSavedAsNoonAndKeepsItsHalfOfTheDayWhenReopened() {
        ActivityController<AlarmDetail> c = open();
        // Six steps take the hour from 6 to 12 with the AM/PM button untouched, which the screen
        // saves as noon, 1200.
        for (int i = 0; i < 6; i++) {
            tap(c.get(), R.id.alarm_time_hour, R.id.increment);
        }
        leave(c, R.id.Menu_Save);
        assertEquals(1200, AlarmProvider.getAlarm(ctx, MAC).alarmTime);

        // Reopening loads 1200 back into the pickers; saving it unchanged must still give 1200
        // rather than moving 12 into the other half of the day.
        c = open();
        leave(c, R.id.Menu_Save);
        assertEquals(1200, AlarmProvider.getAlarm(ctx, MAC).alarmTime);
    }

    @Test
    public void cancelStoresNothingNew() {
        ActivityController<AlarmDetail> c = open();
        tap(c.get(), R.id.alarm_time_hour, R.id.increment);
        leave(c, R.id.Menu_Cancel);

        AlarmItem row = AlarmProvider.getAlarm(ctx, MAC);
        assertEquals(600, row.alarmTime);
        assertEquals(-1, row.activate);
        assertNull(shadowOf(alarms()).getNextScheduledAlarm());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void repeatRowHandsTheMaskToAlarmRepeatAndSaveStoresWeekly() {
        ActivityController<AlarmDetail> c = open();
        AlarmDetail a = c.get();
        a.findViewById(R.id.alarm_repeat).performClick();
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(AlarmRepeat.class.getName(), started.getComponent().getClassName());
        // The mask travels in the "alarm_repeat" extra; a new row has no days, so 0 is sent, and
        // -1 would mean the extra is missing.
        assertEquals(0, started.getIntExtra("alarm_repeat", -1));

        int sunMon = AlarmConst.REPEAT_FLAG_SUNDAY | AlarmConst.REPEAT_FLAG_MONDAY;
        // Delivering a result as AlarmRepeat would sets the days without driving that screen.
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("alarm_repeat", sunMon));
        TextView sub = (TextView) a.findViewById(R.id.repeat_subtext);
        assertEquals("Sun Mon", sub.getText().toString());
        // Only the first three characters, "Sun", are searched, so spans[0] is the colour applied
        // to Sunday.
        ForegroundColorSpan[] spans = ((Spanned) sub.getText()).getSpans(0, 3, ForegroundColorSpan.class);
        assertEquals(ctx.getColor(R.color.alarm_sun_repeat), spans[0].getForegroundColor());

        a.findViewById(R.id.alarm_repeat).performClick();
        // Opening the row again sends the mask just received, so the screen has kept the returned
        // days.
        assertEquals(sunMon, shadowOf(a).getNextStartedActivityForResult().intent.getIntExtra("alarm_repeat", -1));

        leave(c, R.id.Menu_Save);
        AlarmItem saved = AlarmProvider.getAlarm(ctx, MAC);
        // The days sit four bits up in repeatType, ORed with the weekly kind.
        assertEquals((sunMon << 4) | AlarmConst.ALARM_AT_WEEKLY, saved.repeatType);
        Calendar alert = Calendar.getInstance();
        alert.setTimeInMillis(saved.alarmAlertTime);
        int day = alert.get(Calendar.DAY_OF_WEEK);
        // With Sunday and Monday the only days, the next alert must fall on one of them.
        assertTrue(day == Calendar.SUNDAY || day == Calendar.MONDAY);
        assertEquals(saved.alarmAlertTime, shadowOf(alarms()).getNextScheduledAlarm().getTriggerAtMs());
    }
}
