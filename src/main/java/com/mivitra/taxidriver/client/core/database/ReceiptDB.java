/*
 * Persists Receipt objects to an SQLite table named Receipt and reads them back by booking id. One
 * set of column-name constants is shared by the CREATE TABLE statement, the cursor reader and the
 * ContentValues writer, so a column added to one of them must be added to all three. Saving always
 * inserts a new row and nothing enforces one row per booking: getReceipt returns the first
 * matching row and deleteByBookId removes every row with that id. Flags are written as 1 or 0 and
 * read back as true when the stored integer is above zero. The database methods use an
 * SQLiteDatabase passed in by the caller and never open or close it.
 */
package com.mivitra.taxidriver.client.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivitra.taxidriver.client.core.model.Receipt;

/**
 * Holds only static members and is package-private, so no instances are made and its methods can
 * only be reached from within this package.
 */
class ReceiptDB {

    /**
     * Package-visible, unlike the column names, and the delete methods below also use it to name
     * the table.
     */
    static final String tableName = "Receipt";
    /**
     * Booking id is the only lookup key, but the table declares no primary key or unique
     * constraint on it, so duplicate ids are possible.
     */
    private static final String columnBookId = "bookId";
    private static final String columnCompletedTime = "completedTime";
    private static final String columnTotal = "total";
    private static final String columnDistanceTour = "distanceTour";
    private static final String columnFare = "fare";
    private static final String columnTip = "tip";
    private static final String columnTaxValue ="taxValue";
    private static final String columnOtherFee ="otherFee";
    private static final String columnAirportSurcharge ="airportSurcharge";
    private static final String columnRushHour ="rushHour";
    private static final String columnHeavyTraffic ="heavyTraffic";
    private static final String columnPromoCode ="promoCode";
    private static final String columnCouponType ="couponType";
    private static final String columnPromoAmount ="promoAmount";
    private static final String columnCouponValue ="couponValue";
    private static final String columnPaidBy = "paidBy";
    private static final String columnBookFrom = "bookFrom";
    /**
     * Despite its name, this column holds the pickup time. It is written from getPickupTime and
     * read back into setPickupTime.
     */
    private static final String columnCreatedTime ="createdTime";
    private static final String columnApprovalCode ="approvalCode";
    private static final String columnCustomerName ="customerName";
    private static final String columnReceiptComment ="receiptComment";
    private static final String columnToken ="token";
    private static final String columnPickup ="pickup";
    private static final String columnDestination ="destination";
    private static final String columnCurrencyISO = "currencyISO";
    private static final String columnPaymentType = "paymentType";
    private static final String columnAirportActive ="airportActive";
    private static final String columnTaxActive ="taxActive";
    private static final String columnTipActive ="tipActive";
    private static final String columnOtherFeeActive ="otherFeeActive";
    private static final String columnRushHourActive ="rushHourActive";
    private static final String columnHeavyTrafficActive ="heavyTrafficActive";
    private static final String columnTravellerSignature ="travellerSignature";
    private static final String columnRating ="rating";
    private static final String columnTrackingLog ="trackingLog";
    private static final String columnEditBasicFare ="editBasicFare";
    private static final String columnEditTax ="editTax";
    private static final String columnEditOtherFees ="editOtherFees";
    private static final String columnEditTip ="editTip";
    private static final String columnPricingType ="pricingType";
    private static final String columnMinimum = "minimum";
    private static final String columnPsgEmail = "psgEmail";
    private static final String columnTollFee = "tollFee";
    private static final String columnTechFeeType = "techFeeType";
    private static final String columnTechFeeValue = "techFeeValue";
    private static final String columnPartnerCommissionType = "partnerCommissionType";
    private static final String columnPartnerCommissionValue = "partnerCommissionValue";
    private static final String columnMeetDriverFee = "meetDriverFee";
    private static final String columnTaxFee = "taxFee";
    private static final String columnTipFee = "tipFee";
    private static final String columnBookingFee = "bookingFee";
    private static final String columnActualFare = "actualFare";
    private static final String columnTechFeeActive = "techFeeActive";
    private static final String columnMeetDriverActive = "meetDriverActive";
    private static final String columnAddNote ="addNote";
    private static final String columnTollFeeActive ="tollFeeActive";
    private static final String columnBookingFeeActive ="bookingFeeActive";
    private static final String columnQrImage = "qrImage";
    private static final String columnQrName = "qrName";
    private static final String columnSurchargeFee = "surchargeFee";
    private static final String columnSurchargeType = "surchargeType";

