/*
 * Keeps the in-China flag and the last known location in a single-row SQLite table, reached
 * through one instance per process. Each setter writes only its own columns through save, which
 * updates every row or inserts a row when the table is empty, so the flag and the location share
 * that one row. Readers take the first row, and all public reads and writes are synchronized on
 * the instance.
 */
package com.mivitra.mapprovider.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;

/**
 * One row: whether the device was last seen in China (Tencent maps and search are used there)
 * and the last known location, kept for when no live fix is at hand.
 */
public class LocationDB extends SQLiteOpenHelper {
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "location.db";
    private static final String TABLE_NAME = "location";
    private static LocationDB instance;

    private final String inChina = "in_china";
    private final String latitude = "latitude";
    private final String longitude = "longitude";
    private final String accuracy = "accuracy";
    private final String bearing = "bearing";
    private final String time = "time";
    private final String provider = "provider";

    private LocationDB(Context context) {
        // The application context keeps the long-lived instance from holding on to the Context
        // that was passed in.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    public static synchronized LocationDB getInstance(Context context) {
        if (instance == null) {
            instance = new LocationDB(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + inChina + " INTEGER, " + latitude + " REAL, "
                + longitude + " REAL, " + accuracy + " REAL, " + bearing + " REAL, " + time + " INTEGER, "
                + provider + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the stored row and recreates an empty table, so the flag and
        // the location are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    private void save(ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // update with no where clause touches every row. For example, setIsInChina(true) on an
        // empty table updates 0 rows and then inserts in_china=1 with null location columns; a
        // later addLastKnowLocation updates that same row and leaves in_china as it is.
        if (db.update(TABLE_NAME, values, null, null) == 0) {
            db.insert(TABLE_NAME, null, values);
        }
    }

    public synchronized boolean isInChina() {
        boolean result = false;
        Cursor cursor = getReadableDatabase().rawQuery("select " + inChina + " from " + TABLE_NAME, null);
        // With no row yet, the result stays false.
        if (cursor.moveToFirst()) {
            // Only a stored 1 counts as true.
            result = cursor.getInt(0) == 1;
        }
        cursor.close();
        return result;
    }

    public synchronized void setIsInChina(boolean isInChina) {
        ContentValues values = new ContentValues();
        values.put(inChina, isInChina ? 1 : 0);
        save(values);
    }

    /**
     * location must not be null; time is stored as the value Location.getTime returns, in
     * milliseconds since the epoch.
     */
    public synchronized void addLastKnowLocation(Location location) {
        ContentValues values = new ContentValues();
        values.put(latitude, location.getLatitude());
        values.put(longitude, location.getLongitude());
        values.put(accuracy, location.getAccuracy());
        values.put(bearing, location.getBearing());
        values.put(time, location.getTime());
        values.put(provider, location.getProvider());
        save(values);
    }

    /**
     * Null until a location has been stored.
     */
    public synchronized Location getLastKnowLocation() {
        Location location = null;
        Cursor cursor = getReadableDatabase().rawQuery("select " + latitude + ", " + longitude + ", " + accuracy
                + ", " + bearing + ", " + time + ", " + provider + " from " + TABLE_NAME, null);
        // The null check on latitude catches a row that only setIsInChina has written, whose
        // location columns are still null.
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            // The stored provider name becomes the new Location's provider; the other fields are
            // copied column by column.
            location = new Location(cursor.getString(5));
            location.setLatitude(cursor.getDouble(0));
            location.setLongitude(cursor.getDouble(1));
            location.setAccuracy(cursor.getFloat(2));
            location.setBearing(cursor.getFloat(3));
            location.setTime(cursor.getLong(4));
        }
        cursor.close();
        return location;
    }
}
