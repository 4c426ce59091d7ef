/*
 * Checks AlarmItem's alert-time rules directly, without a database. Each case sets alarmTime,
 * repeatType and a past alarmAlertTime, calls one calculate method and compares the result with an
 * exact time built by at(). Days go into repeatType through dayBits(), so the cases hold whichever
 * weekday the test runs on.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmItemTest {
    private static int dayBits(Calendar c) {
        // REPEAT_DAYS is indexed from Sunday, since DAY_OF_WEEK runs from 1 for Sunday to 7 for
        // Saturday; the shift puts the flag where repeatType keeps days.
        return AlarmConst.REPEAT_DAYS[c.get(Calendar.DAY_OF_WEEK) - 1] << 4;
    }

    private static long at(Calendar day, int hour, int minute) {
        // Cloning leaves the caller's calendar unchanged, and zeroing seconds and milliseconds
        // lets the value equal alerts computed to the whole minute.
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void alertTimeRules() {
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        Calendar inTwoDays = Calendar.getInstance();
        inTwoDays.add(Calendar.DAY_OF_YEAR, 2);

        // A weekly alarm whose alert passed moves to its next repeat day.
        AlarmItem weekly = new AlarmItem();
        // 630 is 6:30, as hour times 100 plus minute.
        weekly.alarmTime = 630;
        weekly.repeatType = AlarmConst.ALARM_AT_WEEKLY | dayBits(inTwoDays);
        // A minute in the past makes the stored alert one that has already gone off.
        weekly.alarmAlertTime = System.currentTimeMillis() - 60000;
        weekly.calculateNextAlertTime();
        assertEquals(1, weekly.activate);
        // The only repeat day is two days ahead, so the next alert skips tomorrow and lands on
        // that day at 6:30.
        assertEquals(at(inTwoDays, 6, 30), weekly.alarmAlertTime);

        // A one-shot alarm for one day turns inactive once it has gone off.
        AlarmItem once = new AlarmItem();
        once.activate = 1;
        once.alarmTime = 630;
        once.repeatType = AlarmConst.ALARM_AT_ONCE | dayBits(today);
        once.alarmAlertTime = System.currentTimeMillis() - 60000;
        once.calculateNextAlertTime();
        assertEquals(0, once.activate);
        assertEquals(-1, once.alarmAlertTime);

        // With a second day left, it drops today's day and goes off on the other.
        once.activate = 1;
        once.repeatType = AlarmConst.ALARM_AT_ONCE | dayBits(today) | dayBits(tomorrow);
        once.alarmAlertTime = System.currentTimeMillis() - 60000;
        once.calculateNextAlertTime();
        assertEquals(1, once.activate);
        // The kind stays ALARM_AT_ONCE while today's bit is cleared from the day mask.
        assertEquals(AlarmConst.ALARM_AT_ONCE | dayBits(tomorrow), once.repeatType);
        assertEquals(at(tomorrow, 6, 30), once.alarmAlertTime);

        // clearRepeatDay removes only the calendar's day.
        Calendar sunday = Calendar.getInstance();
        sunday.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        AlarmItem all = new AlarmItem();
        // All seven days are set; clearing the calendar's Sunday leaves the other six.
        all.repeatType = AlarmConst.ALARM_AT_WEEKLY | (AlarmConst.REPEAT_FLAG_ALLDAY << 4);
        all.clearRepeatDay(sunday);
        assertEquals(AlarmConst.ALARM_AT_WEEKLY | ((AlarmConst.REPEAT_FLAG_ALLDAY
                & ~AlarmConst.REPEAT_FLAG_SUNDAY) << 4), all.repeatType);

        // A first alert whose time today has passed goes off on the next repeat day.
        AlarmItem first = new AlarmItem();
        first.alarmTime = 0;
        first.repeatType = AlarmConst.ALARM_AT_WEEKLY | (AlarmConst.REPEAT_FLAG_ALLDAY << 4);
        // The original time is today at 00:00, already past at any later moment, which makes
        // calculateFirstAlertTime roll on to tomorrow.
        first.calculateOriginalAlertTime();
        assertEquals(at(today, 0, 0), first.alarmAlertTime);
        first.calculateFirstAlertTime();
        assertEquals(1, first.activate);
        assertEquals(at(tomorrow, 0, 0), first.alarmAlertTime);
    }

    /**
     * The timeout makes a calculation that never returns fail this test instead of stalling the
     * run.
     */
    @Test(timeout = 10000)
    public void alarmWithoutRepeatDayGoesOffAtItsNextTimeOnce() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        AlarmItem none = new AlarmItem();
        none.alarmTime = 0;
        // With no day bits at all, the first alert is the next 00:00, which is tomorrow.
        none.repeatType = AlarmConst.ALARM_AT_TOMORROW;
        none.calculateOriginalAlertTime();
        none.calculateFirstAlertTime();
        assertEquals(1, none.activate);
        assertEquals(at(tomorrow, 0, 0), none.alarmAlertTime);

        none.alarmAlertTime = System.currentTimeMillis() - 60000;
        // This kind, with no day left, turns inactive with alert -1 once it has gone off.
        none.calculateNextAlertTime();
        assertEquals(0, none.activate);
        assertEquals(-1, none.alarmAlertTime);

        none.repeatType = AlarmConst.ALARM_AT_WEEKLY;
        none.alarmAlertTime = System.currentTimeMillis() - 60000;
        none.calculateNextAlertTime();
        // A weekly kind with no days instead moves on to the next 00:00 rather than turning off.
        assertEquals(at(tomorrow, 0, 0), none.alarmAlertTime);
    }
}
