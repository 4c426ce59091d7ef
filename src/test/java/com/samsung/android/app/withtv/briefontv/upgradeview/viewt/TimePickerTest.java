/*
 * Drives TimePicker through its increment and decrement buttons, its half-of-day toggles and typed
 * hour text, with the system 12/24-hour setting chosen per test. The TimeListener passed to init
 * copies every report into hour, min and ampm, so each assertion sees the latest value the picker
 * reported. Each test builds its own activity and picker through the picker helper.
 */
package com.samsung.android.app.withtv.briefontv.upgradeview.viewt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.android.app.withtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The hour, minute and half of day that AlarmDetail hears from its picker and saves. */
@RunWith(RobolectricTestRunner.class)
public class TimePickerTest {
    /**
     * Half-of-day codes the listener reports.
     */
    private static final int H24 = 0, AM = 1, PM = 2;
    /**
     * -1 means nothing reported yet; each callback overwrites these fields.
     */
    private int hour = -1, min = -1, ampm = -1;

    private TimePicker picker(String clock) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The clock setting is written before the picker is built, so it is already in place when
        // the picker is constructed and initialised.
        Settings.System.putString(a.getContentResolver(), Settings.System.TIME_12_24, clock);
        TimePicker p = new TimePicker(a);
        a.setContentView(p);
        // All three callbacks update ampm, so it follows whichever change came last.
        p.init(new TimePicker.TimeListener() {
            public void onHourTimeChanged(int h, int ap) { hour = h; ampm = ap; }
            public void onMinTimeChanged(int m, int ap) { min = m; ampm = ap; }
            public void onAmPmChanged(int ap) { ampm = ap; }
        });
        return p;
    }

    private static void tap(TimePicker p, int field, int button, int times) {
        for (int i = 0; i < times; i++) {
            // Hour and minute fields each hold buttons with the same ids, so the button is looked
            // up inside the given field.
            p.findViewById(field).findViewById(button).performClick();
        }
    }

    private static EditText text(TimePicker p, int field) {
        return (EditText) p.findViewById(field).findViewById(R.id.timepicker_input);
    }

    @Test
    public void twelveHourStepsWrapAndTurnTheHalfOfDayAtTwelve() {
        TimePicker p = picker("12");
        // The 12-hour picker starts at hour 6, shown without a leading zero.
        assertEquals("6", text(p, R.id.alarm_time_hour).getText().toString());
        // The minute starts at 0, so one decrement wraps to 59 and one increment wraps back to 0.
        tap(p, R.id.alarm_time_minute, R.id.decrement, 1);
        assertEquals(59, min);
        tap(p, R.id.alarm_time_minute, R.id.increment, 1);
        assertEquals(0, min);

        // 6 + 5 = 11 AM; one more step gives 12 and turns to PM; one more gives 1 PM. Two
        // decrements then go 1 → 12 → 11, back to AM.
        tap(p, R.id.alarm_time_hour, R.id.increment, 5);
        assertEquals(11, hour);
        assertEquals(AM, ampm);
        tap(p, R.id.alarm_time_hour, R.id.increment, 1);
        assertEquals(12, hour);
        assertEquals(PM, ampm);
        assertEquals("12:00 PM", ((TextView) p.findViewById(R.id.alarm_currenttime)).getText().toString());
        tap(p, R.id.alarm_time_hour, R.id.increment, 1);
        assertEquals(1, hour);
        assertEquals(PM, ampm);
        tap(p, R.id.alarm_time_hour, R.id.decrement, 2);
        assertEquals(11, hour);
        assertEquals(AM, ampm);
        // The toggle changes only the half of day, AM to PM.
        p.findViewById(R.id.alarm_ampm_button).performClick();
        assertEquals(PM, ampm);
    }

    @Test
    public void leftToggleOfKoreanLocaleTellsTheListener() {
        // The default locale is restored in finally so later tests keep their own.
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.KOREA);
        try {
            TimePicker p = picker("12");
            // In this locale the usual half-of-day box is hidden and the _kor toggle takes its
            // place.
            assertEquals(View.GONE, p.findViewById(R.id.alarm_ampm_box).getVisibility());
            p.findViewById(R.id.alarm_ampm_button_kor).performClick();
            assertEquals(PM, ampm);
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void twentyFourHourDialWrapsAtMidnightWithoutHalves() {
        TimePicker p = picker("24");
        // In 24-hour mode the same start hour is zero-padded to "06".
        assertEquals("06", text(p, R.id.alarm_time_hour).getText().toString());
        assertEquals(View.GONE, p.findViewById(R.id.alarm_ampm_box).getVisibility());
        // 6 − 7 wraps to 23; 23 + 13 = 36, which wraps to 12.
        tap(p, R.id.alarm_time_hour, R.id.decrement, 7);
        assertEquals(23, hour);
        tap(p, R.id.alarm_time_hour, R.id.increment, 13);
        assertEquals(12, hour);
        assertEquals(H24, ampm);
    }

    @Test
    public void typedHourIsTakenInRangeAndUndoneOutOfIt() {
        TimePicker p = picker("12");
        EditText h = text(p, R.id.alarm_time_hour);
        // The field takes focus before text is set, as it would when the user types.
        h.requestFocus();
        h.setText("9");
        // The typed hour is reported as soon as the text changes.
        assertEquals(9, hour);
        p.closeKeyPad();
        // The step starts from the typed 9, so the typed value became the picker's own.
        tap(p, R.id.alarm_time_hour, R.id.increment, 1);
        assertEquals(10, hour);

        h.requestFocus();
        // 25 is outside the 12-hour range; the looper is idled so posted work runs before the
        // keypad closes and the text goes back to 10.
        h.setText("25");
        shadowOf(Looper.getMainLooper()).idle();
        p.closeKeyPad();
        assertEquals("10", h.getText().toString());
        assertEquals(10, hour);
    }
}
