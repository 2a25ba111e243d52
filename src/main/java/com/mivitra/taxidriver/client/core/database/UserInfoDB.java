/*
 * Stores the signed-in driver's profile as a single row in the User table and reads it back. Every
 * query reads only the first row. insertOrUpdateUser keeps the table to one row by updating all
 * rows and inserting only when nothing was updated. The password column passes through
 * Base64.encrypt on write and Base64.decrypt on read, and the avatar value gets a time suffix on
 * each write.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.user.CompanyInfo;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.core.model.user.PhoneFormat;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.client.core.utils.Base64;

import java.util.HashMap;

class UserInfoDB {
    static final String TABLE_NAME = "User";

    private static final String COLUMN_USER_ID = "userId";
    private static final String COLUMN_FIRST_NAME = "firstName";
    private static final String COLUMN_LAST_NAME = "lastName";
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_COUNTRY_PCODE = "countryPCode";
    private static final String COLUMN_FULL_PHONE = "fullPhone";
    private static final String COLUMN_PASSWORD = "mk";
    private static final String COLUMN_EMAIL = "email";
    private static final String COLUMN_AVATAR = "avatar";
    private static final String COLUMN_DEVICE_TOKEN = "deviceToken";
    private static final String COLUMN_FLEET_ID = "fleetId";
    private static final String COLUMN_DRIVER_LICENSE_NUMBER = "driverLicenseNumber";
    private static final String COLUMN_COMPANY_NAME = "companyName";
    private static final String COLUMN_FORCE_METER = "forceMeter";

    /**
     * Holds only the column list, without CREATE TABLE or parentheses, so whoever builds the table
     * statement supplies those; the names here must stay in step with the constants above.
     */
    static String CREATE_TABLE_SQL =
            COLUMN_USER_ID + " TEXT," +
                    COLUMN_FIRST_NAME + " TEXT," +
                    COLUMN_LAST_NAME + " TEXT," +
                    COLUMN_PASSWORD + " TEXT," +
                    COLUMN_PHONE + " TEXT," +
                    COLUMN_COUNTRY_PCODE + " TEXT," +
                    COLUMN_FULL_PHONE + " TEXT," +
                    COLUMN_EMAIL + " TEXT," +
                    COLUMN_AVATAR + " TEXT," +
                    COLUMN_DEVICE_TOKEN + " TEXT," +
                    COLUMN_DRIVER_LICENSE_NUMBER + " TEXT," +
                    COLUMN_COMPANY_NAME + " TEXT," +
                    COLUMN_FLEET_ID + " TEXT," +
                    COLUMN_FORCE_METER + " INTEGER";

    /**
     * Returns null when the table is empty; otherwise builds the full UserInfo from the first row,
     * nesting the phone fields in a PhoneFormat and licence, company and force-meter in a
     * DriverInfo.
     */
    static UserInfo queryUserInfo(SQLiteDatabase db) {
        String sql = "SELECT * FROM " + UserInfoDB.TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        UserInfo userInfo = null;
        if (cursor.moveToFirst()) {
            userInfo = new UserInfo();
            userInfo.setPhoneFormat(new PhoneFormat(
                    cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_COUNTRY_PCODE)),
                    cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_PHONE)),
                    cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_FULL_PHONE))
            ));
            // The stored value goes back through Base64.decrypt, matching the encrypt call in
            // insertOrUpdateUser.
            userInfo.setPassword(Base64.decrypt(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_PASSWORD))));
            userInfo.setUserId(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_USER_ID)));
            userInfo.setLastName(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_LAST_NAME)));
            userInfo.setFirstName(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_FIRST_NAME)));
            userInfo.setAvatar(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_AVATAR)));
            userInfo.setEmail(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_EMAIL)));
            userInfo.setDeviceToken(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_DEVICE_TOKEN)));
            userInfo.setFleetId(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_FLEET_ID)));
            // forceMeter counts as true for any stored value above zero, so 1 gives true and 0
            // gives false.
            userInfo.setDriverInfo(new DriverInfo(
                    cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_DRIVER_LICENSE_NUMBER)),
                    new CompanyInfo(cursor.getString(cursor.getColumnIndex(UserInfoDB.COLUMN_COMPANY_NAME))),
                    cursor.getInt(cursor.getColumnIndex(UserInfoDB.COLUMN_FORCE_METER)) > 0
            ));
        }
        cursor.close();
        return userInfo;
    }

    static DriverInfo queryDriverInfo(SQLiteDatabase db) {
        String sql = "SELECT driverLicenseNumber, companyName, forceMeter FROM User";
        Cursor cursor = db.rawQuery(sql, null);
        DriverInfo result = null;
        if (cursor.moveToFirst()) {
            // Indexes 0, 1 and 2 follow the column order in the SELECT, so changing the select
            // list means changing these indexes too.
            result = new DriverInfo(cursor.getString(0),
                    new CompanyInfo(cursor.getString(1)),
                    cursor.getInt(2) > 0);
        }
        cursor.close();
        return result;
    }

    /**
     * Returns false both when no row exists and when forceMeter is not above zero.
     */
    static boolean queryForceMeter(SQLiteDatabase db) {
        String sql = "SELECT forceMeter FROM User";
        Cursor cursor = db.rawQuery(sql, null);
        boolean forceMeter = false;
        if (cursor.moveToFirst()) {
            forceMeter = cursor.getInt(0) > 0 ;
        }
        cursor.close();
        return forceMeter;
    }


    /**
     * True when at least one User row exists, whatever its userId holds.
     */
    static boolean hasUserData(SQLiteDatabase db) {
        String sql = "SELECT userId FROM User";
        Cursor cursor = db.rawQuery(sql, null);
        boolean result = cursor.moveToFirst();
        cursor.close();
        return result;
    }

    /**
     * Returns null rather than an empty map when no row exists; the keys are the literal names
     * userId and fleetId. Synchronized on the UserInfoDB class, as queryFullPhone is.
     */
    synchronized static HashMap<String, String> queryUserIdAndFleetId(SQLiteDatabase db) {
        String sql = "SELECT "+COLUMN_USER_ID+","+COLUMN_FLEET_ID+" from "+TABLE_NAME;
        Cursor cursor = db.rawQuery(sql, null);
        HashMap<String, String> result = null;
        if (cursor.moveToFirst()) {
            result = new HashMap<>();
            result.put("userId", cursor.getString(cursor.getColumnIndex(COLUMN_USER_ID)));
            result.put("fleetId", cursor.getString(cursor.getColumnIndex(COLUMN_FLEET_ID)));
        }
        cursor.close();
        return result;
    }

    /**
     * getPhoneFormat, getDriverInfo and its getCompany must be non-null, or building the values
     * throws a NullPointerException before anything is written.
     */
    static void insertOrUpdateUser(SQLiteDatabase db, UserInfo user) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PHONE, user.getPhoneFormat().getNumber());
        cv.put(COLUMN_COUNTRY_PCODE, user.getPhoneFormat().getCountry());
        cv.put(COLUMN_FULL_PHONE, user.getPhoneFormat().getFull());
        cv.put(COLUMN_PASSWORD, Base64.encrypt(user.getPassword()));
        cv.put(COLUMN_USER_ID, user.getUserId());
        cv.put(COLUMN_LAST_NAME, user.getLastName());
        cv.put(COLUMN_FIRST_NAME, user.getFirstName());
        // Appends a suffix ending in the current time in milliseconds, so the stored avatar string
        // differs on every save even for the same URL; updateAvatar does the same.
        cv.put(COLUMN_AVATAR, user.getAvatar() + "?&amp;" + System.currentTimeMillis());
        cv.put(COLUMN_EMAIL, user.getEmail());
        cv.put(COLUMN_DEVICE_TOKEN, user.getDeviceToken());
        cv.put(COLUMN_FLEET_ID, user.getFleetId());
        cv.put(COLUMN_DRIVER_LICENSE_NUMBER, user.getDriverInfo().getDriverLicenseNumber());
        cv.put(COLUMN_FORCE_METER, user.getDriverInfo().isForceMeter() ? 1 : 0);
        cv.put(COLUMN_COMPANY_NAME, user.getDriverInfo().getCompany().getName());
        // An update with no where clause touches every row; the insert runs only when the table
        // was empty, which keeps the table to one row.
        int rs = db.update(TABLE_NAME, cv, null, null);
        if (rs == 0) {
            db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * Changes the avatar on existing rows only; if the table is empty, nothing is written.
     */
    static void updateAvatar(SQLiteDatabase db, String avatarUrl){
        final ContentValues cv = new ContentValues();
        cv.put(COLUMN_AVATAR, avatarUrl + "?&amp;" +System.currentTimeMillis());
        db.update(TABLE_NAME, cv, null, null);
    }

    static String queryUserId(SQLiteDatabase db) {
        String sql = "SELECT userId from User";
        Cursor cursor = db.rawQuery(sql, null);
        String userId = null;
        if (cursor.moveToFirst())
            userId = cursor.getString(0);
        cursor.close();
        return userId;
    }

    synchronized static String queryFullPhone(SQLiteDatabase db) {
        String sql = "SELECT fullPhone FROM User";
        Cursor cursor = db.rawQuery(sql, null);
        String fullPhone = null;
        if (cursor.moveToFirst()) {
            fullPhone = cursor.getString(0);
        }
        cursor.close();
        return fullPhone;
    }

    /**
     * Unlike the other single-value queries here, starts from an empty string, so no row gives ""
     * instead of null.
     */
    static String queryDeviceToken(SQLiteDatabase db) {
        String sql = "SELECT deviceToken FROM User";
        Cursor cursor = db.rawQuery(sql, null);
        String token = "";
        if (cursor.moveToFirst()) {
            token = cursor.getString(0);
        }
        cursor.close();
        return token;
    }

    /**
     * Like updateAvatar, updates every row and writes nothing when the table is empty.
     */
    static void updateToken(SQLiteDatabase db, String token) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DEVICE_TOKEN, token);
        db.update(TABLE_NAME, cv, null, null);
    }
}
