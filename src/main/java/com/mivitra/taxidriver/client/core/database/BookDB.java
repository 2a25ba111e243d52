/*
 * Stores a driver app's bookings, trip location tracks and booking chat messages in a local SQLite
 * database through static helpers that each take an open SQLiteDatabase. Book rows go in through
 * upsertBook, which fills a ContentValues map from a Book via toContentValues. They come back out
 * through bookFromCursor or small column-specific queries. One row at a time is marked as the
 * started trip by storing the text "true" in isStartTrip, and many helpers filter on that flag.
 * Duration bookkeeping pairs a stored duration with a SystemClock.elapsedRealtime() stamp, and
 * deleteBook also resets a static arrive-time entry held by PickUpFragment.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.maps.model.LatLng;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.client.core.model.book.AddiServicesModel;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.feature.pickup.PickUpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private static helpers with no state of their own; callers own the SQLiteDatabase and
 * its transactions, and every query here closes its Cursor before returning.
 */
class BookDB {
    /**
     * Table names are package-visible so the database setup code can create or drop them; the
     * column names stay private to this class.
     */
    static final String TABLE_BOOK                      = "Book";
    private static final String COL_IDENT               = "ident";
    private static final String COL_PSG_FLEET_ID        = "psgFleetId";
    private static final String COL_BOOK_ID             = "bookId";
    private static final String COL_FLEET_ID            = "fleetId";
    /**
     * Holds the services list in the text form that AddiServicesModel.get produces from a Book and
     * parses back when reading.
     */
    private static final String COL_ADDITIONAL_SERVICES = "additional_services";
    private static final String COL_SERVICE_ACTIVE      = "service_active";
    private static final String COL_STATUS              = "status";
    private static final String COL_CANCELED            = "canceled";
    private static final String COL_DURATION            = "duration";
    /**
     * Holds a SystemClock.elapsedRealtime() reading taken at write time; getBookElapsedDuration
     * subtracts duration from it.
     */
    private static final String COL_TIME_UPDATE_DURATION= "time_update_duration";
    private static final String COL_BOOK_FROM           = "bookFrom";
    private static final String COL_DEPARTURE_TIME      = "departuretime";
    private static final String COL_ARRIVAL_TIME        = "arrivaltime";
    private static final String COL_BASIC_FARE          = "basicFare";
    private static final String COL_PICKUP_ADDRESS      = "p_address";
    private static final String COL_PICKUP_LAT          = "p_lat";
    private static final String COL_PICKUP_LNG          = "p_lng";
    private static final String COL_PICKUP_ZIP_CODE     = "p_zip_code";
    private static final String COL_DISPATCH_RIDE_SHARING = "dispatchRideSharing";
    private static final String COL_DESTINATION_ADDRESS = "d_address";
    private static final String COL_DESTINATION_LAT     = "d_lat";
    private static final String COL_DESTINATION_LNG     = "d_lng";
    private static final String COL_DESTINATION_ZIP_CODE   = "d_zip_code";
    private static final String COL_RANK                = "rank";
    /**
     * The h_ columns hold the started trip's destination, written only by
     * updateStartTripDestination and read by getStartTripBook; toContentValues never sets them, so
     * an upsert leaves them as they were.
     */
    private static final String COL_TRIP_DESTINATION_ADDRESS    = "h_address";
    private static final String COL_TRIP_DESTINATION_LAT        = "h_lat";
    private static final String COL_TRIP_DESTINATION_LNG        = "h_lng";
    private static final String COL_TRIP_DESTINATION_ZIP_CODE   = "h_zip_code";
    private static final String COL_TRIP_DESTINATION_CITY       = "h_city";
    /**
     * Written with the started trip's tour distance, but also read back as the distance of the d_
     * destination in bookFromCursor and getStartTripDropOff.
     */
    private static final String COL_DISTANCE            = "distance";
    /**
     * Stored as the text "true" or "false" from String.valueOf, so every filter compares against
     * the string "true", not 1.
     */
    private static final String COL_IS_START_TRIP       = "isStartTrip";
    private static final String COL_RESERVATION         = "reservation";
    private static final String COL_HOURLY              = "hourly";
    private static final String COL_TIP                 = "tip";
    private static final String COL_PICK_UP_TIME        = "pickUpTime";
    private static final String COL_NOTE                = "note";
    private static final String COL_OFFER_INTERVAL      = "offerInterval";
    private static final String COL_PSG_NAME            = "psgName";
    private static final String COL_PSG_PHONE           = "psgPhone";
    private static final String COL_PSG_USER_ID         = "psgUserId";
    private static final String COL_PSG_AVATAR          = "psgAvatar";
    private static final String COL_VEHICLE_TYPE        = "vehicleType";
    private static final String COL_PRICING_TYPE        = "pricingType";
    /**
     * Separate from p_lat and p_lng: these two are written only by updatePickUpLatLng, and
     * toContentValues does not touch them.
     */
    private static final String COL_LAT_PICK_UP         = "latPickUp";
    private static final String COL_LON_PICK_UP         = "lonPickUp";
    /**
     * The column name is just "type"; Book's getType and setType map to it.
     */
    private static final String COL_SHARE_TYPE          = "type";
    private static final String COL_SHARE_TYPE_MODE     = "typeMode";
    private static final String COL_PROMO_VALUE         = "promoValue";
    private static final String COL_CURRENCY_ISO        = "currencyISO";
    private static final String COL_FLIGHT_NUMBER       = "flightNumber";
    private static final String COL_AIRLINE             = "airline";
    private static final String COL_PACKAGE_RATE_NAME   = "packageRateName";
    private static final String COL_IS_ARRIVED          = "isArrived";
    private static final String COL_TRACKING_LOCATION_LON   = "trackingLocationLon";
    private static final String COL_TRACKING_LOCATION_LAT   = "trackingLocationLat";
    private static final String COL_TRACKING_BOOK_ID        = "trackingBookId";
    private static final String COL_PICKUP_TIMEZONE     = "p_timezone";
    static final String TABLE_LOCATION_TRACK            = "LocationTrack";
    static final String TABLE_MESSAGE                   = "Message";
    private static final String COL_IS_SENDER           = "isSender";
    private static final String COL_MESSAGE             = "message";
    private static final String COL_MESSAGE_TIME        = "time";
    private static final String COL_MESSAGE_ID          = "messageID";
    /**
     * Same column name as COL_BOOK_ID, but it lives in the Message table and links each message to
     * its booking.
     */
    private static final String COL_MESSAGE_BOOK_ID     = "bookId";
    private static final String COL_MESSAGE_STATUS      = "m_status";

