/*
 * Checks that AlarmRepeatButton keeps its day bit mask, its toggle buttons and its summary text in
 * step, in both directions. In a Sunday-first week, repeat_1 is Monday, repeat_3 Wednesday and
 * repeat_5 Friday. The weekdays button must give Monday to Friday even when the week starts on
 * Monday.
 */
package com.samsung.android.app.withtv.briefontv.alarm.package_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ToggleButton;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.AlarmConst;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Buttons follow the week of the default locale (en-US: Sunday first). */
@RunWith(RobolectricTestRunner.class)
public class AlarmRepeatButtonTest {
    @Test
    public void dayMaskFollowsTheButtons() {
        Context ctx = RuntimeEnvironment.getApplication();
        AlarmRepeatButton b = new AlarmRepeatButton(ctx);
        // The view needs its context set again through setContext before the day methods are used.
        b.setContext(ctx);
        int monFri = AlarmConst.REPEAT_FLAG_MONDAY | AlarmConst.REPEAT_FLAG_FRIDAY;
        b.setCheckDay(monFri);
        assertTrue(((ToggleButton) b.findViewById(R.id.repeat_1)).isChecked());
        assertTrue(((ToggleButton) b.findViewById(R.id.repeat_5)).isChecked());
        assertFalse(((ToggleButton) b.findViewById(R.id.repeat_0)).isChecked());
        // The summary joins the short names of the checked days with a comma and a space, in week
        // order.
        assertEquals("Mon, Fri", b.mAlarmRepeatString);

        b.findViewById(R.id.repeat_3).performClick();
        // Clicking one day adds its flag to the mask that is already set.
        assertEquals(monFri | AlarmConst.REPEAT_FLAG_WEDNESDAY, b.getCheckDay());
        b.findViewById(R.id.repeat_everyday).performClick();
        // Everyday replaces the mask with the all-days value, whatever was checked before.
        assertEquals(AlarmConst.REPEAT_FLAG_ALLDAY, b.getCheckDay());
    }

    @Test
    public void weekdaysAreMondayToFridayInAWeekStartingOnMonday() {
        Locale locale = Locale.getDefault();
        // In the German locale the week starts on Monday, so the buttons shift, but the weekdays
        // mask must not.
        Locale.setDefault(Locale.GERMANY);
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            AlarmRepeatButton b = new AlarmRepeatButton(ctx);
            b.setContext(ctx);
            b.findViewById(R.id.repeat_weekdays).performClick();
            assertEquals(AlarmConst.REPEAT_FLAG_MONDAY | AlarmConst.REPEAT_FLAG_TUESDAY | AlarmConst.REPEAT_FLAG_WEDNESDAY
                    | AlarmConst.REPEAT_FLAG_THURSDAY | AlarmConst.REPEAT_FLAG_FRIDAY, b.getCheckDay());
        } finally {
            // Restored in finally so that later tests still run with the Sunday-first default.
            Locale.setDefault(locale);
        }
    }
}
