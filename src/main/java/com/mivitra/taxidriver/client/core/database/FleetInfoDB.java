/*
 * Keeps one fleet-configuration row, plus lists of payment methods and currencies, in three SQLite
 * tables. The CREATE statements are exposed so the schema can be built elsewhere. saveFleetInfo
 * writes the row by trying an update first and inserting if that changes nothing, and it replaces
 * both lists completely. The readers each select one column and use only the first row, falling
 * back to a fixed default when the table is empty. Flags are stored as the text "true" or "false",
 * even in columns declared INTEGER, and are read back by comparing with "true".
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * <h1>FleetInfoDB</h1>
 * <p> SQLite access for fleet info, payment methods and currencies </p>
 **/
class FleetInfoDB {

    //column names
    private static final String fleetIdColumn = "fleetId",
            nameColumn = "name",
            unitDistanceColumn = "unitDistance",
            phoneColumn = "phone",
            maskedPhoneNumberColumn = "maskedPhoneNumber",
            arriveValueColumn = "A_value",
            arriveLimitedColumn = "A_isLimited",
            format24HourColumn = "format24Hour",
            licensePlateColumn = "licensePlate",
            driverAppAlertColumn = "driverAppAlert",
            carHailingColumn = "carHailing",
            editAvatarColumn = "editAvatar",
            standInQueueColumn = "standInQueue",
            googleAddressColumn = "googleAddress",
            hardwareMeterColumn = "hardwareMeter",
            showEnterCardColumn = "showEnterCard",
            driverSettlementColumn = "driverSettlement",
            multipleOptionsColumn = "multipleOptions",
            enableTransactionFeeColumn = "enableTransactionFee",
            enableDriverDeducColumn = "enableDriverDeduc",
            publicKeyColumn = "staticKey",
            publicKeyQUpColumn = "staticKeyQUp",
            aboutSettingColumn = "aboutSetting",
            switchMapColumn = "switchMap",
            showPromoColumn = "showPromo",
            drvRatingColumn = "drvRating",
            paymentTypeColumn = "P_type",
            paymentGatewayColumn = "P_gateway",
            paymentActiveColumn = "P_isActive",
            currencySymbolColumn = "C_symbol",
            currencyIsoColumn = "C_iso";

    //internal use definition
    static final String
        fleetInfoTable = "FleetInfo",
        paymentMethodTable = "PaymentMethod",
        currenciesTable = "Currencies";
    //create table query
    static final String
        createFleetInfoSql = "CREATE TABLE " + fleetInfoTable + "("
            + fleetIdColumn + " TEXT,"
            + nameColumn + " TEXT,"
            + unitDistanceColumn + " TEXT,"
            + driverAppAlertColumn + " DOUBLE,"
            + publicKeyQUpColumn + " TEXT,"
            + phoneColumn + " TEXT,"
            + maskedPhoneNumberColumn + " TEXT,"
            + licensePlateColumn + " TEXT,"
            + format24HourColumn + " TEXT,"
            + publicKeyColumn + " TEXT,"
            + carHailingColumn + " TEXT,"
            + hardwareMeterColumn + " TEXT,"
            + standInQueueColumn + " TEXT,"
            + editAvatarColumn + " TEXT,"
            + multipleOptionsColumn + " INTEGER,"
            + arriveValueColumn + " INTEGER,"
            + arriveLimitedColumn + " TEXT,"
            + googleAddressColumn + " INTEGER,"
            + switchMapColumn + " INTEGER,"
            + showEnterCardColumn + " TEXT,"
            + driverSettlementColumn + " TEXT,"
            + drvRatingColumn + " INTEGER,"
            + aboutSettingColumn + " TEXT,"
            + enableTransactionFeeColumn + " TEXT,"
            + enableDriverDeducColumn + " TEXT,"
            + showPromoColumn + " INTEGER"
            +")" ,
            createPaymentMethodSql = "CREATE TABLE " + paymentMethodTable + "("
                    + paymentTypeColumn + " TEXT,"
                    + paymentGatewayColumn + " TEXT,"
                    + paymentActiveColumn + " INTEGER"
                    +")",
            createCurrenciesSql = "CREATE TABLE " + currenciesTable + "("
            + currencySymbolColumn + " TEXT,"
            + currencyIsoColumn + " TEXT"
            +")";

