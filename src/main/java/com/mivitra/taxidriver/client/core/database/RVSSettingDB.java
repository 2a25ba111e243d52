/*
 * Maps an RVSSetting onto two tables. UserSetting holds a single row of user-level revision
 * numbers, the inbox count and the app version, and FleetSetting holds one row per fleet id. QUpDB
 * creates both tables from the SQL strings declared here. loadSetting reads the user row and then
 * every fleet row; saveSetting writes them back, updating first and inserting only when nothing
 * matched; adjustInbox and queryInboxNumber change or read the inbox count in place. Every method
 * works on a database handle passed in by the caller and never opens one itself.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.client.core.model.fleet.FleetRevision;
import com.mivitra.taxidriver.client.core.model.setting.RVSSetting;

import java.util.ArrayList;
import java.util.List;

class RVSSettingDB {

    static final String FLEET_SETTING_TABLE = "FleetSetting";
    static final String USER_SETTING_TABLE = "UserSetting";

    private static final String COLUMN_FLEET_ID = "fleetId";
    private static final String COLUMN_VEHICLE_TYPE = "vehicleType";
    private static final String COLUMN_FARE_FLAT = "fareFlat";
    private static final String COLUMN_FLEET_FARE = "fleetFare";
    private static final String COLUMN_FLEET_INFO = "fleetInfo";
    private static final String COLUMN_FARE_LOCATION = "fareLocation";
    private static final String COLUMN_FARE_NORMAL = "fareNormal";

    private static final String COLUMN_VERSION = "version";
    private static final String COLUMN_USER_INFO = "userInfo";
    private static final String COLUMN_OPERATION = "operation";
    private static final String COLUMN_MASKED_PHONE_NUMBER = "maskedPhoneNumber";
    private static final String COLUMN_INBOX = "inbox";

    static final String CREATE_FLEET_SETTING_SQL = "CREATE TABLE "+ FLEET_SETTING_TABLE +"("
            + COLUMN_FLEET_ID + " TEXT,"
            + COLUMN_VEHICLE_TYPE + " INTEGER,"
            + COLUMN_FARE_FLAT + " INTEGER,"
            + COLUMN_FLEET_FARE + " INTEGER,"
            + COLUMN_FLEET_INFO + " INTEGER,"
            + COLUMN_FARE_LOCATION + " INTEGER,"
            + COLUMN_FARE_NORMAL + " INTEGER)";

    /**
     * Holds one row because saveSetting updates every row before inserting, and only inserts when
     * the table is empty.
     */
    static final String CREATE_USER_SETTING_SQL = "CREATE TABLE "+ USER_SETTING_TABLE +"("
            + COLUMN_USER_INFO + " INTEGER,"
            + COLUMN_OPERATION + " INTEGER,"
            + COLUMN_MASKED_PHONE_NUMBER + " INTEGER,"
            + COLUMN_VERSION + " TEXT,"
            + COLUMN_INBOX + " INTEGER)";

    /**
     * Returns null when UserSetting has no row, even if FleetSetting has rows, because the fleet
     * list is loaded only inside the branch that found a user row.
     */
    static RVSSetting loadSetting(SQLiteDatabase db) {

        RVSSetting setting = null;

        Cursor c = db.rawQuery("SELECT * FROM " + USER_SETTING_TABLE, null);
        // Only the first row is read. Any later rows are ignored.
        if (c.moveToFirst()) {
            setting = new RVSSetting();
            setting.setVersion(c.getString(c.getColumnIndex(COLUMN_VERSION)));
            setting.setUserInfo(c.getInt(c.getColumnIndex(COLUMN_USER_INFO)));
            setting.setInbox(c.getInt(c.getColumnIndex(COLUMN_INBOX)));
            setting.setOperation(c.getInt(c.getColumnIndex(COLUMN_OPERATION)));
            setting.setMaskedPhoneNumber(c.getInt(c.getColumnIndex(COLUMN_MASKED_PHONE_NUMBER)));
            setting.setFleetInfo(loadFleetRevisions(db));
        }
        c.close();

        return setting;
    }

    /**
     * The lock is the RVSSettingDB class object. adjustInbox does not take it, so the lock only
     * orders calls to this method against each other. Returns 0 when the table has no row.
     */
    static synchronized int queryInboxNumber(SQLiteDatabase db) {

        int count = 0;

        Cursor c = db.rawQuery("SELECT " + COLUMN_INBOX + " FROM " + USER_SETTING_TABLE, null);
        if (!c.isClosed()) {
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        }
        c.close();

        return count;
    }

    static void adjustInbox(SQLiteDatabase db, boolean increase) {
        if (increase) {
            // With no UserSetting row, neither UPDATE changes anything, so there is no inbox count
            // until saveSetting inserts the row.
            db.execSQL("UPDATE " + USER_SETTING_TABLE + " SET " + COLUMN_INBOX + " = " + COLUMN_INBOX + "+1");
        } else {
            // The >> operator is SQLite's right shift, and inbox >> 0 equals inbox, so the
            // condition holds for any nonzero count. For example, 3 becomes 2, while 0 matches
            // nothing and stays 0.
            db.execSQL("UPDATE " + USER_SETTING_TABLE + " SET " + COLUMN_INBOX + " = " + COLUMN_INBOX + "-1 WHERE " + COLUMN_INBOX + ">>0");
        }
    }

    static void saveSetting(SQLiteDatabase db, RVSSetting setting) {

        ContentValues values = new ContentValues();
        values.put(COLUMN_USER_INFO, setting.getUserInfo());
        values.put(COLUMN_INBOX, setting.getInbox());
        values.put(COLUMN_OPERATION, setting.getOperation());
        // The stored version is this build's version, not the setting's own version.
        values.put(COLUMN_VERSION, BuildConfig.VERSION_NAME);
        values.put(COLUMN_MASKED_PHONE_NUMBER, setting.getMaskedPhoneNumber());

        // A null where clause updates every row. The insert runs only when the update changed
        // none, which keeps the table at one row.
        int count = db.update(USER_SETTING_TABLE, values, null, null);
        if (count == 0) {
            db.insert(USER_SETTING_TABLE, null, values);
        }

        // Fleet rows are matched by fleetId, so each save updates the rows it names and inserts
        // the rest. Rows for fleets missing from the setting stay in the table, because nothing
        // here deletes them.
        for (FleetRevision fs : setting.getFleetInfo()) {

            ContentValues values1 = new ContentValues();
            values1.put(COLUMN_FLEET_ID, fs.getFleetId());
            values1.put(COLUMN_FLEET_FARE, fs.getFleetFare());
            values1.put(COLUMN_FLEET_INFO, fs.getFleetInfo());
            values1.put(COLUMN_FARE_NORMAL, fs.getFareNormal());
            values1.put(COLUMN_VEHICLE_TYPE, fs.getVehicleType());
            values1.put(COLUMN_FARE_FLAT, fs.getFareFlat());
            values1.put(COLUMN_FARE_LOCATION, fs.getFareLocation());

            count = db.update(FLEET_SETTING_TABLE, values1, COLUMN_FLEET_ID + "=?", new String[]{String.valueOf(fs.getFleetId())});
            if (count == 0) {
                db.insert(FLEET_SETTING_TABLE, null, values1);
            }
        }
    }

    /**
     * Reads every FleetSetting row in cursor order and returns an empty list when the table is
     * empty.
     */
    private static List<FleetRevision> loadFleetRevisions(SQLiteDatabase db) {

        List<FleetRevision> fleetRevisions = new ArrayList<>();

        String sql = "SELECT * FROM " + FLEET_SETTING_TABLE;

        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            // moveToFirst has already positioned the cursor on the first row, so the loop reads
            // before it advances.
            while(!c.isAfterLast()) {
                FleetRevision fs = new FleetRevision();
                fs.setFleetId(c.getString(c.getColumnIndex(COLUMN_FLEET_ID)));
                fs.setFareFlat(c.getInt(c.getColumnIndex(COLUMN_FARE_FLAT)));
                fs.setFareLocation(c.getInt(c.getColumnIndex(COLUMN_FARE_LOCATION)));
                fs.setFareNormal(c.getInt(c.getColumnIndex(COLUMN_FARE_NORMAL)));
                fs.setFleetFare(c.getInt(c.getColumnIndex(COLUMN_FLEET_FARE)));
                fs.setFleetInfo(c.getInt(c.getColumnIndex(COLUMN_FLEET_INFO)));
                fs.setVehicleType(c.getInt(c.getColumnIndex(COLUMN_VEHICLE_TYPE)));

                fleetRevisions.add(fs);

                c.moveToNext();
            }
        }
        c.close();

        return fleetRevisions;
    }
}
