/*
 * Stores a driver's current operation state, a list of plate numbers and a table of
 * per-vehicle-type flags in SQLite, through static helpers that each take an open SQLiteDatabase.
 * The Operation table is used as a single row: every update on it passes a null where clause, so
 * it touches all rows. Writers that may run first use update-then-insert to create the row when
 * the update changes nothing. Plate and vehicle-type rows are replaced as a set, deleting every
 * row before inserting the new list. Flag readers read the current vehicle type from the Operation
 * row and look up that type's "true"/"false" text in the Vehicle table, while update-only setters
 * such as setStatus have no effect until an upserting method has created the row.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Shift;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static members and keeps no state of its own; all state lives in the database passed
 * to each method.
 */
class OperationDB {

    /* Operation */
    private static final String timeZoneColumn = "TIME_ZONE";
    private static final String statusColumn = "STATUS";
    private static final String likedColumn = "LIKED";
    private static final String dislikedColumn = "DISLIKED";
    private static final String vTypeColumn = "V_TYPE";
    private static final String vVehicleIdColumn = "V_VEHICLE_ID";
    private static final String vVehicleNumberColumn = "V_VEHICLE_NUMBER";
    private static final String vPlateNumberColumn = "V_PLATE_NUMBER";

    private static final String vHwMeterColumn = "V_HW_METER";
    /**
     * The shift columns receive Shift field values unchanged in saveOperation and are read back
     * one by one in getShift.
     */
    private static final String shiftIdColumn = "s_shiftId";
    private static final String shiftNameColumn = "s_name";
    private static final String shiftFullColumn = "s_full";
    private static final String shiftMonColumn = "s_Mon";
    private static final String shiftTueColumn = "s_Tue";
    private static final String shiftWedColumn = "s_Wed";
    private static final String shiftThu = "s_Thu";
    private static final String shiftFri = "s_Fri";
    private static final String shiftSat = "s_Sat";
    private static final String shiftSun = "s_Sun";
    /**
     * Holds the Operation.Rating object as Gson JSON text, written by saveOperation and addRating
     * and parsed in getOperation.
     */
    private static final String ratingColumn = "rating";

    private static final String queueIdColumn = "queueId";
    /**
     * Stored as the text "true" or "false" by setJoinedQueue and saveQueueState, and read back by
     * comparing with "true".
     */
    private static final String joinedQueueColumn = "joined_queue";
    private static final String timeColumn = "time";
    /**
     * setTime stores SystemClock.elapsedRealtime() here next to the caller's time, and
     * getElapsedTime subtracts the two.
     */
    private static final String timeUpdateDurationColumn = "time_update_duration";
    private static final String positionColumn = "position";


    static final String OPERATION_TABLE = "Operation";
    /**
     * The schema declares no primary key, so nothing here limits Operation to one row; the
     * single-row use depends on the methods below.
     */
    static final String CREATE_OPERATION_SQL = "CREATE TABLE " + OPERATION_TABLE + "(" + timeZoneColumn + " TEXT," + statusColumn + " INTEGER," + likedColumn + " INTEGER," + dislikedColumn + " INTEGER,"
            + vTypeColumn + " TEXT," + vVehicleIdColumn + " TEXT," + vPlateNumberColumn + " TEXT," + vHwMeterColumn + " TEXT, " + shiftIdColumn + " TEXT," + shiftNameColumn + " TEXT,"
            + shiftFullColumn + " INTEGER," + shiftMonColumn + " TEXT," + shiftTueColumn + " TEXT," + shiftWedColumn + " TEXT," + ratingColumn + " TEXT," + shiftThu + " TEXT," + shiftFri + " TEXT," + shiftSat + " TEXT," + shiftSun
            + " TEXT," + queueIdColumn + " TEXT," + joinedQueueColumn + " TEXT," + positionColumn + " TEXT," + timeColumn + " LONG," + timeUpdateDurationColumn + " LONG," + vVehicleNumberColumn + " TEXT)";

    /* Plate*/
    private static final String plateVehicleIdColumn = "vp_id";
    private static final String platePlateNumberColumn = "vp_plate_number";
    private static final String plateTypeColumn = "vp_type";
    private static final String plateVehicleNumberColumn = "VP_VEHICLE_NUMBER";