    /**
     * get Phone info from database
     * @param database
     * @return phone
     */
    static String getPhone(SQLiteDatabase database){
        // Stays null when the FleetInfo table has no row, so callers must handle null here rather
        // than an empty string. If several rows existed, only the first would be read.
        String phone = null;
        // No WHERE clause is needed because the fleet table is kept to one row by saveFleetInfo's
        // update-or-insert.
        Cursor cursorPhone = database.rawQuery("SELECT " + phoneColumn + " FROM " + fleetInfoTable, null);
        if (cursorPhone.moveToFirst()){
            phone = cursorPhone.getString(0);
        }
        cursorPhone.close();
        return phone;
    }

    /**
     * get Unit Distance info from database
     * @param database
     * @return String
     */
    static String getUnitDistance(SQLiteDatabase database){
        // Unlike getPhone, an empty table gives "" here, not null. A stored NULL still comes back
        // as null from getString.
        String unitDistance = "";
        Cursor cursor = database.rawQuery("SELECT " + unitDistanceColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            unitDistance = cursor.getString(0);
        }
        cursor.close();
        return unitDistance;
    }

    /**
     * get Driver app alert info from database
     * @param database
     * @return double
     */
    static double getDriverAppAlert(SQLiteDatabase database){
        // Column is declared DOUBLE and written from getDriverAppAlert() in saveFleetInfo. With no
        // row the result is 0.0.
        double alertDistance = 0.0;
        Cursor cursor = database.rawQuery("SELECT " + driverAppAlertColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            alertDistance = cursor.getDouble(0);
        }
        cursor.close();
        return alertDistance;
    }

    /**
     * get switch map info from database
     * @param database
     * @return boolean
     */
    static boolean isSwitchMap(SQLiteDatabase database){
        // Defaults to false when the table is empty.
        boolean isOn = false;
        Cursor cursor = database.rawQuery("SELECT " + switchMapColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            // switchMap is declared INTEGER, but saveFleetInfo stores the word "true" or "false".
            // SQLite keeps non-numeric text as text under INTEGER affinity, so getString returns
            // the word unchanged.
            String temp = cursor.getString(0);
            // The constant is on the left, so a NULL column (temp == null) gives false instead of
            // an exception.
            isOn = "true".equals(temp);
        }
        cursor.close();
        return isOn;
    }

    /**
     * get show promo info from database
     * @param database
     * @return boolean
     */
    static boolean isShowPromo(SQLiteDatabase database){
        boolean isOn = false;
        // Same text-in-INTEGER storage as switchMap; the word comes from isShowPromo() in
        // saveFleetInfo.
        Cursor cursor = database.rawQuery("SELECT " + showPromoColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            String temp = cursor.getString(0);
            isOn = "true".equals(temp);
        }
        cursor.close();
        return isOn;
    }

    /**
     * get Driver rating info from database
     * @param database
     * @return boolean
     */
    static boolean isDrvRatingZero(SQLiteDatabase database){
        // Default false covers the empty-table case.
        boolean isOn = false;
        Cursor cursor = database.rawQuery("SELECT " + drvRatingColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            // drvRating holds the plain integer from getPassenger().getDrvRating().
            int ratingValue = cursor.getInt(0);
            // Only an exact 0 counts. For example, a stored 0 gives true and a stored 4 gives
            // false, so the method name reflects the test and not a setting.
            if (ratingValue == 0){
                isOn = true;
            }
        }
        cursor.close();
        return isOn;
    }

    /**
     * get edit avatar info from database
     * @param database
     * @return boolean
     */
    static boolean isEditAvatar(SQLiteDatabase database){
        boolean isEdit = false;
        // editAvatar is written only by saveFleetInfo; updateFleetFlags leaves it as it was.
        Cursor cursorEdit = database.rawQuery("SELECT " + editAvatarColumn + " FROM " + fleetInfoTable, null);
        if (cursorEdit.moveToFirst()){
            String permissionString = cursorEdit.getString(0);
            isEdit = permissionString.equals("true");
        }
        cursorEdit.close();
        return isEdit;
    }

