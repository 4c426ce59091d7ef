/*
 * Shared constants for the alarm code: the table name, schema and column tags, broadcast actions
 * and extra keys, activation values, and the weekday bit layout used in an alarm's repeatType.
 * AlarmItem and AlarmProvider both read these, so the column order here, AlarmProvider's COLUMN_
 * indices and the cursor reads in AlarmItem must stay in step. getDayOfWeekString is the only
 * method; it maps a Calendar day number and a length code to a localized string resource.
 */
package com.samsung.android.app.withtv.briefontv;

import android.content.Context;

import com.samsung.android.app.withtv.R;

import java.util.Calendar;

public class AlarmConst {
	/**
	 * Alarm kinds; AlarmItem keeps the kind in the low nibble of repeatType and compares
	 * (repeatType & 0x0f) with ALARM_AT_WEEKLY, so a weekly alarm keeps its day flags after firing
	 * while any other kind has the current day's flag cleared.
	 */
	public static final int ALARM_AT_TODAY = 1;
	public static final int ALARM_AT_TOMORROW = 2;
	public static final int ALARM_AT_ONCE = 3;
	public static final int ALARM_AT_WEEKLY = 4;
	
	/**
	 * These values are not all separate bits: PLAYMODE_BEEP shares bit 0x1 with PLAYMODE_SOUND and
	 * PALYMODE_ALERTVOICE contains PLAYMODE_VOICE's bit, so a test with & against SOUND or VOICE
	 * also matches those.
	 */
	public static final int PLAYMODE_NULL = 0x00000000;
	public static final int PLAYMODE_SOUND = 0x00000001;
	public static final int PLAYMODE_VIB = 0x00000010;
	public static final int PLAYMODE_SILENT = 0x00000020;
	public static final int PALYMODE_ALERTVOICE = 0x00001100;
	public static final int PLAYMODE_VOICE = 0x00000100;
	public static final int PLAYMODE_BEEP = 0x00000003;

	public static final String STATE_ALARM_REPEAT = "alarm_repeat";
	
	/**
	 * Values stored in the active column; AlarmProvider.getNextAlarm selects active > 0, so only
	 * ALARM_ACTIVE rows get scheduled and ALARM_UNLOADED is passed over just like ALARM_INACTIVE.
	 */
	public static final int ALARM_INACTIVE = 0;
	public static final int ALARM_ACTIVE = 1;
	public static final int ALARM_UNLOADED = -1;
	
	public static final String BEEP_SOUND = "android.resource://com.samsung.android.app.withtv/raw/s_alarms_in_call";
	public static final String ALERTONCALL_VALUE = "alertoncall_mode";
	

	/**
	 * Action of the alarm broadcast that AlarmProvider schedules; its PendingIntent always uses
	 * request code 0, so each schedule call replaces the one before.
	 */
	public static final String BROADCAST_ALARM = "com.samsung.android.app.briefontv.ALARM_ALERT";
	public static final String BROADCAST_STOP = "com.samsung.android.app.briefontv.STOP";
	public static final String BROADCAST_STATUS = "com.samsung.android.app.briefontv.STATUS";
	public static final String BROADCAST_UPDATEVIEW = "com.samsung.android.app.briefontv.UPDATE_VIEW";
	public static final String ALARM_UPDATE = "com.samsung.android.app.briefontv.ALARM_UPDATE";
	/**
	 * Extra key for the byte array holding an AlarmItem written by writeToParcel and marshalled;
	 * AlarmItem.readFromIntent reads the fields back in the same order, so a field added on one
	 * side must be added on the other.
	 */
	public static final String ALARM_DATA = "com.samsung.android.app.briefontv.ALARM_DATA";
	public static final String ALARM_ID = "com.samsung.android.app.briefontv.ALARM_ID";
	public static final String ALARM_UPDATE_QUICK = "com.samsung.android.easysetup.broadcast.REGISTER_TV_COMPLETED";
	
	public static final int NOTIFICATION_ID  = 0x259;