    static final String PLATE_TABLE = "VehiclePlate";
    /**
     * No key or unique constraint, so duplicate plates are kept exactly as savePlateNumbers
     * inserts them.
     */
    static final String CREATE_PLATE_SQL = "CREATE TABLE " + PLATE_TABLE + "(" + plateVehicleIdColumn + " TEXT, " + platePlateNumberColumn + " TEXT, " + plateTypeColumn + " TEXT," + plateVehicleNumberColumn + " TEXT)";
    /* Vehicle*/

    private static final String typeColumn = "ty";
    private static final String hideDesRvColumn = "hideDesRV";
    private static final String hideDesOdColumn = "hideDesOD";
    private static final String carHailingColumn = "carHailing";
    private static final String etaBeforeAcceptColumn = "etaBeforeAccept";
    private static final String etaAfterAcceptColumn = "etaAfterAccept";
    private static final String hpColumn = "hp";

    static final String VEHICLE_TABLE = "Vehicle";
    /**
     * Every flag query looks up a row by the ty column. With no unique constraint, duplicate ty
     * values are stored, and the query then reads whichever matching row the cursor returns first.
     */
    static final String CREATE_VEHICLE_SQL = "CREATE TABLE " + VEHICLE_TABLE + "(" + typeColumn + " TEXT, " + hideDesRvColumn + " TEXT, " + carHailingColumn
            + " TEXT, " + etaBeforeAcceptColumn + " TEXT, " + etaAfterAcceptColumn + " TEXT, " + hideDesOdColumn + " TEXT, " + hpColumn + " TEXT)";

    /* Get Operation*/
    static Operation getOperation(@NonNull final SQLiteDatabase db) {
        Operation operation = null;

        // Only the first row is mapped, and vehicle and shift fields are skipped here because
        // getVehicle and getShift read them separately. With no row the method returns null.
        final Cursor c = db.rawQuery("SELECT * FROM " + OPERATION_TABLE, null);

        if (c.moveToFirst()) {
            operation = new Operation();
            operation.setTimezone(c.getString(c.getColumnIndex(OperationDB.timeZoneColumn)));
            operation.setLiked(c.getInt(c.getColumnIndex(likedColumn)));
            operation.setDisLiked(c.getInt(c.getColumnIndex(dislikedColumn)));
            operation.setStatus(c.getInt(c.getColumnIndex(statusColumn)));

            String ratingJson = c.getString(c.getColumnIndex(ratingColumn));
            Gson gson = new Gson();
            // Gson returns null for a null JSON string, so the rating stays null until
            // saveOperation or addRating has written one.
            Operation.Rating rating = gson.fromJson(ratingJson, Operation.Rating.class);
            operation.setRating(rating);

        }

        c.close();

        return operation;
    }

    static int getStatus(@NonNull final SQLiteDatabase db) {
        int status;

        final Cursor c = db.rawQuery("SELECT " + statusColumn + " FROM " + OPERATION_TABLE, null);

        if (c.moveToFirst()) {
            status = c.getInt(c.getColumnIndex(statusColumn));
            c.close();
        } else {
            c.close();
            // With no Operation row the status defaults to 2 instead of failing.
            status = 2;
        }

        return status;
    }

    static void setStatus(@NonNull final SQLiteDatabase db, int status) {
        // Update only: before any upsert has created the row, this changes nothing and the next
        // getStatus still returns 2.
        ContentValues values = new ContentValues();
        values.put(statusColumn, status);
        db.update(OPERATION_TABLE, values, null, null);
    }

    /* Plate*/

    static List<PlateNumber> getPlateNumbers(@NonNull final SQLiteDatabase db) {
        // Stays null when the table is empty, so callers receive null instead of an empty list.
        List<PlateNumber> result = null;
        final Cursor c = db.rawQuery("SELECT * FROM " + PLATE_TABLE, null);
        c.moveToFirst();

        if (c.moveToFirst()) {
            result = new ArrayList<>();
            while (!c.isAfterLast()) {
                final PlateNumber plateNumber = new PlateNumber();
                plateNumber.set_id(c.getString(c.getColumnIndex(plateVehicleIdColumn)));
                plateNumber.setPlateNumber(c.getString(c.getColumnIndex(platePlateNumberColumn)));
                plateNumber.setType(c.getString(c.getColumnIndex(plateTypeColumn)));
                plateNumber.setVhcId(c.getString(c.getColumnIndex(plateVehicleNumberColumn)));
                result.add(plateNumber);
                c.moveToNext();
            }
        }
        c.close();

        return result;
    }