    /**
     * get LicensePlate info from database
     * @param database
     * @return boolean
     */
    static boolean isLicensePlate(SQLiteDatabase database){
        boolean isLicensePlate = false;
        // licensePlate is written both by saveFleetInfo and by updateFleetFlags, so this reflects
        // whichever ran last.
        Cursor cursorLicensePlate =  database.rawQuery("SELECT " + licensePlateColumn + " FROM " + fleetInfoTable,null);
        if (cursorLicensePlate.moveToFirst()){
            // Looks the column up by name instead of using index 0; with a one-column SELECT both
            // refer to the same value.
            String permissionString =  cursorLicensePlate.getString(cursorLicensePlate.getColumnIndex(licensePlateColumn));
            isLicensePlate = permissionString.equals("true");
        }
        cursorLicensePlate.close();
        return isLicensePlate;
    }

    /**
     * get car queue info from database
     * @param database
     * @return boolean
     */
    static boolean isStandInQueue(SQLiteDatabase database){
        boolean standInQueue = false;
        // standInQueue can be changed by saveFleetInfo or updateFleetFlags; both write "true" or
        // "false".
        Cursor cursor = database.rawQuery("SELECT " + standInQueueColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            String query = cursor.getString(0);
            standInQueue = "true".equals(query);
        }
        cursor.close();
        return standInQueue;
    }

    /**
     * get google address info from database
     * @param database
     * @return integer
     */
    static int getGoogleAddress(SQLiteDatabase database){
        // googleAddress is stored and returned as a raw integer with no mapping applied. An empty
        // table gives 0.
        int googleAddress = 0;
        Cursor cursor = database.rawQuery("SELECT " + googleAddressColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            googleAddress = cursor.getInt(0);
        }
        cursor.close();
        return googleAddress;
    }

    /**
     * get hardware meter info from database
     * @param database
     * @return boolean
     */
    static boolean isHardwareMeter(SQLiteDatabase database){
        boolean hardwareMeter = false;
        // Reads the same column that setHardwareMeter, updateFleetFlags and saveFleetInfo write,
        // so it returns the same answer as isHardwareMeterOn.
        Cursor cursorHardware = database.rawQuery("SELECT " + hardwareMeterColumn + " FROM " + fleetInfoTable, null);
        if (cursorHardware.moveToFirst()){
            String temp = cursorHardware.getString(0);
            hardwareMeter = "true".equals(temp);
        }
        cursorHardware.close();
        return hardwareMeter;
    }

    /**
     * get show enter card info from database
     * @param database
     * @return boolean
     */
    static boolean isShowEnterCard(SQLiteDatabase database){
        boolean isShowCard = false;
        // showEnterCard is written by saveFleetInfo and updateFleetFlags; with no row the answer
        // is false.
        Cursor cursorCard = database.rawQuery("SELECT " + showEnterCardColumn + " FROM " + fleetInfoTable, null);
        if (cursorCard.moveToFirst()){
            String temp = cursorCard.getString(0);
            isShowCard = "true".equals(temp);
        }
        cursorCard.close();
        return isShowCard;
    }

    /**
     * get driver settlement info from database
     * @param database
     * @return boolean
     */
    static boolean isDriverSettlement(SQLiteDatabase database){
        boolean driverSettlement = false;
        // driverSettlement comes only from saveFleetInfo.
        Cursor cursorDriverSettlement = database.rawQuery("SELECT " + driverSettlementColumn + " FROM " + fleetInfoTable, null);
        if (cursorDriverSettlement.moveToFirst()){
            String temp = cursorDriverSettlement.getString(0);
            driverSettlement = "true".equals(temp);
        }
        cursorDriverSettlement.close();
        return  driverSettlement;
    }

    /**
     * get enable transaction fee info from database
     * @param database
     * @return boolean
     */
    static boolean isEnableTransactionFee(SQLiteDatabase database){
        boolean enableTransactionFee = false;
        // enableTransactionFee comes only from saveFleetInfo, which writes it from
        // isEnableTransactionFee().
        Cursor cursorDriverSettlement = database.rawQuery("SELECT " + enableTransactionFeeColumn + " FROM " + fleetInfoTable, null);
        if (cursorDriverSettlement.moveToFirst()){
            String temp = cursorDriverSettlement.getString(0);
            enableTransactionFee = "true".equals(temp);
        }
        cursorDriverSettlement.close();
        return  enableTransactionFee;
    }