    /**
     * Money and distance columns are DOUBLE (REAL affinity in SQLite), text fields are TEXT, and
     * flags and small codes are INTEGER. The column order here differs from the reader and writer.
     * That does no harm, because both look columns up by name rather than by position.
     */
    static final String createTableSql = "CREATE TABLE " + tableName + "("
            + columnBookId 	+ " TEXT,"
            + columnCompletedTime + " TEXT,"
            + columnTotal + " DOUBLE,"
            + columnDistanceTour + " DOUBLE,"
            + columnFare + " DOUBLE,"
            + columnTip + " DOUBLE,"
            + columnTaxValue + " DOUBLE,"
            + columnTechFeeType + " TEXT,"
            + columnTechFeeValue + " DOUBLE,"
            + columnAirportSurcharge + " DOUBLE,"
            + columnRushHour + " DOUBLE,"
            + columnHeavyTraffic + " DOUBLE,"
            + columnPartnerCommissionType + " TEXT,"
            + columnPartnerCommissionValue + " DOUBLE,"
            + columnPromoCode + " TEXT,"
            + columnCouponType + " TEXT,"
            + columnPromoAmount + " DOUBLE,"
            + columnCouponValue + " DOUBLE,"
            + columnPaidBy + " TEXT,"
            + columnBookFrom + " TEXT, TEXT,"
            + columnCreatedTime + " TEXT,"
            + columnCustomerName + " TEXT,"
            + columnReceiptComment + " TEXT,"
            + columnToken + " TEXT,"
            + columnPickup + " TEXT,"
            + columnDestination + " TEXT,"
            + columnCurrencyISO + " TEXT,"
            + columnPaymentType + " INTEGER,"
            + columnAirportActive + " INTEGER,"
            + columnTaxActive + " INTEGER,"
            + columnBookingFeeActive + " INTEGER,"
            + columnHeavyTrafficActive + " INTEGER,"
            + columnTravellerSignature + " INTEGER,"
            + columnRating + " INTEGER,"
            + columnTrackingLog + " INTEGER,"
            + columnEditBasicFare + " INTEGER,"
            + columnEditTip + " INTEGER,"
            + columnEditOtherFees + " INTEGER,"
            + columnPricingType + " INTEGER,"
            + columnOtherFeeActive + " INTEGER,"
            + columnOtherFee + " DOUBLE,"
            + columnRushHourActive + " INTEGER,"
            + columnMinimum + " DOUBLE,"
            + columnPsgEmail + " TEXT,"
            + columnApprovalCode + " TEXT,"
            + columnTechFeeActive + " INTEGER,"
            + columnMeetDriverActive + " INTEGER,"
            + columnMeetDriverFee + " DOUBLE,"
            + columnTipActive + " INTEGER,"
            + columnBookingFee + " DOUBLE,"
            + columnTaxFee + " DOUBLE,"
            + columnTipFee + " DOUBLE,"
            + columnActualFare + " INTEGER,"
            + columnSurchargeFee + " DOUBLE,"
            + columnSurchargeType + " TEXT,"
            + columnEditTax + " INTEGER,"
            + columnAddNote + " INTEGER,"
            + columnTollFeeActive + " INTEGER,"
            + columnTollFee + " DOUBLE,"
            + columnQrImage + " TEXT,"
            + columnQrName + " TEXT)";