    static void savePlateNumbers(@NonNull final SQLiteDatabase db, @NonNull final List<PlateNumber> plateNumbers) {
        // The where clause "1" matches every row, so the table ends up holding exactly the given
        // list; an empty list leaves it empty.
        db.delete(PLATE_TABLE, "1", null);
        for (PlateNumber plateNumber : plateNumbers) {
            ContentValues plateValues = new ContentValues();
            plateValues.put(plateVehicleIdColumn, plateNumber.get_id());
            plateValues.put(platePlateNumberColumn, plateNumber.getPlateNumber());
            if (plateNumber.getType() != null) {
                plateValues.put(plateTypeColumn, plateNumber.getType().getName());
            } else {
                // A plate without a type is stored with an empty string, so getPlateNumbers reads
                // "" back for it, not null.
                plateValues.put(plateTypeColumn, "");
            }
            plateValues.put(plateVehicleNumberColumn, plateNumber.getVhcId());

            db.insert(PLATE_TABLE, null, plateValues);
        }
    }

    /* Vehicle*/
    static void saveVehicleTypes(@NonNull final SQLiteDatabase db, List<VehicleType> types) {
        // Clears every vehicle type first; a null or empty list therefore leaves the Vehicle table
        // empty, and the check below then blanks any non-empty current type.
        db.delete(VEHICLE_TABLE, "1", null);
        if (types != null && !types.isEmpty()) {
            for (VehicleType type : types) {
                ContentValues values = new ContentValues();
                values.put(typeColumn, type.getTy());
                values.put(hideDesRvColumn, type.isHideDesRV() ? "true" : "false");
                values.put(carHailingColumn, type.isCh() ? "true" : "false");
                values.put(hideDesOdColumn, type.isHideDesOD() ? "true" : "false");
                values.put(etaBeforeAcceptColumn, type.isEb() ? "true" : "false");
                values.put(etaAfterAcceptColumn, type.isEa() ? "true" : "false");
                values.put(hpColumn, type.isHp() ? "true" : "false");
                db.insert(VEHICLE_TABLE, null, values);
            }
        }

        // Clear the current vehicle type if it is no longer among the saved types
        Cursor c = db.rawQuery("SELECT " + OperationDB.vTypeColumn + " FROM " + OPERATION_TABLE, null);
        if (c.moveToFirst()) {
            String currentType = c.getString(0);
            if (!TextUtils.isEmpty(currentType)) {
                // Example: if the Operation row has type "A" and the new list only holds "B", this
                // lookup finds nothing and V_TYPE is set to "". getPlateNumber then returns null,
                // and isCarHailing and isHpForCurrentType find no match and return false.
                Cursor cs = db.rawQuery("select * from " + OperationDB.VEHICLE_TABLE + " where " + OperationDB.typeColumn + "= ?", new String[]{currentType});
                if (!cs.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(vTypeColumn, "");
                    db.update(OperationDB.OPERATION_TABLE, values, null, null);
                }
                cs.close();
            }
        }
        c.close();


    }