    /**
     * get driver deposit info from database
     * @param database
     * @return boolean
     */
    static boolean isEnableDriverDeduc(SQLiteDatabase database){
        boolean enableDriverDeduc = false;
        // The enableDriverDeduc column is filled from FleetInfo.isDriverDeposit() in
        // saveFleetInfo, so this returns that value.
        Cursor cursorDriverDeposit = database.rawQuery("SELECT " + enableDriverDeducColumn + " FROM " + fleetInfoTable, null);
        if (cursorDriverDeposit.moveToFirst()){
            String temp = cursorDriverDeposit.getString(0);
            enableDriverDeduc = "true".equals(temp);
        }
        cursorDriverDeposit.close();
        return  enableDriverDeduc;
    }

    /**
     * save hardware meter info into database
     * @param on
     */
    static void setHardwareMeter(SQLiteDatabase database ,boolean on){
        // Stores the flag in the same "true"/"false" text form that the readers compare against.
        ContentValues values = new ContentValues();
        values.put(hardwareMeterColumn,on?"true":"false");
        // A null where clause updates every row. On an empty table nothing is written, so this
        // only takes effect after saveFleetInfo has created the row.
        database.update(fleetInfoTable,values,null,null);
    }

    /**
     * get hardware meter info from database
     * @return boolean
     */
    static boolean isHardwareMeterOn(SQLiteDatabase database){
        // Same query and comparison as isHardwareMeter, so both reflect the latest
        // setHardwareMeter call.
        boolean isOn = false;
        Cursor cursorHardware = database.rawQuery("SELECT " + hardwareMeterColumn + " FROM " + fleetInfoTable, null);
        if (cursorHardware.moveToFirst()){
            String temp = cursorHardware.getString(0);
            isOn = "true".equals(temp);
        }
        cursorHardware.close();
        return isOn;
    }

    /**
     * get multiple options info from database
     * @param database
     * @return integer
     */
    static int getMultipleOptions(SQLiteDatabase database){
        // Assigned on both branches below; an empty table yields 0.
        int multipleOptions;
        Cursor cursor = database.rawQuery("SELECT " + multipleOptionsColumn + " FROM " + fleetInfoTable, null);
        if(cursor.moveToFirst()){
            multipleOptions = cursor.getInt(0);
        }else {
            multipleOptions = 0;
        }
        cursor.close();
        return multipleOptions;
    }

    /**
     * update all boolean info into database
     * @param isCarHailing
     * @param isLicensePlate
     * @param isStandInQueue
     * @param isHardwareMeter
     * @param intMultipleOptions
     * @param arriveValue
     * @param arriveLimited
     * @param googleAddress
     * @param isFormat24Hour
     */
    static void updateFleetFlags(SQLiteDatabase database, boolean isCarHailing, boolean isLicensePlate, boolean
        isStandInQueue, boolean isHardwareMeter, int intMultipleOptions, int arriveValue, boolean arriveLimited, int googleAddress, boolean isFormat24Hour, boolean showEnterCard){

        // Changes only the ten listed columns. Ids, name, phone, keys, avatar and the about
        // settings keep the values saved by saveFleetInfo.
        ContentValues fleetValues = new ContentValues();
        fleetValues.put(carHailingColumn, isCarHailing ? "true" : "false");
        fleetValues.put(licensePlateColumn, isLicensePlate ? "true" : "false");
        fleetValues.put(standInQueueColumn, isStandInQueue ? "true" : "false");
        fleetValues.put(hardwareMeterColumn, isHardwareMeter ? "true" : "false");
        fleetValues.put(format24HourColumn, isFormat24Hour ? "true" : "false");
        // Integer values such as multipleOptions, arriveValue and googleAddress are stored as
        // numbers, unlike the boolean flags, which become text.
        fleetValues.put(multipleOptionsColumn, intMultipleOptions);
        fleetValues.put(arriveLimitedColumn, arriveLimited ? "true" : "false");
        fleetValues.put(arriveValueColumn, arriveValue);
        fleetValues.put(googleAddressColumn, googleAddress);
        fleetValues.put(showEnterCardColumn, showEnterCard ? "true" : "false");
        // Like setHardwareMeter, this updates every row and inserts nothing, so it needs a row
        // created earlier by saveFleetInfo.
        database.update(fleetInfoTable, fleetValues, null, null);
        // Closes the handle the caller passed in. Any further use of that same SQLiteDatabase
        // object after this call would fail, so this must be the last operation on it.
        database.close();
    }