    /**
     * Returns a Receipt built from the first row whose bookId equals the argument, or null when no
     * row matches.
     */
    static Receipt getReceipt(SQLiteDatabase dataBase, String bookId){
        Receipt receipt = null;
        String query = "select * from " + tableName
                + " where " + columnBookId + "=?";
        // The id is bound as a parameter rather than concatenated into the SQL, so quotes in it
        // cannot change the statement. A null id becomes the text "null" through String.valueOf
        // and matches only a row stored with that literal text.
        Cursor cursor = dataBase.rawQuery(query, new String[]{String.valueOf(bookId)});
        // moveToFirst is false on an empty result, which leaves receipt null. When several rows
        // share the id, only the first one is read.
        if (cursor.moveToFirst()) {
            receipt = readReceipt(cursor);
        }
        // readReceipt has already copied every value into the Receipt, so closing the cursor here
        // does not affect the returned object.
        cursor.close();
        return receipt;
    }

    /**
     * Always inserts and never updates. Saving the same booking twice leaves two rows, and
     * getReceipt then returns whichever row the query yields first. To keep a single row, a caller
     * must delete by id before saving.
     */
    static void saveReceipt(SQLiteDatabase dataBase, Receipt receipt){
        insertReceipt(dataBase, receipt);
    }

    /**
     * Expects the cursor to be positioned on a row from a select * over this table. It maps every
     * column into a fresh Receipt by name, so the order of these calls does not matter.
     */
    private static Receipt readReceipt(Cursor aCursor) {
        Receipt receipt = new Receipt();
        // getColumnIndex returns -1 for a name the cursor does not have, and reading at that index
        // fails. Every name read here must therefore exist in the created table. A NULL numeric
        // cell reads as 0.0, and a NULL text cell reads as null.
        receipt.setTechFeeValue(aCursor.getDouble(aCursor.getColumnIndex(columnTechFeeValue)));
        // The tech fee and partner commission value columns are written from the receipt's
        // default-value getters and are read back through setTechFeeValue and setCommissionValue.
        receipt.setCommissionValue(aCursor.getDouble(aCursor.getColumnIndex(columnPartnerCommissionValue)));
        receipt.setTotal(aCursor.getDouble(aCursor.getColumnIndex(columnTotal)));
        receipt.setDistanceTour(aCursor.getDouble(aCursor.getColumnIndex(columnDistanceTour)));
        receipt.setFare(aCursor.getDouble(aCursor.getColumnIndex(columnFare)));
        receipt.setTip(aCursor.getDouble(aCursor.getColumnIndex(columnTip)));
        receipt.setTaxValue(aCursor.getDouble(aCursor.getColumnIndex(columnTaxValue)));
        receipt.setOtherFees(aCursor.getDouble(aCursor.getColumnIndex(columnOtherFee)));
        receipt.setAirportSurcharge(aCursor.getDouble(aCursor.getColumnIndex(columnAirportSurcharge)));
        receipt.setRushHour(aCursor.getDouble(aCursor.getColumnIndex(columnRushHour)));
        receipt.setHeavyTraffic(aCursor.getDouble(aCursor.getColumnIndex(columnHeavyTraffic)));
        receipt.setPromoCode(aCursor.getString(aCursor.getColumnIndex(columnPromoCode)));
        receipt.setPromoAmount(aCursor.getDouble(aCursor.getColumnIndex(columnPromoAmount)));
        receipt.setCouponType(aCursor.getString(aCursor.getColumnIndex(columnCouponType)));
        receipt.setCouponValue(aCursor.getDouble(aCursor.getColumnIndex(columnCouponValue)));
        receipt.setMinimum(aCursor.getDouble(aCursor.getColumnIndex(columnMinimum)));
        receipt.setMeetDriverFee(aCursor.getDouble(aCursor.getColumnIndex(columnMeetDriverFee)));
        receipt.setTaxFee(aCursor.getDouble(aCursor.getColumnIndex(columnTaxFee)));
        receipt.setTipFee(aCursor.getDouble(aCursor.getColumnIndex(columnTipFee)));
        receipt.setBookingFee(aCursor.getDouble(aCursor.getColumnIndex(columnBookingFee)));
        receipt.setTollFee(aCursor.getDouble(aCursor.getColumnIndex(columnTollFee)));
        receipt.setTechFeeType(aCursor.getString(aCursor.getColumnIndex(columnTechFeeType)));
        receipt.setCommissionType(aCursor.getString(aCursor.getColumnIndex(columnPartnerCommissionType)));
        receipt.setBookId(aCursor.getString(aCursor.getColumnIndex(columnBookId)));
        receipt.setCompletedTime(aCursor.getString(aCursor.getColumnIndex(columnCompletedTime)));
        receipt.setPaidBy(aCursor.getString(aCursor.getColumnIndex(columnPaidBy)));
        receipt.setBookFrom(aCursor.getString(aCursor.getColumnIndex(columnBookFrom)));
        receipt.setPickupTime(aCursor.getString(aCursor.getColumnIndex(columnCreatedTime)));
        receipt.setApprovalCode(aCursor.getString(aCursor.getColumnIndex(columnApprovalCode)));
        receipt.setCustomerName(aCursor.getString(aCursor.getColumnIndex(columnCustomerName)));
        receipt.setReceiptComment(aCursor.getString(aCursor.getColumnIndex(columnReceiptComment)));
        receipt.setPickup(aCursor.getString(aCursor.getColumnIndex(columnPickup)));
        receipt.setDestination(aCursor.getString(aCursor.getColumnIndex(columnDestination)));
        receipt.setToken(aCursor.getString(aCursor.getColumnIndex(columnToken)));
        receipt.setPsgEmail(aCursor.getString(aCursor.getColumnIndex(columnPsgEmail)));
        receipt.setCurrencyISO(aCursor.getString(aCursor.getColumnIndex(columnCurrencyISO)));
        // Flags come back as booleans by testing the stored integer against zero. For example, a
        // stored 1 gives true, and a stored 0 or a NULL (read as 0) gives false.
        receipt.setAirportActive(aCursor.getInt(aCursor.getColumnIndex(columnAirportActive)) > 0);
        receipt.setRushHourActive(aCursor.getInt(aCursor.getColumnIndex(columnRushHourActive)) > 0);
        receipt.setHeavyTrafficActive(aCursor.getInt(aCursor.getColumnIndex(columnHeavyTrafficActive)) > 0);
        receipt.setEditBasicFare(aCursor.getInt(aCursor.getColumnIndex(columnEditBasicFare)) > 0);
        receipt.setEditOtherFees(aCursor.getInt(aCursor.getColumnIndex(columnEditOtherFees)) > 0);
        receipt.setEditTip(aCursor.getInt(aCursor.getColumnIndex(columnEditTip)) > 0);
        receipt.setTaxActive(aCursor.getInt(aCursor.getColumnIndex(columnTaxActive)) > 0);
        receipt.setTipActive(aCursor.getInt(aCursor.getColumnIndex(columnTipActive)) > 0);
        receipt.setOtherFeeActive(aCursor.getInt(aCursor.getColumnIndex(columnOtherFeeActive)) > 0);
        receipt.setAddNote(aCursor.getInt(aCursor.getColumnIndex(columnAddNote)) > 0);
        receipt.setTollFeeActive(aCursor.getInt(aCursor.getColumnIndex(columnTollFeeActive)) > 0);
        receipt.setActualFare(aCursor.getInt(aCursor.getColumnIndex(columnActualFare)) > 0);
        receipt.setTechFeeActive(aCursor.getInt(aCursor.getColumnIndex(columnTechFeeActive)) > 0);
        receipt.setMeetDriverActive(aCursor.getInt(aCursor.getColumnIndex(columnMeetDriverActive)) > 0);
        receipt.setEditTax(aCursor.getInt(aCursor.getColumnIndex(columnEditTax)) > 0);
        receipt.setTrackingLog(aCursor.getInt(aCursor.getColumnIndex(columnTrackingLog)) > 0);
        receipt.setTravellerSignature(aCursor.getInt(aCursor.getColumnIndex(columnTravellerSignature)) > 0);
        receipt.setRating(aCursor.getInt(aCursor.getColumnIndex(columnRating)) > 0);
        // Payment type and pricing type are plain integer codes and are passed through unchanged,
        // without the greater-than-zero test used for the flags.
        receipt.setPaymentType(aCursor.getInt(aCursor.getColumnIndex(columnPaymentType)));
        receipt.setPricingType(aCursor.getInt(aCursor.getColumnIndex(columnPricingType)));
        // The booking-fee flag is written as 1 or 0 from a boolean, but here the raw integer goes
        // to the setter instead of being compared with zero. A stored 1 therefore arrives as 1,
        // and a NULL arrives as 0.
        receipt.setBookingFeeActive(aCursor.getInt(aCursor.getColumnIndex(columnBookingFeeActive)));
        receipt.setQrImage(aCursor.getString(aCursor.getColumnIndex(columnQrImage)));
        receipt.setQrName(aCursor.getString(aCursor.getColumnIndex(columnQrName)));
        receipt.setSurchargeFee(aCursor.getDouble(aCursor.getColumnIndex(columnSurchargeFee)));
        receipt.setSurchargeType(aCursor.getString(aCursor.getColumnIndex(columnSurchargeType)));
        return receipt;
    }

