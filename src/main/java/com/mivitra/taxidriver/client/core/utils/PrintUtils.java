/*
 * Prints a trip receipt, either through a socket-connected hardware device as a short handshake
 * followed by chunked text, or through a Bluetooth meter as one block. The constructor registers
 * on the event bus and starts at once through onPrintClick. On the socket path, onHardwareAction
 * moves the handshake along: an acknowledged "|RP" sends "|CK", and a written "|CK" schedules
 * startPrintTask. The two Runnables then send "|CP" chunks 2 seconds apart and finish with "|CL".
 * buildReceiptText lays out fixed-width rows from a ticket JSON or a Receipt, padding each row to
 * a multiple of the width, and release unregisters from the bus so later events are ignored.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import ca.galsaren.meter.BtMessageFactory;
import ca.galsaren.meter.BtMeterApplication;
import ca.galsaren.meter.enums.PrinterStatus;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.model.user.DriverInfo;
import com.mivitra.taxidriver.client.feature.hardwaremeter.event.HardwareActionEvent;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pending flags are set only in the constructor, so each instance drives a single print
 * attempt.
 */
public class PrintUtils {

    private final static String LOG_TAG = "PrintUtil";

    /**
     * Used for socket calls, messages, string resources and the database lookups in
     * buildReceiptText.
     */
    DriverActivity activity;

    /**
     * When non-null, the ticket is used and receipt is never read; receipt is only the fallback
     * when ticket is null.
     */
    JSONObject ticket;
    Receipt receipt;

    /**
     * Lets only the first "|PA"/"|RP" acknowledgement send "|CK".
     */
    boolean printPending;
    /**
     * Lets only the first "|WR"/"|CK" event schedule startPrintTask.
     */
    boolean chunkPending;
    /**
     * Set by the first error event; it stops the remaining handshake steps and suppresses further
     * error messages.
     */
    boolean errorShown;

    /**
     * Shared by startPrintTask and sendNextChunkTask: chunkIndex is the next 240-character chunk
     * to send, and chunkCount is the total, which stays 0 when the text fits in one chunk.
     */
    int chunkIndex;
    int chunkCount;

    /**
     * Built once by startPrintTask and sliced by sendNextChunkTask.
     */
    String receiptText;

    /**
     * Becomes null after release, which is how release knows it has already run.
     */
    Bus bus;

    /**
     * Drives the socket handshake from hardware replies; every step checks errorShown, so after
     * any error event no later step runs.
     */
    @Subscribe
    public void onHardwareAction(HardwareActionEvent action) {
        switch (action.getAction()) {
            case "|PA":
                if (action.getData().equals("|RP")) {
                    // print request acknowledged => confirm it; a print that failed ignores it
                    if(printPending && !errorShown) {
                        // Cleared before sending, so a repeated acknowledgement does not send a
                        // second "|CK".
                        printPending = false;
                        RequestEvent request = new RequestEvent("|CK", null, null);
                        request.setMode(15);
                        activity.callSocket(request);
                    }
                }
                break;
            // Each of the four error replies shows its own message once and then unregisters,
            // ending the print.
            case "|PP":
                if (!errorShown) {
                    errorShown = true;
                    Messages.showMessage(activity, R.string.print_busy);
                    release();
                }
                break;
            case "|PB":
                if (!errorShown) {
                    errorShown = true;
                    Messages.showMessage(activity, R.string.printer_out_of_paper);
                    release();
                }
                break;
            case "|PX":
                if (!errorShown) {
                    errorShown = true;
                    Messages.showMessage(activity, R.string.printer_not_present);
                    release();
                }
                break;
            case "|NB":
                if (!errorShown) {
                    errorShown = true;
                    Messages.showMessage(activity, R.string.hardware_busy);
                    release();
                }
                break;
            case "|WR":
                if (action.getData().equals("|CK")) {
                    // confirmation written => start sending the receipt
                    if(chunkPending && !errorShown) {
                        chunkPending = false;
                        // Handler() binds to the calling thread's Looper, so startPrintTask runs
                        // 400 ms later on that same thread.
                        new Handler().postDelayed(startPrintTask, 400);
                    }
                }
                break;
            // "|AK" and any unlisted action are ignored.
            case "|AK":
            default:
                break;
        }
    }

