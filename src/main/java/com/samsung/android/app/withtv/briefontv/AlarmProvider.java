/*
 * Stores alarms in one SQLite table behind a ContentProvider and schedules the earliest active one
 * with AlarmManager. The provider methods pass selection and arguments straight to that table and
 * use the uri only for change notification or the returned insert uri. The static helpers go
 * through the ContentResolver: getNextAlarm picks the row to fire, and enableAlert or
 * enableNextAlert turn an item into a wakeup broadcast carrying the marshalled AlarmItem. One
 * static PendingIntent is shared by clearAlert, enableAlert and enableNextAlert, and each
 * scheduling call cancels it before setting a new one.
 */
package com.samsung.android.app.withtv.briefontv;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.os.Parcel;
import android.text.format.DateFormat;
import android.util.Log;

public class AlarmProvider extends ContentProvider {
	private static final String TAG = "BriefOnTV_AlarmProvider";
	public static final String AUTHORITY = "com.samsung.android.app.briefontv.contentprovider.data";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
	/**
	 * Cursor positions for a null projection, matching CREATE_TABLE_ALARM's column order; a query
	 * with another projection would make AlarmItem.createItemFromCursor read the wrong columns.
	 */
	public static final int COLUMN_ID = 0;
	public static final int COLUMN_ALARMACTIVE = 1;
	public static final int COLUMN_CREATETIME = 2;
	public static final int COLUMN_ALARMALERTTIME = 3;
	public static final int COLUMN_ALARMTIME = 4;
	public static final int COLUMN_REPEATTYPE = 5;
	/**
	 * Set in onCreate; the helper opens the database only at the first getWritableDatabase call.
	 */
	private SQLiteOpenHelper mOpenHelper;
	
	
	



	// --------------------------------------------------------------------
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, AlarmConst.DATABASE_NAME, null, AlarmConst.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(AlarmConst.CREATE_TABLE_ALARM);

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops all rows; nothing is carried over to the new table.
			db.execSQL("DROP TABLE IF EXISTS " + AlarmConst.TABLE_NAME);
			onCreate(db);
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row; the result is the number of rows removed.
		SQLiteDatabase database = mOpenHelper.getWritableDatabase();

		int ret = database.delete(AlarmConst.TABLE_NAME, selection,
				selectionArgs);

		return ret;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();

