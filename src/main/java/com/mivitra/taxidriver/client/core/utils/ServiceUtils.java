/*
 * Builds the JSON request bodies the driver app sends to its server, one static builder per
 * request kind. Each builder creates a new JSONObject, fills it with keys taken from the constants
 * below or from inline literals, and returns it. No state is shared, so the builders can be called
 * in any order and from any thread. If a put throws JSONException, the stack trace is printed and
 * the object is returned holding only the keys put before the failure. Builders that send a time
 * zone read the device default zone and pass its ID through the private urlEncode twice.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.text.TextUtils;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

    /**
     * Fixed client type sent under appType by getJSONGetListInbox and getJSONAuthorise;
     * getJSONSendMessage instead chooses appType from its own argument.
     */
    public static final String APP_TYPE = "driver";
    //parameter name
    public static final String PARAM_LIKE = "like";
    public static final String PARAM_COMMENT = "comment";
    public static final String PARAM_BOOK_ID = "bookId";
    public static final String PARAM_PHONE = "phone";
    public static final String PARAM_COUNTRY = "country";
    public static final String PARAM_NUMBER = "number";
    public static final String PARAM_NUM = "num";
    public static final String PARAM_SKIP = "skip";
    public static final String PARAM_ID = "id";
    public static final String PARAM_BODY = "body";
    public static final String PARAM_FROM = "from";
    public static final String PARAM_SIZE = "size";

    //add signature param
    public static final String PARAM_MANUAL = "manual";
    public static final String EMAIL = "email";
    public static final String PARAM_LAT = "lat";
    public static final String PARAM_LON = "lon";
    public static final String PARAM_PASSENGER_ID = "passengerId";
    public static final String TYPE = "type";
    public static final String PARAM_DATA = "data";
    public static final String PARAM_REVISION = "rv";
    public static final String PARAM_DISTANCE_BY_GOOGLE = "distanceGG";
    public static final String PARAM_USER_ID = "userId";

    public static final String PARAM_QUEUE_ID = "queueId";

    public static final String PARAM_TIMEZONE = "timezone";

    public static final String PARAM_START_DATE = "startDate";
    public static final String PARAM_END_DATE = "endDate";
    public static final String PARAM_FLEET_ID = "fleetId";
    public static final String PARAM_RESERVATION = "reservation";
    public static final String PARAM_START = "start";
    public static final String PARAM_END = "end";
    public static final String PARAM_STATUS = "status";

    public static final String PARAM_APP_NAME = "appName";
    public static final String PARAM_IME = "ime";
    public static final String PARAM_PASSWORD = "password";
    public static final String PARAM_DEVICE_TOKEN = "deviceToken";
    public static final String PARAM_IS_DRIVER = "isDriver";
    public static final String PARAM_APP_TYPE = "appType";
    public static final String PARAM_PLATFORM = "platform";
    /**
     * Value sent under PARAM_PLATFORM by getJSONAuthorise.
     */
    public static final String PLATFORM = "android";
    public static final String PARAM_CORPORATE_ID = "corporateId";

    //change password param
    public static final String PARAM_OLD_PASSWORD = "oldPw";
    public static final String PARAM_NEW_PASSWORD = "newPw";

    //delete and read item in inbox
    public static final String PARAM_LIST_INBOX = "listInbox";

    public static final String PARAM_DATA_ENCODE = "dataObjEncode";
    public static final String PARAM_TIMEZONE_REPORT = "timeZone";
    public static final String PARAM_VEHICLE_TYPE = "vehicleType";
    public static final String PARAM_CURRENCY_ISO = "currencyISO";
    public static final String PARAM_PAYMENT_TYPE = "paymentType";

    public static final String PARAM_LIMIT = "limit";

    /**
     * Trip paging uses the limit and skip keys, so limit 20 and skip 40 give
     * {"limit":20,"skip":40}. Other list builders page with start and num, or with from and size,
     * so the key names are not interchangeable between requests.
     */
    public static JSONObject getJSONGetListTrip(int limit, int skip){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_LIMIT, limit);
            json.put(PARAM_SKIP, skip);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    public static JSONObject getJSONChangePass(String oldPass,String newPas){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_OLD_PASSWORD, oldPass);
            json.put(PARAM_NEW_PASSWORD, newPas);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * Puts the literal "id", which is the same string as PARAM_ID, next to the user id.
     */
    public static JSONObject getJSONReadInbox(String id,String userId){
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put(PARAM_USER_ID, userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * Wraps the ids in a JSONArray under listInbox in list order; an empty list sends an empty
     * array.
     */
    public static JSONObject getJSONDeleteInbox(ArrayList<String> listInbox){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_LIST_INBOX, new JSONArray(listInbox));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * start and end are sent exactly as given, and appType is always APP_TYPE rather than a caller
     * value.
     */
    public static JSONObject getJSONGetListInbox(String fleetId,String userId,int start,int end){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_APP_TYPE, APP_TYPE);
            json.put(PARAM_FLEET_ID, fleetId);
            json.put(PARAM_USER_ID, userId);
            json.put(PARAM_START, start);
            json.put(PARAM_END, end);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * Country and number from the phone format go into a nested phone object, so credentials and
     * its phone format must be non-null. A getter that returns null for a top-level value leaves
     * that key out, because the Android JSONObject removes the key when put is given a null value.
     */
    public static JSONObject getJSONAuthorise(UserInfo credentials, Context context ){
        JSONObject json = new JSONObject();
        try {
            JSONObject phoneJson = new JSONObject();
            phoneJson.put(PARAM_COUNTRY, credentials.getPhoneFormat().getCountry());
            phoneJson.put(PARAM_NUMBER, credentials.getPhoneFormat().getNumber());
            json.put(PARAM_PHONE, phoneJson);
            json.put(PARAM_PASSWORD, credentials.getPassword());
            json.put("fleetId", credentials.getFleetId());
            json.put(PARAM_DEVICE_TOKEN, credentials.getDeviceToken());
            json.put(PARAM_APP_TYPE, APP_TYPE);
            json.put(PARAM_PLATFORM, PLATFORM);
            // The revision is this build's version and the app name a fixed literal, both sent on
            // every authorise request.
            json.put(PARAM_REVISION, BuildConfig.VERSION_NAME);
            json.put(PARAM_APP_NAME, "examplefleet_d");
            json.put(PARAM_IME, DeviceUtils.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * isDriver is always sent as true; status and num pass through unchanged.
     */
    public static JSONObject getJSONGetListReceipt(int start,String userId,String fleetId,int status,int num){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_START, start);
            json.put(PARAM_USER_ID, userId);
            json.put(PARAM_FLEET_ID, fleetId);
            json.put(PARAM_STATUS, status);
            json.put(PARAM_NUM, num);
            json.put(PARAM_IS_DRIVER, true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * skip and limit are sent under start and num, as in getJSONGetListReport, so skip 10 and
     * limit 20 give start 10 and num 20.
     */
    public static JSONObject getJSONGetListSettlement(int skip,int limit,String currencyCode){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_START, skip);
            json.put(PARAM_NUM, limit);
            // The zone ID is encoded twice. After one pass America/New_York becomes
            // America%2FNew_York, and the second pass encodes the percent sign as well, giving
            // America%252FNew_York.
            json.put(PARAM_TIMEZONE, urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put(PARAM_CURRENCY_ISO, currencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * Uses the same timezone and currencyISO keys as the settlement list, with a date range in
     * place of paging.
     */
    public static JSONObject getJSONGetReport(String startDate, String endDate, String currencyCode){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_START_DATE, startDate);
            json.put(PARAM_END_DATE, endDate);
            json.put(PARAM_TIMEZONE, urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put(PARAM_CURRENCY_ISO, currencyCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * type is fixed to png, and dataJson is stored as a plain string rather than parsed into
     * nested JSON.
     */
    public static JSONObject getJSONAddSignature(String dataJson,String bookId){
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, "png");
            json.put(PARAM_DATA, dataJson);
            json.put(PARAM_BOOK_ID, bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * put with a double throws JSONException for NaN or infinite values. A NaN lat therefore
     * returns an object that holds only fleetId.
     */
    public static JSONObject getJSONGetListQueue(String fleetId,double lat,double lon){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_FLEET_ID, fleetId);
            json.put(PARAM_LAT, lat);
            json.put(PARAM_LON, lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * The coordinate rule of getJSONGetListQueue applies here too: a non-finite lat or lon stops
     * the puts after queueId.
     */
    public static JSONObject getJSONGetJoinQueue(String queueId,double lat,double lon){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_QUEUE_ID, queueId);
            json.put(PARAM_LAT, lat);
            json.put(PARAM_LON, lon);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    public static JSONObject getJSONGetLeaveQueue(String queueId){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_QUEUE_ID, queueId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * offset and limit are sent under from and size, so offset 0 and limit 50 give
     * {"from":0,"size":50}.
     */
    public static JSONObject getJSONGetReportDriverDeposit(int offset,int limit){
        JSONObject json = new JSONObject();
        try {
            json.put("from", offset);
            json.put("size", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * skip and limit become start and num, and paymentType is sent as an int. The time zone is
     * encoded twice, as in getJSONGetListSettlement.
     */
    public static JSONObject getJSONGetListReport(String fleetId, String userId, String fromDate, String toDate,
                                                  int paymentType, int skip, int limit, String currencyISO) {
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_FLEET_ID, fleetId);
            json.put(PARAM_USER_ID, userId);
            json.put(PARAM_START_DATE, fromDate);
            json.put(PARAM_END_DATE, toDate);
            json.put(PARAM_START, skip);
            json.put(PARAM_NUM, limit);
            json.put(PARAM_PAYMENT_TYPE, paymentType);
            json.put(PARAM_TIMEZONE, urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put(PARAM_CURRENCY_ISO, currencyISO);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Encodes value as UTF-8 form data, so a space becomes + and / becomes %2F. It returns null if
     * the charset is reported as unsupported, and a null then drops the key at the caller's put.
     */
    private static String urlEncode(String value)
    {
        String result = null;
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * clientType must be non-null because equals is called on it. Only the exact string
     * mDispatcher is kept; any other value, including a different letter case, is sent as
     * passenger. The driver id goes under userId and the passenger id under id.
     */
    public static JSONObject getJSONSendMessage(String driverId, String fleetId, String bookingId, String phone, String body, String passengerId, String clientType){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_BOOK_ID, bookingId);
            json.put(PARAM_USER_ID, driverId);
            json.put(PARAM_FLEET_ID, fleetId);
            json.put(PARAM_PHONE, phone);
            json.put("body", body);
            json.put(PARAM_APP_TYPE, clientType.equals("mDispatcher") ? "mDispatcher" : "passenger");
            json.put("id", passengerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }


    /**
     * Sends type 2 with the email, the manual flag and the booking id. getJSONSendAgree uses the
     * same type key with 1 and getJSONSendReport with 3.
     */
    public static JSONObject getJSONSendReceipt(String email, String bookId, boolean manual){
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, 2);
            json.put(EMAIL, email);
            json.put(PARAM_MANUAL, manual);
            json.put(PARAM_BOOK_ID, bookId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    public static JSONObject getJSONUpdatePassengerInfo(String dataEncode){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_DATA_ENCODE, dataEncode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    public static JSONObject getJSONSendAgree(String email){
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, 1);
            json.put(EMAIL, email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * Unlike the other builders, this one sends the twice-encoded zone under timeZone with a
     * capital Z. It writes the paymentType key as a literal that matches PARAM_PAYMENT_TYPE.
     */
    public static JSONObject getJSONSendReport(String email, String fromDate, String toDate, int paymentType, String currencyISO){
        JSONObject json = new JSONObject();
        try {
            json.put(TYPE, 3);
            json.put(EMAIL, email);
            json.put(PARAM_START_DATE, fromDate);
            json.put(PARAM_END_DATE, toDate);
            json.put("paymentType", paymentType);
            json.put(PARAM_TIMEZONE_REPORT, urlEncode(urlEncode(TimeZone.getDefault().getID())));
            json.put(PARAM_CURRENCY_ISO, currencyISO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    public static JSONObject getJSONGetIconOnMap(String fleetId, String vehicleType){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_FLEET_ID, fleetId);
            json.put(PARAM_VEHICLE_TYPE, vehicleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * corporateId is added only when it is non-null and non-empty. Both null and "" therefore give
     * an object holding just fleetId and vehicleType.
     */
    public static JSONObject getJSONGetFleetInfo(String fleetId, String vehicleType,String corporateId){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_FLEET_ID, fleetId);
            json.put(PARAM_VEHICLE_TYPE, vehicleType);
            if(!TextUtils.isEmpty(corporateId))
                json.put(PARAM_CORPORATE_ID, corporateId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

    /**
     * Holds only the device token, under the same deviceToken key that getJSONAuthorise uses.
     */
    public static JSONObject getTokenMap(String token){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_DEVICE_TOKEN, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * like is sent as a boolean; comment and passengerId are put as given, and a null value leaves
     * its key out.
     */
    public static JSONObject getJSONLike(String bookId, boolean like, String comment, String passengerId){
        JSONObject json = new JSONObject();
        try {
            json.put(PARAM_BOOK_ID, bookId);
            json.put(PARAM_LIKE, like);
            json.put(PARAM_COMMENT, comment);
            json.put(PARAM_PASSENGER_ID, passengerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  json;
    }

}
