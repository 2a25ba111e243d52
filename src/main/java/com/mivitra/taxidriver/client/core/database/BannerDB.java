/*
 * Keeps the latest ad banner set in a one-row SQLite table. saveBanner clears the table, then
 * inserts a single row holding the applyTo value and the banner list as Gson JSON. loadBanners and
 * loadApplyTo read one column of the first row through readColumn, and loadBanners turns the JSON
 * text back into a list.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.client.core.model.AdsBanner;
import com.mivitra.taxidriver.client.core.model.Banner;

import java.util.List;

/**
 * The Banner table holds one row: the latest ads, their list kept as JSON text.
 */
class BannerDB {
    private static final String TABLE_NAME = "Banner";
    private static final String COLUMN_APPLY_TO = "applyTo";
    private static final String COLUMN_BANNERS = "banners";

    /**
     * Replaces the stored ads with these.
     */
    static void saveBanner(SQLiteDatabase db, AdsBanner adsBanner) {
        // Removing every row before the insert leaves only the new row, so the first row read back
        // is the one just saved.
        db.delete(TABLE_NAME, null, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_APPLY_TO, adsBanner.getApplyTo());
        values.put(COLUMN_BANNERS, new Gson().toJson(adsBanner.getResponse()));
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * The stored banners; null when none were saved.
     */
    static List<Banner> loadBanners(SQLiteDatabase db) {
        String json = readColumn(db, COLUMN_BANNERS);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // The anonymous TypeToken subclass keeps the generic List<Banner> type, so Gson builds
        // Banner objects rather than maps.
        return new Gson().fromJson(json, new TypeToken<List<Banner>>() {}.getType());
    }

    /**
     * Gives null when the table holds no row.
     */
    static String loadApplyTo(SQLiteDatabase db) {
        return readColumn(db, COLUMN_APPLY_TO);
    }

    private static String readColumn(SQLiteDatabase db, String column) {
        // Only the requested column is fetched, with no selection, and only the cursor's first row
        // is read.
        Cursor cursor = db.query(TABLE_NAME, new String[]{column}, null, null, null, null, null);
        String value = null;
        if (cursor.moveToFirst()) {
            value = cursor.getString(0);
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return value;
    }
}
