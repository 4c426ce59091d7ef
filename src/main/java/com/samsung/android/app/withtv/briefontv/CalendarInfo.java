/*
 * getElement asks the calendar provider for today's event instances and turns each cursor row into
 * a Schedule element; createElement and addElement are the BaseData building steps it uses.
 * DataMining.addData then appends the returned ScheduleList to the root of its own briefing
 * document, so the Document given here must be that same document.
 */
package com.samsung.android.app.withtv.briefontv;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.Calendar;

/**
 * Builds the "ScheduleList" XML element with today's calendar events, one "Schedule" each with
 * its title and start and end times; every element comes from the Document given in the
 * constructor. Without a calendar provider or READ_CALENDAR the list is empty.
 */
class CalendarInfo extends BaseData {
	private static final String TAG = "BriefOnTV_Data::Calendar";
	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
	/**
	 * The order here fixes the cursor indices read in getElement: 0 is the title, 1 the start and
	 * 2 the end.
	 */
	private static final String[] PROJECTION = { CalendarContract.Instances.TITLE,
			CalendarContract.Instances.BEGIN, CalendarContract.Instances.END };
	private Document doc;
	private Context mContext;

	public CalendarInfo(Context context, Document doc) {
		Log.v(TAG, "CalendarInfo");
		this.mContext = context;
		this.doc = doc;
	}

	@Override
	public Element createElement(String node, String value) {
		Element element = doc.createElement(node);
		// A null value leaves the element without text, which is how the container elements
		// ScheduleList and Schedule are made.
		if (value != null) {
			element.setTextContent(value);
		}
		return element;
	}

	@Override
	public void addElement(Element parent, Element child) {
		parent.appendChild(child);
	}

	@Override
	public Element getElement() {
		Element list = createElement("ScheduleList", null);
		// The window runs from local midnight today to local midnight tomorrow; for example, a
		// call at 15:20 queries 00:00 today up to 00:00 of the next day.
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		long begin = day.getTimeInMillis();
		day.add(Calendar.DAY_OF_YEAR, 1);
		Cursor c = null;
		try {
			c = CalendarContract.Instances.query(mContext.getContentResolver(), PROJECTION,
					begin, day.getTimeInMillis());
			while (c != null && c.moveToNext()) {
				Element schedule = createElement("Schedule", null);
				addElement(schedule, createElement("Title", c.getString(0)));
				// BEGIN and END are epoch milliseconds, shown here in the device's time zone.
				addElement(schedule, createElement("StartTime", DateFormat.format(TIME_FORMAT, c.getLong(1)).toString()));
				addElement(schedule, createElement("EndTime", DateFormat.format(TIME_FORMAT, c.getLong(2)).toString()));
				addElement(list, schedule);
			}
		} catch (SecurityException e) {
			// On this path the list is returned as built so far, and finally still closes the
			// cursor.
			Log.e(TAG, "no calendar access: " + e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}
}
