/*
 * Checks how the briefing XML is built and how state events are read back. A fake calendar
 * provider, registered under the calendar authority, answers every query with one 9:30–9:45 event
 * today and stores the URI it was asked for in a static field. The test then checks three things:
 * the schedule comes before the device data under one root, the query covered today from midnight
 * to the next midnight, and clearing leaves an empty root. It also checks that parseXML returns a
 * StateEvent's State text, or an empty string for any other input. All expected times come from
 * the same helpers, so they follow the default time zone.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The briefing document: DeviceInfo and CalendarInfo under one root, and the TV's StateEvent. */
@RunWith(RobolectricTestRunner.class)
public class DataMiningTest {
    /**
     * Static because Robolectric builds the provider instance itself, so the test can't hold it;
     * it keeps the last query URI.
     */
    private static Uri asked;

    /** A calendar with one event today; it remembers the instances range it was asked for. */
    public static class Calendars extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The test later reads path segments 2 and 3 of this URI as the start and end of the
            // instances range in milliseconds.
            asked = uri;
            // addRow throws unless the projection has exactly three columns; the row's values fill
            // those columns in order as title, start and end.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[] { "Standup", today(9, 30), today(9, 45) });
            return c;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void briefingDocumentAndStateEvents() {
        // Calendar URIs resolved through the content resolver now reach Calendars instead of a
        // real calendar store.
        Robolectric.setupContentProvider(Calendars.class, CalendarContract.AUTHORITY);
        DataMining mining = new DataMining();
        // Both infos write into the same document that mining owns. CalendarInfo is added first,
        // which is why ScheduleList comes before Device in the expected text.
        mining.addData(new CalendarInfo(RuntimeEnvironment.getApplication(), mining.getDocument()));
        mining.addData(new DeviceInfo(RuntimeEnvironment.getApplication(), mining.getDocument()));
        // Whitespace between tags is removed so the match does not depend on how getXML indents.
        String xml = mining.getXML().replaceAll(">\\s+<", "><");

        assertTrue(xml, xml.contains("<BriefingOnTVData><ScheduleList><Schedule><Title>Standup</Title>"
                + "<StartTime>" + shown(9, 30) + "</StartTime><EndTime>" + shown(9, 45)
                + "</EndTime></Schedule></ScheduleList><Device><DeviceName"));
        assertTrue(xml, xml.contains("<Language>en</Language>"));
        // For an instances URI of the form instances/when/<begin>/<end>, segment 2 is the begin.
        // today(24, 0) rolls over to the next midnight, so the range is one whole day.
        assertEquals(today(0, 0), Long.parseLong(asked.getPathSegments().get(2)));
        assertEquals(today(24, 0), Long.parseLong(asked.getPathSegments().get(3)));

        mining.clearData();
        // The root element survives clearData, but with no children it serializes as a
        // self-closing tag.
        assertTrue(mining.getXML().trim().endsWith("<BriefingOnTVData/>"));

        // The State text is returned whatever other children come before it.
        assertEquals("DeActivated", mining.parseXML("<StateEvent><State>DeActivated</State></StateEvent>"));
        assertEquals("TVPowerOff", mining.parseXML("<StateEvent><Time>1</Time><State>TVPowerOff</State></StateEvent>"));
        // A State under any root other than StateEvent, a StateEvent without State, and unparsable
        // text all give an empty string.
        assertEquals("", mining.parseXML("<Other><State>Activated</State></Other>"));
        assertEquals("", mining.parseXML("<StateEvent></StateEvent>"));
        assertEquals("", mining.parseXML("not xml"));
    }

    /**
     * Adding minutes to midnight, rather than setting the hour, lets hour 24 work. today(9, 30)
     * adds 570 minutes, and today(24, 0) adds 1440 minutes, which lands on tomorrow's midnight.
     */
    private static long today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, hour * 60 + minute);
        return c.getTimeInMillis();
    }

    private static String shown(int hour, int minute) {
        // Formats the time in the yyyy-MM-dd HH:mm pattern expected for StartTime and EndTime, so
        // today(9, 30) ends in 09:30.
        return android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", today(hour, minute)).toString();
    }
}