    /**
     * get list currencies info from database
     * @param database
     * @return List<Currency>
     */
    static List<Currency> getCurrencies(SQLiteDatabase database){
        // There is no ORDER BY, so the list order is whatever SQLite returns. It is not guaranteed
        // to match the order saveFleetInfo inserted.
        Cursor currencyCursor = database.rawQuery("SELECT " + currencyIsoColumn + "," + currencySymbolColumn  + " FROM " + currenciesTable, null);
        // Stays null, not an empty list, when the Currencies table has no rows; callers must check
        // for null.
        List<Currency> currencies = null;
        if (currencyCursor.moveToFirst()){
            currencies = new ArrayList<>();
            // moveToFirst has already placed the cursor on row one; each loop builds one Currency
            // and advances until past the last row.
            while (!currencyCursor.isAfterLast()) {
                Currency currency = new Currency();
                currency.setIso(currencyCursor.getString(currencyCursor.getColumnIndex(currencyIsoColumn)));
                currency.setSymbol(currencyCursor.getString(currencyCursor.getColumnIndex(currencySymbolColumn)));
                currencies.add(currency);
                currencyCursor.moveToNext();
            }
        }
        currencyCursor.close();
        return currencies;
    }

    /**
     * get arrive value info from database
     * @param database
     * @return integer
     */
    static int getArriveValue(SQLiteDatabase database){
        // Reads the integer written from getArrive().getValue() or from updateFleetFlags'
        // arriveValue; with no row it returns 0.
        int intArriveValue = 0;
        Cursor cursor = database.rawQuery("SELECT " + arriveValueColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            intArriveValue = cursor.getInt(0);
        }
        cursor.close();
        return intArriveValue;
    }

    /**
     * get arrive limited info from database
     * @param database
     * @return boolean
     */
    static boolean isArriveLimited(SQLiteDatabase database){
        // Unlike the other flags, the default here is true. An empty table reports limited, while
        // a row holding "false" reports not limited.
        boolean isLimited = true;
        Cursor cursor = database.rawQuery("SELECT " + arriveLimitedColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            String temp = cursor.getString(0);
            // A NULL column gives false, not the true default, because the assignment always runs
            // once a row exists.
            isLimited = "true".equals(temp);
        }
        cursor.close();
        return isLimited;
    }

    /**
     * get format 24 hours info from database
     * @param database
     * @return boolean
     */
    static boolean isFormat24Hour(SQLiteDatabase database){
        // format24Hour comes from saveFleetInfo or updateFleetFlags.
        boolean isOn = false;
        Cursor cursor = database.rawQuery("SELECT " + format24HourColumn + " FROM " + fleetInfoTable, null);
        if (cursor.moveToFirst()){
            String temp = cursor.getString(0);
            isOn = "true".equals(temp);
        }
        cursor.close();
        return isOn;
    }

