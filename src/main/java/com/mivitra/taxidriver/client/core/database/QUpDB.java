/*
 * Opens the single SQLite file QUp.db at schema version 9 and deletes a set of older per-topic
 * database files every time a helper is constructed. On first creation it builds every table. On
 * any version change, whether upgrade or downgrade, it drops and recreates all tables except User
 * and LocationTrack; those two are rebuilt in place by migrateTable, so their rows survive. The
 * table SQL for the two settings tables comes from RVSSettingDB, and the User columns come from
 * UserInfoDB. The readable and writable getters open the file directly on its path if the helper
 * returns a handle that is not open.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.List;

class QUpDB extends SQLiteOpenHelper {

	/**
	 * Changing this number makes the next open run onUpgrade or onDowngrade. Either one discards
	 * every row in the dropped tables, including bookings, receipts, messages, settings and fleet
	 * data.
	 */
	private final static int DB_VERSION = 9;

	private static final String dbName = "QUp.db";



	/**
	 * SQLiteOpenHelper opens the file lazily, so the super call does not create QUp.db; that
	 * happens on the first getReadableDatabase or getWritableDatabase.
	 */
	QUpDB(Context ctx) {
		super(ctx, dbName, null, DB_VERSION);

		// These deletions run on every construction, not once. Context.deleteDatabase just returns
		// false when a file is absent, so repeated calls do no harm.
		ctx.deleteDatabase("booking.db");
		ctx.deleteDatabase("banner.db");
		ctx.deleteDatabase("driver_info.db");
		ctx.deleteDatabase("fleet_info.db");
		ctx.deleteDatabase("revision_setting.db");
		ctx.deleteDatabase("fare_location.db");
		ctx.deleteDatabase("fare_normal.db");
		ctx.deleteDatabase("fleet_fare.db");
		ctx.deleteDatabase("recentlocation.db");
		ctx.deleteDatabase("receipt.db");
		ctx.deleteDatabase("autoConfig.db");
		ctx.deleteDatabase("operation.db");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// User and LocationTrack are created here instead of in createTables because dropTables
		// must never remove them.
		createTables(db);
		db.execSQL("CREATE TABLE "+ "User" +"(" + UserInfoDB.CREATE_TABLE_SQL + ")");
		// The LocationTrack column list is repeated as a literal in onUpgrade and onDowngrade. All
		// three copies must stay identical, or a fresh install and a migrated one end up with
		// different schemas.
		db.execSQL("CREATE TABLE LocationTrack" +"(trackingBookId TEXT, " +
				"trackingLocationLat DOUBLE, trackingLocationLon DOUBLE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drop must come first because every CREATE in createTables except SwipeConfig lacks
		// IF NOT EXISTS and would fail on a table that still exists.
		dropTables(db);
		createTables(db);
		// migrateTable starts by renaming the table, so User and LocationTrack must already exist
		// in the old file. SQLiteOpenHelper runs this callback inside a transaction, so a failed
		// step rolls back the whole version change.
		migrateTable(db, "User", UserInfoDB.CREATE_TABLE_SQL);
		migrateTable(db, "LocationTrack","trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE");
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The version numbers are ignored: a downgrade rebuilds the schema exactly as an upgrade
		// does.
		dropTables(db);
		createTables(db);
		migrateTable(db, "User", UserInfoDB.CREATE_TABLE_SQL);
		migrateTable(db, "LocationTrack","trackingBookId TEXT, trackingLocationLat DOUBLE, trackingLocationLon DOUBLE");
	}

	/**
	 * Rebuilds one table to the given column definitions while keeping its rows. The steps are
	 * rename, create, copy the shared columns, then drop the renamed copy. Columns that are new
	 * get NULL in every existing row, and columns no longer defined lose their data.
	 */
	private void migrateTable(SQLiteDatabase db, String tableName, String table) {
		// Determine which columns are common to both the new and old table
		List<String> columns = DBHelperUtil.getExistingColumns(db, tableName, table);
		// Builds the column list used on both sides of the copy. For example, columns [a, b] give
		// "a, b", which makes the statement INSERT INTO User(a, b) SELECT a, b FROM User_backup.
		String columnsSeperated = TextUtils.join(", ", columns);

		// Backup the table
		db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_backup");

		// Create the new table
		db.execSQL("CREATE TABLE " + tableName + "(" + table + ")");

		// Copy the data from the old table to the new one
		db.execSQL("INSERT INTO " + tableName + "(" + columnsSeperated + ") SELECT "
				+ columnsSeperated + " FROM " + tableName + "_backup");

		// Remove the old table
		db.execSQL("DROP TABLE " + tableName + "_backup");
	}

	/**
	 * No table declares a primary key or unique constraint, so a writer that inserts without first
	 * trying an update can leave duplicate rows.
	 */
	private void createTables(final SQLiteDatabase db) {
		final String CreateSwipeConfig = "CREATE TABLE IF NOT EXISTS SwipeConfig(" + " model TEXT," + " direction_output_wave INTEGER,"
				+ " input_frequency INTEGER," + " output_frequency INTEGER," + " record_buffer_size INTEGER," + " read_buffer_size INTEGER,"
				+ " wave_direction INTEGER," + " high_threshold INTEGER," + " low_threshold INTEGER," + " min INTEGER," + " max INTEGER,"
				+ " baud_rate INTEGER," + " preamble_factor INTEGER," + " set_default INTEGER," + " shuttle_channel INTEGER," + " headset_force_plug INTEGER,"
				+ " use_voice_recognizition INTEGER," + " volumeLevelAdjust INTEGER," + " strModel TEXT)";
		db.execSQL(CreateSwipeConfig);
		final String BANNER_DB = "CREATE TABLE Banner("
				+ "applyTo TEXT,"
				+ "banners TEXT)";
		db.execSQL(BANNER_DB);
		// LONG is not a SQLite type name. Under SQLite's affinity rules it gets NUMERIC affinity,
		// which still stores whole numbers as integers, while DOUBLE contains DOUB and gets REAL
		// affinity. Flag-like columns such as isArrived and isStartTrip are stored as TEXT.
		final String BOOK_TABLE = "CREATE TABLE Book("
				+ "bookId TEXT,"
				+ "fleetId TEXT,"
				+ "psgFleetId TEXT,"
				+ "isArrived TEXT,"
				+ "pickUpTime TEXT,"
				+ "duration LONG,"
				+ "time_update_duration LONG,"
				+ "canceled INTEGER,"
				+ "rank INTEGER,"
				+ "vehicleType TEXT,"
				+ "note TEXT,"
				+ "offerInterval TEXT,"
				+ "p_address TEXT,"
				+ "p_lat DOUBLE,"
				+ "basicFare DOUBLE,"
				+ "dispatchRideSharing INTEGER,"
				+ "p_lng DOUBLE,"
				+ "p_zip_code TEXT,"
				+ "p_timezone TEXT,"
				+ "psgName TEXT,"
				+ "psgPhone TEXT,"
				+ "currencyISO TEXT,"
				+ "hourly INTEGER,"
				+ "tip DOUBLE,"
				+ "type INTEGER,"
				+ "typeMode INTEGER,"
				+ "pricingType INTEGER,"
				+ "psgAvatar TEXT,"
				+ "status TEXT,"
				+ "packageRateName TEXT,"
				+ "bookFrom TEXT,"
				+ "isStartTrip TEXT,"
				+ "reservation TEXT,"
				+ "airline TEXT,"
				+ "flightNumber TEXT,"
				+ "departuretime LONG,"
				+ "arrivaltime LONG,"
				+ "d_address TEXT,"
				+ "d_lat DOUBLE,"
				+ "d_lng DOUBLE,"
				+ "d_zip_code TEXT,"
				+ "psgUserId TEXT,"
				+ "ident TEXT,"
				+ "distance DOUBLE,"
				+ "h_address TEXT,"
				+ "h_lat DOUBLE,"
				+ "h_lng DOUBLE,"
				+ "h_zip_code TEXT,"
				+ "h_city TEXT,"
				+ "service_active INTEGER,"
				+ "additional_services TEXT,"
				+ "latPickUp DOUBLE,"
				+ "lonPickUp DOUBLE,"
				+ "promoValue TEXT"
				+ ")";
		db.execSQL(BOOK_TABLE);
		// Messages are tied to a booking only by matching the bookId text; no foreign key links
		// them to Book.
		final String MESSAGE_TABLE = "CREATE TABLE Message("
				+ "bookId TEXT,"
				+ "messageID TEXT,"
				+ "message TEXT,"
				+ "isSender INTEGER,"
				+ "m_status INTEGER,"
				+ "time TEXT)";
		db.execSQL(MESSAGE_TABLE);
		final String FLEET_INFO_TABLE = "CREATE TABLE FleetInfo("
				+ "fleetId TEXT,"
				+ "name TEXT,"
				+ "unitDistance TEXT,"
				+ "driverAppAlert DOUBLE,"
				+ "staticKeyQUp TEXT,"
				+ "phone TEXT,"
				+ "maskedPhoneNumber TEXT,"
				+ "licensePlate TEXT,"
				+ "format24Hour TEXT,"
				+ "staticKey TEXT,"
				+ "carHailing TEXT,"
				+ "hardwareMeter TEXT,"
				+ "standInQueue TEXT,"
				+ "editAvatar TEXT,"
				+ "multipleOptions INTEGER,"
				+ "A_value INTEGER,"
				+ "A_isLimited TEXT,"
				+ "googleAddress INTEGER,"
				+ "switchMap INTEGER,"
				+ "showEnterCard TEXT,"
				+ "driverSettlement TEXT,"
				+ "drvRating INTEGER,"
				+ "aboutSetting TEXT,"
				+ "enableTransactionFee TEXT,"
				+ "enableDriverDeduc TEXT,"
				+ "showPromo INTEGER"
				+ ")";
		db.execSQL(FLEET_INFO_TABLE);
		final String PAYMENT_METHODS_TABLE = "CREATE TABLE PaymentMethod("
				+ "P_type TEXT,"
				+ "P_gateway TEXT,"
				+ "P_isActive INTEGER)";
		db.execSQL(PAYMENT_METHODS_TABLE);
		final String CURRENCIES_TABLE = "CREATE TABLE Currencies("
				+ "C_symbol TEXT,"
				+ "C_iso TEXT)";
		db.execSQL(CURRENCIES_TABLE);
		final String OPERATION_TABLE = "CREATE TABLE Operation("
				+ "TIME_ZONE TEXT,"
				+ "STATUS INTEGER,"
				+ "LIKED INTEGER,"
				+ "DISLIKED INTEGER,"
				+ "V_TYPE TEXT,"
				+ "V_VEHICLE_ID TEXT,"
				+ "V_PLATE_NUMBER TEXT,"
				+ "V_HW_METER TEXT, "
				+ "s_shiftId TEXT,"
				+ "s_name TEXT,"
				+ "s_full INTEGER,"
				+ "s_Mon TEXT,"
				+ "s_Tue TEXT,"
				+ "s_Wed TEXT,"
				+ "rating TEXT,"
				+ "s_Thu TEXT,"
				+ "s_Fri TEXT,"
				+ "s_Sat TEXT,"
				+ "s_Sun TEXT,"
				+ "queueId TEXT,"
				+ "joined_queue TEXT,"
				+ "position TEXT,"
				+ "time LONG,"
				+ "time_update_duration LONG,"
				+ "V_VEHICLE_NUMBER TEXT)";
		db.execSQL(OPERATION_TABLE);
		final String VEHICLE_TABLE = "CREATE TABLE Vehicle("
				+ "ty TEXT, "
				+ "hideDesRV TEXT, "
				+ "carHailing TEXT, "
				+ "etaBeforeAccept TEXT, "
				+ "etaAfterAccept TEXT, "
				+ "hideDesOD TEXT, "
				+ "hp TEXT)";
		db.execSQL(VEHICLE_TABLE);
		final String VehiclePlate = "CREATE TABLE VehiclePlate("
				+ "vp_id TEXT, "
				+ "vp_plate_number TEXT, "
				+ "vp_type TEXT,"
				+ "VP_VEHICLE_NUMBER TEXT)";
		db.execSQL(VehiclePlate);
		// The settings table definitions are taken from RVSSettingDB, so its reads and writes use
		// the same column names.
		db.execSQL(RVSSettingDB.CREATE_FLEET_SETTING_SQL);
		db.execSQL(RVSSettingDB.CREATE_USER_SETTING_SQL);
		String RECEIPT_TABLE = "CREATE TABLE Receipt("
				+ "bookId TEXT,"
				+ "completedTime TEXT,"
				+ "total DOUBLE,"
				+ "distanceTour DOUBLE,"
				+ "fare DOUBLE,"
				+ "tip DOUBLE,"
				+ "taxValue DOUBLE,"
				+ "techFeeType TEXT,"
				+ "techFeeValue DOUBLE,"
				+ "airportSurcharge DOUBLE,"
				+ "rushHour DOUBLE,"
				+ "heavyTraffic DOUBLE,"
				+ "partnerCommissionType TEXT,"
				+ "partnerCommissionValue DOUBLE,"
				+ "promoCode TEXT,"
				+ "couponType TEXT,"
				+ "promoAmount DOUBLE,"
				+ "couponValue DOUBLE,"
				+ "paidBy TEXT,"
				+ "bookFrom TEXT, "
				+ "TEXT,"
				+ "createdTime TEXT,"
				+ "customerName TEXT,"
				+ "receiptComment TEXT,"
				+ "token TEXT,"
				+ "pickup TEXT,"
				+ "destination TEXT,"
				+ "currencyISO TEXT,"
				+ "paymentType INTEGER,"
				+ "airportActive INTEGER,"
				+ "taxActive INTEGER,"
				+ "bookingFeeActive INTEGER,"
				+ "heavyTrafficActive INTEGER,"
				+ "travellerSignature INTEGER,"
				+ "rating INTEGER,"
				+ "trackingLog INTEGER,"
				+ "editBasicFare INTEGER,"
				+ "editTip INTEGER,"
				+ "editOtherFees INTEGER,"
				+ "pricingType INTEGER,"
				+ "otherFeeActive INTEGER,"
				+ "otherFee DOUBLE,"
				+ "rushHourActive INTEGER,"
				+ "minimum DOUBLE,"
				+ "psgEmail TEXT,"
				+ "approvalCode TEXT,"
				+ "techFeeActive INTEGER,"
				+ "meetDriverActive INTEGER,"
				+ "meetDriverFee DOUBLE,"
				+ "tipActive INTEGER,"
				+ "bookingFee DOUBLE,"
				+ "taxFee DOUBLE,"
				+ "tipFee DOUBLE,"
				+ "actualFare INTEGER,"
				+ "surchargeFee DOUBLE,"
				+ "surchargeType TEXT,"
				+ "editTax INTEGER,"
				+ "addNote INTEGER,"
				+ "tollFeeActive INTEGER,"
				+ "tollFee DOUBLE,"
				+ "qrImage TEXT,"
				+ "qrName TEXT)";
		db.execSQL(RECEIPT_TABLE);
	}

	private void dropTables(SQLiteDatabase db) {
		// This list must mirror createTables apart from User and LocationTrack. A table created
		// there but not dropped here would make createTables fail during a version change.
		db.execSQL("DROP TABLE IF EXISTS SwipeConfig");
		db.execSQL("DROP TABLE IF EXISTS Banner");
		db.execSQL("DROP TABLE IF EXISTS Book");
		db.execSQL("DROP TABLE IF EXISTS Message");
		db.execSQL("DROP TABLE IF EXISTS FleetInfo");
		db.execSQL("DROP TABLE IF EXISTS PaymentMethod");
		db.execSQL("DROP TABLE IF EXISTS Currencies");
		db.execSQL("DROP TABLE IF EXISTS Operation");
		db.execSQL("DROP TABLE IF EXISTS Vehicle");
		db.execSQL("DROP TABLE IF EXISTS VehiclePlate");
		db.execSQL("DROP TABLE IF EXISTS " + RVSSettingDB.FLEET_SETTING_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + RVSSettingDB.USER_SETTING_TABLE);
		db.execSQL("DROP TABLE IF EXISTS Receipt");
	}

	/**
	 * Removes the whole QUp.db file, including the User and LocationTrack rows that version
	 * changes keep.
	 */
	void deleteMainDatabase(Context context) {
		context.deleteDatabase(dbName);
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		SQLiteDatabase db = super.getReadableDatabase();
		if (!db.isOpen()) {
			// A handle opened this way does not belong to the helper: closing the helper does not
			// close it, and opening it runs no onCreate or onUpgrade.
			return SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		return db;
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// Same fallback as getReadableDatabase, applied to the writable handle.
		SQLiteDatabase db = super.getWritableDatabase();
		if (!db.isOpen()) {
			return SQLiteDatabase.openOrCreateDatabase(db.getPath(), null);
		}
		return db;
	}

}
