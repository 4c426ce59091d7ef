/*
 * Checks Utils' pure conversions: MAC and IPv4 text to byte arrays, 24-hour to signed 12-hour
 * hours, and configuration plus rotation to a screen orientation. It also checks a date text for a
 * given day and call-state detection through the telephony shadow.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void addressConversions() {
        // Hex pairs are read without regard to case and stored as signed bytes, so "FF" becomes
        // (byte) 0xFF, that is -1.
        assertArrayEquals(new byte[] { 0x00, 0x1A, (byte) 0xFF, 0x7F, (byte) 0x80, 0x05 },
                Utils.convertMacAddrToBytes("00:1a:FF:7F:80:05"));
        assertArrayEquals(new byte[] { 127, 0, 0, 1 }, Utils.convertIpAddrToBytes("127.0.0.1"));
        // Octets above 127 wrap to negative bytes: 192 is stored as -64 and 255 as -1.
        assertArrayEquals(new byte[] { (byte) 192, (byte) 168, 1, (byte) 255 },
                Utils.convertIpAddrToBytes("192.168.1.255"));
    }

    @Test
    public void clockAndOrientationRules() {
        // Morning hours come back negated, with midnight shown as -12. Afternoon hours come back
        // positive on a 12-hour clock: 12 stays 12 and 23 becomes 11.
        assertEquals(-12, Utils.getAmPmHour(0));
        assertEquals(-9, Utils.getAmPmHour(9));
        assertEquals(12, Utils.getAmPmHour(12));
        assertEquals(11, Utils.getAmPmHour(23));

        int landscape = Configuration.ORIENTATION_LANDSCAPE;
        int portrait = Configuration.ORIENTATION_PORTRAIT;
        // Each of the four rotations is paired with the configuration it normally comes with,
        // giving portrait, landscape, reverse portrait and reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, Utils.getOrientation(portrait, Surface.ROTATION_0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Utils.getOrientation(landscape, Surface.ROTATION_90));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, Utils.getOrientation(portrait, Surface.ROTATION_180));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, Utils.getOrientation(landscape, Surface.ROTATION_270));
        // An unknown rotation value of 99 with a landscape configuration still yields landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Utils.getOrientation(landscape, 99));
    }

    @Test
    public void dateAndWeekdayAreOfTheGivenDay() {
        Calendar tomorrow = Calendar.getInstance();
        // Uses tomorrow so that a result built from the current date instead of the given one
        // would fail.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        String text = Utils.getDateAndDayofweek(RuntimeEnvironment.getApplication(), tomorrow);
        // The text must begin with the abbreviated weekday of that day, a comma and a space.
        assertTrue(text, text.startsWith(DateFormat.format("E,", tomorrow) + " "));
    }

    @Test
    public void callStateFollowsTheTelephonyManager() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(Utils.isInCallState(context));
        // Offhook, a call in progress, counts as in a call; idle does not.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(Utils.isInCallState(context));
    }
}