    /**
     * save FleetInfo into dataBase
     * @param database
     * @param fleetInfo
     */
    static void saveFleetInfo(SQLiteDatabase database, FleetInfo fleetInfo){
        // One ContentValues carries every fleet column, so the update or insert below writes the
        // whole row in a single statement.
        ContentValues values = new ContentValues();
        values.put(fleetIdColumn, fleetInfo.getFleetId());
        values.put(unitDistanceColumn, fleetInfo.getUnitDistance());
        values.put(nameColumn, fleetInfo.getName());
        values.put(phoneColumn, fleetInfo.getPhone());
        values.put(driverAppAlertColumn, fleetInfo.getDriverAppAlert());
        values.put(maskedPhoneNumberColumn, fleetInfo.getMaskedPhoneNumber());
        values.put(publicKeyColumn, fleetInfo.getPublicKey());
        values.put(publicKeyQUpColumn, fleetInfo.getPublicKeyQUp());
        values.put(googleAddressColumn, fleetInfo.getGoogleAddress());
        values.put(multipleOptionsColumn, fleetInfo.getMultipleOptions());
        // getArrive() and, below, getPassenger() are dereferenced directly, so the FleetInfo
        // passed in must have both set.
        values.put(arriveValueColumn, fleetInfo.getArrive().getValue());
        values.put(carHailingColumn,  fleetInfo.isCarHailing() ? "true" : "false");
        values.put(standInQueueColumn, fleetInfo.isStandInQueue() ? "true" : "false");
        values.put(hardwareMeterColumn, fleetInfo.isHardwareMeter() ? "true" : "false");
        values.put(licensePlateColumn, fleetInfo.isLicensePlate() ? "true" : "false");
        values.put(editAvatarColumn, fleetInfo.isEditAvatar() ? "true" : "false");
        values.put(arriveLimitedColumn, fleetInfo.getArrive().isLimited() ? "true" : "false");
        values.put(format24HourColumn, fleetInfo.isFormat24Hour() ? "true" : "false");
        values.put(showEnterCardColumn, fleetInfo.isShowEnterCard() ? "true" : "false");
        values.put(driverSettlementColumn, fleetInfo.isDriverSettlement() ? "true" : "false");
        values.put(enableTransactionFeeColumn, fleetInfo.isEnableTransactionFee() ? "true" : "false");
        values.put(enableDriverDeducColumn, fleetInfo.isDriverDeposit() ? "true" : "false");
        // switchMap and showPromo go into INTEGER columns as text. isSwitchMap and isShowPromo
        // depend on this text form.
        values.put(switchMapColumn, fleetInfo.isSwitchMap() ? "true" : "false");
        values.put(showPromoColumn, fleetInfo.isShowPromo() ? "true" : "false");
        values.put(drvRatingColumn, fleetInfo.getPassenger().getDrvRating());
        // The about settings are kept as one JSON string in a TEXT column. getAboutSetting parses
        // them back into FleetInfo.AboutSetting with Gson.
        Gson gson = new Gson();
        String about = gson.toJson(fleetInfo.getAbout());
        values.put(aboutSettingColumn, about);
        // A null where clause updates all rows, and the return value is the number of rows
        // changed.
        int reg = database.update(fleetInfoTable, values, null, null);
        // Zero means the table was empty, so the row is inserted instead. On later saves the
        // update succeeds and no second row is added, which keeps the table at one row for the
        // single-row readers.
        if (reg == 0) {
            database.insert(fleetInfoTable, null, values);
        }
        // The where clause "1" matches every row, so old payment methods are cleared before the
        // new list is inserted. Without this, entries would accumulate across saves.
        database.delete(paymentMethodTable, "1", null);
        // getPaymentClearanceHouses() must not be null. Each entry becomes one row, with the
        // active flag stored as 1 or 0 so getPaymentMethods can filter on "= 1".
        for (PaymentMethod pm : fleetInfo.getPaymentClearanceHouses()) {
            ContentValues pmValues = new ContentValues();
            pmValues.put(paymentTypeColumn, pm.getType());
            pmValues.put(paymentActiveColumn, pm.isActive() ? 1 : 0);
            pmValues.put(paymentGatewayColumn, pm.getGateway());
            database.insert(paymentMethodTable, null, pmValues);
        }
        // Currencies are replaced the same way: delete all, then insert one row per entry of
        // getCurrency(), which must be non-null.
        database.delete(currenciesTable, "1", null);
        for (Currency c : fleetInfo.getCurrency()) {
            ContentValues cValues = new ContentValues();
            cValues.put(currencySymbolColumn, c.getSymbol());
            cValues.put(currencyIsoColumn, c.getIso());
            database.insert(currenciesTable, null, cValues);
        }
    }

