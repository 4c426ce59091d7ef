package com.samsung.android.app.withtv.briefontv;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Parcel;
import android.util.Log;

import java.util.Calendar;

/**
 * One alarm row. alarmTime is HHMM, so 730 means 07:30. alarmAlertTime is epoch milliseconds, and
 * -1 means no alert is pending.
 */
public class AlarmItem implements Cloneable {
	private static final String TAG = "BriefOnTV_AlarmItem";
	public String id;
	public int activate;
	public long createTime;
	public long alarmAlertTime;
	public int alarmTime;
	public int repeatType;

	public AlarmItem() {
		id = "";
		activate = AlarmConst.ALARM_INACTIVE;
		createTime = -1;
		alarmAlertTime = -1;
		alarmTime = -1;
		repeatType = 0;
	}

	/**
	 * Calculates the first alert time and activates the alarm.
	 */
	public void calculateFirstAlertTime() {
		// Requires alarmAlertTime to be set first, for example by calculateOriginalAlertTime.
		Log.i(TAG, "calculateFirstAlertTime");

		Calendar calendar = Calendar.getInstance();
		long baseTimeMillis = calendar.getTimeInMillis();
		Calendar calendar_temp = Calendar.getInstance();
		calendar_temp.setTimeInMillis(alarmAlertTime);
		Log.d(TAG, "calendar(baseTimeMillis)=" + baseTimeMillis
				+ "/ system=" + System.currentTimeMillis() + "/alarmAlertT___="
				+ alarmAlertTime);

		// Start one day earlier so the day of the original alert time is checked too.
		Calendar tempCal = Calendar.getInstance();
		tempCal.setTimeInMillis(alarmAlertTime);
		tempCal.add(Calendar.DAY_OF_YEAR, -1);
		alarmAlertTime = getNextAlertTime(tempCal);

		Log.d(TAG, "activate=" + activate + "/ baseTimeMillis="
				+ baseTimeMillis +  "/ alarmAlertT___=" + alarmAlertTime);
		
		
		// Already in the past: move on to the following alert day.
		if (alarmAlertTime < baseTimeMillis) {
			calendar.setTimeInMillis(alarmAlertTime);
			alarmAlertTime = getNextAlertTime(calendar);
		}
		activate = AlarmConst.ALARM_ACTIVE;
	}

	/**
	 * Sets the alert time to today at the alarm time.
	 */
	public void calculateOriginalAlertTime() {
		Calendar tempCal = Calendar.getInstance();
		// Splits HHMM: 1945 gives hour 19 and minute 45.
		tempCal.set(Calendar.HOUR_OF_DAY, alarmTime / 100);
		tempCal.set(Calendar.MINUTE, alarmTime % 100);
		tempCal.set(Calendar.SECOND, 0);
		tempCal.set(Calendar.MILLISECOND, 0);
		alarmAlertTime = tempCal.getTimeInMillis();
	}

	/**
	 * 
	 * Recalculate all alarm type.
	 */
	public void calculateNextAlertTime() {

		Log.i(TAG, "calculateNextAlertTime");
		
		Calendar calendar = Calendar.getInstance();
		long baseTimeMillis = calendar.getTimeInMillis();
		calculateAlertTime(baseTimeMillis);
	}

	private void calculateAlertTime(long baseTimeMillis) {
		// Only recalculated once the current alert time has passed the base time.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(baseTimeMillis);

		
		// Nothing changes while the stored alert still lies in the future.
		if (baseTimeMillis > alarmAlertTime) {
			if ((repeatType & 0x0f) == AlarmConst.ALARM_AT_WEEKLY) {
				// do nothing for weekly alarm.
			} else {
				// A single remaining day, or none, means this alert was the last one, so the alarm
				// is disabled.
				int count = getAlertDayCount();
				if (count <= 1) {
					// for 'No-repeating' alarm and 'Repeat-Today-Only' alarm
					// no more alarm would be triggered
					alarmAlertTime = -1;
					activate = AlarmConst.ALARM_INACTIVE;
					Log.d(TAG,
							"----------------- ALARM_INACTIVE -----------------");
					Log.d(TAG, "alarm set as tomorrow.");
					return;
				}
				// Removes today's day bit, so a one-shot alarm with several days keeps only the
				// days still to come.
				clearRepeatDay(calendar);
			}
			
			int interval = getNextAlertDayOffset(calendar);
			activate = AlarmConst.ALARM_ACTIVE;

			// getNextAlertTime() calculate base time.
			// calendar would be changed here.
			alarmAlertTime = getNextAlertTime(calendar);
			// Steps forward one alert day at a time until the alert is no longer in the past.
			while (baseTimeMillis > alarmAlertTime) {
				calendar.setTimeInMillis(alarmAlertTime);
				alarmAlertTime = getNextAlertTime(calendar);
			}
			
			if (activate == AlarmConst.ALARM_ACTIVE) {
				Log.d(TAG, "----------------- ALARM_ACTIVE -----------------");
			}
			Log.d(TAG, "new alarm set as normal alarm on next (" + interval
					+ ") day");
			
		}
	}

	/**
	 * Calculate next alert time with calendar base. Calendar base time also
	 * changed here
	 * 
	 * @param calendar
	 * @return next alert time.
	 */
	private long getNextAlertTime(Calendar calendar) {
		Log.d(TAG, "1 getNextAlertTime : " + calendar.getTime().toString());
		// Moves to the next flagged day strictly after the calendar's day, never the same day.
		// With no days set the offset is 0, and the alert moves to the next day.
		calendar.add(Calendar.DAY_OF_YEAR, Math.max(1, getNextAlertDayOffset(calendar)));
		Log.d(TAG, "2 getNextAlertTime : " + calendar.getTime().toString());
		calendar.set(Calendar.HOUR_OF_DAY, alarmTime / 100);
		calendar.set(Calendar.MINUTE, alarmTime % 100);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Log.d(TAG, "3 getNextAlertTime : " + calendar.getTime().toString());

		return calendar.getTimeInMillis();
	}

