/*
 * Stand-in for the TV setup app's registered-TV provider
 * (content://com.samsung.android.easysetup.registeredtv), another app on the phone: holds the TVs
 * it is given, one row each, in an in-memory database.
 */
package com.samsung.android.easysetup;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class RegisteredTvProvider extends ContentProvider {
    public static final String AUTHORITY = "com.samsung.android.easysetup.registeredtv";
    private static final String TABLE = "registeredtv";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, name TEXT, bt TEXT, ble TEXT, p2p TEXT,"
                + " wifi TEXT, ethernet TEXT, ssid TEXT, bssid TEXT, allowedservice TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(TABLE, null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/registeredtv";
    }
}
