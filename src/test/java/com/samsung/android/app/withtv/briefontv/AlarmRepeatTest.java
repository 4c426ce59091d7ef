/*
 * Drives the repeat-day picker, which AlarmRepeat shows as an AlertDialog of day checkboxes when
 * it is opened with a day mask in the "alarm_repeat" extra. The tests click rows of that dialog
 * and read the mask that AlarmRepeat returns as its activity result.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.samsung.android.app.withtv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Rows follow the week of the default locale (en-US: Sunday first), so row n + 1 is day n. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRepeatTest {
    private static final int MON = AlarmConst.REPEAT_FLAG_MONDAY;
    private static final int WED = AlarmConst.REPEAT_FLAG_WEDNESDAY;

    private static AlarmRepeat open(int mask) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmRepeat.class).putExtra("alarm_repeat", mask);
        // setup() runs the activity to resume, by which time the dialog is showing for dialog() to
        // find.
        return Robolectric.buildActivity(AlarmRepeat.class, intent).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs what the button click posts, so the activity has finished and set its result
        // before result() reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int result(AlarmRepeat a) {
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // -1 marks a result intent without the extra.
        return shadowOf(a).getResultIntent().getIntExtra("alarm_repeat", -1);
    }

    @Test
    public void checkedDaysComeBackOnOkAndOnBack() {
        AlarmRepeat a = open(MON);
        assertTrue(((CheckBox) dialog().findViewById(R.id.alarm_repeat_item2)).isChecked());
        // Clicking a row toggles its checkbox; row 4 is Wednesday here, added to the Monday
        // already checked.
        dialog().findViewById(R.id.alarm_repeat_layout4).performClick();
        press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(MON | WED, result(a));

        AlarmRepeat b = open(MON | WED);
        dialog().findViewById(R.id.alarm_repeat_layout2).performClick();
        // Back returns the checked days with RESULT_OK, as the OK button does; Monday was just
        // unchecked, which leaves Wednesday.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(WED, result(b));
    }

    @Test
    public void allDaysRowChecksEveryDayAndCancelReturnsNothing() {
        AlarmRepeat a = open(0);
        AlertDialog d = dialog();
        d.findViewById(R.id.alarm_repeat_layout0).performClick();
        for (int n = 0; n < 7; n++) {
            // The day checkboxes are taken to have generated ids two apart in day order, starting
            // at item1 for Sunday.
            assertTrue(((CheckBox) d.findViewById(R.id.alarm_repeat_item1 + 2 * n)).isChecked());
        }
        d.findViewById(R.id.alarm_repeat_layout3).performClick();
        // Unchecking one day, Tuesday, clears the all-days box again.
        assertTrue(!((CheckBox) d.findViewById(R.id.repeat_alldays)).isChecked());

        press(d, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        // Cancel sets no result intent at all.
        assertNull(shadowOf(a).getResultIntent());
    }
}
