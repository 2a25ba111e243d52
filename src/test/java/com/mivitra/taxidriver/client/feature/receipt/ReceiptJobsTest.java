package com.mivitra.taxidriver.client.feature.receipt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** From a dropped-off trip to a paid receipt and back to it in the history, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptJobsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner("democab");
        runner.moveTo(38.8977, -77.0365);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    private String text(int id) {
        return ((TextView) runner.front().findViewById(id)).getText().toString();
    }

    private void type(int id, String value) {
        ((TextView) runner.front().findViewById(id)).setText(value);
    }

    /** The receipt the dispatch stand-in keeps for the trip once it is paid. */
    private org.json.JSONObject paid(String bookId) {
        org.json.JSONObject book = runner.dispatch.getState().getBooking(bookId);
        return "completed".equals(book.optString("status")) ? book.optJSONObject("receipt") : null;
    }

    /**
     * One start, three trips (a second start in the same JVM leaves the trip screens' taps
     * unanswered): cash with a toll and a tip, signed, mailed and found in the history; a typed
     * card; a swiped card.
     */
    @Test
    public void driverIsPaidForTrips() {
        shadowOf(runner.app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        runner.toReceipt();
        // the receipt kept on the device for the pending page holds where the trip went
        String destination = runner.dispatch.getState().getBooking("3101").optJSONObject("request").optJSONObject("destination").optString("address");
        assertEquals(destination, com.mivitra.taxidriver.client.core.database.SqlPersistentStore.getInstance(runner.app).getReceipt("3101").getDestination());
        cashWithTollAndTip();
        // A booking the dispatcher sends without an additional-services list is paid as well.
        runner.dispatch.getState().getBooking("3102").optJSONObject("request").remove("services");
        runner.trip("3102");
        typedCard();
        runner.trip("3103");
        swipedCard();
    }

    /** Cash with a toll and a tip, the receipt is mailed and found in the history. */
    private void cashWithTollAndTip() {
        assertEquals("$7.00", text(R.id.tvTotalReceipt));
        runner.tap(runner.front().findViewById(R.id.imEdiSubTotal));
        runner.step();
        AlertDialog fees = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) fees.findViewById(R.id.edtTollFee)).setText("$2.50");
        runner.answerDialog(true);
        type(R.id.editTip, "$3.00");
        runner.step();
        assertEquals("$9.50", text(R.id.tvSubTotal));
        assertEquals("$12.50", text(R.id.tvTotalReceipt));
        runner.tap(runner.front().findViewById(R.id.btnCash));
        runner.step();
        runner.answerDialog(true);
        assertTrue(runner.screen(), runner.waitForScreen(PaymentCompletedActivity.class, 10000));
        assertEquals("$12.50", text(R.id.tvTotal));
        // The completed screen mails the receipt to the passenger.
        assertTrue(runner.waitFor(() -> !runner.dispatch.getState().getMails().isEmpty(), 5000));
        assertEquals("rae@example.com", runner.dispatch.getState().getMails().get(0).optString("email"));

        // The passenger signs; the signature goes to dispatch and the screen closes.
        runner.tap(runner.front().findViewById(R.id.btnTravelerSignature));
        assertTrue(runner.waitForScreen(SignatureActivity.class, 5000));
        View pad = ((SignatureActivity) runner.front()).viewSignature;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 160, 40, 0));
        runner.tap(runner.front().findViewById(R.id.btnSave));
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getSignature("3101") != null, 10000));
        assertTrue(runner.waitForScreen(PaymentCompletedActivity.class, 10000));

        // A dislike needs a comment: back keeps the screen open until one is given, then the
        // rating reaches dispatch.
        runner.tap(runner.front().findViewById(R.id.rbDislike));
        runner.front().onBackPressed();
        runner.step();
        assertTrue(runner.screen(), runner.front() instanceof PaymentCompletedActivity && !runner.front().isFinishing());
        assertEquals(runner.front().getString(R.string.error_input_feed_back), ShadowToast.getTextOfLatestToast());
        type(R.id.edtComment, "Left the door open");
        runner.tap(runner.front().findViewById(R.id.btnDone));
        assertTrue(runner.waitForScreen(QUpMainActivity.class, 10000));
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getBooking("3101").optJSONObject("rating") != null, 5000));
        assertEquals("Left the door open", runner.dispatch.getState().getBooking("3101").optJSONObject("rating").optString("comment"));
        runner.openDrawerItem(4);
        runner.tap(runner.front().findViewById(R.id.tvReceipt));
        assertTrue(runner.waitForScreen(ReceiptActivity.class, 5000));
        ListView receipts = runner.front().findViewById(R.id.lvReceipts);
        assertTrue(runner.waitFor(() -> receipts.getAdapter() != null && receipts.getAdapter().getCount() == 3, 10000));
        int row = -1;
        for (int i = 0; i < receipts.getAdapter().getCount(); i++) {
            if ("3101".equals(((com.mivitra.taxidriver.client.core.model.Receipt) receipts.getAdapter().getItem(i)).getBookId())) {
                row = i;
            }
        }
        receipts.performItemClick(null, row, row);
        assertTrue(runner.waitForScreen(ReceiptDetailActivity.class, 5000));
        System.out.println(runner.screen());
        assertTrue(runner.screen(), runner.screen().contains("$12.50"));
        runner.front().onBackPressed();
        runner.step();
        runner.front().onBackPressed();
        assertTrue(runner.waitForScreen(QUpMainActivity.class, 5000));
    }

    /** A typed card: a wrong number is refused on the screen, a good one is paid through dispatch. */
    private void typedCard() {
        runner.tap(runner.front().findViewById(R.id.btnInput));
        assertTrue(runner.waitForScreen(InputCCActivity.class, 5000));
        // Typing takes longer than the half second before the swipe reader listens.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        type(R.id.edtCardHolder, "RAE RECEIPT");
        type(R.id.edtCardNumber, "4111111111111112");
        type(R.id.edtExpDate, "12/35");
        type(R.id.edtCVV, "123");
        shadowOf(runner.front()).clickMenuItem(R.id.actionDone);
        runner.step();
        assertEquals(runner.front().getString(R.string.error_card_number_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(null, paid("3102"));
        type(R.id.edtCardNumber, "4111111111111111");
        shadowOf(runner.front()).clickMenuItem(R.id.actionDone);
        assertTrue(runner.screen(), runner.waitForScreen(PaymentCompletedActivity.class, 10000));
        assertEquals("credit", paid("3102").optString("paidBy"));
        assertEquals(runner.front().getString(R.string.you_get_paid_by_personal_card), text(R.id.tvPaymentMethod));
        runner.tap(runner.front().findViewById(R.id.btnDone));
        assertTrue(runner.waitForScreen(QUpMainActivity.class, 10000));
    }

    /** A card swiped through the audio reader is paid with its track data. */
    private void swipedCard() {
        runner.tap(runner.front().findViewById(R.id.btnInput));
        assertTrue(runner.waitForScreen(InputCCActivity.class, 5000));
        assertTrue(runner.screen(), runner.swipe(";4111111111111111=3512101?"));
        assertTrue(runner.screen(), runner.waitForScreen(PaymentCompletedActivity.class, 10000));
        assertEquals(4, paid("3103").optInt("paymentType"));
    }
}