		// SQLiteDatabase.insert returns -1 on failure, giving null here; the number appended to
		// the uri is SQLite's rowid, not the text _id value.
		long rowId = db.insert(AlarmConst.TABLE_NAME, null, values);
		if (rowId > 0) {
			Uri returnUri = ContentUris.withAppendedId(uri, rowId);
			return returnUri;
		}
		return null;
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(AlarmConst.TABLE_NAME);
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, sortOrder);

		// Registers the cursor for change notifications on the caller's uri.
		c.setNotificationUri(getContext().getContentResolver(), uri);

		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase database = mOpenHelper.getWritableDatabase();
		int retVal = database.update(AlarmConst.TABLE_NAME, values, selection,
				selectionArgs);
		return retVal;
	}

	public static final boolean findAlarm(Context context, String id) {
		boolean res = false;
		ContentResolver contentResolver = context.getContentResolver();
		// _id is the primary key, so at most one row matches and the sort order has no effect;
		// true means the id is stored.
		Cursor cursor = contentResolver.query(CONTENT_URI, null, AlarmConst.TAG_ID + " = ?", new String[] { id },  AlarmConst.TAG_CREATETIME + " DESC");
		cursor.moveToFirst();
		res = (cursor.getCount() > 0);
		cursor.close();
		return res;
	}

	/**
	 * Returns null when no row has the id, otherwise a new item built from the matching row.
	 */
	public static final AlarmItem getAlarm(Context context, String id) {
		AlarmItem res = null;
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(CONTENT_URI, null, AlarmConst.TAG_ID + " = ?", new String[] { id },  AlarmConst.TAG_CREATETIME + " DESC");
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			res = new AlarmItem();
			res = AlarmItem.createItemFromCursor(cursor);
			cursor.close();
		} else {
			cursor.close();
		}
		return res;
	}

	public static final AlarmItem getNextAlarm(Context context) {
		AlarmItem res = null;
		ContentResolver contentResolver = context.getContentResolver();
		// Only rows with active > 0 are read, and ascending alert time puts the earliest first;
		// null is returned when none is active.
		Cursor cursor = contentResolver.query(CONTENT_URI, null, AlarmConst.TAG_ACTIVATION + " > 0", null, AlarmConst.TAG_ALARMALERTTIME + " ASC");
		if (cursor != null) {
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				long time = cursor.getLong(COLUMN_ALARMALERTTIME);
				cursor.close();
				// Queries again by that alert time so that, when alarms share a time, the most
				// recently created active one wins.
				cursor = contentResolver.query(CONTENT_URI, null, AlarmConst.TAG_ALARMALERTTIME + " = " + time + " AND " + AlarmConst.TAG_ACTIVATION + " > 0", null, AlarmConst.TAG_CREATETIME + " DESC");
				cursor.moveToFirst();
				res = new AlarmItem();
				res = AlarmItem.createItemFromCursor(cursor);
				cursor.close();
				Log.d(TAG, "getNextAlarm time is " + time);
			} else {
				cursor.close();
			}
		}
		return res;
	}
	
	/**
	 * Static, so it is shared by all calls and lost when the process ends; enableNextAlert covers
	 * the lost case by building a matching PendingIntent to cancel.
	 */
	private static PendingIntent mPendingIntent = null;
	
	/**
	 * Cancels only the alert held in mPendingIntent; when it is null nothing is cancelled at
	 * AlarmManager.
	 */
	public static void clearAlert(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (mPendingIntent != null) 
			alarmManager.cancel(mPendingIntent);
		
		mPendingIntent = null;
	}

	public static void enableAlert(Context context, AlarmItem item) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (mPendingIntent != null) 
			alarmManager.cancel(mPendingIntent);

		Log.d(TAG, "enableAlert with item. time : " + item.alarmAlertTime + ", (" +item.alarmTime + ")");
		
		// The item travels as marshalled Parcel bytes under ALARM_DATA in writeToParcel order, and
		// AlarmItem.readFromIntent unmarshals them in that same order.
		Intent intent = new Intent(AlarmConst.BROADCAST_ALARM);
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel);
		parcel.setDataPosition(0);
		intent.putExtra(AlarmConst.ALARM_DATA, parcel.marshall());
		// Same action and request code 0 with FLAG_CANCEL_CURRENT cancel any earlier matching
		// PendingIntent, so its old extras are not reused.
		mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// From KITKAT on, set() may be deferred by the system, so setExact keeps the alert at
		// alarmAlertTime; before that, set() already fires at the given time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, item.alarmAlertTime, mPendingIntent);
		} else {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, item.alarmAlertTime, mPendingIntent);
		}
		// Recycled only after marshall() has copied its bytes into the extra.
		parcel.recycle();

	}

	public static void enableNextAlert(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Reads the table on every call, so the scheduled alert follows whichever rows are active
		// at that moment.
		AlarmItem item = getNextAlarm(context);

		Log.d(TAG, "enableNextAlert next alarm \n" + ((item == null) ? "null" : item.toString()));

		if (item != null) {
			if (mPendingIntent != null)
				am.cancel(mPendingIntent);
		
			Log.d(TAG, "enableNextAlert. time : " + item.alarmAlertTime + ", (" +item.alarmTime + ")");

			Intent intent = new Intent(AlarmConst.BROADCAST_ALARM);
			Parcel parcel = Parcel.obtain();
			item.writeToParcel(parcel);
			parcel.setDataPosition(0);
			intent.putExtra(AlarmConst.ALARM_DATA, parcel.marshall());
			mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				am.set(AlarmManager.RTC_WAKEUP, item.alarmAlertTime, mPendingIntent);
			} else {
				am.setExact(AlarmManager.RTC_WAKEUP, item.alarmAlertTime, mPendingIntent);
			}
			parcel.recycle();
		} else {
			if (mPendingIntent != null) {
				am.cancel(mPendingIntent);
			} else {
				Log.d(TAG, "mPendingIntent == null am.cancel");
				// PendingIntent matching ignores extras, so an intent with the same action and
				// request code 0 matches the one scheduled earlier even after the static field was
				// lost.
				Intent intent = new Intent(AlarmConst.BROADCAST_ALARM);
				mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
				am.cancel(mPendingIntent);
			}
			mPendingIntent = null;
		}

	}
	
	/**
	 * Thin wrapper on DateFormat.is24HourFormat, following the device's 12 or 24 hour setting.
	 */
	public static boolean get24HourMode(final Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
