/*
 * Checks the drawer's Report screens against the dispatch server the AppRunner holds. setUp builds
 * a fresh runner, moves every report row's completion time to today, launches signed in and opens
 * drawer item 4, and fails with a screen dump unless ReportFragment appears. Each test then reads
 * that fragment directly, or goes through openTickets to ReportActivity and ReportDetailActivity,
 * and checks the screen text against what dispatch recorded. tearDown stops the runner so no
 * dispatch state or screens carry over between tests.
 */
package com.mivitra.taxidriver.client.feature.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The drawer's Report item: totals for a currency and a period, the tickets, mailing them, settlements. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner("democab");
        runner.moveTo(40.7128, -74.0060);
        // The stand-in's completed tickets (two USD rides of drv-1) are dated today.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // The rows are edited in the dispatch state before launch, so every later report request
        // sees the new dates whatever day the test runs.
        JSONArray rows = runner.dispatch.getState().getReports();
        for (int i = 0; i < rows.length(); i++) {
            // Noon keeps the ticket inside today's period under the date format built above.
            rows.getJSONObject(i).put("completedTime", today + "T12:00:00.000Z");
        }
        // The report fragment needs a signed-in session, so this launch skips the sign-in screen.
        runner.launchSignedIn();
        runner.openDrawerItem(4);
        if (!runner.waitForFragment(ReportFragment.class, 10000)) {
            throw new AssertionError(runner.screen());
        }
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /**
     * Fails with a ClassCastException or NullPointerException if the id is not a TextView on that
     * activity.
     */
    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void reportShowsTotalsOfCurrencyAndPeriod() {
        Activity main = runner.front();
        // The calendar item opens the period dialog that ShadowDialog returns as the latest one.
        shadowOf(main).clickMenuItem(R.id.actionCalendar);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(0); // today
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The ride count is awaited first because the totals are filled in asynchronously; "2"
        // means both rows dated today were counted.
        assertTrue(runner.screen(), runner.waitFor(() -> "2".equals(text(main, R.id.tvTotalRides)), 10000));
        // Expected money strings go through the app's own NumberUtils, so the test does not depend
        // on currency formatting.
        assertEquals(NumberUtils.roundNumber("USD", 41.76), text(main, R.id.tvTotalNetEarnings));
        assertEquals(NumberUtils.roundNumber("USD", 52.2), text(main, R.id.tvTotalRidesPayment));
        assertEquals(NumberUtils.roundNumber("USD", 16.2), text(main, R.id.tvCashReceived));

        // The other currency has no rides in that period.
        ((Spinner) main.findViewById(R.id.spnCurrencies)).setSelection(1);
        // Spinner position 1 is the second currency, EUR as the next line checks; switching it
        // reloads and must show zero rides for the same period.
        assertTrue(runner.screen(), runner.waitFor(() -> "0".equals(text(main, R.id.tvTotalRides)), 10000));
        assertEquals(NumberUtils.roundNumber("EUR", 0), text(main, R.id.tvTotalNetEarnings));
    }

    private Activity openTickets() {
        // tvBookingDetails leads from the fragment to ReportActivity; step runs the posted work
        // the click starts.
        runner.front().findViewById(R.id.tvBookingDetails).performClick();
        runner.step();
        if (!runner.waitForScreen(ReportActivity.class, 10000)) {
            throw new AssertionError(runner.screen());
        }
        // The period shown by default is today, where the stand-in's tickets now lie.
        runner.front().findViewById(R.id.btnViewReport).performClick();
        if (!runner.waitForScreen(ReportDetailActivity.class, 10000)) {
            // On failure the message joins the screen dump, the last toast and the requests
            // dispatch received, to show where the request stopped.
            throw new AssertionError(runner.screen() + ShadowToast.getTextOfLatestToast() + runner.dispatch.getReceived());
        }
        return runner.front();
    }

    @Test
    public void ticketDetailsShowEachTicketAndTheTotals() {
        Activity detail = openTickets();
        ListView list = detail.findViewById(R.id.lvAllReport);
        // Only the two rows dated today in setUp are listed.
        assertEquals(2, list.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            // Row 0 must hold B0902 and row 1 B0901, so the order is checked as well as the
            // contents.
            assertEquals(i == 0 ? "B0902" : "B0901", ((TextView) row.findViewById(R.id.tvItemNoReceipt)).getText().toString());
        }
        assertEquals("2", text(detail, R.id.tvTotalNumberOfReceiptAll));
        // The detail screen's total uses roundNumberNoISO, unlike the fragment's totals above.
        assertEquals(NumberUtils.roundNumberNoISO("USD", 52.2), text(detail, R.id.tvTotalAll));
    }

    @Test
    public void emailingRefusesMalformedAddressAndSendsValidOne() {
        Activity detail = openTickets();
        shadowOf(detail).clickMenuItem(R.id.action_email);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmailTo)).setText("dana@example");
        // Confirming an address without a top-level domain shows the invalid-address toast and
        // sends nothing, as the zero mail count proves.
        runner.answerDialog(true);
        assertEquals(detail.getString(R.string.invalidate_email), ShadowToast.getTextOfLatestToast());
        assertEquals(0, runner.dispatch.getState().getMails().size());

        shadowOf(detail).clickMenuItem(R.id.action_email);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtEmailTo)).setText("dana@example.com");
        // The same dialog is opened again; a full address reaches dispatch's mail list and the
        // confirmation toast names it.
        runner.answerDialog(true);
        assertTrue(runner.waitFor(() -> !runner.dispatch.getState().getMails().isEmpty(), 10000));
        assertEquals("dana@example.com", runner.dispatch.getState().getMails().get(0).optString("email"));
        assertTrue(runner.waitFor(() -> detail.getString(R.string.send_report_ok, "dana@example.com")
                .equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void settlementHistoryListsPaidSettlements() {
        runner.front().findViewById(R.id.tvSettlement).performClick();
        assertTrue(runner.screen(), runner.waitForScreen(SettlementActivity.class, 10000));
        Activity settlement = runner.front();
        // The settlement list and its paid total are read from the screen as soon as
        // SettlementActivity is in front.
        assertEquals(2, ((ListView) settlement.findViewById(R.id.lvAllSettlement)).getAdapter().getCount());
        assertEquals(NumberUtils.roundNumber("USD", 800.5), text(settlement, R.id.tvTotalSettlePaid));
    }
}