    static boolean isHideDesRv(@NonNull final SQLiteDatabase db, String type) {
        // A null type returns false without a query; an unknown type or any stored text other than
        // "true" also yields false.
        if (type == null) {
            return false;
        }
        Cursor c = db.rawQuery("select " + hideDesRvColumn + " from " + VEHICLE_TABLE + " where " + typeColumn + "= ?", new String[]{type});
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    /**
     * Same lookup as isHideDesRv, reading the etaAfterAccept flag written from isEa.
     */
    static boolean isEtaAfterAccept(@NonNull final SQLiteDatabase db, String type) {
        if (type == null) {
            return false;
        }
        Cursor c = db.rawQuery("select " + etaAfterAcceptColumn + " from " + VEHICLE_TABLE + " where " + typeColumn + "= ?", new String[]{type});
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    /**
     * Same lookup, reading the etaBeforeAccept flag written from isEb.
     */
    static boolean isEtaBeforeAccept(@NonNull final SQLiteDatabase db, String type) {
        if (type == null) {
            return false;
        }
        Cursor c = db.rawQuery("select " + etaBeforeAcceptColumn + " from " + VEHICLE_TABLE + " where " + typeColumn + "= ?", new String[]{type});
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    /**
     * Same lookup, reading the hideDesOD flag written from isHideDesOD.
     */
    static boolean isHideDesOd(@NonNull final SQLiteDatabase db, String type) {
        if (type == null) {
            return false;
        }
        Cursor c = db.rawQuery("select " + hideDesOdColumn + " from " + VEHICLE_TABLE + " where " + typeColumn + "= ?", new String[]{type});
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    /**
     * Same lookup, reading the hp flag for a caller-given type; isHpForCurrentType reads the type
     * from the Operation row instead.
     */
    static boolean isHp(@NonNull final SQLiteDatabase db, String type) {
        if (type == null) {
            return false;
        }
        Cursor c = db.rawQuery("select " + hpColumn + " from " + VEHICLE_TABLE + " where " + typeColumn + "= ?", new String[]{type});
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    static boolean isHpForCurrentType(@NonNull final SQLiteDatabase db) {
        // The type comes from the Operation row; with no row or a NULL column the method returns
        // false. An empty string still runs the second query, which matches only if a type named
        // "" was saved.
        Cursor ct = db.rawQuery("SELECT " + vTypeColumn + " FROM " + OPERATION_TABLE, null);
        String currentType = null;
        if (ct.moveToFirst()) {
            currentType = ct.getString(0);
        }
        ct.close();
        if (currentType == null) {
            return false;
        }
        Cursor c = db.rawQuery("select " + hpColumn + " from " + VEHICLE_TABLE + " where " + typeColumn + "= ?", new String[]{currentType});
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    /* Operation*/

    static void setPlateNumber(@NonNull final SQLiteDatabase db, String plateNumber) {
        // Update only, and the value is not checked against the VehiclePlate table.
        ContentValues values = new ContentValues();
        values.put(OperationDB.vPlateNumberColumn, plateNumber);
        db.update(OPERATION_TABLE, values, null, null);
    }

    /**
     * The increment runs in SQL on every row, so with no row nothing happens. Under SQLite
     * arithmetic a NULL count plus one stays NULL.
     */
    static void incrementLikeCount(@NonNull final SQLiteDatabase db, boolean like) {
        if (like) {
            db.execSQL("UPDATE " + OperationDB.OPERATION_TABLE + " SET " + OperationDB.likedColumn + " = " + OperationDB.likedColumn + " +1 ");
        } else {
            db.execSQL("UPDATE " + OperationDB.OPERATION_TABLE + " SET " + OperationDB.dislikedColumn + " = " + OperationDB.dislikedColumn + " +1 ");
        }
    }

    static void addRating(@NonNull final SQLiteDatabase db, int rating) {
        // Works on the stored rating, not on a caller's object. Example: stars 12 over 3 times,
        // plus a rating of 5, becomes stars 17 over 4 times. With no row or no stored rating,
        // nothing is written.
        Operation operation = OperationDB.getOperation(db);
        Operation.Rating currentRating = operation != null ? operation.getRating() : null;
        if (currentRating != null) {
            currentRating.setStars(currentRating.getStars() + rating);
            currentRating.setTimes(currentRating.getTimes() + 1);

            ContentValues values = new ContentValues();
            Gson gson = new Gson();

            String json = gson.toJson(currentRating);
            values.put(ratingColumn, json);

            int updateCount = db.update(OPERATION_TABLE, values, null, null);
            if (updateCount == 0) {
                db.insert(OPERATION_TABLE, null, values);
            }
        }

    }

    static Vehicle getVehicle(@NonNull final SQLiteDatabase db) {
        Vehicle vehicle = null;

        // Returns null with no row; the hardware-meter flag is true only when the column holds
        // exactly "true".
        final Cursor c = db.rawQuery("SELECT * FROM " + OPERATION_TABLE, null);

        if (c.moveToFirst()) {
            vehicle = new Vehicle();
            vehicle.setVehicleId(c.getString(c.getColumnIndex(OperationDB.vVehicleIdColumn)));
            vehicle.setType(c.getString(c.getColumnIndex(OperationDB.vTypeColumn)));
            vehicle.setPlateNumber(c.getString(c.getColumnIndex(OperationDB.vPlateNumberColumn)));
            vehicle.setVhcId(c.getString(c.getColumnIndex(OperationDB.vVehicleNumberColumn)));
            vehicle.setHwMetered("true".equals(c.getString(c.getColumnIndex(OperationDB.vHwMeterColumn))));
        }
        c.close();
        return vehicle;
    }

    static boolean isCarHailing(@NonNull final SQLiteDatabase db) {

        // Same two-step lookup as isHpForCurrentType, but reads the carHailing flag that
        // saveVehicleTypes fills from isCh.
        Cursor ct = db.rawQuery("SELECT " + vTypeColumn + " FROM " + OPERATION_TABLE, null);
        String currentType = null;
        if (ct.moveToFirst()) {
            currentType = ct.getString(0);
        }
        ct.close();
        if (currentType == null) {
            return false;
        }
        Cursor c = db.rawQuery("select " + carHailingColumn + " from " + VEHICLE_TABLE + " where " + typeColumn + "= ?", new String[]{currentType});
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    static String getPlateNumber(@NonNull final SQLiteDatabase db) {
        String plateNumber = null;
        // Returns the stored plate only when the current type is non-empty and either that type
        // exists in the Vehicle table or BookDB.findStartTripBooks returns a non-empty list;
        // otherwise null.
        final Cursor c = db.rawQuery("SELECT " + OperationDB.vPlateNumberColumn + "," + OperationDB.vTypeColumn + " FROM " + OPERATION_TABLE, null);
        if (c.moveToFirst()) {
            String plate = c.getString(0);
            String type = c.getString(1);

            if (!TextUtils.isEmpty(type)) {
                Cursor cs = db.rawQuery("select * from " + OperationDB.VEHICLE_TABLE + " where " + OperationDB.typeColumn + "= ?", new String[]{type});

                // The || short-circuits, so the book lookup runs only when the type is missing
                // from the Vehicle table.
                boolean hasCar = cs.moveToFirst() || !(BookDB.findStartTripBooks(db).isEmpty());
                cs.close();
                if (hasCar) {
                    plateNumber = plate;
                }
            }
        }
        c.close();
        return plateNumber;
    }

    static String getVehicleType(@NonNull final SQLiteDatabase db) {
        String type = null;
        // Returns null with no row or a NULL column, and may return "" after saveVehicleTypes has
        // cleared a type that is no longer listed.
        final Cursor c = db.rawQuery("SELECT " + vTypeColumn + " FROM " + OPERATION_TABLE, null);
        if (c.moveToFirst()) {
            type = c.getString(0);
            c.close();
        } else {
            c.close();
        }
        return type;
    }

    static Shift getShift(@NonNull final SQLiteDatabase db) {
        Shift shift = null;

        // Returns null with no row; the full flag is read back as the 1 or 0 integer that
        // saveOperation stores.
        final Cursor c = db.rawQuery("SELECT * FROM " + OPERATION_TABLE, null);

        if (c.moveToFirst()) {
            shift = new Shift();
            shift.setShiftId(c.getString(c.getColumnIndex(OperationDB.shiftIdColumn)));
            shift.setName(c.getString(c.getColumnIndex(OperationDB.shiftNameColumn)));
            shift.setFull(c.getInt(c.getColumnIndex(OperationDB.shiftFullColumn)));
            shift.setMon(c.getString(c.getColumnIndex(OperationDB.shiftMonColumn)));
            shift.setTue(c.getString(c.getColumnIndex(OperationDB.shiftTueColumn)));
            shift.setWed(c.getString(c.getColumnIndex(OperationDB.shiftWedColumn)));
            shift.setThu(c.getString(c.getColumnIndex(OperationDB.shiftThu)));
            shift.setFri(c.getString(c.getColumnIndex(OperationDB.shiftFri)));
            shift.setSat(c.getString(c.getColumnIndex(OperationDB.shiftSat)));
            shift.setSun(c.getString(c.getColumnIndex(OperationDB.shiftSun)));
        }
        c.close();

        return shift;
    }

    static void saveOperation(@NonNull final SQLiteDatabase db, Operation operation) {
        // All values are collected into one ContentValues and written in a single update or insert
        // at the end, so columns not put here keep their stored values.
        ContentValues values = new ContentValues();
        values.put(dislikedColumn, operation.getDisLiked());
        values.put(timeZoneColumn, operation.getTimezone());
        values.put(likedColumn, operation.getLiked());
        values.put(statusColumn, operation.getStatus());

        // A null rating is left out of the values, so a previously stored rating survives this
        // save.
        if (operation.getRating() != null) {
            Gson gson = new Gson();
            String json = gson.toJson(operation.getRating());
            values.put(ratingColumn, json);
        }

        // fillVehicleValues calls methods on the vehicle, so an operation with a null vehicle
        // throws a NullPointerException here.
        values = fillVehicleValues(operation.getVehicle(), values);


        Shift shift = operation.getShift();
        // Without a shift the shift columns are not touched, so the previous shift stays stored.
        if (shift != null) {
            values.put(shiftIdColumn, shift.getShiftId());
            values.put(shiftNameColumn, shift.getName());
            values.put(shiftFullColumn, shift.isFull() ? 1 : 0);
            values.put(shiftMonColumn, shift.getMon());
            values.put(shiftTueColumn, shift.getTue());
            values.put(shiftWedColumn, shift.getWed());
            values.put(shiftThu, shift.getThu());
            values.put(shiftFri, shift.getFri());
            values.put(shiftSat, shift.getSat());
            values.put(shiftSun, shift.getSun());
        }

        List<Book> books = operation.getCurrentBook();

        if (books != null && !books.isEmpty()) {
            // Only books with a non-empty id other than "0" and a status other than 1 are passed
            // to BookDB.saveBook. With no scheduler, forEach runs on the calling thread, so the
            // books are saved before the Operation row is written below.
            Observable.fromIterable(books).filter((book) -> !TextUtils.isEmpty(book.getBookId()) && !"0".equals(book.getBookId()) && book.getStatus() != 1).forEach(book -> BookDB.saveBook(db, book));
        }

        // Upsert: the update changes every existing row, and the insert creates the row only when
        // there was none.
        int updateCount = db.update(OPERATION_TABLE, values, null, null);
        if (updateCount == 0) {
            db.insert(OperationDB.OPERATION_TABLE, null, values);
        }
    }

    static void saveVehicle(@NonNull final SQLiteDatabase db, Vehicle vehicle) {
        // Writes the five vehicle columns through the same upsert, leaving every other Operation
        // column unchanged.
        ContentValues values = new ContentValues();
        values = fillVehicleValues(vehicle, values);
        int updateCount = db.update(OPERATION_TABLE, values, null, null);
        if (updateCount == 0) {
            db.insert(OPERATION_TABLE, null, values);
        }
    }

    static void setQueueId(@NonNull final SQLiteDatabase db, String queueId) {
        ContentValues values = new ContentValues();
        values.put(queueIdColumn, queueId);
        // The upsert must come first: setJoinedQueue only updates, so without a row it would
        // change nothing.
        int updateCount = db.update(OPERATION_TABLE, values, null, null);
        if (updateCount == 0) {
            db.insert(OPERATION_TABLE, null, values);
        }
        // The joined flag follows the id, so a null or empty queueId stores "false" and any other
        // value stores "true".
        OperationDB.setJoinedQueue(db, !TextUtils.isEmpty(queueId));
    }

    static String getQueueId(@NonNull final SQLiteDatabase db) {
        String queueId = null;
        final Cursor c = db.rawQuery("SELECT " + queueIdColumn + " FROM " + OPERATION_TABLE, null);
        if (c.moveToFirst()) {
            queueId = c.getString(0);
            c.close();
        } else {
            c.close();
        }
        return queueId;
    }

    static boolean isJoinedQueue(@NonNull final SQLiteDatabase db) {
        final Cursor c = db.rawQuery("SELECT " + joinedQueueColumn + " FROM " + OPERATION_TABLE, null);
        boolean result = false;
        if (c.moveToFirst()) {
            // False with no row, a NULL column or any text other than "true".
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    static boolean isHwMetered(@NonNull final SQLiteDatabase db) {
        // Reads the "true"/"false" text that fillVehicleValues writes from isHwMetered.
        final Cursor c = db.rawQuery("SELECT " + vHwMeterColumn + " FROM " + OPERATION_TABLE, null);
        boolean result = false;
        if (c.moveToFirst()) {
            result = "true".equals(c.getString(0));
        }
        c.close();
        return result;
    }

    static void setJoinedQueue(@NonNull final SQLiteDatabase db, boolean joinedQueue) {
        ContentValues values = new ContentValues();
        values.put(joinedQueueColumn, joinedQueue ? "true" : "false");
        db.update(OPERATION_TABLE, values, null, null);
    }

    static void setTime(@NonNull final SQLiteDatabase db, long time) {
        ContentValues values = new ContentValues();
        values.put(timeColumn, time);
        // Records SystemClock.elapsedRealtime(), milliseconds since boot, next to the caller's
        // time so getElapsedTime can compute a difference later.
        values.put(timeUpdateDurationColumn, SystemClock.elapsedRealtime());
        int updateCount = db.update(OPERATION_TABLE, values, null, null);
        if (updateCount == 0) {
            db.insert(OPERATION_TABLE, null, values);
        }
    }

    static long getElapsedTime(@NonNull final SQLiteDatabase db) {
        long elapsedTime = 0;
        // Example: time 1000 and time_update_duration 5000 give 4000. A time of 0 or less, a NULL
        // time, or no row gives 0.
        final Cursor c = db.rawQuery("SELECT " + timeColumn + "," + timeUpdateDurationColumn + " FROM " + OPERATION_TABLE, null);
        if (c.moveToFirst()) {
            // The time is read as a long for this sign check, and the subtraction below also uses
            // the full long values.
            if (c.getLong(0) > 0) {
                long duration = c.getLong(1);
                elapsedTime = duration - c.getLong(0);
            }
        }
        c.close();
        return elapsedTime;
    }

    static void setTimeAndDuration(@NonNull final SQLiteDatabase db, long time, long duration) {
        // Update only, and it stores the caller's duration instead of reading the clock as setTime
        // does.
        ContentValues values = new ContentValues();
        values.put(timeColumn, time);
        values.put(timeUpdateDurationColumn, duration);
        db.update(OPERATION_TABLE, values, null, null);
    }


    static void setPosition(@NonNull final SQLiteDatabase db, String position) {
        ContentValues values = new ContentValues();
        values.put(positionColumn, position);
        // Upsert, leaving the queue id and joined flag unchanged; saveQueueState writes all three
        // at once.
        int updateCount = db.update(OPERATION_TABLE, values, null, null);
        if (updateCount == 0) {
            db.insert(OPERATION_TABLE, null, values);
        }
    }

    static String getPosition(@NonNull final SQLiteDatabase db) {
        String position = null;
        final Cursor c = db.rawQuery("SELECT " + positionColumn + " FROM " + OPERATION_TABLE, null);
        if (c.moveToFirst()) {
            position = c.getString(0);
            c.close();
        } else {
            c.close();
        }
        return position;
    }

    static void clearAll(@NonNull final SQLiteDatabase db) {
        // Deletes the Operation and plate rows but keeps the Vehicle type table, so the type flags
        // stay available after a clear.
        db.delete(OPERATION_TABLE, "1", null);
        db.delete(PLATE_TABLE, "1", null);

    }

    static void saveQueueState(@NonNull final SQLiteDatabase db, boolean joinedQueue, String queueId, String position) {
        // Writes position, queue id and joined flag in one update or insert, so the three stay
        // consistent, unlike setQueueId followed by setPosition.
        ContentValues values = new ContentValues();
        values.put(positionColumn, position);
        values.put(queueIdColumn, queueId);
        values.put(joinedQueueColumn, joinedQueue ? "true" : "false");
        int updateCount = db.update(OPERATION_TABLE, values, null, null);
        if (updateCount == 0) {
            db.insert(OPERATION_TABLE, null, values);
        }
    }

    /**
     * Puts all five vehicle columns into the given instance and returns that same instance, so
     * null vehicle fields overwrite stored values with NULL and the meter flag is stored as text.
     */
    @NonNull
    private static ContentValues fillVehicleValues(Vehicle vehicle, ContentValues values) {
        values.put(OperationDB.vVehicleIdColumn, vehicle.getVehicleId());
        values.put(OperationDB.vTypeColumn, vehicle.getType());
        values.put(OperationDB.vPlateNumberColumn, vehicle.getPlateNumber());
        values.put(OperationDB.vVehicleNumberColumn, vehicle.getVhcId());
        values.put(OperationDB.vHwMeterColumn, vehicle.isHwMetered() ? "true" : "false");
        return values;
    }

}