    /**
     * Insert a new Receipt into Database
     *
     * @param aReceipt is a Receipt object
     * @param dataBase is the database where we want to insert the data
     */
    private static void insertReceipt(SQLiteDatabase dataBase, Receipt aReceipt) {
        // Each key in these values must match a column name in createTableSql. The insert maps
        // them by name, so the put order does not matter.
        ContentValues values = new ContentValues();
        values.put(columnTechFeeType, aReceipt.getTechFeeType());
        // Stores the default tech fee value from the receipt. When read back, it becomes the
        // receipt's tech fee value.
        values.put(columnTechFeeValue, aReceipt.getTechFeeDefaultValue());
        values.put(columnBookId, aReceipt.getBookId());
        values.put(columnCompletedTime, aReceipt.getCompletedTime());
        values.put(columnTotal, aReceipt.getTotal());
        values.put(columnDistanceTour, aReceipt.getDistanceTour());
        values.put(columnFare, aReceipt.getFare());
        values.put(columnTip, aReceipt.getTip());
        values.put(columnTaxValue, aReceipt.getTaxValue());
        // Booleans are stored as 1 for true and 0 for false, which the reader turns back into
        // booleans with its greater-than-zero test. For example, isTaxActive() true stores 1 and
        // reads back as true.
        values.put(columnTaxActive, aReceipt.isTaxActive() ? 1 : 0);
        values.put(columnTipActive, aReceipt.isTipActive() ? 1 : 0);
        values.put(columnAirportActive, aReceipt.isAirportActive() ? 1 : 0);
        values.put(columnRushHourActive, aReceipt.isRushHourActive() ? 1 : 0);
        values.put(columnHeavyTrafficActive, aReceipt.isHeavyTrafficActive() ? 1 : 0);
        values.put(columnEditBasicFare, aReceipt.isEditBasicFare() ? 1 : 0);
        values.put(columnEditOtherFees, aReceipt.isEditOtherFees() ? 1 : 0);
        values.put(columnEditTip, aReceipt.isEditTip() ? 1 : 0);
        values.put(columnOtherFeeActive, aReceipt.isOtherFeeActive() ? 1 : 0);
        values.put(columnTechFeeActive, aReceipt.isTechFeeActive() ? 1 : 0);
        values.put(columnMeetDriverActive, aReceipt.isMeetDriverActive() ? 1 : 0);
        values.put(columnAddNote, aReceipt.isAddNote() ? 1 : 0);
        values.put(columnTollFeeActive, aReceipt.isTollFeeActive() ? 1 : 0);
        values.put(columnEditTax, aReceipt.isEditTax() ? 1 : 0);
        values.put(columnActualFare, aReceipt.isActualFare() ? 1 : 0);
        values.put(columnBookingFeeActive, aReceipt.isBookingFeeActive() ? 1 : 0);
        values.put(columnTrackingLog, aReceipt.isTrackingLog() ? 1 : 0);
        values.put(columnTravellerSignature, aReceipt.isTravellerSignature() ? 1 : 0);
        values.put(columnRating, aReceipt.isRating() ? 1 : 0);
        values.put(columnOtherFee, aReceipt.getOtherFees());
        values.put(columnAirportSurcharge, aReceipt.getAirportSurcharge());
        values.put(columnRushHour, aReceipt.getRushHour());
        values.put(columnHeavyTraffic, aReceipt.getHeavyTraffic());

        values.put(columnPartnerCommissionType, aReceipt.getCommissionType());
        // Stores the commission default value, which the reader restores through
        // setCommissionValue, as with the tech fee pair above.
        values.put(columnPartnerCommissionValue, aReceipt.getCommissionDefaultValue());
        values.put(columnPromoCode, aReceipt.getPromoCode());
        values.put(columnPromoAmount, aReceipt.getPromoAmount());
        values.put(columnCouponType, aReceipt.getCouponType());
        values.put(columnCouponValue, aReceipt.getCouponValue());
        values.put(columnPaidBy, aReceipt.getPaidBy());
        values.put(columnBookFrom, aReceipt.getBookFrom());
        values.put(columnCreatedTime, aReceipt.getPickupTime());
        values.put(columnApprovalCode, aReceipt.getApprovalCode());
        values.put(columnCustomerName, aReceipt.getCustomerName());
        values.put(columnReceiptComment, aReceipt.getReceiptComment());
        values.put(columnPickup, aReceipt.getPickup());
        values.put(columnDestination, aReceipt.getDestination());
        // Payment type and pricing type are stored as the integers the getters return, with no
        // flag conversion.
        values.put(columnPaymentType, aReceipt.getPaymentType());
        values.put(columnMinimum, aReceipt.getMinimum());
        values.put(columnToken, aReceipt.getToken());
        values.put(columnPsgEmail, aReceipt.getPsgEmail());
        values.put(columnCurrencyISO, aReceipt.getCurrencyISO());
        values.put(columnMeetDriverFee, aReceipt.getMeetDriverFee());
        values.put(columnBookingFee, aReceipt.getBookingFee());
        values.put(columnTaxFee, aReceipt.getTaxFee());
        values.put(columnTipFee, aReceipt.getTipFee());
        values.put(columnPricingType, aReceipt.getPricingType());
        values.put(columnTollFee, aReceipt.getTollFee());
        values.put(columnQrImage, aReceipt.getQrImage());
        values.put(columnQrName, aReceipt.getQrName());
        values.put(columnSurchargeFee, aReceipt.getSurchargeFee());
        values.put(columnSurchargeType, aReceipt.getSurchargeType());
        // A column left out of the values is stored as NULL, so the reader gets 0, 0.0 or null for
        // it. The row id that insert returns, which is -1 on failure, is not checked, so a failed
        // insert passes silently.
        dataBase.insert(tableName, null, values);
    }

    /**
     * Clears the table without dropping it, so its schema stays in place for later saves.
     */
    static void deleteAllReceipts(SQLiteDatabase dataBase){
        // The where clause "1" is true for every row, so all receipts are removed. The number of
        // deleted rows that delete returns is ignored.
        dataBase.delete(ReceiptDB.tableName, "1", null);
    }

    /**
     * Removes every row with this booking id, including any duplicates left by repeated saves.
     */
    static void deleteByBookId(SQLiteDatabase dataBase, String bookId){
        // The literal "bookId" in the where clause matches the value of columnBookId, and the id
        // is bound as a parameter like in getReceipt.
        dataBase.delete(ReceiptDB.tableName, "bookId=?", new String[]{bookId});
    }
}
