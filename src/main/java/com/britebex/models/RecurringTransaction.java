/*
 * Models a recurring payment both as outgoing request parameters and as a parsed server reply.
 * apply writes only the fields that are set into a form-parameter map under the network key
 * constants, using RequestUtils for strings and numbers and the two private helpers for the enum
 * fields. read fills the fields from a Jackson JsonNode using the same keys. Description and next
 * payment date are set only by read or the setters and are never sent by apply. The start date is
 * held as epoch milliseconds and sent as text formatted with Britebex.SDF.
 */
package com.britebex.models;

import com.android.volley.VolleyError;
import com.britebex.Britebex;
import com.britebex.json.JacksonReader;
import com.britebex.network.Mappable;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Date;
import java.util.Map;

/**
 * Class to represent a recurring transaction
 *
 */

@SuppressWarnings("unused")
public class RecurringTransaction implements JacksonReader, Mappable {

    // Network objects
    public static final String RECURRING_TOKEN = "recurring_id";
    public static final String TOKEN_ID = "token_id";
    public static final String RECURRING_PAYMENT_AMOUNT = "recurring_payment_amount";
    public static final String RECURRING_PAYMENTS_REMAINING = "recurring_payments_remaining";
    public static final String RECURRING_SCHEDULE = "recurring_schedule";
    public static final String STATUS = "status";
    public static final String RECURRING_SCHEDULE_DESCRIPTION = "recurring_schedule_description";
    public static final String LABEL = "label";
    public static final String START_DATE = "start_date";
    public static final String NEXT_RECURRING_PAYMENT_DATE = "next_recurring_payment_date";
    
    private String recurringToken;
    private String transactionToken;

    /**
     * Boxed so null means not set, and apply then leaves the amount out of the request.
     */
    private Double recurringAmount;
    /**
     * Boxed for the same reason; read leaves it untouched when the reply lacks the key or holds
     * JSON null.
     */
    private Integer paymentsRemaining;
    /**
     * Epoch milliseconds; 0 means unset, and apply then writes no start_date.
     */
    private long startDate;
    private long nextPaymentDate;
    private String label;

    /**
     * Null and NO_CHANGE both keep the schedule out of the request parameters.
     */
    private RecurringSchedule schedule;
    private RecurringPaymentStatus status;

    private String description;

    public RecurringTransaction() {}

    /**
     * Leaves transactionToken, nextPaymentDate and description unset, so apply sends no token_id
     * for an object built this way.
     */
    public RecurringTransaction(String recurringToken, Double recurringAmount, RecurringSchedule recurringSchedule, 
    	Integer paymentsRemaining, long startDate, String label, RecurringPaymentStatus status) {

    	this.recurringToken = recurringToken;
    	this.schedule = recurringSchedule;
    	this.recurringAmount = recurringAmount;
    	this.paymentsRemaining = paymentsRemaining;
    	this.startDate = startDate;
    	this.label = label;
        this.status = status;
    }
    
    public String getRecurringToken() {
        return recurringToken;
    }

    public void setRecurringToken(String recurringToken) {
        this.recurringToken = recurringToken;
    }

    public String getTransactionToken() {
    	return transactionToken;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }
    
    public RecurringSchedule getSchedule() {
        return schedule;
    }

    public void setSchedule(RecurringSchedule schedule) {
        this.schedule = schedule;
    }
    
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    
    public Double getRecurringAmount() {
        return recurringAmount;
    }
    
    public void setRecurringAmount(Double recurringAmount) {
        this.recurringAmount = recurringAmount;
    }
    
    
    public Integer getPaymentsRemaining() {
        return paymentsRemaining;
    }
    
    public void setPaymentsRemaining(Integer paymentsRemaining) {
        this.paymentsRemaining = paymentsRemaining;
    }
    
    public long getStartDate() {
        return startDate;
    }

    public void setStartDate(long startDate) {
        this.startDate = startDate;
    }
    
    public long getNextPaymentDate() {
        return nextPaymentDate;
    }

    public void setNextPaymentDate(long nextPaymentDate) {
        this.nextPaymentDate = nextPaymentDate;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
    
    public RecurringPaymentStatus getStatus() {
        return status;
    }

    public void setStatus(RecurringPaymentStatus status) {
        this.status = status;
    }

    @Override
    public void apply(Map<String, String> params) throws VolleyError {

        // Null or empty strings and null numbers are skipped, so the map carries only the fields
        // that were set.
        RequestUtils.optional(params, RECURRING_TOKEN, recurringToken);
        RequestUtils.optional(params, TOKEN_ID, transactionToken);
        RequestUtils.optional(params, RECURRING_PAYMENT_AMOUNT, recurringAmount);
        RequestUtils.optional(params, RECURRING_PAYMENTS_REMAINING, paymentsRemaining);
        putStatus(params, STATUS, status);
        putSchedule(params, RECURRING_SCHEDULE, schedule);
        RequestUtils.optional(params, LABEL, label);
        
        try {
	        // Example: with startDate 0 no start_date key is written; with any other value it is
	        // formatted by Britebex.SDF, and any exception thrown while formatting also leaves the
	        // key out without failing apply.
	        if (startDate != 0) {
	        	RequestUtils.optional(params, START_DATE, Britebex.SDF.format(new Date(startDate)));
	        }
        } catch (Exception e) {}
        
    }

    private void putStatus(Map<String, String> params, String key, RecurringPaymentStatus status) {

        // NO_CHANGE is handled like null, so no status key is written.
        if (status == null || status == RecurringPaymentStatus.NO_CHANGE) {
            return;
        }

        // name() sends the constant's identifier, the same text read turns back into the enum with
        // valueOf.
        params.put(key, status.name());
    }

    private void putSchedule(Map<String, String> params, String key, RecurringSchedule schedule) {

        if (schedule == null || schedule == RecurringSchedule.NO_CHANGE) {
            return;
        }

        params.put(key, schedule.name());
    }

    @Override
    public void read(JsonNode node) {

        // These two keys are read with get, so they must be present in the node; the other fields
        // use path, where a missing key gives empty text or 0.
        recurringToken = node.get(RECURRING_TOKEN).asText();
        transactionToken = node.get(TOKEN_ID).asText();
        // A missing amount key reads as 0.0 through path().asDouble().
        recurringAmount = node.path(RECURRING_PAYMENT_AMOUNT).asDouble();

        // Overwrites only when the key is present and non-null, so an absent count keeps the
        // previous value, which is null for a new object.
        if (node.has(RECURRING_PAYMENTS_REMAINING) && !node.path(RECURRING_PAYMENTS_REMAINING).isNull()) {
            paymentsRemaining = node.path(RECURRING_PAYMENTS_REMAINING).asInt();
        }

        // The text must equal a constant name exactly; empty or unknown text makes valueOf throw
        // IllegalArgumentException.
        schedule = RecurringSchedule.valueOf(node.path(RECURRING_SCHEDULE).asText());
        status = RecurringPaymentStatus.valueOf(node.path(STATUS).asText());
        description = node.path(RECURRING_SCHEDULE_DESCRIPTION).asText();
        label = node.path(LABEL).asText();
        // Both dates come back as text and are converted to epoch milliseconds by
        // Britebex.getTimestampFrom().
        startDate = Britebex.getTimestampFrom(node.path(START_DATE).asText());
        nextPaymentDate = Britebex.getTimestampFrom(node.path(NEXT_RECURRING_PAYMENT_DATE).asText());
    }
    
}
