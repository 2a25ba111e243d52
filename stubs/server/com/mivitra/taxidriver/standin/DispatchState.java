/*
 * Stand-in for the dispatch server's data and logic (see DispatchServer): the fleets, drivers,
 * vehicles, bookings, inbox, receipts, report rows, settlements, credit and cards of the data file,
 * and the answer to each action the app sends, computed from the request and this state. Not a
 * billing service: a card is approved when its number passes the Luhn check, its expiry is not past
 * and its CVV has the length its brand uses, and declined otherwise.
 */
package com.mivitra.taxidriver.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class DispatchState {

    /** What goes back for one action: the reply (event name null = the action's own name). */
    static class Reply {
        String event;
        Object payload;
        String signedIn;
        boolean offerAfterBookIn;
        boolean closeAfter;

        Reply(Object payload) {
            this.payload = payload;
        }

        Reply as(String event) {
            this.event = event;
            return this;
        }
    }

    private static final Reply NONE = new Reply(null);

    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> status = new HashMap<>();
    private final Map<String, List<JSONArray>> positions = new HashMap<>();
    private final Map<String, String> queueOf = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> serverMessages = new HashMap<>();
    private final Map<String, Integer> revisions = new HashMap<>();
    private final Set<String> verifiedDevices = new HashSet<>();
    private final List<JSONObject> sms = new ArrayList<>();
    private final List<JSONObject> mails = new ArrayList<>();
    private final List<JSONObject> chats = new ArrayList<>();
    private final List<String> acks = new ArrayList<>();
    private final Map<String, String> signatures = new HashMap<>();
    /** Uploaded avatars by path under the images URL. */
    private final Map<String, byte[]> images = new HashMap<>();
    /** Where the images are served when the data file names no images URL (set by the server). */
    String imagesUrl = "";

    DispatchState(String json) {
        data = parse(json);
    }

    // ===========================================================
    // State for tests
    // ===========================================================

    /** The driver's last reported position [lat, lon, bookIds...] (f1), or null. */
    public synchronized JSONArray getPosition(String userId) {
        List<JSONArray> list = positions.get(userId);
        return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
    }

    public synchronized List<JSONArray> getPositions(String userId) {
        List<JSONArray> list = positions.get(userId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** "bookIn" or "bookOff". */
    public synchronized String getDriverStatus(String userId) {
        return status.containsKey(userId) ? status.get(userId) : "bookOff";
    }

    public synchronized JSONObject getDriver(String userId) {
        return find("drivers", "userId", userId);
    }

    /** The fleet's entry of the data file (live: a test may change its settings before sign-in). */
    public synchronized JSONObject getFleet(String fleetId) {
        return find("fleets", "fleetId", fleetId);
    }

    public synchronized JSONObject getBooking(String bookId) {
        return find("bookings", "bookId", bookId);
    }

    public synchronized JSONObject getInbox(String id) {
        return find("inbox", "_id", id);
    }

    public synchronized double getBalance(String userId, String currencyISO) {
        JSONObject balance = findIn(getDriver(userId).optJSONArray("credit"), "currencyISO", currencyISO);
        return balance == null ? 0 : balance.optDouble("value");
    }

    /** The report rows (completed tickets) the server holds, live: a test may date them. */
    public synchronized JSONArray getReports() {
        return data.optJSONArray("reports");
    }

    /** The codes and passwords the server sent by SMS: {phone, text}. */
    public synchronized List<JSONObject> getSms() {
        return new ArrayList<>(sms);
    }

    /** The SMS code awaited for the phone (full number, e.g. +12025550101), or null. */
    public synchronized String getSmsCode(String fullPhone) {
        return smsCodes.get(fullPhone);
    }

    /** Mails the app asked for (sendMailApp): {type, email, ...}. */
    public synchronized List<JSONObject> getMails() {
        return new ArrayList<>(mails);
    }

    /** Chat messages both ways: {bookId, id, body, fromDriver}. */
    public synchronized List<JSONObject> getChats() {
        return new ArrayList<>(chats);
    }

    /** Ids the app acknowledged (ack). */
    public synchronized List<String> getAcks() {
        return new ArrayList<>(acks);
    }

    /** An uploaded image, else one the fleet's data ships (images/ beside this class), else null. */
    public synchronized byte[] getImage(String path) {
        if (!images.containsKey(path)) {
            try (java.io.InputStream in = DispatchState.class.getResourceAsStream("images/" + path)) {
                images.put(path, in == null ? null : in.readAllBytes());
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return images.get(path);
    }

    public synchronized String getSignature(String bookId) {
        return signatures.get(bookId);
    }

    /** Changes one of the fleet's settings (as its operator would), e.g. "hardwareMeter". */
    public synchronized void setFleetSetting(String fleetId, String key, Object value) {
        put(find("fleets", "fleetId", fleetId).optJSONObject("settings"), key, value);
    }

    synchronized void setServerMessage(String userId, String message) {
        serverMessages.put(userId, message);
    }

    // ===========================================================
    // REST
    // ===========================================================

    synchronized JSONObject rest(String path, JSONObject body) {
        switch (path) {
            case "/api/fleet/info":
            case "/api/fleet/getInfo": {
                JSONObject fleet = find("fleets", "fleetId", body.optString("fleetId"));
                if (fleet == null) {
                    return o("returnCode", 404, "response", o("message", "Fleet not found"));
                }
                return o("returnCode", 200, "response", o("password", o("driver", fleet.optBoolean("passwordDriver"),
                        "smsVerifyDriver", fleet.optBoolean("smsVerifyDriver")),
                        "isActive", fleet.optBoolean("isActive"), "name", fleet.optString("name")));
            }
            case "/api/v2/resetPassword": {
                JSONObject driver = driverByFullPhone(body.optString("fleetId"), body.optString("phone"));
                if (driver == null) {
                    return o("returnCode", -1);
                }
                String password = String.valueOf(100000 + random.nextInt(900000));
                put(driver, "password", password);
                sms.add(o("phone", fullPhone(driver), "text", password));
                return o("returnCode", 1);
            }
            case "/api/checkUnionpayCard": {
                String number = digits(body.optString("cardNumber"));
                return o("returnCode", 200, "response", number.startsWith("62") && luhn(number));
            }
            default:
                return null;
        }
    }

    // ===========================================================
    // Socket actions
    // ===========================================================

    synchronized Reply handle(String userId, String action, Object payload) {
        expireOffers();
        JSONObject in = payload instanceof JSONObject ? (JSONObject) payload : new JSONObject();
        switch (action) {
            case "register":
                return register(in);
            case "buzz":
                return new Reply(o("time", System.currentTimeMillis()));
            case "ack":
                acks.add(payload instanceof JSONObject ? in.optString("id") : String.valueOf(payload));
                return NONE;
            default:
                break;
        }
        JSONObject driver = userId == null ? null : getDriver(userId);
        if (driver == null) {
            return new Reply(o("returnCode", 401, "code", 401));
        }
        JSONObject fleet = find("fleets", "fleetId", driver.optString("fleetId"));
        switch (action) {
            case "getDriverInfo":
                return new Reply(o("returnCode", 1, "info", userInfo(driver), "fleetInfo", fleet.optJSONObject("settings"),
                        "operation", operation(driver), "vehicleTypes", fleet.optJSONArray("vehicleTypes")));
            case "agreement":
                put(driver, "agreement", true);
                return new Reply(o("returnCode", 1));
            case "logout":
                status.put(userId, "bookOff");
                queueOf.remove(userId);
                return new Reply(o("returnCode", 1));
            case "f1":
                if (payload instanceof JSONArray) {
                    positions.computeIfAbsent(userId, k -> new ArrayList<>()).add((JSONArray) payload);
                }
                return new Reply(o("returnCode", 1));
            case "bookIn": {
                boolean hasCar = vehicle(driver) != null;
                if (hasCar) {
                    status.put(userId, "bookIn");
                }
                Reply reply = new Reply(hasCar ? 1 : 0);
                reply.offerAfterBookIn = hasCar;
                return reply;
            }
            case "bookOff":
                bookOff(userId);
                return new Reply(1);
            case "getCars":
                return new Reply(cars(driver));
            case "setVehicle":
                return new Reply(setVehicle(driver, String.valueOf(payload)));
            case "hwMeterStatus":
                return new Reply(o("code", 1, "status", in.optBoolean("status")));
            case "getListQueue":
                return new Reply(o("returnCode", 200, "response", queues(fleet, userId)));
            case "joinQueue": {
                JSONObject queue = findIn(fleet.optJSONArray("queues"), "_id", in.optString("queueId"));
                if (queue == null || !"bookIn".equals(status.get(userId))) {
                    return new Reply(o("returnCode", 404, "queueId", in.optString("queueId")));
                }
                queueOf.put(userId, queue.optString("_id"));
                return new Reply(o("returnCode", 200, "queueId", queue.optString("_id"), "name", queue.optString("name"),
                        "position", String.valueOf(positionIn(userId))));
            }
            case "getPosition":
                return new Reply(queueOf.containsKey(userId) ? o("returnCode", 200, "position", String.valueOf(positionIn(userId)))
                        : o("returnCode", 404));
            case "leaveQueue":
                return new Reply(o("returnCode", queueOf.remove(userId) != null ? 200 : 404));
            case "getBannerAds":
                return new Reply(o("returnCode", 200, "banners", fleet.optJSONArray("banners"), "applyTo", "driver"));
            case "getIconMapAndFactor": {
                JSONObject type = findIn(fleet.optJSONArray("vehicleTypes"), "ty", in.optString("vehicleType"));
                return new Reply(o("returnCode", type != null ? 1 : 404, "ft", type != null ? type.optDouble("ft", 1) : 1.0,
                        "iconOnMap", type != null ? type.optString("iconOnMap") : ""));
            }
            case "getFleetInfo":
                return new Reply(o("returnCode", 1, "editDestination", fleet.optBoolean("editDestination"),
                        "pobTimer", fleet.optBoolean("pobTimer")));
            case "isShowZipCode":
                return new Reply(fleet.optBoolean("showZipCode"));
            case "getMaskedPhoneNumber": {
                JSONObject owner = find("fleets", "fleetId", String.valueOf(payload));
                return new Reply(DispatchServer.array(owner != null ? owner.optString("maskedPhoneNumber") : ""));
            }
            case "getFlightInfo":
                return new Reply(o("code", 0));
            // ---- jobs
            case "received":
            case "rqJob":
                return NONE;
            case "busy":
                deny(userId, String.valueOf(payload));
                return NONE;
            case "deny":
                return new Reply(o("returnCode", deny(userId, in.optString("bookId")) ? 1 : 0, "bookId", in.optString("bookId")));
            case "accept":
            case "acceptPre":
                return new Reply(accept(userId, in.optString("bookId"), "acceptPre".equals(action)));
            case "arrive": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "booked");
                if (book != null) {
                    put(book, "status", "arrived");
                }
                return new Reply(o("returnCode", book != null ? 1 : 0, "bookId", in.optString("bookId")));
            }
            case "startTrip": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "booked", "arrived");
                int code = book == null ? 0 : !"bookIn".equals(status.get(userId)) ? 3
                        : myBookings(userId, "engaged").length() > 0 ? 2 : 1;
                if (code == 1) {
                    put(book, "started", true);
                }
                return new Reply(o("code", code, "bookId", in.optString("bookId")));
            }
            case "pickup": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "booked", "arrived");
                if (book != null) {
                    put(book, "status", "engaged");
                    put(book, "engagedAt", now());
                }
                return new Reply(o("returnCode", book != null ? 1 : 0, "bookId", in.optString("bookId")));
            }
            case "noShow":
            case "cancel": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "booked", "arrived");
                if (book != null) {
                    put(book, "status", "canceled");
                    put(book, "canceller", "noShow".equals(action) ? "noShow" : "driver");
                }
                Reply reply = new Reply(o("returnCode", book == null ? 0 : "noShow".equals(action) ? 1 : 2,
                        "bookId", in.optString("bookId"), "onShift", "bookIn".equals(status.get(userId))));
                return "cancel".equals(action) ? reply.as("cancelResult") : reply;
            }
            case "chat":
                chats.add(o("bookId", in.optString("bookId"), "id", in.optString("id"), "body", in.optString("body"), "fromDriver", true));
                return new Reply(o("id", in.optString("id"), "bookId", in.optString("bookId"))).as("ack");
            case "updateBDestination": {
                // The trip screen sends the new place alone: it is for the trip under way.
                JSONArray underWay = myBookings(userId, "engaged");
                JSONObject book = in.has("bookId") ? myBooking(userId, in.optString("bookId"), "booked", "arrived", "engaged")
                        : underWay.length() == 1 ? underWay.optJSONObject(0) : null;
                if (book != null) {
                    JSONObject destination = parse(in.toString());
                    destination.remove("bookId");
                    put(book.optJSONObject("request"), "destination", destination);
                }
                return new Reply(o("returnCode", book != null ? 200 : 404));
            }
            case "drop": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "engaged");
                if (book == null) {
                    return new Reply(o("returnCode", 404));
                }
                double metres = in.optDouble("distanceTour", in.optDouble("distanceGG", 0));
                put(book, "status", "droppedOff");
                put(book, "droppedOffAt", now());
                put(book, "receipt", receipt(fleet, book, metres, -1));
                return new Reply(o("returnCode", 200, "response", book.optJSONObject("receipt")));
            }
            case "getFleetFareForHW": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "engaged", "droppedOff");
                if (book == null) {
                    return new Reply(o("returnCode", 404));
                }
                put(book, "receipt", receipt(fleet, book, 0, in.optDouble("hwDFare", -1)));
                return new Reply(o("returnCode", 1, "data", book.optJSONObject("receipt")));
            }
            case "ticketDetail": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "droppedOff", "completed");
                JSONObject receipt = book != null ? book.optJSONObject("receipt") : findIn(myReceipts(userId), "bookId", in.optString("bookId"));
                return new Reply(receipt != null ? o("returnCode", 200, "response", receipt) : o("returnCode", 404));
            }
            case "complete":
            case "payForHardWare":
                return new Reply(complete(userId, fleet, in)).as("completeResult");
            case "passengerPay": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "droppedOff");
                return new Reply(o("returnCode", book != null ? 200 : 404, "bookId", in.optString("bookId")));
            }
            case "addSignature": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "droppedOff", "completed");
                if (book == null || in.optString("data").isEmpty()) {
                    return new Reply(o("returnCode", 404));
                }
                signatures.put(in.optString("bookId"), in.optString("data"));
                return new Reply(o("returnCode", 200));
            }
            case "sendMailApp": {
                boolean valid = in.optString("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
                if (valid) {
                    mails.add(in);
                }
                return new Reply(o("returnCode", valid ? 200 : 406));
            }
            case "rating": {
                JSONObject book = myBooking(userId, in.optString("bookId"), "completed");
                if (book != null) {
                    put(book, "rating", o("like", in.optBoolean("like"), "comment", in.optString("comment")));
                }
                return new Reply(o("returnCode", book != null ? 200 : 404));
            }
            // ---- history, reports
            case "getMyTrips": {
                JSONArray trips = myBookings(userId, "booked", "arrived", "engaged", "droppedOff");
                return new Reply(slice(toApp(trips), in.optInt("skip"), in.optInt("skip") + in.optInt("limit", 20)));
            }
            case "listTicketsByUserAndStatus": {
                int start = in.optInt("start");
                return new Reply(o("returnCode", 200, "response", slice(myReceipts(userId), start, start + in.optInt("num", 20))));
            }
            case "listTicketsReport": {
                JSONArray rows = reportRows(userId, in);
                int start = in.optInt("start");
                return new Reply(o("returnCode", 200, "response", o("ticket", slice(rows, start, start + in.optInt("num", 20)),
                        "total", totals(rows))));
            }
            case "reportSettlement":
                return new Reply(o("returnCode", 200, "response", settlementReport(reportRows(userId, in))));
            case "settlementHistory": {
                JSONArray list = new JSONArray();
                double paid = 0;
                JSONArray all = data.optJSONArray("settlements");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject row = all.optJSONObject(i);
                    if (userId.equals(row.optString("userId")) && in.optString("currencyISO").equals(row.optString("currencyISO"))) {
                        list.put(row);
                        paid += row.optDouble("paidAmount");
                    }
                }
                int start = in.optInt("start");
                return new Reply(o("returnCode", 200, "response", o("settlement", slice(list, start, start + in.optInt("num", 20)),
                        "total", o("totalAmount", round(paid), "totalTransaction", list.length(), "totalDispatch", list.length()))));
            }
            // ---- credit and cards
            case "getCreditDriverBalances":
            case "checkDriverBalance":
                return new Reply(driver.optJSONArray("credit"));
            case "topupDriverBalance":
                return new Reply(topUp(driver, in));
            case "getListCard": {
                JSONArray cards = new JSONArray();
                for (int i = 0; i < driver.optJSONArray("cards").length(); i++) {
                    JSONObject card = parse(driver.optJSONArray("cards").optJSONObject(i).toString());
                    card.remove("cardNumber");
                    card.remove("cvv");
                    cards.put(card);
                }
                return new Reply(o("returnCode", 200, "data", cards,
                        "paymentClearanceHouses", fleet.optJSONObject("settings").optJSONArray("paymentClearanceHouses"), "isCrossZone", false));
            }
            case "deleteListCreditToken": {
                JSONArray cards = driver.optJSONArray("cards");
                JSONArray list = in.optJSONArray("listCard");
                int removed = 0;
                for (int i = 0; list != null && i < list.length(); i++) {
                    JSONObject card = findIn(cards, "localToken", list.optJSONObject(i).optString("localToken"));
                    if (card != null) {
                        cards.remove(indexOf(cards, card));
                        removed++;
                    }
                }
                return new Reply(o("returnCode", removed > 0 ? 200 : 404));
            }
            case "report_driver_deposit": {
                int from = in.optInt("from");
                return new Reply(o("returnCode", 200, "list", slice(driver.optJSONArray("transactions"), from, from + in.optInt("size", 20))));
            }
            // ---- inbox, profile
            case "getListInbox": {
                JSONArray mine = new JSONArray();
                JSONArray all = data.optJSONArray("inbox");
                for (int i = all.length() - 1; i >= 0; i--) {
                    if (userId.equals(all.optJSONObject(i).optString("userId"))) {
                        mine.put(all.optJSONObject(i));
                    }
                }
                return new Reply(o("returnCode", 200, "response", slice(mine, in.optInt("start"), in.optInt("end", mine.length()))));
            }
            case "readInbox": {
                JSONObject inbox = find("inbox", "_id", in.optString("id"));
                if (inbox != null && userId.equals(inbox.optString("userId"))) {
                    put(inbox, "read", true);
                    return new Reply(o("returnCode", 200));
                }
                return new Reply(o("returnCode", 404));
            }
            case "deleteListInbox": {
                JSONArray ids = in.optJSONArray("listInbox");
                JSONArray all = data.optJSONArray("inbox");
                int removed = 0;
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject inbox = findIn(all, "_id", ids.optString(i));
                    if (inbox != null && userId.equals(inbox.optString("userId"))) {
                        all.remove(indexOf(all, inbox));
                        removed++;
                    }
                }
                return new Reply(o("returnCode", removed > 0 ? 200 : 404));
            }
            case "editProfile": {
                String image = in.optString("dataObjEncode");
                if (image.isEmpty()) {
                    return new Reply(o("returnCode", 406));
                }
                String avatar = "avatars/" + userId + "-" + Integer.toHexString(image.hashCode()) + ".png";
                put(driver, "avatar", avatar);
                images.put(avatar, java.util.Base64.getMimeDecoder().decode(image));
                bump(userId);
                return new Reply(o("returnCode", 200, "response", o("avatar", avatar)));
            }
            case "changePassword": {
                boolean ok = driver.optString("password").equals(in.optString("oldPw")) && !in.optString("newPw").isEmpty();
                if (ok) {
                    put(driver, "password", in.optString("newPw"));
                }
                return new Reply(o("code", ok ? 1 : 0));
            }
            case "updateDeviceToken":
                put(driver, "deviceToken", in.optString("deviceToken"));
                return new Reply(o("returnCode", 1));
            case "disableMeter":
            case "incident":
                return new Reply(o("returnCode", 1));
            default:
                return new Reply(o("returnCode", 404, "code", 404, "message", "Unknown action " + action));
        }
    }

    // ===========================================================
    // Sign-in
    // ===========================================================

    private Reply register(JSONObject in) {
        JSONObject fleet = find("fleets", "fleetId", in.optString("fleetId"));
        if (fleet == null || !fleet.optBoolean("isActive")) {
            return new Reply(o("returnCode", 10, "msg", "Unknown fleet " + in.optString("fleetId")));
        }
        if (olderThan(in.optString("rv"), fleet.optString("minRevSupport", "0"))) {
            return new Reply(o("returnCode", 7));
        }
        JSONObject phone = in.optJSONObject("phone");
        JSONObject driver = null;
        JSONArray drivers = data.optJSONArray("drivers");
        for (int i = 0; phone != null && i < drivers.length(); i++) {
            JSONObject d = drivers.optJSONObject(i);
            JSONObject p = d.optJSONObject("phone");
            if (d.optString("fleetId").equals(fleet.optString("fleetId"))
                    && p.optString("country").equalsIgnoreCase(phone.optString("country"))
                    && digits(p.optString("number")).equals(digits(phone.optString("number")))) {
                driver = d;
            }
        }
        if (driver == null) {
            return new Reply(o("returnCode", 5));
        }
        String userId = driver.optString("userId");
        String message = serverMessages.remove(userId);
        if (message != null) {
            status.put(userId, "bookOff");
            return new Reply(o("returnCode", 10, "msg", message));
        }
        if (!driver.optBoolean("active", true)) {
            return new Reply(o("returnCode", 8));
        }
        if (fleet.optBoolean("passwordDriver")) {
            if (in.optString("password").isEmpty()) {
                return new Reply(o("returnCode", 9));
            }
            if (!in.optString("password").equals(driver.optString("password"))) {
                return new Reply(o("returnCode", 11));
            }
        }
        String device = userId + "/" + in.optString("ime");
        if (fleet.optBoolean("smsVerifyDriver") && !verifiedDevices.contains(device)) {
            String code = smsCodes.get(fullPhone(driver));
            if (code == null || in.optString("verifyCode").isEmpty()) {
                code = String.valueOf(1000 + random.nextInt(9000));
                smsCodes.put(fullPhone(driver), code);
                sms.add(o("phone", fullPhone(driver), "text", code));
                return new Reply(o("returnCode", 2));
            }
            if (!code.equals(in.optString("verifyCode"))) {
                return new Reply(o("returnCode", 3));
            }
            smsCodes.remove(fullPhone(driver));
            verifiedDevices.add(device);
        }
        put(driver, "deviceToken", in.optString("deviceToken"));
        JSONObject reply = o("returnCode", driver.optBoolean("agreement", true) ? 1 : 19,
                "info", userInfo(driver),
                "rvsSetting", o("version", data.optString("currentRev"), "userInfo", revision(userId), "operation", revision(userId),
                        "inbox", 0, "maskedPhoneNumber", 0,
                        "fleetInfo", DispatchServer.array(o("fleetId", fleet.optString("fleetId"), "fleetInfo", fleet.optInt("revision"),
                                "vehicleType", fleet.optInt("revision"), "fareFlat", 0, "fleetFare", fleet.optInt("revision"),
                                "fareLocation", 0, "fareNormal", fleet.optInt("revision")))),
                "currentRev", data.optString("currentRev"),
                "imagesUrl", data.optString("imagesUrl").isEmpty() ? imagesUrl : data.optString("imagesUrl"),
                "tokenMapProvider", data.optString("tokenMapProvider"),
                "loginPw", o("driver", fleet.optBoolean("passwordDriver")),
                "operation", operation(driver));
        Reply result = new Reply(reply);
        result.signedIn = userId;
        return result;
    }

    private JSONObject userInfo(JSONObject driver) {
        JSONObject phone = driver.optJSONObject("phone");
        return o("userId", driver.optString("userId"), "firstName", driver.optString("firstName"),
                "lastName", driver.optString("lastName"), "email", driver.optString("email"),
                "avatar", driver.optString("avatar"), "fleetId", driver.optString("fleetId"),
                "phone", o("country", phone.optString("country"), "number", phone.optString("number"), "full", fullPhone(driver)),
                "driverInfo", driver.optJSONObject("driverInfo"), "agreement", driver.optBoolean("agreement", true));
    }

    private JSONObject operation(JSONObject driver) {
        String userId = driver.optString("userId");
        JSONObject operation = o("status", getDriverStatus(userId), "time", System.currentTimeMillis(),
                "timezone", TimeZone.getDefault().getID(), "currentBook", toApp(myBookings(userId, "booked", "arrived", "engaged", "droppedOff")));
        JSONObject vehicle = vehicle(driver);
        // The app stores the operation's vehicle as it comes: a driver without a car gets an empty one.
        put(operation, "vehicle", vehicle != null ? vehicleJson(vehicle) : new JSONObject());
        if (queueOf.containsKey(userId)) {
            put(operation, "queueId", queueOf.get(userId));
        }
        if (driver.has("shift")) {
            put(operation, "shift", driver.optJSONObject("shift"));
        }
        return operation;
    }

    JSONObject driverConfig(String userId) {
        JSONObject driver = getDriver(userId);
        JSONObject settings = find("fleets", "fleetId", driver.optString("fleetId")).optJSONObject("settings");
        return o("carHailing", settings.optBoolean("carHailing", true), "licensePlate", settings.optBoolean("licensePlate"),
                "standInQueue", settings.optBoolean("standInQueue", true), "hardwareMeter", settings.optBoolean("hardwareMeter"),
                "format24Hour", settings.optBoolean("format24Hour"), "multipleOptions", settings.optInt("multipleOptions"),
                "googleAddress", settings.optInt("googleAddress"), "showEnterCard", settings.optBoolean("showEnterCard"),
                "arrive", settings.optJSONObject("arrive") != null ? settings.optJSONObject("arrive") : o("value", 0, "isLimited", false));
    }

    private int revision(String userId) {
        return revisions.containsKey(userId) ? revisions.get(userId) : 1;
    }

    /** A change the app must fetch again with getDriverInfo on its next sign-in. */
    private void bump(String userId) {
        revisions.put(userId, revision(userId) + 1);
    }

    // ===========================================================
    // Vehicles, queues
    // ===========================================================

    private JSONObject vehicle(JSONObject driver) {
        return driver.optString("vehicleId").isEmpty() ? null : find("vehicles", "vehicleId", driver.optString("vehicleId"));
    }

    private static JSONObject vehicleJson(JSONObject vehicle) {
        return o("vehicleId", vehicle.optString("vehicleId"), "vehicleType", vehicle.optString("vehicleType"),
                "plateNumber", vehicle.optString("plateNumber"), "vhcId", vehicle.optString("vhcId"),
                "hwMetered", vehicle.optBoolean("hwMetered"));
    }

    private String driverOf(String vehicleId) {
        JSONArray drivers = data.optJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            if (vehicleId.equals(drivers.optJSONObject(i).optString("vehicleId"))) {
                return drivers.optJSONObject(i).optString("userId");
            }
        }
        return null;
    }

    private JSONArray cars(JSONObject driver) {
        JSONArray cars = new JSONArray();
        JSONArray vehicles = data.optJSONArray("vehicles");
        for (int i = 0; i < vehicles.length(); i++) {
            JSONObject v = vehicles.optJSONObject(i);
            String holder = driverOf(v.optString("vehicleId"));
            if (v.optString("fleetId").equals(driver.optString("fleetId")) && (holder == null || holder.equals(driver.optString("userId")))) {
                cars.put(o("_id", v.optString("vehicleId"), "plateNumber", v.optString("plateNumber"), "vhcId", v.optString("vhcId"),
                        "isDefault", v.optString("vehicleId").equals(driver.optString("vehicleId")),
                        "type", o("name", v.optString("vehicleType"))));
            }
        }
        return cars;
    }

    private JSONObject setVehicle(JSONObject driver, String vehicleId) {
        JSONObject vehicle = find("vehicles", "vehicleId", vehicleId);
        String holder = vehicle == null ? null : driverOf(vehicleId);
        if (vehicle == null || !vehicle.optString("fleetId").equals(driver.optString("fleetId"))
                || (holder != null && !holder.equals(driver.optString("userId")))) {
            return o("code", 0);
        }
        put(driver, "vehicleId", vehicleId);
        queueOf.remove(driver.optString("userId"));
        bump(driver.optString("userId"));
        return o("code", 1, "vehicle", vehicleJson(vehicle));
    }

    private JSONArray queues(JSONObject fleet, String userId) {
        JSONArray list = new JSONArray();
        JSONArray queues = fleet.optJSONArray("queues");
        for (int i = 0; queues != null && i < queues.length(); i++) {
            JSONObject q = queues.optJSONObject(i);
            int drivers = 0;
            for (String queue : queueOf.values()) {
                if (queue.equals(q.optString("_id"))) {
                    drivers++;
                }
            }
            list.put(o("_id", q.optString("_id"), "name", q.optString("name"), "drivers", drivers,
                    "joined", q.optString("_id").equals(queueOf.get(userId))));
        }
        return list;
    }

    /** The driver's place in their queue: the drivers who stand in it (joins are not ordered here). */
    private int positionIn(String userId) {
        int n = 0;
        for (String queue : queueOf.values()) {
            if (queue.equals(queueOf.get(userId))) {
                n++;
            }
        }
        return n;
    }

    synchronized void bookOff(String userId) {
        status.put(userId, "bookOff");
        queueOf.remove(userId);
    }

    synchronized void leaveQueue(String userId) {
        queueOf.remove(userId);
    }

    // ===========================================================
    // Bookings
    // ===========================================================

    /** An offer nobody answered in its interval goes back to waiting, not to be offered to that driver again. */
    private void expireOffers() {
        JSONArray bookings = data.optJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.optJSONObject(i);
            if ("offered".equals(b.optString("status"))
                    && System.currentTimeMillis() - b.optLong("offeredAt") > Long.parseLong(b.optString("offerInterval", "30000")) + 5000) {
                deny(b.optString("driverId"), b.optString("bookId"));
            }
        }
    }

    /** The next booking for now waiting for a driver in the driver's fleet, offered to the driver, or null. */
    synchronized JSONObject nextOffer(String userId) {
        expireOffers();
        JSONObject driver = getDriver(userId);
        if (!"bookIn".equals(status.get(userId)) || myBookings(userId, "offered", "booked", "arrived", "engaged").length() > 0) {
            return null;
        }
        JSONArray bookings = data.optJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.optJSONObject(i);
            JSONArray denied = b.optJSONArray("deniedBy");
            if ("pending".equals(b.optString("status")) && b.optString("fleetId").equals(driver.optString("fleetId"))
                    && b.optJSONObject("request").optString("pickUpTime").isEmpty()
                    && (denied == null || !denied.toString().contains("\"" + userId + "\""))) {
                return offer(userId, b.optString("bookId"));
            }
        }
        return null;
    }

    synchronized JSONObject offer(String userId, String bookId) {
        JSONObject book = getBooking(bookId);
        if (book == null || !("pending".equals(book.optString("status")) || "offered".equals(book.optString("status")))) {
            return null;
        }
        put(book, "status", "offered");
        put(book, "driverId", userId);
        put(book, "offeredAt", System.currentTimeMillis());
        return toApp(book);
    }

    synchronized JSONObject assign(String userId, String bookId) {
        JSONObject book = getBooking(bookId);
        if (book == null || !("pending".equals(book.optString("status")) || "offered".equals(book.optString("status")))) {
            return null;
        }
        put(book, "status", "booked");
        put(book, "driverId", userId);
        return toApp(book);
    }

    private boolean deny(String userId, String bookId) {
        JSONObject book = myBooking(userId, bookId, "offered");
        if (book == null) {
            return false;
        }
        JSONArray denied = book.optJSONArray("deniedBy");
        if (denied == null) {
            denied = new JSONArray();
            put(book, "deniedBy", denied);
        }
        denied.put(userId);
        put(book, "status", "pending");
        book.remove("driverId");
        return true;
    }

    private JSONObject accept(String userId, String bookId, boolean reservation) {
        JSONObject book = getBooking(bookId);
        if (book == null || "canceled".equals(book.optString("status"))
                || (!userId.equals(book.optString("driverId")) && !book.optString("driverId").isEmpty())) {
            return o("returnCode", 2, "bookId", bookId);
        }
        long interval = Long.parseLong(book.optString("offerInterval", "30000"));
        if (!"offered".equals(book.optString("status")) || System.currentTimeMillis() - book.optLong("offeredAt") > interval + 5000) {
            if ("offered".equals(book.optString("status"))) {
                put(book, "status", "pending");
                book.remove("driverId");
            }
            return o("returnCode", 3, "bookId", bookId);
        }
        put(book, "status", "booked");
        boolean now = book.optJSONObject("request").optString("pickUpTime").isEmpty();
        return o("returnCode", 1, "bookId", bookId, "start", !reservation || now);
    }

    synchronized JSONObject cancelByOthers(String bookId, String canceller) {
        JSONObject book = getBooking(bookId);
        if (book == null || "completed".equals(book.optString("status")) || "canceled".equals(book.optString("status"))) {
            return null;
        }
        put(book, "status", "canceled");
        put(book, "canceller", canceller);
        return o("bookId", bookId, "canceller", canceller == null ? "passenger" : canceller);
    }

    synchronized JSONObject changeDestination(String bookId, String address, double lat, double lng) {
        JSONObject book = getBooking(bookId);
        if (book == null) {
            return null;
        }
        JSONObject destination = o("address", address, "geo", DispatchServer.array(lng, lat));
        put(book.optJSONObject("request"), "destination", destination);
        return destination;
    }

    synchronized void recordChat(String bookId, String id, String body, boolean fromDriver) {
        chats.add(o("bookId", bookId, "id", id, "body", body, "fromDriver", fromDriver));
    }

    synchronized JSONObject addInbox(String userId, String subject, String content) {
        JSONObject inbox = o("_id", "inbox-" + (data.optJSONArray("inbox").length() + 1) + "-" + System.currentTimeMillis(),
                "userId", userId, "subject", subject, "content", content, "read", false, "createdDate", now());
        data.optJSONArray("inbox").put(inbox);
        return inbox;
    }

    private JSONObject myBooking(String userId, String bookId, String... states) {
        JSONObject book = getBooking(bookId);
        if (book == null || !userId.equals(book.optString("driverId"))) {
            return null;
        }
        for (String state : states) {
            if (state.equals(book.optString("status"))) {
                return book;
            }
        }
        return null;
    }

    private JSONArray myBookings(String userId, String... states) {
        JSONArray list = new JSONArray();
        JSONArray bookings = data.optJSONArray("bookings");
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject b = bookings.optJSONObject(i);
            if (myBooking(userId, b.optString("bookId"), states) != null) {
                list.put(b);
            }
        }
        return list;
    }

    /** The booking as the app's Book reads it (the server's own bookkeeping left out). */
    private static JSONObject toApp(JSONObject book) {
        JSONObject copy = parse(book.toString());
        for (String key : new String[]{"driverId", "deniedBy", "offeredAt", "receipt", "canceller", "started"}) {
            copy.remove(key);
        }
        return copy;
    }

    private static JSONArray toApp(JSONArray books) {
        JSONArray list = new JSONArray();
        for (int i = 0; i < books.length(); i++) {
            list.put(toApp(books.optJSONObject(i)));
        }
        return list;
    }

    // ===========================================================
    // Fares, payment, receipts, reports
    // ===========================================================

    /** The receipt of a dropped-off booking: the fleet's fare for the distance, or the meter's fare. */
    private JSONObject receipt(JSONObject fleet, JSONObject book, double metres, double meterFare) {
        JSONObject fare = fleet.optJSONObject("fare");
        JSONObject request = book.optJSONObject("request");
        double amount = meterFare > 0 ? meterFare : fare.optDouble("base") + fare.optDouble("perKm") * metres / 1000.0;
        boolean minimum = amount < fare.optDouble("minimum");
        amount = round(Math.max(amount, fare.optDouble("minimum")));
        double tip = request.optDouble("tip", 0);
        double tax = round(amount * fare.optDouble("taxPercent") / 100.0);
        JSONObject psg = book.optJSONObject("psgInfo");
        return o("bookId", book.optString("bookId"), "bookFrom", book.optString("bookFrom"),
                "currencyISO", book.optString("currencyISO", fare.optString("currencyISO")),
                "fare", amount, "subTotal", round(amount + tax), "tax", tax, "tip", tip, "total", round(amount + tax + tip),
                "isMinimum", minimum ? 1 : 0, "distanceTour", round(metres), "pricingType", 0, "actualFare", true,
                "taxActive", fare.optDouble("taxPercent") > 0, "tipActive", true, "tollFeeActive", true,
                "otherFeeActive", true, "heavyTrafficActive", fare.optBoolean("heavyTrafficActive"),
                "airportActive", fare.optBoolean("airportActive"), "editTip", true, "editBasicFare", fare.optBoolean("editBasicFare"),
                "travellerSignature", fleet.optBoolean("travellerSignature"), "rating", true,
                "customerName", psg == null ? "" : (psg.optString("firstName") + " " + psg.optString("lastName")).trim(),
                "psgEmail", psg == null ? "" : psg.optString("email"),
                "pickup", request.optJSONObject("pickup") != null ? request.optJSONObject("pickup").optString("address") : "",
                "destination", request.optJSONObject("destination") != null ? request.optJSONObject("destination").optString("address") : "",
                "pickupTime", book.optString("engagedAt", now()), "completedTime", book.optString("droppedOffAt", now()));
    }

    private JSONObject complete(String userId, JSONObject fleet, JSONObject in) {
        JSONObject book = myBooking(userId, in.optString("bookId"), "droppedOff", "engaged");
        if (book == null) {
            return o("returnCode", 404, "response", o("message", "No booking to complete"));
        }
        if (book.optJSONObject("receipt") == null) {
            put(book, "receipt", receipt(fleet, book, 0, in.optDouble("fare", -1)));
        }
        String declined = null;
        String paidBy = "cash";
        if (in.has("cardNumber")) {
            declined = checkCard(in.optString("cardNumber"), in.optString("expiredDate"), in.optString("cvv"));
            paidBy = "credit";
        } else if (in.has("cardTracks")) {
            declined = checkTracks(in.optString("cardTracks"));
            paidBy = "credit";
        }
        if (declined != null) {
            return o("returnCode", 458, "response", o("message", declined));
        }
        JSONObject receipt = book.optJSONObject("receipt");
        for (String key : new String[]{"total", "fare", "tip", "tax", "tollFee", "otherFees", "subTotal", "heavyTraffic",
                "airportSurcharge", "rushHour", "techFee", "promoAmount", "serviceFee", "paymentType", "currencyISO"}) {
            if (in.has(key)) {
                put(receipt, key, in.opt(key));
            }
        }
        put(receipt, "paidBy", paidBy);
        put(receipt, "completedTime", now());
        put(receipt, "approvalCode", "credit".equals(paidBy) ? String.valueOf(100000 + random.nextInt(900000)) : "");
        put(receipt, "userId", userId);
        put(book, "status", "completed");
        data.optJSONArray("receipts").put(receipt);
        data.optJSONArray("reports").put(o("userId", userId, "bookId", receipt.optString("bookId"),
                "currencyISO", receipt.optString("currencyISO"), "completedTime", receipt.optString("completedTime"),
                "createdTime", receipt.optString("pickupTime"), "paidBy", paidBy, "paymentType", receipt.optInt("paymentType", 1),
                "fare", receipt.optDouble("fare"), "tip", receipt.optDouble("tip"), "tax", receipt.optDouble("tax"),
                "subTotal", receipt.optDouble("subTotal"), "total", receipt.optDouble("total"),
                "ridePayment", receipt.optDouble("total"), "grossEarning", receipt.optDouble("total"),
                "netEarning", round(receipt.optDouble("total") * (1 - fleet.optDouble("commissionPercent") / 100.0)),
                "driverDeduction", round(receipt.optDouble("total") * fleet.optDouble("commissionPercent") / 100.0),
                "transactionFee", 0));
        // The completed screen reads the whole ticket, its payment named as the app shows it.
        JSONObject ticket = parse(receipt.toString());
        put(ticket, "paidBy", "credit".equals(paidBy) ? "Credit" : "Cash");
        put(ticket, "customerId", book.optJSONObject("psgInfo") != null ? book.optJSONObject("psgInfo").optString("userId") : "");
        return o("returnCode", 200, "response", o("ticket", ticket,
                "onShift", "bookIn".equals(status.get(userId)), "message", "Approved"));
    }

    synchronized JSONObject completeByOthers(String userId, String bookId) {
        JSONObject book = myBooking(userId, bookId, "droppedOff", "engaged");
        if (book == null) {
            return null;
        }
        put(book, "status", "completed");
        return o("ticket", o("bookId", bookId), "onShift", "bookIn".equals(status.get(userId)));
    }

    private JSONObject topUp(JSONObject driver, JSONObject in) {
        double amount;
        try {
            amount = Double.parseDouble(in.optString("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) {
            return o("returnCode", 406, "response", o("message", "Invalid amount"));
        }
        String declined;
        if (in.has("localToken")) {
            JSONObject card = findIn(driver.optJSONArray("cards"), "localToken", in.optString("localToken"));
            declined = card == null ? "Unknown card" : checkCard(card.optString("cardNumber"), card.optString("expiredDate"), card.optString("cvv"));
        } else if (in.has("cardTracks")) {
            declined = checkTracks(in.optString("cardTracks"));
        } else {
            declined = checkCard(in.optString("cardNumber"), in.optString("expiredDate"), in.optString("cvv"));
        }
        if (declined != null) {
            return o("returnCode", 458, "response", o("message", declined));
        }
        if (!in.has("localToken") && !in.has("cardTracks")) {
            // A new typed card that paid is kept among the driver's stored cards, as the gateway's token.
            String pan = digits(in.optString("cardNumber"));
            String brand = pan.startsWith("4") ? "Visa" : pan.startsWith("5") ? "MasterCard"
                    : pan.startsWith("34") || pan.startsWith("37") ? "American Express" : "Discover";
            driver.optJSONArray("cards").put(o("_id", "card-" + Integer.toHexString(random.nextInt()),
                    "localToken", "tok-" + Integer.toHexString(random.nextInt()), "crossToken", "",
                    "cardMask", "XXXXXXXXXXXX" + pan.substring(pan.length() - 4), "cardHolder", in.optString("cardHolder"),
                    "cardType", brand, "gateway", "Britebex", "isDefaultCard", false,
                    "cardNumber", pan, "expiredDate", in.optString("expiredDate"), "cvv", in.optString("cvv")));
        }
        String iso = in.optString("currencyISO", "USD");
        JSONArray credit = driver.optJSONArray("credit");
        JSONObject balance = findIn(credit, "currencyISO", iso);
        if (balance == null) {
            balance = o("currencyISO", iso, "value", 0);
            credit.put(balance);
        }
        put(balance, "value", round(balance.optDouble("value") + amount));
        driver.optJSONArray("transactions").put(o("dateAndTime", now(), "type", 1, "amount", amount, "currency", iso,
                "reason", "Top-up"));
        return o("returnCode", 200, "response", o("message", "Approved", "value", balance.optDouble("value")));
    }

    /** Null when the card would be approved, else the reason it is declined. */
    static String checkCard(String number, String expiry, String cvv) {
        String pan = digits(number);
        if (pan.length() < 12 || pan.length() > 19 || !luhn(pan)) {
            return "Invalid card number";
        }
        if (!notExpired(expiry)) {
            return "Card expired";
        }
        int cvvLength = pan.startsWith("34") || pan.startsWith("37") ? 4 : 3;
        if (cvv == null || !cvv.matches("\\d{" + cvvLength + "}")) {
            return "Invalid CVV";
        }
        return null;
    }

    /** A swiped card: track 2 (;PAN=YYMM...) or track 1 (%BPAN^NAME^YYMM...). */
    static String checkTracks(String tracks) {
        if (tracks.startsWith("Shuttle:MagSwipe:")) {
            // A reader's framed block in hex; the stand-in's reader frames its tracks unciphered.
            String hex = tracks.substring("Shuttle:MagSwipe:".length());
            StringBuilder text = new StringBuilder();
            for (int i = 0; i + 1 < hex.length(); i += 2) {
                text.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
            }
            tracks = text.toString();
        }
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(";(\\d{12,19})=(\\d{2})(\\d{2})").matcher(tracks);
        if (!m.find()) {
            m = java.util.regex.Pattern.compile("%B(\\d{12,19})\\^[^^]*\\^(\\d{2})(\\d{2})").matcher(tracks);
            if (!m.find()) {
                return "Unreadable card";
            }
        }
        if (!luhn(m.group(1))) {
            return "Invalid card number";
        }
        return notExpired(m.group(3) + "/" + m.group(2)) ? null : "Card expired";
    }

    static boolean luhn(String pan) {
        int sum = 0;
        for (int i = 0; i < pan.length(); i++) {
            int d = pan.charAt(pan.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
        }
        return pan.length() > 0 && sum % 10 == 0;
    }

    /** MM/YY, MM/YYYY, MMYY or MMYYYY; valid through the end of its month. */
    static boolean notExpired(String expiry) {
        String d = digits(expiry);
        if (d.length() != 4 && d.length() != 6) {
            return false;
        }
        int month = Integer.parseInt(d.substring(0, 2));
        int year = Integer.parseInt(d.substring(2));
        if (year < 100) {
            year += 2000;
        }
        if (month < 1 || month > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        return year > now.get(Calendar.YEAR) || (year == now.get(Calendar.YEAR) && month >= now.get(Calendar.MONTH) + 1);
    }

    private JSONArray myReceipts(String userId) {
        JSONArray list = new JSONArray();
        JSONArray all = data.optJSONArray("receipts");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (userId.equals(all.optJSONObject(i).optString("userId"))) {
                list.put(all.optJSONObject(i));
            }
        }
        return list;
    }

    /** The driver's report rows in the currency, the period (dates yyyy-MM-dd...) and payment type (0: all). */
    private JSONArray reportRows(String userId, JSONObject in) {
        JSONArray list = new JSONArray();
        JSONArray all = data.optJSONArray("reports");
        String from = day(in.optString("startDate"));
        String to = day(in.optString("endDate"));
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject row = all.optJSONObject(i);
            String day = day(row.optString("completedTime"));
            if (userId.equals(row.optString("userId"))
                    && (!in.has("currencyISO") || in.optString("currencyISO").equals(row.optString("currencyISO")))
                    && (from == null || day == null || day.compareTo(from) >= 0)
                    && (to == null || day == null || day.compareTo(to) <= 0)
                    && (in.optInt("paymentType") == 0 || in.optInt("paymentType") == row.optInt("paymentType"))) {
                list.put(row);
            }
        }
        return list;
    }

    private static JSONObject totals(JSONArray rows) {
        String[] keys = {"total", "subTotal", "fare", "tip", "tax", "driverDeduction", "transactionFee", "ridePayment",
                "grossEarning", "netEarning", "tollFee", "otherFees"};
        JSONObject total = o("totalReceipts", rows.length());
        for (String key : keys) {
            double sum = 0;
            for (int i = 0; i < rows.length(); i++) {
                sum += rows.optJSONObject(i).optDouble(key, 0);
            }
            put(total, key, round(sum));
        }
        return total;
    }

    private static JSONObject settlementReport(JSONArray rows) {
        JSONObject t = totals(rows);
        double cash = 0;
        for (int i = 0; i < rows.length(); i++) {
            if ("cash".equals(rows.optJSONObject(i).optString("paidBy"))) {
                cash += rows.optJSONObject(i).optDouble("total", 0);
            }
        }
        return o("totalRides", rows.length(), "ridePayments", t.optDouble("ridePayment"), "tip", t.optDouble("tip"),
                "driverDeduction", t.optDouble("driverDeduction"), "transactionFee", t.optDouble("transactionFee"),
                "grossEarning", t.optDouble("grossEarning"), "netEarning", t.optDouble("netEarning"), "totalCash", round(cash));
    }

    // ===========================================================
    // JSON helpers (org.json's JSONException is checked on Android)
    // ===========================================================

    static JSONObject o(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            put(object, (String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    static JSONObject put(JSONObject object, String key, Object value) {
        try {
            object.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private JSONObject find(String list, String key, String value) {
        return findIn(data.optJSONArray(list), key, value);
    }

    private static JSONObject findIn(JSONArray array, String key, String value) {
        for (int i = 0; array != null && value != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && value.equals(item.optString(key))) {
                return item;
            }
        }
        return null;
    }

    private static int indexOf(JSONArray array, JSONObject item) {
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private static JSONArray slice(JSONArray array, int from, int to) {
        JSONArray part = new JSONArray();
        for (int i = Math.max(0, from); array != null && i < Math.min(to, array.length()); i++) {
            part.put(array.opt(i));
        }
        return part;
    }

    private JSONObject driverByFullPhone(String fleetId, String phone) {
        JSONArray drivers = data.optJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.optJSONObject(i);
            if (d.optString("fleetId").equals(fleetId) && digits(fullPhone(d)).equals(digits(phone))) {
                return d;
            }
        }
        return null;
    }

    private static String fullPhone(JSONObject driver) {
        JSONObject phone = driver.optJSONObject("phone");
        return "+" + digits(phone.optString("dialCode")) + digits(phone.optString("number"));
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static boolean olderThan(String version, String min) {
        String[] a = version.split("\\.");
        String[] b = min.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static int parseInt(String s) {
        String d = digits(s);
        return d.isEmpty() ? 0 : Integer.parseInt(d.length() > 9 ? d.substring(0, 9) : d);
    }

    private static String day(String date) {
        return date != null && date.matches("\\d{4}-\\d{2}-\\d{2}.*") ? date.substring(0, 10) : null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
