/*
 * Models the driver's operation state from the server: book-in/off status, like counts, position,
 * timezone, queue id, vehicle, shift, time, rating and current bookings. get() parses JSON through
 * OperationTypeAdapter, which copies each known key by hand, converts the status text to the
 * BOOK_IN/BOOK_OFF codes and accepts currentBook as either an array or a single object. Nested
 * rating, shift and vehicle objects go through a plain Gson, so their keys must match those
 * classes' field names. Keys the adapter does not read, such as one for isIgnoeJob, never reach
 * the object.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivitra.taxidriver.client.core.model.book.Book;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Operation implements Serializable {
    /**
     * Numeric status codes stored in status; setStatus(String) maps the server's text values to
     * these.
     */
    public static final int BOOK_IN = 1;
    public static final int BOOK_OFF = 2;
    private static final String BOOK_IN_STR = "bookIn";
    private static final String BOOK_OFF_STR = "bookOff";

    /**
     * Builds a Gson with the custom adapter on each call and parses jsonString; the adapter, not
     * reflection, decides which keys are read.
     */
    public static Operation get(String jsonString){
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Operation.class, new OperationTypeAdapter())
                .create();
        return gson.fromJson(jsonString, Operation.class);
    }

    private int status;
    private int liked;
    private int disLiked;
    private boolean isIgnoeJob;
    private String position;
    private String timezone;
    private String queueId;
    private Vehicle vehicle;
    private Shift shift;
    private long time;
    private List<Book> currentBook;
    private Rating rating;

    public Operation(){

    }

    /**
     * Creates an operation with only a status code set, e.g. new Operation(BOOK_OFF); every other
     * field keeps its default.
     */
    public Operation(int status){
        this.status = status;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public int getLiked() {
        return liked;
    }

    public void setLiked(int liked) {
        this.liked = liked;
    }

    public int getDisLiked() {
        return disLiked;
    }

    public void setDisLiked(int disLiked) {
        this.disLiked = disLiked;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    /**
     * Maps the text status to a code: "bookIn" gives 1, "bookOff" gives 2, and any other text
     * falls back to BOOK_IN. A null argument throws, as a switch on a null String does.
     */
    public void setStatus(String status) {
        switch (status){
            case BOOK_IN_STR:
                this.status = BOOK_IN;
                break;
            case BOOK_OFF_STR:
                this.status = BOOK_OFF;
                break;
            default:
                this.status = BOOK_IN;
        }
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public void setVehicle(Vehicle vehicle) {
        this.vehicle = vehicle;
    }

    public Shift getShift() {
        return shift;
    }

    public void setShift(Shift shift) {
        this.shift = shift;
    }

    public List<Book> getCurrentBook() {
        return currentBook;
    }

    public boolean isIgnoeJob() {
        return isIgnoeJob;
    }

    public void setIsIgnoeJob(boolean isIgnoeJob) {
        this.isIgnoeJob = isIgnoeJob;
    }

    public static class Rating implements Serializable{

        public Rating() {}

        public Rating(int stars, int times){
            this.stars = stars;
            this.times = times;
        }

        private int stars;
        private int times;

        public int getStars() {
            return stars;
        }

        public void setStars(int stars) {
            this.stars = stars;
        }

        public int getTimes() {
            return times;
        }

        public void setTimes(int times) {
            this.times = times;
        }
    }

    public static class OperationTypeAdapter implements JsonDeserializer<Operation>
    {
        @Override
        public Operation deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            Operation operation = new Operation();
            JsonObject jsonObject = json.getAsJsonObject();

            // status is read unconditionally, so the key must be present: if it is missing, get
            // returns null and getAsString throws. Every later key is optional and keeps its
            // default when absent.
            operation.setStatus(jsonObject.get("status").getAsString());
            if (jsonObject.has("disLiked")){
                operation.setDisLiked(jsonObject.get("disLiked").getAsInt());
            }
            if (jsonObject.has("liked")){
                operation.setLiked(jsonObject.get("liked").getAsInt());
            }

            if (jsonObject.has("position")){
                operation.setPosition(jsonObject.get("position").getAsString());
            }
            if (jsonObject.has("time")){
                operation.setTime(jsonObject.get("time").getAsLong());
            }
            if (jsonObject.has("timezone")){
                operation.setTimezone(jsonObject.get("timezone").getAsString());
            }
            // Nested objects are parsed with a plain Gson rather than this adapter;
            // getAsJsonObject throws if the value there is not a JSON object.
            if (jsonObject.has("rating")){
                operation.setRating(new Gson().fromJson(jsonObject.getAsJsonObject("rating"),Rating.class));
            }
            if (jsonObject.has("queueId")){
                operation.setQueueId(jsonObject.get("queueId").getAsString());
            }

            if (jsonObject.has("shift")){
                operation.setShift(new Gson().fromJson(jsonObject.getAsJsonObject("shift"),Shift.class));
            }
            if (jsonObject.has("vehicle")){
                operation.setVehicle(new Gson().fromJson(jsonObject.getAsJsonObject("vehicle"),Vehicle.class));
            }

            // currentBook may arrive as an array or as one object, and both end as a list, e.g. a
            // single booking object becomes a one-element list. Any other value, such as null,
            // leaves currentBook null.
            if (jsonObject.has("currentBook")){
                JsonElement element = jsonObject.get("currentBook");
                if (element instanceof JsonArray){
                    // Assigns the field directly because Operation has no setter for it; the
                    // adapter is nested, so it can reach the private field.
                    operation.currentBook = Book.getList(element);
                } else if ((element instanceof JsonObject)){
                    List<Book> bookList = new ArrayList<>();
                    bookList.add(Book.get(element));
                    operation.currentBook = bookList;
                }
            }

            return operation;
        }
    }
}