    /**
     * Declares no primary key or unique constraint. Within this class, rows reach Book only
     * through upsertBook, which tries an update by bookId before it inserts, and that is what
     * keeps one row per bookId. LONG and DOUBLE are accepted by SQLite as type affinity names.
     */
    static final String CREATE_BOOK_TABLE               = "CREATE TABLE " + TABLE_BOOK + "(" + COL_BOOK_ID + " TEXT," + COL_FLEET_ID + " TEXT," + COL_PSG_FLEET_ID + " TEXT," + COL_IS_ARRIVED + " TEXT," + COL_PICK_UP_TIME + " TEXT," + COL_DURATION + " LONG," + COL_TIME_UPDATE_DURATION + " LONG," + COL_CANCELED + " INTEGER," + COL_RANK + " INTEGER," + COL_VEHICLE_TYPE + " TEXT," + COL_NOTE + " TEXT," + COL_OFFER_INTERVAL + " TEXT," + COL_PICKUP_ADDRESS + " TEXT," + COL_PICKUP_LAT + " DOUBLE," + COL_BASIC_FARE + " DOUBLE," + COL_DISPATCH_RIDE_SHARING + " INTEGER," + COL_PICKUP_LNG + " DOUBLE," + COL_PICKUP_ZIP_CODE + " TEXT," + COL_PICKUP_TIMEZONE + " TEXT," + COL_PSG_NAME + " TEXT," + COL_PSG_PHONE + " TEXT," + COL_CURRENCY_ISO + " TEXT," + COL_HOURLY + " INTEGER," + COL_TIP + " DOUBLE," + COL_SHARE_TYPE + " INTEGER," + COL_SHARE_TYPE_MODE + " INTEGER," + COL_PRICING_TYPE + " INTEGER," + COL_PSG_AVATAR + " TEXT," + COL_STATUS + " TEXT," + COL_PACKAGE_RATE_NAME + " TEXT," + COL_BOOK_FROM + " TEXT," + COL_IS_START_TRIP + " TEXT," + COL_RESERVATION + " TEXT," + COL_AIRLINE + " TEXT," + COL_FLIGHT_NUMBER + " TEXT," + COL_DEPARTURE_TIME + " LONG," + COL_ARRIVAL_TIME + " LONG," + COL_DESTINATION_ADDRESS + " TEXT," + COL_DESTINATION_LAT + " DOUBLE," + COL_DESTINATION_LNG + " DOUBLE," + COL_DESTINATION_ZIP_CODE + " TEXT," + COL_PSG_USER_ID + " TEXT," + COL_IDENT + " TEXT," + COL_DISTANCE + " DOUBLE," + COL_TRIP_DESTINATION_ADDRESS + " TEXT," + COL_TRIP_DESTINATION_LAT + " DOUBLE," + COL_TRIP_DESTINATION_LNG + " DOUBLE," + COL_TRIP_DESTINATION_ZIP_CODE + " TEXT," + COL_TRIP_DESTINATION_CITY + " TEXT," + COL_SERVICE_ACTIVE + " INTEGER," + COL_ADDITIONAL_SERVICES + " TEXT," + COL_LAT_PICK_UP + " DOUBLE," + COL_LON_PICK_UP + " DOUBLE," + COL_PROMO_VALUE + " TEXT" + ")";
    /**
     * Only the column list of the LocationTrack table, with no CREATE TABLE wrapper. Rows may
     * leave trackingBookId null, and getTripTrack picks those up for every booking.
     */
    static final String LOCATION_TRACK_COLUMNS          = COL_TRACKING_BOOK_ID + " TEXT, " + COL_TRACKING_LOCATION_LAT + " DOUBLE, " + COL_TRACKING_LOCATION_LON + " DOUBLE";
    static final String CREATE_MESSAGE_TABLE            = "CREATE TABLE " + TABLE_MESSAGE + "(" + COL_MESSAGE_BOOK_ID + " TEXT," + COL_MESSAGE_ID + " TEXT," + COL_MESSAGE + " TEXT," + COL_IS_SENDER + " INTEGER," + COL_MESSAGE_STATUS + " INTEGER," + COL_MESSAGE_TIME + " TEXT)";