    /**
     * Picks the transport: the socket device when its connection state is 3, otherwise the
     * Bluetooth meter if connected, otherwise an error message.
     */
    public void onPrintClick() {
        try {
            if (activity.getHardwareConnectionState() == 3) {
                // On success this progress is closed by Messages.closeMessage in
                // sendNextChunkTask; error events show a message instead.
                Messages.showProgress(activity);
                RequestEvent event = new RequestEvent("|RP", null, null);
                event.setMode(15);
                activity.callSocket(event);
            }
            else if (BtMeterApplication.getAppInstance().isMeterConnected()) {
                // The Bluetooth path needs no bus events, so it unregisters first; the row width
                // is 24 when the stored type is 0 and 16 otherwise.
                release();
                BtMessageFactory.printLargeBlock(buildReceiptText(
                        (DeviceDB.getInstance(activity).getGalsarenType() == 0 ? 24 : 16)));
            }
            else {
                release();
                Messages.showMessage(activity, R.string.hw_connect_failed);
            }
        }
        catch (Exception e) {
            // Any exception is only printed, and no message reaches the driver.
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly; after the first call, bus is null and nothing happens.
     */
    private void release() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }

    /**
     * Forwards a printer-status broadcast to handlePrinterStatus.
     */
    private final BroadcastReceiver printStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            handlePrinterStatus(intent);
        }
    };

    /**
     * bus must be non-null because register is called on it directly; the Runnables and receiver
     * are field initializers, so they already exist when onPrintClick runs.
     */
    public PrintUtils(DriverActivity activity, JSONObject ticket, Receipt receipt, Bus bus) {
        this.activity = activity;
        this.ticket = ticket;
        this.receipt = receipt;
        this.bus = bus;
        bus.register(this);

        // Armed before onPrintClick so the first handshake replies are accepted.
        this.printPending = true;
        this.chunkPending = true;
        this.errorShown = false;

        this.onPrintClick();
    }

    protected void handlePrinterStatus(Intent intent) {
        // Unregisters before reading the status, so each registration handles a single broadcast.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(printStatusReceiver);
        // A missing extra reads as 0, and any value other than the three compared statuses is
        // silently ignored.
        int printerStatus = intent.getIntExtra("PRINTER_STATUS", 0);
        if (printerStatus == PrinterStatus.UNAVAILABLE.getValue()) {
            Messages.showMessage(activity, R.string.print_unavailable);
        }
        else if (printerStatus == PrinterStatus.BUSY.getValue()) {
            Messages.showMessage(activity, R.string.print_busy);
        }
        else if (printerStatus == PrinterStatus.READY.getValue()) {
            // Printing is posted to the UI thread, with the width chosen the same way as in
            // onPrintClick.
            activity.runOnUiThread(() -> {
                BtMessageFactory.printLargeBlock(buildReceiptText(
                        (DeviceDB.getInstance(activity).getGalsarenType() == 0 ? 24 : 16)));
            });
        }
    }

    /**
     * Each row is padded to a multiple of maxLength, so the printer wraps the unbroken string into
     * aligned rows; ticket data takes priority over receipt.
     */
    private String buildReceiptText(int maxLength) {
        // This local shadows the receipt field, which is why the field is read as this.receipt
        // below.
        String receipt = "";
        DriverInfo driverInfo = SqlPersistentStore.getInstance(activity).getDriverInfo();

        if (ticket != null) {
            // On a JSONException the rows built so far are kept, and the footer is still appended
            // after the catch.
            try {
                JSONObject objTicket = ticket.getJSONObject("ticket");
                String currencyISO = objTicket.getString("currencyISO");
                Vehicle vehicle = SqlPersistentStore.getInstance(activity).getVehicle();

                Date date = new Date();
                GregorianCalendar.getInstance().setTime(date);
                // The company name and the stored phone are centered as the header rows.
                receipt = centerText(driverInfo.getCompany().getName(), maxLength);
                receipt += centerText(NumberUtils.getFormatPhoneNumber(SqlPersistentStore.getInstance(activity)
                        .getPhone()), maxLength);
                receipt += joinPadded("Cab#: ", vehicle.getPlateNumber(), maxLength);
                receipt += joinPadded("DID#: ", driverInfo.getDriverLicenseNumber(), maxLength);
                receipt += joinPadded("TRIP: ", objTicket.getString("bookId"), maxLength);

                receipt += joinPadded("Date: ", DateUtils.formatDateSlashShort(objTicket.getString("completedTime")), maxLength);
                // The pickup and completion times are shown in the destination time zone, joined
                // as "start -- end" and centered.
                receipt += centerText(DateUtils.formatDateGetTimeInZone(objTicket.getString("pickupTime"),
                        objTicket.getString("timeZoneDestination"), activity)
                        + " -- "
                        + DateUtils.formatDateGetTimeInZone(objTicket.getString("completedTime"),
                        objTicket.getString("timeZoneDestination"), activity), maxLength);
                // distance is in meters
                receipt += joinPadded("Miles: ", NumberUtils.roundNumber((objTicket.getDouble("distanceTour")/1609.344)), maxLength);

                // The fare row includes the tech fee when techFeeActive is set, so a fare of 10.00
                // with a tech fee of 1.50 prints 11.50.
                receipt += joinPadded(activity.getString(R.string.fare)+": ",
                        NumberUtils.roundNumber(currencyISO, objTicket.getBoolean("techFeeActive") ? (objTicket.getDouble("fare") + objTicket.getDouble("techFee")): objTicket.getDouble("fare")), maxLength);
                // Each surcharge row below appears only when its matching flag is true.
                if(objTicket.getBoolean("otherFeeActive")) {
                    receipt += joinPadded(activity.getString(R.string.extra)+": ",
                            NumberUtils.roundNumber(currencyISO, objTicket.getDouble("otherFees")), maxLength);
                }
                if(objTicket.getBoolean("airportActive")) {
                    receipt += joinPadded(activity.getString(R.string.airport_surcharge)+": ",
                            NumberUtils.roundNumber(currencyISO, objTicket.getDouble("airportSurcharge")), maxLength);
                }
                if(objTicket.getBoolean("meetDriverActive")) {
                    receipt += joinPadded(activity.getString(R.string.meet_driver)+": ",
                            NumberUtils.roundNumber(currencyISO, objTicket.getDouble("meetDriverFee")), maxLength);
                }
                if(objTicket.getBoolean("rushHourActive")) {
                    receipt += joinPadded(activity.getString(R.string.rush_hour)+": ",
                            NumberUtils.roundNumber(currencyISO, objTicket.getDouble("rushHour")), maxLength);
                }
                if(objTicket.getBoolean("heavyTrafficActive")) {
                    receipt += joinPadded(activity.getString(R.string.heavy_traffic_surcharge)+": ",
                            NumberUtils.roundNumber(currencyISO, objTicket.getDouble("heavyTraffic")), maxLength);
                }
                // A booking fee is shown only when bookFrom equals "Partner" or "mDispatcher",
                // ignoring case.
                if(objTicket.getString("bookFrom").equalsIgnoreCase("Partner")
                        || objTicket.getString("bookFrom").equalsIgnoreCase("mDispatcher")) {
                    receipt += joinPadded(activity.getString(R.string.booking_fee)+": ",
                            NumberUtils.roundNumber(currencyISO, objTicket.getDouble("partnerCommission")), maxLength);
                }
                // The tip and promo rows are always printed, even when zero.
                receipt += joinPadded(activity.getString(R.string.tips)+": ",
                        NumberUtils.roundNumber(currencyISO, objTicket.getDouble("tip")), maxLength);
                if(objTicket.getBoolean("taxActive")) {
                    receipt += joinPadded(activity.getString(R.string.tax)+": ",
                            NumberUtils.roundNumber(currencyISO, objTicket.getDouble("tax")), maxLength);
                }
                receipt += joinPadded(activity.getString(R.string.promo)+": ",
                        NumberUtils.roundNumber(currencyISO, objTicket.getDouble("promoAmount")), maxLength);
                // The divider is 24 dashes for widths over 20 and 16 otherwise, filling exactly
                // one row at the 24 and 16 widths used here.
                if (maxLength > 20) {
                    receipt += padRight("------------------------", maxLength);
                } else {
                    receipt += padRight("----------------", maxLength);
                }
                // The total comes straight from the data; it is not the sum of the rows above.
                receipt += joinPadded(activity.getString(R.string.total)+": ",
                        NumberUtils.roundNumber(currencyISO, objTicket.getDouble("total")), maxLength);
                if (maxLength > 20) {
                    receipt += padRight("------------------------", maxLength);
                } else {
                    receipt += padRight("----------------", maxLength);
                }
                JSONObject objPayment = ticket.getJSONObject("payment");
                // A JSON null becomes Java null, so both a null and an empty approval code skip
                // the card rows.
                String approvalCode = objPayment.isNull("approvalCode") ? null : objPayment.getString("approvalCode");
                if (!TextUtils.isEmpty(approvalCode)) {
                    receipt += padRight("Credit Card", maxLength);
                    receipt += padRight(approvalCode, maxLength);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // The Receipt branch builds the same layout from the Receipt getters.
            String currencyISO = this.receipt.getCurrencyISO();
            Vehicle vehicle = SqlPersistentStore.getInstance(activity).getVehicle();
            receipt = centerText(driverInfo.getCompany().getName(), maxLength);
            receipt += centerText(NumberUtils.getFormatPhoneNumber(SqlPersistentStore.getInstance(activity)
                    .getPhone()), maxLength);
            receipt += joinPadded("Cab#: ", vehicle.getPlateNumber(), maxLength);
            receipt += joinPadded("DID#: ", driverInfo.getDriverLicenseNumber(), maxLength);
            receipt += joinPadded("TRIP: ", this.receipt.getBookId(), maxLength);

            receipt += joinPadded("Date: ", DateUtils.formatDateSlashShort(this.receipt.getCompletedTime()), maxLength);
            receipt += centerText(DateUtils.formatDateGetTimeInZone(this.receipt.getPickupTime(),
                    this.receipt.getTimeZoneDestination(), activity)
                    + " -- "
                    + DateUtils.formatDateGetTimeInZone(this.receipt.getCompletedTime(),
                    this.receipt.getTimeZoneDestination(), activity), maxLength);
            // distance is in meters
            receipt += joinPadded("Miles: ", NumberUtils.roundNumber((this.receipt.getDistanceTour()/1609.344)), maxLength);

            receipt += joinPadded(activity.getString(R.string.fare)+": ",
                    NumberUtils.roundNumber(currencyISO, this.receipt.isTechFeeActive() ? (this.receipt.getFare() + this.receipt.getTechFee()): this.receipt.getFare()), maxLength);
            if(this.receipt.isOtherFeeActive()) {
                receipt += joinPadded(activity.getString(R.string.extra)+": ",
                        NumberUtils.roundNumber(currencyISO, this.receipt.getOtherFees()), maxLength);
            }
            if(this.receipt.isAirportActive()) {
                receipt += joinPadded(activity.getString(R.string.airport_surcharge)+": ",
                        NumberUtils.roundNumber(currencyISO, this.receipt.getAirportSurcharge()), maxLength);
            }
            if(this.receipt.isMeetDriverActive()) {
                receipt += joinPadded(activity.getString(R.string.meet_driver)+": ",
                        NumberUtils.roundNumber(currencyISO, this.receipt.getMeetDriverFee()), maxLength);
            }
            if(this.receipt.isRushHourActive()) {
                receipt += joinPadded(activity.getString(R.string.rush_hour)+": ",
                        NumberUtils.roundNumber(currencyISO, this.receipt.getRushHour()), maxLength);
            }
            if(this.receipt.isHeavyTrafficActive()) {
                receipt += joinPadded(activity.getString(R.string.heavy_traffic_surcharge)+": ",
                        NumberUtils.roundNumber(currencyISO, this.receipt.getHeavyTraffic()), maxLength);
            }
            // Unlike the ticket branch, the booking fee row also appears when isBookingFeeActive
            // is true.
            if(this.receipt.isBookingFeeActive() || this.receipt.getBookFrom().equalsIgnoreCase("Partner")
                    || this.receipt.getBookFrom().equalsIgnoreCase("mDispatcher")) {
                receipt += joinPadded(activity.getString(R.string.booking_fee)+": ",
                        NumberUtils.roundNumber(currencyISO, this.receipt.getPartnerCommission()), maxLength);
            }
            receipt += joinPadded(activity.getString(R.string.tips)+": ",
                    NumberUtils.roundNumber(currencyISO, this.receipt.getTip()), maxLength);
            if(this.receipt.isTaxActive()) {
                receipt += joinPadded(activity.getString(R.string.tax)+": ",
                        NumberUtils.roundNumber(currencyISO, this.receipt.getTax()), maxLength);
            }
            receipt += joinPadded(activity.getString(R.string.promo)+": ",
                    NumberUtils.roundNumber(currencyISO, this.receipt.getPromoAmount()), maxLength);
            if (maxLength > 20) {
                receipt += padRight("------------------------", maxLength);
            } else {
                receipt += padRight("----------------", maxLength);
            }
            receipt += joinPadded(activity.getString(R.string.total)+": ",
                    NumberUtils.roundNumber(currencyISO, this.receipt.getTotal()), maxLength);
            if (maxLength > 20) {
                receipt += padRight("------------------------", maxLength);
            } else {
                receipt += padRight("----------------", maxLength);
            }
            String approvalCode = this.receipt.getApprovalCode();
            if (!TextUtils.isEmpty(approvalCode)) {
                receipt += padRight("Credit Card", maxLength);
                receipt += padRight(approvalCode, maxLength);
            }
        }
        // Wide rows center the footer text, while narrow rows leave it left-aligned and padded.
        if (maxLength > 20) {
            receipt += centerText(activity.getString(R.string.for_compliments_or_concerns), maxLength);
            receipt += centerText(activity.getString(R.string.please_call), maxLength);
        } else {
            receipt += padRight(activity.getString(R.string.for_compliments_or_concerns), maxLength);
            receipt += padRight(activity.getString(R.string.please_call), maxLength);
        }
        // The contact number is always centered, whatever the width.
        receipt += centerText("(555)555-0100", maxLength);
        return receipt;
    }

    // sends the remaining 240-character chunks, then closes the print job
    private Runnable sendNextChunkTask = new Runnable() {
        @Override
        public void run() {
            // For a 500-character text, chunkCount is 3: this runs with index 1 (characters 240 to
            // 480), then index 2 (480 to 500), then reaches the else branch.
            if(chunkIndex < chunkCount) {
                int end = (chunkIndex + 1) * 240;
                // The final chunk stops at the text length rather than at 240 times the next
                // index.
                String strCurrent = receiptText.length() > end?receiptText.substring(chunkIndex * 240, end):receiptText.substring(chunkIndex * 240, receiptText.length());
                chunkIndex++;
                RequestEvent event = new RequestEvent("|CP" + strCurrent, null, null);
                event.setMode(15);
                activity.callSocket(event);
                // Reschedules itself every 2000 ms; no reply is awaited between chunks.
                new Handler().postDelayed(sendNextChunkTask, 2000);
            }
            else {
                // Text of 240 characters or fewer leaves chunkCount at 0, so the first run comes
                // straight here.
                RequestEvent event = new RequestEvent("|CL", null, null);
                event.setMode(15);
                activity.callSocket(event);
                Messages.closeMessage();
                release();
            }
        }
    };

    // builds the receipt and sends its first 240-character chunk
    private Runnable startPrintTask = new Runnable() {
        @Override
        public void run() {
            // The socket path always lays out 16-character rows.
            receiptText = buildReceiptText(16);
            if(receiptText.length() > 240) {
                // For 500 characters, 500/240 is about 2.08, and the ceiling gives 3 chunks.
                float result = (float)receiptText.length()/(float)240;
                chunkCount = (int)Math.ceil(result);
                // Starts at 1 because chunk 0 is sent right here.
                chunkIndex = 1;
                String strCurrent = receiptText.substring(0, 240);
                RequestEvent event = new RequestEvent("|CP" + strCurrent, null, null);
                event.setMode(15);
                activity.callSocket(event);
            }
            else {
                RequestEvent event = new RequestEvent("|CP" + receiptText, null, null);
                event.setMode(15);
                activity.callSocket(event);
            }
            // Both branches hand over to sendNextChunkTask, which either sends more chunks or
            // closes with "|CL".
            new Handler().postDelayed(sendNextChunkTask, 2000);
        }
    };

    /**
     * Appends spaces up to the next multiple of maxLength: "Credit Card" (11) at width 16 gains 5
     * spaces, a 20-character text gains 12 to fill two rows, an empty text stays empty, and null
     * gives "".
     */
    String padRight(String strTarget, int maxLength) {
        String result="";
        if(strTarget == null) return result;
        result = strTarget;
        int lengthResult = result.length();
        if(lengthResult%maxLength != 0) {
            for(int i=0; i<maxLength-lengthResult%maxLength;i++) {
                result+=" ";
            }
        }
        return result;
    }

    /**
     * Pads part1 so that part2 ends on a row edge: "Cab#: " plus "ABC123" is 12 characters, so at
     * width 16, 4 spaces go between them; if either part is null, the whole row is dropped.
     */
    String joinPadded(String part1, String part2, int maxLength) {
        String result="";
        if(part1 == null || part2 == null) return result;
        int lengthResult = part1.length() + part2.length();
        if(lengthResult%maxLength != 0) {
            for(int i=0; i<maxLength-lengthResult%maxLength;i++) {
                part1+=" ";
            }
        }
        return part1+part2;
    }

    /**
     * Alternates padding, left first and then right, so an odd count favors the left: 10
     * characters at width 16 get 3 spaces on each side, and 11 characters get 3 left and 2 right.
     */
    String centerText(String strTarget, int maxLength) {
        String result="";
        if(strTarget == null) return result;
        result = strTarget;

        int lengthResult = result.length();
        if(lengthResult%maxLength != 0) {
            for(int i=0; i<maxLength-lengthResult%maxLength;i++) {
                if(i%2 == 0) {
                    result = " " + result;
                }
                else {
                    result = result + " ";
                }
            }
        }
        return result;
    }
}