	public static final String DATABASE_NAME = "alarmTable.db";
	/**
	 * AlarmProvider's onUpgrade drops and recreates the table, so raising this number erases every
	 * stored alarm on devices that already have the database.
	 */
	public static final int DATABASE_VERSION = 3;
	public static final String TABLE_NAME = "alarmTable";
	/**
	 * SELECT * yields columns in table declaration order, which is the order of COLUMNS and of
	 * AlarmProvider's COLUMN_ indices.
	 */
	public static final String SELECTALL_QUERY = "SELECT * FROM " + TABLE_NAME;

	public static final String TAG_ID = "_id";
	public static final String TAG_ACTIVATION = "active";
	public static final String TAG_CREATETIME = "createtime";
	public static final String TAG_ALARMALERTTIME = "alerttime";
	public static final String TAG_ALARMTIME = "alarmtime";
	public static final String TAG_REPEATTYPE = "repeattype";

	/**
	 * Every column is declared TEXT, yet AlarmItem stores ints and longs through ContentValues and
	 * reads them back with getInt and getLong; _id as PRIMARY KEY allows only one row per id.
	 */
	public static final String CREATE_TABLE_ALARM =  "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ("
			+TAG_ID+" TEXT PRIMARY KEY, "
			+TAG_ACTIVATION + " TEXT NOT NULL, "
			+TAG_CREATETIME + " TEXT NOT NULL, "
			+TAG_ALARMALERTTIME + " TEXT NOT NULL, "
			+TAG_ALARMTIME + " TEXT NOT NULL, "
			+TAG_REPEATTYPE + " TEXT NOT NULL)";

	/**
	 * Same order as the CREATE TABLE statement; entries 0 to 5 here must line up with
	 * AlarmProvider.COLUMN_ID through COLUMN_REPEATTYPE.
	 */
	public static final String[] COLUMNS = {
		TAG_ID, 
		TAG_ACTIVATION, 
		TAG_CREATETIME, 
		TAG_ALARMALERTTIME, 
		TAG_ALARMTIME,
		TAG_REPEATTYPE
	};

	/**
	 * Each day takes its own nibble, Saturday lowest and Sunday highest. For example, Monday and
	 * Friday give 0x00100010. repeatType holds the days shifted up one nibble, so its low nibble is
	 * left for the alarm kind.
	 */
	public static final int REPEAT_FLAG_SATURDAY =            (0x00000001);
	public static final int REPEAT_FLAG_FRIDAY =              (0x00000010);
	public static final int REPEAT_FLAG_THURSDAY =            (0x00000100);
	public static final int REPEAT_FLAG_WEDNESDAY =          (0x00001000);
	public static final int REPEAT_FLAG_TUESDAY =             (0x00010000);
	public static final int REPEAT_FLAG_MONDAY =                (0x00100000);
	public static final int REPEAT_FLAG_SUNDAY =                (0x01000000);
	/**
	 * Worked values: WEEKEND is 0x01000001 and WEEKDAY is 0x00111110, so ALLDAY is 0x01111111;
	 * AlarmItem tests these against repeatType shifted right by 4.
	 */
	public static final int REPEAT_FLAG_WEEKEND =              (REPEAT_FLAG_SUNDAY | REPEAT_FLAG_SATURDAY );
	public static final int REPEAT_FLAG_WEEKDAY =              (REPEAT_FLAG_MONDAY | REPEAT_FLAG_TUESDAY | REPEAT_FLAG_WEDNESDAY | REPEAT_FLAG_THURSDAY | REPEAT_FLAG_FRIDAY);
	public static final int REPEAT_FLAG_ALLDAY =                 (REPEAT_FLAG_WEEKEND | REPEAT_FLAG_WEEKDAY);

	/**
	 * Length codes for getDayOfWeekString; only SHORTEST, MEDIUM and LONG have branches there, so
	 * LENGTH_FULL and LENGTH_SHORT give null.
	 */
	public static final int LENGTH_FULL = 4;
	public static final int LENGTH_LONG = 3;
	public static final int LENGTH_MEDIUM = 2;
	public static final int LENGTH_SHORT = 1;
	public static final int LENGTH_SHORTEST = 0;

