package com.mivitra.analytics;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records the event reports of the service and the screens (socket traffic, connection changes,
 * job offers, errors) in the device log under the tag "ReportManager", one line per report.
 */
public class ReportManager {

    static final String TAG = "ReportManager";

    private ReportManager() {
    }

    /**
     * A report about one event: the data is a message, a Throwable (written with its stack trace)
     * or any other object.
     */
    public static void writeEventReport(String event, Object data) {
        write("event=" + event + " data=" + describe(data));
    }

    /**
     * An error seen during a trip.
     */
    public static void writeEventReport(String phone, String deviceId, String bookId, String transactionId, Throwable ex) {
        write("phone=" + phone + " device=" + deviceId + " bookId=" + bookId
                + " transactionId=" + transactionId + " error=" + describe(ex));
    }

    /**
     * A report about the driver's connection: who (phone, account, fleet, device) and what.
     */
    public static void writeEventReport(String event, String phone, String account, String fleetId, String ime, String data) {
        write("event=" + event + " phone=" + phone + " account=" + account + " fleetId=" + fleetId
                + " device=" + ime + " data=" + data);
    }

    private static String describe(Object data) {
        if (data instanceof Throwable) {
            StringWriter writer = new StringWriter();
            ((Throwable) data).printStackTrace(new PrintWriter(writer));
            return writer.toString();
        }
        return String.valueOf(data);
    }

    private static void write(String report) {
        Log.i(TAG, report);
    }
}