    /**
     * Sets status and canceled together in a single UPDATE. If no row has this bookId, nothing
     * changes.
     */
    static void updateStatusAndCanceled(SQLiteDatabase db, String bookId, int status, int canceled) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        values.put(COL_CANCELED, canceled);
        db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * Reads every row whose isStartTrip flag is "true", mapping each row with bookFromCursor. It
     * returns an empty list, never null, when none match.
     */
    static List<Book> findStartTripBooks(SQLiteDatabase db) {
        List<Book> books = new ArrayList<>();
        Cursor cursor = db.query(TABLE_BOOK,
                null,
                COL_IS_START_TRIP + "=?",
                new String[]{"true"}, null, null, null);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                books.add(bookFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return books;
    }

    /**
     * Builds a partial Book from the first started-trip row: only the id, the status and the h_
     * trip destination. The getString and getDouble indices are positions in the projection array,
     * so adding or reordering columns there means changing every index. The result is null when no
     * row is a started trip.
     */
    static Book getStartTripBook(SQLiteDatabase db) {
        final Cursor cursor = db.query(
                TABLE_BOOK,
                new String[]{COL_BOOK_ID, COL_STATUS, COL_TRIP_DESTINATION_ADDRESS, COL_TRIP_DESTINATION_LNG, COL_TRIP_DESTINATION_LAT, COL_TRIP_DESTINATION_ZIP_CODE, COL_DISTANCE, COL_TRIP_DESTINATION_CITY},
                COL_IS_START_TRIP + "=?", new String[]{"true"}, null, null, null);

        Book book = null;

        if (cursor.moveToFirst()) {
            book = new Book();
            book.setBookId(cursor.getString(0));
            book.setStatus(cursor.getInt(1));

            // The destination is built only when the trip address is non-empty. The geo array
            // takes lng first, then lat, which matches how updateStartTripDestination writes it.
            if (!TextUtils.isEmpty(cursor.getString(2))) {
                BookingLocation location = new BookingLocation();
                location.setAddress(cursor.getString(2));
                location.setGeo(new double[]{cursor.getDouble(3), cursor.getDouble(4)});
                location.setZipCode(cursor.getString(5));
                location.setDistanceTour(cursor.getDouble(6));
                location.setCity(cursor.getString(7));
                book.setDestination(location);
            }
        }
        cursor.close();
        return book;
    }

    /**
     * Deletes the row and also clears shared UI state. When PickUpFragment's static
     * pressArriveTime entry is for this bookId, its "time" is set to "0". The null check comes
     * first because that static may not be set yet.
     */
    static void deleteBook(SQLiteDatabase db, String bookId) {
        db.delete(TABLE_BOOK, COL_BOOK_ID + "=?", new String[]{bookId});
        if ( PickUpFragment.pressArriveTime != null && bookId.equals(PickUpFragment.pressArriveTime.get("bookId"))) {
            PickUpFragment.pressArriveTime.put("time", "0");
        }
    }

    /**
     * Returns the vehicle type of the first started-trip row, or null if there is none. It closes
     * the cursor on both branches.
     */
    static String getStartTripVehicleType(SQLiteDatabase db) {
        String vehicleType = null;

        Cursor cursor = db.query(TABLE_BOOK,
                new String[]{COL_VEHICLE_TYPE},
                COL_IS_START_TRIP + "=?", new String[]{"true"}, null, null, null);

        if (cursor.moveToFirst()) {
            vehicleType = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return vehicleType;
    }

    /**
     * Returns the id of the first started-trip row, or null when no row carries the flag.
     */
    static String getStartTripBookId(SQLiteDatabase db) {
        String bookId = null;

        Cursor cursor = db.query(TABLE_BOOK,
                new String[]{COL_BOOK_ID},
                COL_IS_START_TRIP + "=?", new String[]{"true"}, null, null, null);

        if (cursor.moveToFirst()) {
            bookId = cursor.getString(0);
            cursor.close();
        } else {
            cursor.close();
        }
        return bookId;
    }

    /**
     * Returns the stored elapsedRealtime stamp minus the stored duration, and 0 when the row is
     * missing or the duration read as an int is not positive. For example, a stamp of 50000 and a
     * duration of 20000 give 30000. Both values come from upsertBook or updateDuration.
     */
    static long getBookElapsedDuration(SQLiteDatabase db, String bookId) {
        long duration = 0;

        Cursor cursor = db.query(TABLE_BOOK,
                new String[]{COL_DURATION, COL_TIME_UPDATE_DURATION},
                COL_BOOK_ID + "=?", new String[]{bookId}, null, null, null);

        if (cursor.moveToFirst()) {
            if (cursor.getInt(0) > 0) {
                duration = cursor.getLong(1) - cursor.getLong(0);
            }
        }
        cursor.close();
        return duration;
    }

    /**
     * Returns the raw duration column, or 0 when no row matches the bookId.
     */
    static long getBookDuration(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.query(TABLE_BOOK,
                new String[]{COL_DURATION},
                COL_BOOK_ID + "=?", new String[]{bookId}, null, null, null);

        long duration = 0;

        if (cursor.moveToFirst()) {
            duration = cursor.getLong(0);
        }
        cursor.close();
        return duration;
    }

    /**
     * Loads the full Book for one id via bookFromCursor. The projection is null because
     * bookFromCursor looks up every column by name. It returns null when the id is absent.
     */
    static Book getBook(SQLiteDatabase db, String bookId) {
        Book book = null;

        Cursor cursor = db.query(TABLE_BOOK,
                null,
                COL_BOOK_ID + "=?", new String[]{bookId},
                null, null, null);

        if (cursor.moveToFirst()) {
            book = bookFromCursor(cursor);
        }

        cursor.close();
        return book;
    }

    /**
     * The tip defaults to 0 when the booking is absent, so a caller cannot tell a missing row from
     * a zero tip.
     */
    static double getBookTip(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.query(TABLE_BOOK,
                new String[]{COL_TIP},
                COL_BOOK_ID + "=?", new String[]{bookId}, null, null, null);

        double tip = 0;

        if (cursor.moveToFirst()) {
            tip = cursor.getDouble(0);
        }
        cursor.close();
        return tip;
    }

    /**
     * Replaces the booking list. It first deletes rows that are neither started trips nor status
     * 1, then upserts each given book. A started trip, or a status-1 booking left out of the list,
     * stays in the table. Because the status column has TEXT affinity, the stored int is compared
     * against the string "1".
     */
    static void saveBooks(SQLiteDatabase db, List<Book> books) {
        db.delete(TABLE_BOOK, COL_IS_START_TRIP + "!=? and " + COL_STATUS + "!=?", new String[]{"true", "1"});

        for (Book book : books) {
            upsertBook(db, book);
        }
    }

    /**
     * Pages through bookings grouped by bookId and ordered by the pickUpTime text. SQLite reads
     * the "offset,limit" form as skip-then-count, so offset 20 and limit 10 become "20,10" and
     * return at most rows 21 to 30. The ordering is textual, so it follows pickup time only when
     * the stored strings sort lexically.
     */
    static List<Book> getBooksPage(SQLiteDatabase db, int offset, int limit) {
        final List<Book> books = new ArrayList<>();
        final Cursor cursor = db.query(TABLE_BOOK,
                null, null, null, COL_BOOK_ID, null, COL_PICK_UP_TIME, offset + "," + limit);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                books.add(bookFromCursor(cursor));
                cursor.moveToNext();
            }
        }

        cursor.close();
        return books;
    }

