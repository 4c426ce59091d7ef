/*
 * Exercises AlarmProvider through the ContentResolver and its static helpers. Rows keyed by an id
 * string are inserted, read back, changed and removed, and the active row with the soonest alert
 * is scheduled with AlarmManager. insert() builds each row from an AlarmItem, so the stored
 * columns are the ones getContentValues writes.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    private AlarmItem insert(String id, int active, long createTime, long alertTime) {
        AlarmItem item = new AlarmItem();
        item.id = id;
        item.activate = active;
        item.createTime = createTime;
        item.alarmAlertTime = alertTime;
        item.alarmTime = 630;
        // Every row gets 6:30 every day weekly; only the id, activation, creation time and alert
        // time vary.
        item.repeatType = AlarmConst.ALARM_AT_WEEKLY | (AlarmConst.REPEAT_FLAG_ALLDAY << 4);
        resolver.insert(AlarmProvider.CONTENT_URI, item.getContentValues());
        return item;
    }

    @Test
    public void storesQueriesUpdatesAndDeletesRows() {
        insert("00:11:22:33:44:55", 1, 1000, 5000);
        assertTrue(AlarmProvider.findAlarm(context, "00:11:22:33:44:55"));
        assertEquals(630, AlarmProvider.getAlarm(context, "00:11:22:33:44:55").alarmTime);

        ContentValues values = new ContentValues();
        values.put(AlarmConst.TAG_ALARMTIME, 745);
        // Rows are selected by their id in the _id column; changing one row gives a count of 1.
        assertEquals(1, resolver.update(AlarmProvider.CONTENT_URI, values, "_id = ?",
                new String[] { "00:11:22:33:44:55" }));
        AlarmItem stored = AlarmProvider.getAlarm(context, "00:11:22:33:44:55");
        assertEquals(745, stored.alarmTime);
        // An update writes only the columns given, so the alert time keeps its inserted 5000.
        assertEquals(5000, stored.alarmAlertTime);

        assertEquals(1, resolver.delete(AlarmProvider.CONTENT_URI, "_id = ?",
                new String[] { "00:11:22:33:44:55" }));
        Cursor cursor = resolver.query(AlarmProvider.CONTENT_URI, null, null, null, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
        assertFalse(AlarmProvider.findAlarm(context, "00:11:22:33:44:55"));
        // After the delete, findAlarm gives false and getAlarm gives null rather than an empty
        // item.
        assertNull(AlarmProvider.getAlarm(context, "00:11:22:33:44:55"));
    }

    @Test
    public void nextAlarmIsScheduledAndCancelled() {
        long now = System.currentTimeMillis();
        // Only active rows count: "inactive" has the earliest alert and "switched off" ties with
        // the winner, yet both are skipped.
        insert("inactive", 0, 1, now + 1000);
        insert("later", 1, 2, now + 7200000);
        insert("older", 1, 3, now + 3600000);
        insert("newer", 1, 4, now + 3600000);
        insert("switched off", 0, 5, now + 3600000);
        // "older" and "newer" tie at now plus one hour, ahead of "later"; the row with the higher
        // createTime, 4, wins.
        assertEquals("newer", AlarmProvider.getNextAlarm(context).id);

        AlarmProvider.enableNextAlert(context);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm is exact and wakes the device: RTC_WAKEUP with a zero window at the row's
        // alert time.
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(now + 3600000, alarm.getTriggerAtMs());
        assertEquals(0, alarm.getWindowLengthMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmConst.BROADCAST_ALARM, intent.getAction());
        AlarmItem sent = new AlarmItem();
        // The broadcast carries the item, so readFromIntent on the receiving side gives back its
        // id and alert time.
        sent.readFromIntent(intent);
        assertEquals("newer", sent.id);
        assertEquals(now + 3600000, sent.alarmAlertTime);

        ContentValues off = new ContentValues();
        off.put(AlarmConst.TAG_ACTIVATION, 0);
        // A null selection switches every row off, after which enableNextAlert has nothing to
        // schedule and leaves no pending alarm.
        resolver.update(AlarmProvider.CONTENT_URI, off, null, null);
        AlarmProvider.enableNextAlert(context);
        assertNull(AlarmProvider.getNextAlarm(context));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
