/*
 * Models one taxi booking as the driver client sees it, and converts it to and from the JSON
 * exchanged with the server. Incoming JSON goes through get or getList, which register the nested
 * BookTypeAdapter with Gson. The adapter reads the top-level block and the nested request,
 * offeredInfo, engagedInfo, psgInfo, drvCancel or drvConfirm, time and corporateInfo blocks into
 * the private fields. The string form of setStatus then turns server status words into the int
 * codes below and derives isArrived and isStartTrip. Outgoing JSON from toJson holds only the
 * pickup, the destination and a platform tag.
 */
package com.mivitra.taxidriver.client.core.model.book;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.taxidriver.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Book implements Serializable {

    /**
     * {@link Book#status}
     */
    public static final int NONE = 0x0;
    /**
     * Status codes kept in status; getStatusString maps each to a display string, and
     * setStatus(String) maps server words onto them.
     */
    public static final int OFFERED = 0x1;
    public static final int BOOKED = 0x2;
    public static final int ENGAGED = 0x3;
    public static final int DROPPED_OFF = 0x4;
    public static final int CONFIRM = 0x5;
    /**
     * No server word maps to STOPPED in setStatus(String), so it only arrives through
     * setStatus(int); getStatusString shows it the same as DROPPED_OFF.
     */
    public static final int STOPPED = 0x6;

    /**
     * A separate set of codes, not status values: REMOVE_ADD and ADD have the same numbers as
     * OFFERED and BOOKED, so the two sets must not be compared with each other.
     */
    public static final int REMOVE = -0x1;
    public static final int REMOVE_ADD = 0x1;
    public static final int ADD = 0x2;

    private String bookId;
    /**
     * Filled from offeredInfo.estimateValue, while fare below comes from
     * request.estimate.fare.etaFare; the two values are read independently.
     */
    private float estimate;
    private String offerInterval;
    private String fleetId;
    private String psgFleetId;
    /**
     * Set from engagedInfo.duration, but replaced by the pick-up to drop-off time in milliseconds
     * when the booking is DROPPED_OFF and the time block parses.
     */
    private long duration;
    private String pickUpTime;
    private double tip;
    private double fare;
    private BookingLocation pickup;
    private BookingLocation destination;
    private String bookFrom ;
    private String note;
    private int status;
    private String psgName;
    private String psgPhone;
    private String psgUserId;
    private String corporateId;
    private boolean dispatchRideSharing;
    private String promoValue;
    private double distance;
    /**
     * Stays 0 unless a drvCancel object with a status key is present, in which case it becomes 1.
     */
    private int canceled = 0;
    /**
     * Only the string form of setStatus ever sets this true, and nothing here resets it to false.
     */
    private boolean isStartTrip;
    private boolean isArrived;
    private boolean isAssignedJob;
    private String psgAvatar;
    private String currencyISO;
    private ArrayList<AddiServicesModel> services;
    private String vehicleType;
    private String flightNumber;
    private String ident;
    private long departureTime;
    private long arrivalTime;
    private String airline;
    private int updateStatus;
    private boolean isReservation;
    private int hourly;
    /**
     * Read from request.type, while type below is read from request.moreInfo.flightInfo.type; the
     * two JSON keys share a name but fill different fields.
     */
    private int typeMode;
    private int pricingType;
    private String packageRateId;
    private String packageRateName;

    /**
     * Stays -1 when the JSON has no usable flightInfo type, which tells it apart from a real 0.
     */
    private int type = -1;
    private int rank;

    private boolean serviceActive;

    /**
     * Gson adapter used by get, getList and toJson. Reading fills many fields and writing emits
     * only three keys, so toJson followed by get does not round-trip a Book.
     */
    private static class BookTypeAdapter implements JsonDeserializer<Book>,
            JsonSerializer<Book> {

        @Override
        public JsonElement serialize(Book src, Type typeOfSrc,
                                     JsonSerializationContext context) {
            // A plain Gson without this adapter serializes the locations by reflection; reusing
            // the outer Gson here would not loop, since BookingLocation is not a Book.
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            jsonObject.add("pickup", gson.toJsonTree(src.pickup));
            // A booking without a destination omits the key entirely rather than writing JSON
            // null.
            if (src.destination != null)
                jsonObject.add("destination", gson.toJsonTree(src.destination));
            jsonObject.addProperty("platform", "Android");
            return jsonObject;
        }

        @Override
        public Book deserialize(JsonElement json, Type typeOfT,
                                JsonDeserializationContext context) {
            // Each field is set only when its key exists, so absent keys leave the Java defaults,
            // such as null strings, 0 numbers, type at -1 and canceled at 0.
            Book book = new Book();
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("bookId"))
                book.bookId = jsonObject.get("bookId").getAsString();
            if (jsonObject.has("pricingType"))
                book.pricingType = jsonObject.get("pricingType").getAsInt();
            if (jsonObject.has("fleetId"))
                book.fleetId = jsonObject.get("fleetId").getAsString();
            // Goes through the string form of setStatus so that isArrived and isStartTrip get
            // derived as well; drvConfirm further down may override the result.
            if (jsonObject.has("status"))
                book.setStatus(jsonObject.get("status").getAsString());
            if (jsonObject.has("offerInterval"))
                book.offerInterval = jsonObject.get("offerInterval").getAsString();
            if (jsonObject.has("bookFrom"))
                book.bookFrom = jsonObject.get("bookFrom").getAsString();
            if (jsonObject.has("currencyISO"))
                book.currencyISO = jsonObject.get("currencyISO").getAsString();
            if (jsonObject.has("request")) {
                JsonObject rq = jsonObject.getAsJsonObject("request");
                if (rq.has("note"))
                        book.note = rq.get("note").getAsString();
                if (rq.has("promoValue"))
                        book.promoValue = rq.get("promoValue").getAsString();
                if (rq.has("tip"))
                        book.tip = rq.get("tip").getAsDouble();
                if (rq.has("psgFleetId"))
                        book.psgFleetId = rq.get("psgFleetId").getAsString();
                if (rq.has("pickUpTime"))
                        book.pickUpTime = rq.get("pickUpTime").getAsString();
                if (rq.has("pickup"))
		                book.pickup = BookingLocation.get(rq.get("pickup"));
                if (rq.has("destination"))
		                book.destination = BookingLocation.get(rq.get("destination"));
                if (rq.has("vehicleType"))
                        book.vehicleType = rq.get("vehicleType").getAsJsonArray().get(0).getAsString();
                // Checked after vehicleType, so when both keys are present vehicleTypeRequest
                // wins; for example, an array of two entries plus a request value "Sedan" ends as
                // "Sedan". Only the first array element is ever kept.
                if (rq.has("vehicleTypeRequest"))
                    book.vehicleType = rq.get("vehicleTypeRequest").getAsString();
                if (rq.has("services"))
                        book.services = AddiServicesModel.get(rq.get("services"));
                if (rq.has("serviceActive"))
                        book.serviceActive = rq.get("serviceActive").getAsBoolean();
                if (rq.has("moreInfo")) {
                    JsonObject moreInfo = rq.getAsJsonObject("moreInfo");
                    if (moreInfo.has("flightInfo")) {
                        JsonObject flightInfo = moreInfo.getAsJsonObject("flightInfo");
                        // The flight fields are also checked for JSON null, because getAsString or
                        // getAsLong on a JsonNull would throw and abort the whole parse.
                        if (flightInfo.has("flightNumber") && !flightInfo.get("flightNumber").isJsonNull()) {
                            book.flightNumber = flightInfo.get("flightNumber").getAsString();
                        }
                        if (flightInfo.has("airline") && !flightInfo.get("airline").isJsonNull()) {
                            book.airline = flightInfo.get("airline").getAsString();
                        }
                        if (flightInfo.has("type") && !flightInfo.get("type").isJsonNull()) {
                            book.type = flightInfo.get("type").getAsInt();
                        }
                        if (flightInfo.has("ident") && !flightInfo.get("ident").isJsonNull()) {
                            book.ident = flightInfo.get("ident").getAsString();
                        }
                        if (flightInfo.has("departuretime") && !flightInfo.get("departuretime").isJsonNull()) {
                            book.departureTime = flightInfo.get("departuretime").getAsLong();
                        }
                        if (flightInfo.has("arrivaltime") && !flightInfo.get("arrivaltime").isJsonNull()) {
                            book.arrivalTime = flightInfo.get("arrivaltime").getAsLong();
                        }
                    }
                }
                if (rq.has("hourly") && !rq.get("hourly").isJsonNull()) {
                    book.hourly = rq.get("hourly").getAsInt();
                }
                if (rq.has("packageRateName") && !rq.get("packageRateName").isJsonNull()) {
                    book.packageRateName = rq.get("packageRateName").getAsString();
                }
                if (rq.has("type") && !rq.get("type").isJsonNull()) {
                    book.typeMode = rq.get("type").getAsInt();
                }
                // request.estimate must be an object whenever it is present, and fare is only read
                // from the nested etaFare; any other shape leaves fare at 0.
                if (rq.has("estimate")) {
                    JsonObject estimate = rq.getAsJsonObject("estimate");
                    if (estimate.has("fare") && !estimate.get("fare").isJsonNull()) {
                        JsonObject fare = estimate.getAsJsonObject("fare");
                        if (fare.has("etaFare") && !fare.get("etaFare").isJsonNull()) {
                            book.fare = fare.get("etaFare").getAsDouble();
                        }
                    }
                }
            }
            if (jsonObject.has("offeredInfo")) {
                JsonObject offeredInfo = jsonObject
                        .getAsJsonObject("offeredInfo");
                if (offeredInfo.has("estimateValue"))
                    book.estimate = offeredInfo.get("estimateValue").getAsFloat();
                // The value is parsed as a float and then widened to the double field, so it keeps
                // only float precision.
                if (offeredInfo.has("distanceValue"))
                    book.distance = offeredInfo.get("distanceValue").getAsFloat();
            }
            if (jsonObject.has("engagedInfo")) {
                JsonObject engagedInfo = jsonObject
                        .getAsJsonObject("engagedInfo");
                if (engagedInfo.has("duration"))
                    book.duration = engagedInfo.get("duration").getAsInt();
            }
            if (jsonObject.has("psgInfo")) {

                // Failures inside passenger info are printed and swallowed; fields assigned before
                // the failing key keep their values and the rest of the booking still parses.
                try {
                    JsonObject psgInfo = jsonObject.getAsJsonObject("psgInfo");

                    // Both names give "first last", for example "Ann Lee"; when only one is
                    // present, that one is used alone.
                    if (psgInfo.has("lastName")
                            && psgInfo.has("firstName"))
                        book.psgName = String.format("%s %s", psgInfo
                                        .get("firstName").getAsString(),
                                psgInfo.get("lastName").getAsString());
                    else if (psgInfo.has("lastName"))
                        book.psgName = psgInfo.get("lastName")
                                .getAsString();
                    else if (psgInfo.has("firstName"))
                        book.psgName = psgInfo.get("firstName")
                                .getAsString();
                    if (psgInfo.has("phone"))
                        book.psgPhone = psgInfo.get("phone").getAsString();
                    if (psgInfo.has("userId"))
                        book.psgUserId = psgInfo.get("userId").getAsString();
                    if (psgInfo.has("avatar"))
                        book.psgAvatar = psgInfo.get("avatar").getAsString();
                    if (psgInfo.has("rank")) {
                        book.rank = psgInfo.get("rank").getAsInt();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // drvConfirm is looked at only when there is no drvCancel key at all, even if
            // drvCancel is JSON null.
            if (jsonObject.has("drvCancel")) {
                JsonElement drvCancel = jsonObject.get("drvCancel");
                if (!drvCancel.isJsonNull() && drvCancel.getAsJsonObject().has("status")) {
                    book.canceled = 1;
                }
            } else if (jsonObject.has("drvConfirm")){
                JsonElement drvConfirm = jsonObject.get("drvConfirm");
                if (!drvConfirm.isJsonNull() && drvConfirm.getAsJsonObject().has("status")) {
                    // A confirmed status from the driver overrides the top-level status read
                    // earlier and goes through the same string mapping.
                    book.setStatus(drvConfirm.getAsJsonObject().get("status").getAsString());
                }
            }
            // Trip duration of a finished booking: time from pick-up to drop-off
            if(book.status == DROPPED_OFF){
                // If any step fails, such as a missing time block or an unparseable date, the
                // catch leaves duration at its engagedInfo value. For example, a pick-up at
                // 10:00:00.000 and a drop-off at 10:25:30.000 on the same day give 1530000 ms.
                try{
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
                    JsonObject time = jsonObject.getAsJsonObject("time");
                    String startTime =  time.get("pickUpTime").getAsString();
                    long durationEngage = sdf.parse(time.get("droppedOff").getAsString()).getTime()
                            - sdf.parse(startTime).getTime();
                    book.duration = durationEngage;
                }catch (Exception ex){}
            }
            if (jsonObject.has("corporateInfo")) {
                JsonObject corporateInfo = jsonObject.getAsJsonObject("corporateInfo");
                if (corporateInfo.has("corporateId")) {
                    book.corporateId = corporateInfo.get("corporateId").getAsString();
                }
            }
            // A missing reservation or dispatchRideSharing key counts as false, and a present key
            // must hold a boolean.
            boolean isReservation = jsonObject.has("reservation") && jsonObject.get("reservation").getAsBoolean();
            book.isReservation = isReservation;
            book.dispatchRideSharing = jsonObject.has("dispatchRideSharing") && jsonObject.get("dispatchRideSharing").getAsBoolean();
            return book;
        }

    }

    public boolean isServiceActive() {
        return serviceActive;
    }

    public void setServiceActive(boolean serviceActive) {
        this.serviceActive = serviceActive;
    }

    public boolean isDispatchRideSharing() {
        return dispatchRideSharing;
    }

    public void setDispatchRideSharing(boolean dispatchRideSharing) {
        this.dispatchRideSharing = dispatchRideSharing;
    }

    public String getPromoValue() {
        return promoValue;
    }

    public void setPromoValue(String promoValue) {
        this.promoValue = promoValue;
    }

    public String getCorporateId() {
        return corporateId;
    }

    public void setCorporateId(String corporateId) {
        this.corporateId = corporateId;
    }

    public int getCanceled() {
        return canceled;
    }

    public void setCanceled(int canceled) {
        this.canceled = canceled;
    }

    public boolean isStartTrip() {
        return this.isStartTrip;
    }

    public void setIsStartTrip(boolean isStartTrip) {
        this.isStartTrip = isStartTrip;
    }

    public boolean isArrived() {
        return isArrived;
    }

    public void setIsArrived(boolean isArrived) {
        this.isArrived = isArrived;
    }

    public boolean isAssignedJob() {
        return isAssignedJob;
    }

    public void setAssignedJob(boolean assignedJob) {
        isAssignedJob = assignedJob;
    }

    public String getPsgAvatar() {
        return psgAvatar;
    }

    public void setPsgAvatar(String psgAvatar) {
        this.psgAvatar = psgAvatar;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public float getEstimate() {
        return estimate;
    }

    public void setEstimate(float estimate) {
        this.estimate = estimate;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPsgFleetId() {
        return psgFleetId;
    }

    public void setPsgFleetId(String psgFleetId) {
        this.psgFleetId = psgFleetId;
    }

    public String getPickUpTime() {
        // The literal "Now" marks a booking for immediate pick-up and comes back as null, so a
        // non-null result is a scheduled pick-up time string.
        return "Now".equals(this.pickUpTime) ? null : pickUpTime;
    }

    public void setPickUpTime(String pickUpTime) {
        this.pickUpTime = pickUpTime;
    }

    public double getTip() {
        return tip;
    }

    public void setTip(double tip) {
        this.tip = tip;
    }

    public double getFare() {
        return fare;
    }

    public void setFare(double fare) {
        this.fare = fare;
    }

    public BookingLocation getPickup() {
        return pickup;
    }

    public void setPickup(BookingLocation pickup) {
        this.pickup = pickup;
    }

    public BookingLocation getDestination() {
        return destination;
    }

    public void setDestination(BookingLocation destination) {
        this.destination = destination;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getOfferInterval() {
        return offerInterval;
    }

    public void setOfferInterval(String offerInterval) {
        this.offerInterval = offerInterval;
    }

    public String getPsgName() {
        return psgName;
    }

    public void setPsgName(String psgName) {
        this.psgName = psgName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(String status) {
        // A null argument throws NullPointerException from the string switch, and an unknown word
        // falls back to NONE.
        switch (status){
            case "offered":
                setStatus(OFFERED);
                break;
            case "booked":
                setStatus(BOOKED);
                break;
            case "engaged":
                setStatus(ENGAGED);
                break;
            case "droppedOff":
                setStatus(DROPPED_OFF);
                break;
            case "confirmed":
                setStatus(CONFIRM);
                break;
            // An arrived driver is still in the BOOKED state, with isArrived set; getStatusString
            // uses that flag to choose the waiting text.
            case "arrived":
                setIsArrived(true);
                setStatus(BOOKED);
                break;
            default:
                setStatus(NONE);
                break;
        }
        // BOOKED, ENGAGED and DROPPED_OFF (and so "arrived" too) mark the trip as started;
        // offered, confirmed and unknown words leave the flag unchanged.
        if(this.status != NONE && this.status != OFFERED && this.status != CONFIRM) {
            setIsStartTrip(true);
        }
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns an Android string resource id, not text, so callers must resolve it through
     * resources. NONE, OFFERED and any unknown code show the pending text.
     */
    public int getStatusString() {
        int statusText;
        switch (status) {
            case BOOKED:
                statusText = isArrived ? R.string.arrived_waiting : R.string.driver_on_way;
                break;
            case STOPPED:
            case DROPPED_OFF:
                statusText = R.string.dropped_off;
                break;
            case ENGAGED:
                statusText = R.string.psg_on_board;
                break;
            case CONFIRM:
                statusText = R.string.confirm_reservation;
                break;
            default:
                statusText = R.string.pending;
                break;
        }

        return statusText;
    }

    /**
     * The argument's toString must yield JSON text for a single booking object; a new Gson with
     * the adapter is built on every call.
     */
    public static Book get(Object json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class,
                new BookTypeAdapter()).create();


        return gson.fromJson(json.toString(), Book.class);

    }

    /**
     * Same contract as get, but the text must be a JSON array, and each element is read through
     * BookTypeAdapter.
     */
    public static List<Book> getList(Object json) {
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class,
                new BookTypeAdapter()).create();


        return gson.fromJson(json.toString(), new TypeToken<List<Book>>() {
        }.getType());

    }

    /**
     * Output holds only pickup, destination (when set) and "platform": "Android"; no other field
     * is written.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().registerTypeAdapter(Book.class,
                new BookTypeAdapter()).create();
        return gson.toJson(this);
    }

    public ArrayList<AddiServicesModel> getServices() {
        return services;
    }

    public void setServices(ArrayList<AddiServicesModel> services) {
        this.services = services;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getBookFrom() {
        return bookFrom;
    }

    public void setBookFrom(String bookFrom) {
        this.bookFrom = bookFrom;
    }

    public String getPsgPhone() {
        return psgPhone;
    }

    public void setPsgPhone(String psgPhone) {
        this.psgPhone = psgPhone;
    }

    public String getPsgUserId() {
        return psgUserId;
    }

    public void setPsgUserId(String psgUserId) {
        this.psgUserId = psgUserId;
    }

    public String getFlightNumber() {
        return flightNumber;
    }

    public void setFlightNumber(String flightNumber) {
        this.flightNumber = flightNumber;
    }

    public String getIdent() {
        return ident;
    }

    public void setIdent(String ident) {
        this.ident = ident;
    }

    public long getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(long departureTime) {
        this.departureTime = departureTime;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public String getAirline() {
        return airline;
    }

    public void setAirline(String airline) {
        this.airline = airline;
    }

    public String getAirlineAndFlight() {
        // With airline "XY" and flight "123" the result is "XY - 123"; with an empty or null
        // airline it is the flight number alone, which may itself be null.
        return TextUtils.isEmpty(airline) ? flightNumber : String.format("%s - %s", airline, flightNumber);
    }

    public boolean hasFlightInfo(){
        // True when either the flight number or the airline is non-empty.
        return !(TextUtils.isEmpty(flightNumber) && TextUtils.isEmpty(airline));
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public boolean isReservation() {
        return isReservation;
    }

    public void setIsReservation(boolean reservation) {
        isReservation = reservation;
    }

    public int getHourly() {
        return hourly;
    }

    public void setHourly(int hourly) {
        this.hourly = hourly;
    }

    public int getPricingType() {
        return pricingType;
    }

    public void setPricingType(int pricingType) {
        this.pricingType = pricingType;
    }

    public String getPackageRateName() {
        return packageRateName;
    }

    public void setPackageRateName(String packageRateName) {
        this.packageRateName = packageRateName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTypeMode() {
        return typeMode;
    }

    public void setTypeMode(int typeMode) {
        this.typeMode = typeMode;
    }

    @Override
    public boolean equals(Object obj) {
	    // Two bookings are equal when their bookIds match, whatever their other fields hold;
	    // bookId must be non-null on the receiver.
	    return obj instanceof Book && this.bookId.equals(((Book) obj).bookId);
	}

	@Override
	public int hashCode() {
	    // The bookId is parsed as a base-10 int, so "1024" hashes to 1024; equal ids parse to
	    // equal values, which keeps the hash consistent with equals. An id that is not an int
	    // string throws NumberFormatException.
	    return Integer.parseInt(bookId);
	}

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }
}