	/**
	 * Indexed by Calendar day minus one, since Calendar.SUNDAY is 1 and Calendar.SATURDAY is 7;
	 * for example REPEAT_DAYS[Calendar.MONDAY - 1] is REPEAT_FLAG_MONDAY.
	 */
	public static final int REPEAT_DAYS [] = {
		REPEAT_FLAG_SUNDAY,
		REPEAT_FLAG_MONDAY,
		REPEAT_FLAG_TUESDAY,
		REPEAT_FLAG_WEDNESDAY,
		REPEAT_FLAG_THURSDAY,
		REPEAT_FLAG_FRIDAY,
		REPEAT_FLAG_SATURDAY
	};
	
	/**
	 * Mutable static shared by every user of the class in the process; it is not stored anywhere,
	 * so a new process starts it at false again.
	 */
	public static boolean IsStopBtn = false;
	
	/**
	 * Returns null when day lies outside Calendar.SUNDAY to Calendar.SATURDAY or when length has
	 * no branch, so a caller displaying the result gets null in those cases.
	 */
	public static String getDayOfWeekString (Context context, int day, int length) {
		String dayOfWeek = null;

		if(length == LENGTH_SHORTEST) {
			
			// SHORTEST uses the sun1 to sat1 strings, MEDIUM the sun to sat strings and LONG the
			// alarmrepeatday0 to alarmrepeatday6 strings, numbered from Sunday as 0.
			switch (day) {
			case Calendar.SUNDAY :
				dayOfWeek = context.getResources().getString(R.string.sun1);
				break;
			case Calendar.MONDAY :
				dayOfWeek = context.getResources().getString(R.string.mon1);
				break;
			case Calendar.TUESDAY :
				dayOfWeek = context.getResources().getString(R.string.tue1);
				break;
			case Calendar.WEDNESDAY :
				dayOfWeek = context.getResources().getString(R.string.wed1);
				break;
			case Calendar.THURSDAY :
				dayOfWeek = context.getResources().getString(R.string.thu1);
				break;
			case Calendar.FRIDAY :
				dayOfWeek = context.getResources().getString(R.string.fri1);
				break;
			case Calendar.SATURDAY :
				dayOfWeek = context.getResources().getString(R.string.sat1);
				break;
			}
			
		} else if(length == LENGTH_LONG) {
			switch (day) {
			case Calendar.SUNDAY :
				dayOfWeek = context.getResources().getString(
						R.string.alarmrepeatday0);
				break;
			case Calendar.MONDAY :
				dayOfWeek = context.getResources().getString(
						R.string.alarmrepeatday1);
				break;
			case Calendar.TUESDAY :
				dayOfWeek = context.getResources().getString(
						R.string.alarmrepeatday2);
				break;
			case Calendar.WEDNESDAY :
				dayOfWeek = context.getResources().getString(
						R.string.alarmrepeatday3);
				break;
			case Calendar.THURSDAY :
				dayOfWeek = context.getResources().getString(
						R.string.alarmrepeatday4);
				break;
			case Calendar.FRIDAY :
				dayOfWeek = context.getResources().getString(
						R.string.alarmrepeatday5);
				break;
			case Calendar.SATURDAY :
				dayOfWeek = context.getResources().getString(
						R.string.alarmrepeatday6);
				break;
			}
		} else if(length == LENGTH_MEDIUM) {
			switch (day) {
			case Calendar.SUNDAY :
				dayOfWeek = context.getResources().getString(R.string.sun);
				break;
			case Calendar.MONDAY :
				dayOfWeek = context.getResources().getString(R.string.mon);
				break;
			case Calendar.TUESDAY :
				dayOfWeek = context.getResources().getString(R.string.tue);
				break;
			case Calendar.WEDNESDAY :
				dayOfWeek = context.getResources().getString(R.string.wed);
				break;
			case Calendar.THURSDAY :
				dayOfWeek = context.getResources().getString(R.string.thu);
				break;
			case Calendar.FRIDAY :
				dayOfWeek = context.getResources().getString(R.string.fri);
				break;
			case Calendar.SATURDAY :
				dayOfWeek = context.getResources().getString(R.string.sat);
				break;
			}
		}
		return dayOfWeek;
	}
}