    /**
     * True when at least one row has an isStartTrip value other than "true". A row with a NULL
     * flag matches neither side of this comparison.
     */
    static boolean hasNonStartTripBooks(SQLiteDatabase db) {
        boolean hasData = false;

        Cursor cursor = db.query(TABLE_BOOK,
                null,
                COL_IS_START_TRIP + "!=?", new String[]{"true"}, null, null, null);

        if (cursor.moveToFirst()) {
            hasData = true;
        }

        cursor.close();
        return hasData;
    }

    /**
     * Checks for existence only, so it projects just the id column.
     */
    static boolean hasBook(SQLiteDatabase db, String bookId) {
        Cursor cursor = db.query(TABLE_BOOK,
                new String[]{COL_BOOK_ID},
                COL_BOOK_ID + "=?", new String[]{bookId}, null, null, null);

        boolean hasData = false;
        if (cursor.moveToFirst()) {
            hasData = true;
        }

        cursor.close();
        return hasData;
    }

    /**
     * Public entry point for a single insert-or-update. Like saveBooks, it restamps
     * time_update_duration.
     */
    static void saveBook(SQLiteDatabase db, Book book) {
        upsertBook(db, book);
    }

    /**
     * Writes the d_ destination columns only when a destination with a non-empty address is given;
     * otherwise it makes no database call. The geo array is read as [lng, lat], so geo must have
     * at least two entries.
     */
    static void updateDestination(SQLiteDatabase db, String bookId, BookingLocation destination) {
        ContentValues values = new ContentValues();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            values.put(COL_DESTINATION_ADDRESS, destination.getAddress());
            values.put(COL_DESTINATION_LNG, destination.getGeo()[0]);
            values.put(COL_DESTINATION_LAT, destination.getGeo()[1]);
            values.put(COL_DESTINATION_ZIP_CODE, destination.getZipCode());
            db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?", new String[]{bookId});
        }
    }

    /**
     * Updates the h_ trip destination, distance and city on every row flagged "true", not on one
     * bookId. A null trip or an empty address leaves the table untouched.
     */
    static void updateStartTripDestination(SQLiteDatabase db, BookingLocation trip) {
        ContentValues values = new ContentValues();
        if (trip != null && !TextUtils.isEmpty(trip.getAddress())) {
            values.put(COL_TRIP_DESTINATION_ADDRESS, trip.getAddress());
            values.put(COL_TRIP_DESTINATION_LNG, trip.getGeo()[0]);
            values.put(COL_TRIP_DESTINATION_LAT, trip.getGeo()[1]);
            values.put(COL_TRIP_DESTINATION_ZIP_CODE, trip.getZipCode());
            values.put(COL_DISTANCE, trip.getDistanceTour());
            values.put(COL_TRIP_DESTINATION_CITY, trip.getCity());
            db.update(TABLE_BOOK, values, COL_IS_START_TRIP + "=?", new String[]{"true"});
        }
    }

    /**
     * Overwrites every column that toContentValues sets, but keeps time_update_duration as it was,
     * unlike upsertBook. If the id does not exist, nothing is inserted.
     */
    static void updateBook(SQLiteDatabase db, Book book) {
        db.update(TABLE_BOOK, toContentValues(book), COL_BOOK_ID + "=?",
                new String[]{book.getBookId()});
    }

    /**
     * Changes the status only when the row with this bookId is also flagged as the started trip;
     * otherwise nothing changes.
     */
    static void updateStartTripStatus(SQLiteDatabase db, int status, String bookId) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        db.update(TABLE_BOOK, values, COL_IS_START_TRIP + "=? and " + COL_BOOK_ID + "=?", new String[]{"true", bookId});
    }

    /**
     * Flags the booking as started and sets its status in one update. Other rows keep whatever
     * flag they already have.
     */
    static void setStartTrip(SQLiteDatabase db, String bookId, int status) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        values.put(COL_IS_START_TRIP, "true");
        db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?", new String[]{bookId});
    }

    static void updateStatus(SQLiteDatabase db, String bookId, int status) {
        ContentValues values = new ContentValues();
        values.put(COL_STATUS, status);
        db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * Stored as the "true"/"false" text that bookFromCursor compares against.
     */
    static void updateArrived(SQLiteDatabase db, String bookId, boolean isArrived) {
        ContentValues values = new ContentValues();
        values.put(COL_IS_ARRIVED, String.valueOf(isArrived));
        db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * True when some started-trip row has canceled equal to 1.
     */
    static boolean hasCanceledStartTrip(SQLiteDatabase db) {
        Cursor cursor = db.query(TABLE_BOOK,
                null,
                COL_IS_START_TRIP + "=? AND " + COL_CANCELED + "=?",
                new String[]{"true", "1"}, null, null, null);

        boolean hasData = false;
        if (cursor.moveToFirst()) {
            hasData = true;
        }

        cursor.close();
        return hasData;
    }

    /**
     * True when a started trip has status 3 or 4 and dispatchRideSharing stored as 0.
     * toContentValues writes that flag as 1 or 0, which is why it is compared against "0".
     */
    static boolean hasActiveNonSharedStartTrip(SQLiteDatabase db) {
        final Cursor cursor = db.query(TABLE_BOOK,
                null,
                COL_IS_START_TRIP + "=? AND (" + COL_STATUS + "=? OR " + COL_STATUS + "=?)" + " AND " + COL_DISPATCH_RIDE_SHARING + "=?",
                new String[]{"true", String.valueOf(3), String.valueOf(4), "0"}, null, null, null);

        boolean hasData = false;
        if (cursor.moveToFirst()) {
            hasData = true;
        }

        cursor.close();
        return hasData;
    }

    /**
     * Stores the pair that getBookElapsedDuration subtracts. The caller supplies elapsed, so it
     * should come from the same clock base as upsertBook's SystemClock.elapsedRealtime() stamp.
     */
    static void updateDuration(SQLiteDatabase db, long duration, long elapsed, String bookId) {
        ContentValues values = new ContentValues();
        values.put(COL_DURATION, duration);
        values.put(COL_TIME_UPDATE_DURATION, elapsed);
        db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * db.update returns the number of rows it changed, and an insert runs only when that count is
     * 0. That is how a second save of the same bookId updates the row in place instead of adding a
     * duplicate. The elapsedRealtime stamp goes into both the update and the insert.
     */
    private static void upsertBook(SQLiteDatabase db, Book book) {
        ContentValues values = toContentValues(book);
        values.put(COL_TIME_UPDATE_DURATION, SystemClock.elapsedRealtime());
        if (db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?",
                new String[]{book.getBookId()}) == 0) {
            db.insert(TABLE_BOOK, null, values);
        }
    }

    /**
     * Maps a Book to ContentValues for the Book table. It leaves out the h_ trip destination, the
     * distance, latPickUp/lonPickUp and time_update_duration, so an update through these values
     * keeps whatever those columns held.
     */
    private static ContentValues toContentValues(Book book) {
        ContentValues values = new ContentValues();

        values.put(COL_BOOK_ID, book.getBookId());
        values.put(COL_FLEET_ID, book.getFleetId());
        values.put(COL_PSG_FLEET_ID, book.getPsgFleetId());
        values.put(COL_PICK_UP_TIME, book.getPickUpTime());
        values.put(COL_ADDITIONAL_SERVICES, AddiServicesModel.get(book.getServices()));
        values.put(COL_SERVICE_ACTIVE, (book.isServiceActive() ? 1 : 0));

        values.put(COL_NOTE, book.getNote());
        values.put(COL_PROMO_VALUE, book.getPromoValue());
        values.put(COL_OFFER_INTERVAL, book.getOfferInterval());

        values.put(COL_PSG_NAME, book.getPsgName());
        values.put(COL_PSG_PHONE, book.getPsgPhone());
        values.put(COL_PSG_USER_ID, book.getPsgUserId());
        values.put(COL_PSG_AVATAR, book.getPsgAvatar());
        values.put(COL_VEHICLE_TYPE, book.getVehicleType());

        values.put(COL_STATUS, book.getStatus());
        values.put(COL_DURATION, book.getDuration());
        values.put(COL_BOOK_FROM, book.getBookFrom());
        values.put(COL_FLIGHT_NUMBER, book.getFlightNumber());
        values.put(COL_AIRLINE, book.getAirline());
        values.put(COL_HOURLY, book.getHourly());
        values.put(COL_PACKAGE_RATE_NAME, book.getPackageRateName());
        values.put(COL_CURRENCY_ISO, book.getCurrencyISO());
        values.put(COL_IDENT, book.getIdent());

        values.put(COL_SHARE_TYPE, book.getType());
        values.put(COL_SHARE_TYPE_MODE, book.getTypeMode());
        values.put(COL_PRICING_TYPE, book.getPricingType());
        values.put(COL_TIP, book.getTip());
        values.put(COL_IS_START_TRIP, String.valueOf(book.isStartTrip()));
        values.put(COL_RESERVATION, String.valueOf(book.isReservation()));
        values.put(COL_IS_ARRIVED, String.valueOf(book.isArrived()));
        values.put(COL_CANCELED, book.getCanceled());
        values.put(COL_RANK, book.getRank());

        values.put(COL_DISPATCH_RIDE_SHARING, book.isDispatchRideSharing() ? 1 : 0);
        values.put(COL_BASIC_FARE, book.getFare());

        values.put(COL_DEPARTURE_TIME, book.getDepartureTime());
        values.put(COL_ARRIVAL_TIME, book.getArrivalTime());

        // The pickup address is written outside the try, so book.getPickup() must not be null.
        values.put(COL_PICKUP_ADDRESS, book.getPickup().getAddress());
        // Exceptions in this block are swallowed, and every put after the failing one is skipped.
        // For example, if getGeo() returns null, the lng, lat, timezone and zip columns are all
        // left out of the map.
        try{
            values.put(COL_PICKUP_LNG, book.getPickup().getGeo()[0]);
            values.put(COL_PICKUP_LAT, book.getPickup().getGeo()[1]);
            values.put(COL_PICKUP_TIMEZONE, book.getPickup().getTimezone());
            values.put(COL_PICKUP_ZIP_CODE, book.getPickup().getZipCode());
        } catch (Exception ignored) {}

        // When the destination is null or has an empty address, the d_ columns are not put at all.
        // An update then keeps the old destination, and an insert leaves them NULL.
        final BookingLocation destination = book.getDestination();
        if (destination != null && !TextUtils.isEmpty(destination.getAddress())) {
            values.put(COL_DESTINATION_ADDRESS, destination.getAddress());
            values.put(COL_DESTINATION_ZIP_CODE, destination.getZipCode());
            try {
                values.put(COL_DESTINATION_LNG, destination.getGeo()[0]);
                values.put(COL_DESTINATION_LAT, destination.getGeo()[1]);
            } catch (Exception ignored) {}
        }
        return values;
    }

    /**
     * Needs a cursor positioned on a row that includes every Book column by name; getColumnIndex
     * returns -1 for an absent column, and the read then fails. Boolean columns are rebuilt two
     * ways: integer flags count as true when positive, and text flags only when they equal "true".
     */
    private static Book bookFromCursor(Cursor cursor) {
        Book book = new Book();
        book.setBookId(cursor.getString(cursor.getColumnIndex(COL_BOOK_ID)));
        book.setFleetId(cursor.getString(cursor.getColumnIndex(COL_FLEET_ID)));
        book.setPsgFleetId(cursor.getString(cursor.getColumnIndex(COL_PSG_FLEET_ID)));
        book.setPickUpTime(cursor.getString(cursor.getColumnIndex(COL_PICK_UP_TIME)));
        book.setServices(AddiServicesModel.get(cursor.getString(cursor.getColumnIndex(COL_ADDITIONAL_SERVICES))));
        book.setServiceActive(cursor.getInt(cursor.getColumnIndex(COL_SERVICE_ACTIVE)) > 0);

        book.setNote(cursor.getString(cursor.getColumnIndex(COL_NOTE)));
        book.setPromoValue(cursor.getString(cursor.getColumnIndex(COL_PROMO_VALUE)));
        book.setOfferInterval(cursor.getString(cursor.getColumnIndex(COL_OFFER_INTERVAL)));

        book.setPsgName(cursor.getString(cursor.getColumnIndex(COL_PSG_NAME)));
        book.setPsgPhone(cursor.getString(cursor.getColumnIndex(COL_PSG_PHONE)));
        book.setPsgUserId(cursor.getString(cursor.getColumnIndex(COL_PSG_USER_ID)));
        book.setPsgAvatar(cursor.getString(cursor.getColumnIndex(COL_PSG_AVATAR)));
        book.setVehicleType(cursor.getString(cursor.getColumnIndex(COL_VEHICLE_TYPE)));
        book.setBookFrom(cursor.getString(cursor.getColumnIndex(COL_BOOK_FROM)));
        book.setFlightNumber(cursor.getString(cursor.getColumnIndex(COL_FLIGHT_NUMBER)));
        book.setAirline(cursor.getString(cursor.getColumnIndex(COL_AIRLINE)));
        book.setPackageRateName(cursor.getString(cursor.getColumnIndex(COL_PACKAGE_RATE_NAME)));
        book.setCurrencyISO(cursor.getString(cursor.getColumnIndex(COL_CURRENCY_ISO)));
        book.setIdent(cursor.getString(cursor.getColumnIndex(COL_IDENT)));
        book.setHourly(cursor.getInt(cursor.getColumnIndex(COL_HOURLY)));
        book.setType(cursor.getInt(cursor.getColumnIndex(COL_SHARE_TYPE)));
        book.setTypeMode(cursor.getInt(cursor.getColumnIndex(COL_SHARE_TYPE_MODE)));
        book.setPricingType(cursor.getInt(cursor.getColumnIndex(COL_PRICING_TYPE)));
        book.setTip(cursor.getDouble(cursor.getColumnIndex(COL_TIP)));

        book.setStatus(cursor.getInt(cursor.getColumnIndex(COL_STATUS)));
        // The duration column is read through getInt, so only the int range of the stored long
        // comes back.
        book.setDuration(cursor.getInt(cursor.getColumnIndex(COL_DURATION)));
        book.setCanceled(cursor.getInt(cursor.getColumnIndex(COL_CANCELED)));
        book.setRank(cursor.getInt(cursor.getColumnIndex(COL_RANK)));

        book.setDispatchRideSharing(cursor.getInt(cursor.getColumnIndex(COL_DISPATCH_RIDE_SHARING)) > 0);
        book.setFare(cursor.getDouble(cursor.getColumnIndex(COL_BASIC_FARE)));
        book.setDepartureTime(cursor.getLong(cursor.getColumnIndex(COL_DEPARTURE_TIME)));
        book.setArrivalTime(cursor.getLong(cursor.getColumnIndex(COL_ARRIVAL_TIME)));

        book.setIsStartTrip("true".equals(cursor.getString(cursor.getColumnIndex(COL_IS_START_TRIP))));
        book.setIsReservation("true".equals(cursor.getString(cursor.getColumnIndex(COL_RESERVATION))));
        book.setIsArrived("true".equals(cursor.getString(cursor.getColumnIndex(COL_IS_ARRIVED))));

        BookingLocation pickup = new BookingLocation();
        pickup.setAddress(cursor.getString(cursor.getColumnIndex(COL_PICKUP_ADDRESS)));
        // The geo array is rebuilt as [lng, lat], the same order toContentValues wrote it in.
        pickup.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(COL_PICKUP_LNG)),cursor.getDouble(cursor.getColumnIndex(COL_PICKUP_LAT))});
        pickup.setZipCode(cursor.getString(cursor.getColumnIndex(COL_PICKUP_ZIP_CODE)));
        pickup.setTimezone(cursor.getString(cursor.getColumnIndex(COL_PICKUP_TIMEZONE)));
        book.setPickup(pickup);

        // A destination object is attached only for a non-empty address, so getDestination() stays
        // null for bookings without one. Its distanceTour comes from the distance column that
        // updateStartTripDestination sets.
        final String destinationAddress = cursor.getString(cursor.getColumnIndex(COL_DESTINATION_ADDRESS));
        if (!TextUtils.isEmpty(destinationAddress)) {
            BookingLocation destination = new BookingLocation();
            destination.setAddress(cursor.getString(cursor.getColumnIndex(COL_DESTINATION_ADDRESS)));
            destination.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(COL_DESTINATION_LNG)),cursor.getDouble(cursor.getColumnIndex(COL_DESTINATION_LAT))});
            destination.setZipCode(cursor.getString(cursor.getColumnIndex(COL_DESTINATION_ZIP_CODE)));
            destination.setDistanceTour(cursor.getDouble(cursor.getColumnIndex(COL_DISTANCE)));
            book.setDestination(destination);
        }
        return book;
    }

    /**
     * Returns the d_ destination of the first started-trip row, with the distance column as its
     * tour distance. It returns null when there is no started trip or its address is empty.
     */
    static BookingLocation getStartTripDropOff(SQLiteDatabase db) {
        BookingLocation location = null;
        final Cursor cursor = db.query(
                TABLE_BOOK,
                new String[] {COL_DESTINATION_ADDRESS, COL_DESTINATION_LNG, COL_DESTINATION_LAT,
                        COL_DESTINATION_ZIP_CODE, COL_DISTANCE},
                COL_IS_START_TRIP + "=?", new String[]{"true"}, null, null, null);

        if (cursor.moveToFirst()) {
            final String destinationAddress = cursor.getString(cursor.getColumnIndex(COL_DESTINATION_ADDRESS));
            if (!TextUtils.isEmpty(destinationAddress)) {
                location = new BookingLocation();
                location.setAddress(cursor.getString(cursor.getColumnIndex(COL_DESTINATION_ADDRESS)));
                location.setGeo(new double[]{cursor.getDouble(cursor.getColumnIndex(COL_DESTINATION_LNG)),cursor.getDouble(cursor.getColumnIndex(COL_DESTINATION_LAT))});
                location.setZipCode(cursor.getString(cursor.getColumnIndex(COL_DESTINATION_ZIP_CODE)));
                location.setDistanceTour(cursor.getDouble(cursor.getColumnIndex(COL_DISTANCE)));
            }
        }
        cursor.close();
        return location;
    }

    /**
     * The where clause "1" is true for every row, so both tables are emptied. Location tracks are
     * left in place.
     */
    static void deleteAllBooksAndMessages(SQLiteDatabase db) {
        db.delete(TABLE_BOOK, "1", null);
        db.delete(TABLE_MESSAGE, "1", null);
    }

    /**
     * Removes every row flagged as a started trip, whatever its status.
     */
    static void deleteStartTripBooks(SQLiteDatabase db) {
        db.delete(TABLE_BOOK, COL_IS_START_TRIP + "=?", new String[]{"true"});
    }

    /**
     * Clears the track points and chat messages for one booking but leaves the Book row itself.
     * Track points with a NULL booking id survive this delete.
     */
    static void deleteBookTrackingAndMessages(SQLiteDatabase db, String bookId) {
        db.delete(TABLE_LOCATION_TRACK, COL_TRACKING_BOOK_ID + "=?", new String[]{bookId});
        db.delete(TABLE_MESSAGE, COL_MESSAGE_BOOK_ID + "=?", new String[]{bookId});
    }

    /**
     * Inserts a point only when no row has exactly the same coordinates. The check compares
     * doubles for equality and ignores trackingBookId, so a point already stored for any booking
     * is not stored again. It returns true only when a row was inserted.
     */
    static boolean insertLocationTrack(SQLiteDatabase db, double longitude, double latitude, String bookId) {
        boolean inserted = false;
        String query = "SELECT COUNT(*)  FROM "+ TABLE_LOCATION_TRACK +" WHERE "+COL_TRACKING_LOCATION_LON+"="+longitude+" AND " + COL_TRACKING_LOCATION_LAT + "=" + latitude;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        if(cursor.getInt(0)<=0){
            //The point is not stored yet ==> insert
            ContentValues values = new ContentValues();
            values.put(COL_TRACKING_LOCATION_LON,longitude);
            values.put(COL_TRACKING_LOCATION_LAT,latitude);
            values.put(COL_TRACKING_BOOK_ID,bookId);
            db.insert(TABLE_LOCATION_TRACK, null, values);
            inserted = true;
            cursor.close();
        } else {
            cursor.close();
        }
        return inserted;
    }

    /**
     * Walks every track row for this booking, plus rows with no booking id, in cursor order. It
     * adds up the distanceTo between each row and the one before it, so points A, B and C give
     * d(A,B) + d(B,C), and a single point gives 0. With no rows at all, points is null and
     * distance is 0. Any exception during the walk is printed, and whatever was gathered so far is
     * returned.
     */
    static TripTrackingLocation getTripTrack(SQLiteDatabase db, String bookId) {
        float distance           = 0;
        String query = "SELECT * FROM " + TABLE_LOCATION_TRACK + " where " + COL_TRACKING_BOOK_ID + "=?" + " OR " + COL_TRACKING_BOOK_ID + " is null";
        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(bookId)});

        Location tmpLocation = null;
        List<LatLng> points = null;
        try {
            if(cursor.moveToFirst()) {
                points = new ArrayList<>();
                //Move to first row
                while (!cursor.isAfterLast()) {
                    Location location = new Location("");
                    double longitude = cursor.getDouble(cursor.getColumnIndex(COL_TRACKING_LOCATION_LON));
                    double latitude = cursor.getDouble(cursor.getColumnIndex(COL_TRACKING_LOCATION_LAT));
                    location.setLatitude(longitude);
                    location.setLongitude(latitude);
                    if (tmpLocation != null) {
                        distance = tmpLocation.distanceTo(location) + distance;
                    }
                    points.add(new LatLng(longitude, latitude));
                    //Move to next row
                    cursor.moveToNext();
                    tmpLocation = location;
                }
            } else {
                points = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cursor.close();
        return new TripTrackingLocation (points, distance);
    }

    /**
     * The UPDATE has no where clause, so every Book row gets these same two values.
     */
    static void updatePickUpLatLng(SQLiteDatabase db, double latitude, double longitude) {
        ContentValues values = new ContentValues();
        values.put(COL_LAT_PICK_UP, latitude);
        values.put(COL_LON_PICK_UP, longitude);
        db.update(TABLE_BOOK, values, null, null);
    }

    /**
     * Builds messages in table order for one booking. The result is null, not an empty list, when
     * the booking has none. isSender is true when the stored int is positive.
     */
    static ArrayList<Message> getMessages(SQLiteDatabase db, String bookId) {
        ArrayList<Message> messages = null;
        Cursor cursor = db.query(TABLE_MESSAGE,
                null,
                COL_MESSAGE_BOOK_ID + "=?", new String[]{bookId},
                null, null, null);
        cursor.moveToFirst();

        if (cursor.moveToFirst()) {
            messages  = new ArrayList<>();
            while(!cursor.isAfterLast()) {
                messages.add(new Message(bookId,
                        cursor.getString(cursor.getColumnIndex(COL_MESSAGE_ID)),
                        cursor.getInt(cursor.getColumnIndex(COL_IS_SENDER)) > 0,
                        cursor.getString(cursor.getColumnIndex(COL_MESSAGE)),
                        cursor.getString(cursor.getColumnIndex(COL_MESSAGE_TIME)),
                        cursor.getInt(cursor.getColumnIndex(COL_MESSAGE_STATUS))));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return messages;
    }

    /**
     * Marks the message as received with isSender 0 and writes no m_status, so that column stays
     * NULL for received messages.
     */
    static void insertReceivedMessage(SQLiteDatabase db, Message message, String bookId) {
        ContentValues values = new ContentValues();
        values.put(COL_MESSAGE_ID, message.getId());
        values.put(COL_MESSAGE_TIME, message.getTime());
        values.put(COL_MESSAGE, message.getMessage());
        values.put(COL_IS_SENDER, 0);
        values.put(COL_MESSAGE_BOOK_ID , bookId);
        db.insert(TABLE_MESSAGE, null, values);
    }

    /**
     * Sent messages start with isSender 1 and m_status 0; updateMessageStatus changes the status
     * later.
     */
    static void insertSentMessage(SQLiteDatabase db, Message message, String bookId) {
        ContentValues values = new ContentValues();
        values.put(COL_MESSAGE_ID, message.getId());
        values.put(COL_MESSAGE_TIME, message.getTime());
        values.put(COL_MESSAGE, message.getMessage());
        values.put(COL_IS_SENDER, 1);
        values.put(COL_MESSAGE_STATUS, 0);
        values.put(COL_MESSAGE_BOOK_ID , bookId);
        db.insert(TABLE_MESSAGE, null, values);
    }

    /**
     * Matches on messageID alone, across all bookings, so every row sharing that id is updated.
     */
    static void updateMessageStatus(SQLiteDatabase db, String messageId, int status) {
        ContentValues values = new ContentValues();
        values.put(COL_MESSAGE_STATUS, status);
        db.update(TABLE_MESSAGE, values, COL_MESSAGE_ID + "=?", new String[]{messageId});
    }

    /**
     * Changes only the note column of the matching booking; nothing happens when the bookId is
     * absent.
     */
    static void updateNote(SQLiteDatabase db, String bookId, String note) {
        ContentValues values = new ContentValues();
        values.put(COL_NOTE, note);
        db.update(TABLE_BOOK, values, COL_BOOK_ID + "=?", new String[]{bookId});
    }

}