    /**
     * Returns null when there is no row or the stored JSON text is empty. Otherwise Gson builds a
     * FleetInfo.AboutSetting from the text saved by saveFleetInfo. If getAbout() was null at save
     * time, Gson wrote the text "null", which is not empty and parses back to null.
     */
    static FleetInfo.AboutSetting getAboutSetting(SQLiteDatabase database){
        FleetInfo.AboutSetting about = null;
        Cursor cursorFleet = database.rawQuery("SELECT " + aboutSettingColumn + " FROM " + fleetInfoTable, null);
        if (cursorFleet.moveToFirst()) {
            String temp = cursorFleet.getString(0);
            if (!TextUtils.isEmpty(temp)) {
                Gson gson = new Gson();
                about = gson.fromJson(temp, FleetInfo.AboutSetting.class);
            }
        }
        cursorFleet.close();
        return about;
    }
    /**
     * Save Payment Methods into database
     * @param database
     * @param pMethods
     */
    static void savePaymentMethods(SQLiteDatabase database, List<PaymentMethod> pMethods) {
        //clear all paymentMethod table
        database.delete(paymentMethodTable, "1", null);
        // One ContentValues is reused across iterations. This works because all three keys are
        // overwritten before each insert, so no value carries over from the previous method.
        ContentValues pmValues = new ContentValues();
        for (PaymentMethod pm: pMethods) {
            pmValues.put(paymentTypeColumn, pm.getType());
            pmValues.put(paymentActiveColumn, pm.isActive() ? 1 : 0);
            pmValues.put(paymentGatewayColumn, pm.getGateway());
            database.insert(paymentMethodTable, null, pmValues);
        }
    }

    /**
     * get list PaymentMethods info from database
     * @param database
     * @return List<PaymentMethod>
     */
    static List<PaymentMethod> getPaymentMethods(SQLiteDatabase database) {
        // Only rows stored with active = 1 are returned. Inactive methods stay in the table and
        // remain reachable through getPaymentMethod.
        Cursor paymentCursor = database.rawQuery("SELECT * FROM " + paymentMethodTable + " WHERE " + paymentActiveColumn +" = 1", null);
        // Null is returned, not an empty list, when no active method exists.
        List<PaymentMethod> paymentMethods = null;

        if (paymentCursor.moveToFirst()) {
            paymentMethods = new ArrayList<>();
            while (!paymentCursor.isAfterLast()) {

                PaymentMethod pm = new PaymentMethod();
                pm.setType(paymentCursor.getString(paymentCursor.getColumnIndex(paymentTypeColumn)));
                pm.setGateway(paymentCursor.getString(paymentCursor.getColumnIndex(paymentGatewayColumn)));
                // Set directly to true because the WHERE clause already limits the rows to active
                // ones.
                pm.setActive(true);
                paymentMethods.add(pm);
                paymentCursor.moveToNext();
            }
        }
        paymentCursor.close();
        return paymentMethods;
    }

    /**
     * get paymentMethod type info from database
     * @param database
     * @return PaymentMethod
     */
    static PaymentMethod getPaymentMethod(SQLiteDatabase database, String type){
        // The type is passed as a bound argument, not concatenated. String.valueOf turns a null
        // type into the text "null", which matches only a row whose type is literally that text.
        Cursor cursor = database.rawQuery("SELECT * FROM " + paymentMethodTable + " WHERE " + paymentTypeColumn +" = ?", new String[]{String.valueOf(type)});
        PaymentMethod pMethod = null;
        // With duplicate types only the first matching row is used. Both branches close the cursor
        // before returning.
        if (cursor.moveToFirst()) {
            pMethod = new PaymentMethod();
            pMethod.setType(cursor.getString(cursor.getColumnIndex(paymentTypeColumn)));
            pMethod.setGateway(cursor.getString(cursor.getColumnIndex(paymentGatewayColumn)));
            // The stored 1 or 0 is turned back into a boolean, so 1 gives active and 0 gives
            // inactive.
            pMethod.setActive((cursor.getInt(cursor.getColumnIndex(paymentActiveColumn)) > 0));
            cursor.close();
        }else{
            cursor.close();
        }
        return pMethod;
    }

    /**
     * get static key info from database
     * @param database
     * @return String
     */
    static String getStaticKey(SQLiteDatabase database, boolean isQUp){
        // Null when the table is empty or the chosen column holds NULL.
        String staticKey = null;
        // isQUp picks the column: true reads staticKeyQUp, false reads staticKey. Both are filled
        // by saveFleetInfo from getPublicKeyQUp() and getPublicKey().
        Cursor cursorPhone = database.rawQuery("SELECT " + (isQUp ? publicKeyQUpColumn : publicKeyColumn) + " FROM " + fleetInfoTable, null);
        if (cursorPhone.moveToFirst()){
            staticKey = cursorPhone.getString(0);
        }
        cursorPhone.close();
        return staticKey;
    }
}
