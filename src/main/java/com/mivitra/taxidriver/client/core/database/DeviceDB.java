/*
 * Stores this device's settings as one row of a single-table SQLite database: server URLs, fleet
 * code, phone and country, a password passed through the Base64 helper, vehicle fields, a hardware
 * address and type, a map token with the time it was saved, and several integer flags. Each getter
 * reads the first row the query returns and falls back to a built-in default or null when there is
 * no row. Every writer except addPasswordToggleSetting updates all rows with no WHERE clause and
 * inserts a row only when that update touched none, so these writers keep at most one row. Schema
 * changes are applied by rebuilding the table from tableSchema on any version change.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.utils.Base64;

import java.util.List;

public class DeviceDB extends SQLiteOpenHelper {
	/**
	 * Raising this number makes SQLiteOpenHelper run onUpgrade on existing installs; a column
	 * added only to tableSchema reaches an existing database only after such a bump, since
	 * onCreate runs once per database file.
	 */
	private static final int DB_VERSION = 22;
	private static final String DB_NAME = "device.db";
	private static final String TABLE_NAME = "device";
	private static DeviceDB instance;

	public DeviceDB(Context mContext) {
		super(mContext, DB_NAME, null, DB_VERSION);
		// The constructor records itself in the static field, so getInstance returns the first
		// helper created, and any later direct constructor call replaces it.
		instance = this;
	}

	public static synchronized DeviceDB getInstance(Context ctx) {
		return (instance == null) ? new DeviceDB(ctx) : instance;
	}

	/**
	 * These string values are the SQLite column names themselves, so editing one renames the
	 * stored column and leaves old data in a column the rebuild no longer copies.
	 */
	private final String server = "server";
	private final String serverLocation = "server_location";
	private final String serverImage = "server_image";
	private final String reminded = "remided";
	private final String appVersionReminded = "app_rv_rm";
	private final String fleetId = "fleetId";
	private final String vehicleId = "vehicle_id";
	private final String vehicleType = "vehicle_type";
	private final String plateNumber = "plate_numer";
	private final String vehicleNumber = "vehicle_numer";
	private final String phoneNumber = "phone_number";
	private final String country = "country";
	private final String switchStatus = "swStatus";
	private final String hwAddress = "hw_address";
	private final String hwType = "hw_type";
	private final String galsarenType = "hw_galsaren";
	private final String passwordSetting = "p_setting";
	private final String smsVerify = "p_verify";
	private final String password = "mk";
	private final String tokenMapProvider = "tokenMapProvider";
	private final String expiredToken = "expiredToken";
	private final String isChange = "isChange";

	/**
	 * Column list shared by onCreate, onUpgrade and onDowngrade; there is no key column, and the
	 * queries below never filter by row.
	 */
	private String tableSchema = server + " TEXT, "
			+ serverImage + " TEXT, "
			+ reminded + " INTEGER, "
			+ appVersionReminded + " TEXT, "
			+ plateNumber + " TEXT, "
			+ vehicleId + " TEXT, "
			+ vehicleType + " TEXT, "
			+ fleetId + " TEXT, "
			+ expiredToken + " LONG, "
			+ phoneNumber + " TEXT, "
			+ country + " TEXT, "
			+ hwAddress + " TEXT, "
			+ isChange + " INTEGER, "
			+ galsarenType + " INTEGER, "
			+ hwType + " INTEGER, "
			+ tokenMapProvider + " TEXT, "
			+ passwordSetting + " INTEGER, "
			+ smsVerify + " INTEGER, "
			+ switchStatus + " INTEGER, "
			+ password + " TEXT,"
			+ vehicleNumber + " TEXT,"
			+ serverLocation + " TEXT";

	@Override
	public void onCreate(SQLiteDatabase db) {
		String SQL_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
				+ "(" + tableSchema + ")";
		db.execSQL(SQL_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// check and get existing columns
		List<String> existingColumns = DBHelperUtil.getExistingColumns(db, TABLE_NAME, tableSchema);

		String columns = TextUtils.join(", ", existingColumns);

		// rename existing table
		String SQL_TABLE_RENAME = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_backup";
		// Renaming first frees the table name for the fresh CREATE while keeping the old data
		// readable for the copy step.
		db.execSQL(SQL_TABLE_RENAME);

		// create the new table
		String SQL_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
				+ "(" + tableSchema + ")";
		db.execSQL(SQL_TABLE_CREATE);

		// import and copy the rest of the columns to the new table
		String SQL_TABLE_COPY = "INSERT INTO " + TABLE_NAME
				+ "(" + columns + ") " + "SELECT " + columns + " FROM " + TABLE_NAME + "_backup";
		// Columns not in the list start as NULL in the rebuilt table, and old columns missing from
		// tableSchema are lost when the backup is dropped.
		db.execSQL(SQL_TABLE_COPY);

		// remove the old backup table
		String SQL_TABLE_BACKUP_REMOVE = "DROP TABLE " + TABLE_NAME + "_backup";
		db.execSQL(SQL_TABLE_BACKUP_REMOVE);
	}

	/**
	 * Performs the same rebuild as onUpgrade, so moving to a lower DB_VERSION also keeps the
	 * shared columns instead of failing.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// check and get existing columns
		List<String> existingColumns = DBHelperUtil.getExistingColumns(db, TABLE_NAME, tableSchema);

		String columns = TextUtils.join(", ", existingColumns);

		// rename existing table
		String SQL_TABLE_RENAME = "ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_backup";
		db.execSQL(SQL_TABLE_RENAME);

		// create the new table
		String SQL_TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
				+ "(" + tableSchema + ")";
		db.execSQL(SQL_TABLE_CREATE);

		// import and copy the rest of the columns to the new table
		String SQL_TABLE_COPY = "INSERT INTO " + TABLE_NAME
				+ "(" + columns + ") " + "SELECT " + columns + " FROM " + TABLE_NAME + "_backup";
		db.execSQL(SQL_TABLE_COPY);

		// remove the old backup table
		String SQL_TABLE_BACKUP_REMOVE = "DROP TABLE " + TABLE_NAME + "_backup";
		db.execSQL(SQL_TABLE_BACKUP_REMOVE);
	}


	/**
	 * Returns the stored server only when isChange is 1, which only addTestingInfo sets;
	 * otherwise, or when the stored value is empty, the built-in dispatch URL is used.
	 */
	public String getServer(){
		String s = "https://dispatch.taxi-server.example:443";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + server + ","+ isChange + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			int pick = cursor.getInt(1);
			if (pick == 1){
				s = cursor.getString(0);
			}
		}
		cursor.close();
		// Example: isChange is 1 but server holds an empty string, so the default URL is returned
		// instead.
		s = TextUtils.isEmpty(s)?"https://dispatch.taxi-server.example:443":s;
		return s;
	}

	/**
	 * Same rule as getServer for the map server; serverLocation is written only by addTestingInfo.
	 */
	public String getServerLocation(){
		String s = "https://maps.taxi-server.example:443";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + serverLocation + ", "+ isChange +" from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			int pick = cursor.getInt(1);
			if (pick == 1){
				s = cursor.getString(0);
			}
		}
		cursor.close();
		s = TextUtils.isEmpty(s)?"https://maps.taxi-server.example:443":s;
		return s;
	}

	/**
	 * Unlike getServer this ignores isChange, so any non-empty stored image URL is used.
	 */
	public synchronized String getImageUrl(){
		String s = "https://dispatch.taxi-server.example:443";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + serverImage + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			s = cursor.getString(0);
		}
		cursor.close();
		s = TextUtils.isEmpty(s)?"https://dispatch.taxi-server.example:443":s;
		return s;
	}

	/**
	 * Marks the reminder as shown for the current build; isUpdateAppReminded compares against this
	 * stored version name.
	 */
	public void setAppUpdateReminded(){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(reminded, 1);
		values.put(appVersionReminded, BuildConfig.VERSION_NAME);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			// A freshly inserted row also gets the default server so getTestingInfo has a value,
			// though getServer still ignores it until isChange is 1.
			values.put(server, "https://dispatch.taxi-server.example:443");
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * True only when the flag is 1 and the saved version name equals the running build's, so a new
	 * build shows the reminder again.
	 */
	public boolean isUpdateAppReminded(){
		boolean ok = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + reminded + ", "+appVersionReminded+" from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			int value = cursor.getInt(0);
			if(value == 1 && cursor.getString(1).equals(BuildConfig.VERSION_NAME)){
				ok = true;
			}
		}
		cursor.close();
		return ok;
	}

	/**
	 * Falls back to the default fleet code when there is no row or the stored code is empty.
	 */
	public String getFleetId(){
		String s = "demofleet";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + fleetId + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			s = cursor.getString(0);
		}
		cursor.close();
		s = TextUtils.isEmpty(s)?"demofleet":s;
		return s;
	}

	/**
	 * The column holds 1 for required and -1 for not required, as written by the setters; only a
	 * positive value counts as required.
	 */
	public boolean isPasswordRequire(){
		boolean required = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + passwordSetting + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			required = cursor.getInt(0) > 0;
		}
		cursor.close();
		return required;
	}

	/**
	 * Uses the same 1 and -1 convention as the password setting; only a positive value passes.
	 */
	public boolean isSMSVerifyPass(){
		boolean pass = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + smsVerify + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			pass = cursor.getInt(0) > 0;
		}
		cursor.close();
		return pass;
	}

	/**
	 * Written only by addTestingInfo; 0 is returned when there is no row.
	 */
	public int getSwitchStt(){
		int s = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + switchStatus + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			s = cursor.getInt(0);
		}
		cursor.close();
		return s;
	}

	public int getGalsarenType(){
		int s = 0;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + galsarenType + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			s = cursor.getInt(0);
		}
		cursor.close();
		return s;
	}

	public void addGalsarenType(int type){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(galsarenType, type);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Writing isChange 1 here is what makes getServer and getServerLocation start returning the
	 * stored URLs; isPullService is stored as 1 or -1 in the password setting column.
	 */
	public void addTestingInfo(String serverUrl, String storeCode, int status,boolean isPullService,String serverMap){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(server, serverUrl);
		values.put(isChange, 1);
		values.put(fleetId, storeCode);
		values.put(switchStatus, status);
		values.put(passwordSetting,isPullService?1:-1);
		values.put(serverLocation, serverMap);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			db.insert(TABLE_NAME, null, values);
		}
	}

	public void addFleetCode(String code){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(fleetId, code);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			values.put(server, "https://dispatch.taxi-server.example:443");
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * The booleans are stored as 1 or -1 so the readers and the toggle can tell them apart from an
	 * unwritten value.
	 */
	public void addFleetCodeAndPasswordSetting(String fleetCode,boolean isPullService,boolean sms){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(fleetId, fleetCode);
		values.put(passwordSetting, isPullService ? 1:-1);
		values.put(smsVerify, sms ? 1:-1);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			values.put(server, "https://dispatch.taxi-server.example:443");
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Returns null when no row exists; the caller can use isTokenExpired to decide whether to
	 * refresh.
	 */
	public synchronized String getTokenMap(){
		String s = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + tokenMapProvider + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			s = cursor.getString(0);
		}
		cursor.close();
		return s;
	}

	/**
	 * The stored value is the time the token was saved, not an expiry time, so age is measured
	 * against now.
	 */
	public boolean isTokenExpired(){
		boolean expired = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + expiredToken + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			long value = System.currentTimeMillis() - cursor.getLong(0);
			cursor.close();
			// 10 × 60 × 60 × 1000 = 36,000,000 ms; a token saved 11 hours ago is 39,600,000 ms old
			// and counts as expired.
			if(value > 10L*60*60*1000){ // token is valid for 10 hour
				expired = true;
			}
		} else {
			cursor.close();
			// No row means no token was ever saved, so it is treated as expired.
			expired = true;
		}

		return expired;
	}

	/**
	 * Returns server, fleet code and map server at indexes 0, 1 and 2, each replaced by its
	 * default only when empty; isChange is not checked here.
	 */
	public String[] getTestingInfo(){
		String[] s = new String[3];
		s[0] = "https://dispatch.taxi-server.example:443";
		s[1] = "demofleet";
		s[2] = "https://maps.taxi-server.example:443";
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + server + " , "+ fleetId +" , "+ serverLocation +" from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			if(!TextUtils.isEmpty(cursor.getString(0))){
				s[0] = cursor.getString(0);
			}
			if(!TextUtils.isEmpty(cursor.getString(1))){
				s[1] = cursor.getString(1);
			}
			if(!TextUtils.isEmpty(cursor.getString(2))){
				s[2] = cursor.getString(2);
			}
		}
		cursor.close();
		return s;
	}

	public void addPhoneNumberAndCountry(String phone,String cc,String pass){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(phoneNumber, phone);
		values.put(country, cc);
		// The stored value is the output of Base64.encrypt, and getPass passes it through
		// Base64.decrypt when reading.
		values.put(password, Base64.encrypt(pass));
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			db.insert(TABLE_NAME, null, values);
		}
	}

	public void editPassword(String pass){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(password, Base64.encrypt(pass));
		int i = db.update(TABLE_NAME, values, null, null);

		if(i == 0){
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Returns null when there is no row; otherwise the stored value goes through Base64.decrypt.
	 */
	public String getPass(){
		String pass = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + password + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			pass = Base64.decrypt(cursor.getString(0));
		}
		cursor.close();
		return pass;
	}

	public void addHWAddress(String address, boolean isPueslar){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(hwAddress, address);
		// The type is stored as 1 or 0, and isHWPulsar treats any positive value as true.
		values.put(hwType, isPueslar?1:0);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			db.insert(TABLE_NAME, null, values);
		}
	}

	public String getHWAddress(){
		String address = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + hwAddress + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			address = cursor.getString(0);
		}
		cursor.close();
		return address;
	}

	public boolean isHWPulsar(){
		boolean isPulsar = false;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + hwType + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			isPulsar = cursor.getInt(0) > 0;
		}
		cursor.close();
		return isPulsar;
	}

	/**
	 * Writes four fields from the vehicle; getVehicle reads the same columns back.
	 */
	public void addVehicle(Vehicle v){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(plateNumber, v.getPlateNumber());
		values.put(vehicleId, v.getVehicleId());
		values.put(vehicleType, v.getType());
		values.put(vehicleNumber, v.getVhcId());
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Returns a two-element array of phone then country, or null when no row exists.
	 */
	public String[] getPhoneNumberAndCountry(){
		String[] phoneAndCountry = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + phoneNumber + "," + country + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			phoneAndCountry = new String[] {cursor.getString(0),cursor.getString(1)};
		}
		cursor.close();
		return phoneAndCountry;
	}

	public Vehicle getVehicle(){
		Vehicle vehicle = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + vehicleType + "," + vehicleId + "," + plateNumber + "," + vehicleNumber + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			// Columns are passed to the Vehicle constructor in type, vehicle id, plate number,
			// vehicle number order, which must match that constructor's parameters.
			vehicle = new Vehicle(cursor.getString(0),cursor.getString(1),cursor.getString(2),cursor.getString(3));
		}
		cursor.close();
		return vehicle;
	}

	public void addPasswordSetting(boolean pass){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(passwordSetting, pass?1:-1);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			values.put(server, "https://dispatch.taxi-server.example:443");
			db.insert(TABLE_NAME, null, values);
		}
	}

	public void addSMSVerify(boolean pass){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(smsVerify, pass?1:-1);
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			values.put(server, "https://dispatch.taxi-server.example:443");
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Flips 1 to -1 and -1 to 1; a value of 0 is left untouched, and with no row nothing is
	 * written, because this method never inserts.
	 */
	public void addPasswordToggleSetting(){
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("select " + passwordSetting + " from " + TABLE_NAME, null);
		if(cursor.moveToFirst()){
			int pass = cursor.getInt(0);
			if(pass != 0) {
				ContentValues values = new ContentValues();
				if(pass > 0){
					values.put(passwordSetting, -1);
				}else{
					values.put(passwordSetting, 1);
				}
				db.update(TABLE_NAME,values, null, null);
			}
		}
		cursor.close();
	}

	/**
	 * Saving the map token here also records the current time in expiredToken, restarting the
	 * ten-hour window checked by isTokenExpired.
	 */
	public void addPasswordSettingAndImageUrl(String serverImage, boolean pass,String tokenMap){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(passwordSetting, pass?1:-1);
		values.put(this.serverImage, serverImage);
		values.put(tokenMapProvider,tokenMap);
		values.put(expiredToken, System.currentTimeMillis());
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			values.put(server, "https://dispatch.taxi-server.example:443");
			db.insert(TABLE_NAME, null, values);
		}
	}

	/**
	 * Refreshes the token and its save time together, so isTokenExpired measures age from this
	 * call.
	 */
	public void addMapToken(String token){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(tokenMapProvider, token);
		values.put(expiredToken, System.currentTimeMillis());
		int i = db.update(TABLE_NAME,values, null, null);

		if(i == 0){
			db.insert(TABLE_NAME, null, values);
		}
	}
}