	/**
	 * Returns 1 to 7 days until the next day whose bit is set in repeatType. A result of 7 means
	 * only the same weekday repeats. A result of 0 means no bit is set.
	 */
	public int getNextAlertDayOffset(Calendar sourceCal) {
		int currentDay = sourceCal.get(Calendar.DAY_OF_WEEK);
		// Shifted right by 4 per day number, this gives the day's REPEAT_FLAG.
		int windowSearchFlag = 0x10000000;
		int offset = 0;

		for (int i = 1; i <= 7; i++) {
			int judgeDay = currentDay + i;
			if (judgeDay > 7)
				judgeDay -= 7;

			int judgeFlag = windowSearchFlag >> (4 * judgeDay);
			// repeatType is shifted right by 4 so the day nibbles line up with judgeFlag.
			if ((repeatType>>4 & judgeFlag) > 0) {
				offset = i;
				return offset;
			}
		}
		return offset;
	}

	public int getAlertDayCount() {
		int nCount = 0;

		int flag = AlarmConst.REPEAT_FLAG_SATURDAY;
		// The shift comes before the test, so the flags checked run from 0x10 up to 0x10000000.
		// The Saturday nibble 0x1 is not among them.
		for (int i = 0; i < 7; i++) {
			flag = flag << 4;
			if ((repeatType & flag) > 0) {
				nCount++;
			}
		}
		Log.d(TAG, "nCount : " + nCount);
		return nCount;
	}

	public void clearRepeatDay(Calendar calendar) {
		int offset = calendar.get(Calendar.DAY_OF_WEEK);
		int operator = 0x00000001;
		// There are 8 - offset shifts, so for Calendar day d the mask is 1 << 4 × (8 - d): Sunday
		// (1) gives 0x10000000 and Saturday (7) gives 0x10.
		for (int i = 0; i <= 7 - offset; i++)
			operator = operator << 4;

		Log.d(TAG, "offset:" + offset);
		Log.d(TAG, "repeat type : " + Integer.toHexString(repeatType));
		Log.d(TAG,
				"operator : " + Integer.toHexString(operator) + "\n~operator : "
						+ Integer.toHexString(~operator));
		repeatType = repeatType & ~operator;
		Log.d(TAG, "repeat type : " + Integer.toHexString(repeatType));
	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put(AlarmConst.TAG_ID, id);
		values.put(AlarmConst.TAG_ACTIVATION, activate);
		values.put(AlarmConst.TAG_CREATETIME, createTime);
		values.put(AlarmConst.TAG_ALARMALERTTIME, alarmAlertTime);
		values.put(AlarmConst.TAG_ALARMTIME, alarmTime);
		values.put(AlarmConst.TAG_REPEATTYPE, repeatType);
		return values;
	}
	
	public static final AlarmItem createItemFromCursor(Cursor cursor) {
		AlarmItem item = new AlarmItem();
		// Reads by fixed position, so it relies on a projection that returns the columns in
		// COLUMNS order.
		item.id = cursor.getString(AlarmProvider.COLUMN_ID);
		item.activate = cursor.getInt(AlarmProvider.COLUMN_ALARMACTIVE);
		item.createTime = cursor.getLong(AlarmProvider.COLUMN_CREATETIME);
		item.alarmAlertTime = cursor.getLong(AlarmProvider.COLUMN_ALARMALERTTIME);
		item.alarmTime = cursor.getInt(AlarmProvider.COLUMN_ALARMTIME);
		item.repeatType = cursor.getInt(AlarmProvider.COLUMN_REPEATTYPE);
		return item;
	}	

	@Override
	public final String toString() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(alarmAlertTime);
		
		String toReturn = "==========================================\n";
		toReturn = toReturn + "id : " + id + ", \n";
		toReturn = toReturn + "activate : " + activate + ", \n";				
		toReturn = toReturn + "AlertT___ (at cal) : " + calendar.getTime().toString() + ", \n";
		toReturn = toReturn + "alarmT___ : " + Integer.toString(alarmTime) + ", \n";
		toReturn = toReturn + "repeatType : 0x" + Integer.toHexString(repeatType) + ", \n";
		calendar.setTimeInMillis(createTime);
		toReturn = toReturn + "createTime : " + calendar.getTime().toString() + ", \n";
		toReturn = toReturn + "==========================================";
		
		return toReturn;
	}
	
	
	
	/**
	 * The field order here must match readFromIntent exactly, because the bytes carry no field
	 * tags.
	 */
	public void writeToParcel(Parcel parcel) {
		parcel.writeString(id);
		parcel.writeInt(activate);
		parcel.writeLong(createTime);
		parcel.writeLong(alarmAlertTime);
		parcel.writeInt(alarmTime);
		parcel.writeInt(repeatType);
	}
	
	/**
	 * Leaves the fields unchanged when the extra is missing.
	 */
	public void readFromIntent(Intent intent) {
		byte[] bytes = intent.getByteArrayExtra(AlarmConst.ALARM_DATA);
		if (bytes != null) {
			Parcel parcel = Parcel.obtain();
			parcel.unmarshall(bytes, 0, bytes.length);
			parcel.setDataPosition(0);
			id = parcel.readString();
			activate = parcel.readInt();
			createTime = parcel.readLong();
			alarmAlertTime = parcel.readLong();
			alarmTime = parcel.readInt();
			repeatType = parcel.readInt();
			parcel.recycle();
		}
	}	
}
