/*
 * Runs the Britebex SDK against a GatewayStandIn started once for the class. startGateway points
 * the SDK at it through system properties, keeping the earlier values, and stopGateway puts them
 * back. Each test resets the gateway to declining, then makes SDK calls whose handlers all call
 * answer. await turns the main looper until that answer arrives and returns it cast to the type
 * the caller assigns. Every call is awaited before the next is made, so the single answer slot is
 * read before it is overwritten.
 */
package com.britebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.britebex.gateway.GatewayStandIn;
import com.britebex.models.BritebexCard;
import com.britebex.models.BritebexError;
import com.britebex.models.BritebexTransaction;
import com.britebex.models.BritebexTransactionInfo;
import com.britebex.models.RecurringPaymentStatus;
import com.britebex.models.RecurringSchedule;
import com.britebex.models.RecurringTransaction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

/** The SDK's calls against the gateway stand-in over HTTPS, as an app would make them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, so javax.net.ssl.trustStore trusts the stand-in
public class BritebexGatewayTest {
    /**
     * Set in this order from the values array in startGateway, so the two arrays must match index
     * for index.
     */
    private static final String[] PROPERTIES = {"britebex.server.certification", "javax.net.ssl.trustStore",
            "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType"};
    /**
     * Earlier values; System.setProperty returns null for a property that was unset.
     */
    private static final Map<String, String> saved = new HashMap<>();
    private static GatewayStandIn gateway;

    private Britebex britebex;
    private Object answer;
    private BritebexError error;
    private boolean answered;

    @BeforeClass
    public static void startGateway() throws Exception {
        gateway = GatewayStandIn.start();
        // The host, the keystore as trust store, its password and its PKCS12 type, in the order of
        // PROPERTIES.
        String[] values = {gateway.host(), GatewayStandIn.keystore().getPath(), GatewayStandIn.PASSWORD, "PKCS12"};
        for (int i = 0; i < PROPERTIES.length; i++) {
            saved.put(PROPERTIES[i], System.setProperty(PROPERTIES[i], values[i]));
        }
    }

    @AfterClass
    public static void stopGateway() {
        gateway.stop();
        for (String key : PROPERTIES) {
            // A property that was unset before the class is cleared again rather than set to null.
            if (saved.get(key) == null) System.clearProperty(key); else System.setProperty(key, saved.get(key));
        }
    }

    @Before
    public void setUp() {
        // Each test starts with declines; only the tests that need an approval turn it on.
        gateway.approve(false);
        britebex = Britebex.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void saleIsDeclinedByDefaultAndOnceApprovedShowsInHistoryAndReport() {
        britebex.postSale(card(), 12.5, transactionHandler());
        // A declined sale still answers with a transaction, and the error beside it carries the
        // code.
        BritebexTransaction declined = await();
        assertFalse(declined.getApproved());
        assertEquals(200, error.getCode());

        gateway.approve(true);
        britebex.postSale(card(), 12.5, transactionHandler());
        BritebexTransaction sale = await();
        assertNull(error);
        assertTrue(sale.getApproved());
        assertEquals("VISA", ((BritebexCard) sale.getTender()).getCardBrand());
        assertEquals("1111", ((BritebexCard) sale.getTender()).getLastFour());

        long today = System.currentTimeMillis();
        britebex.getTransactionHistory(today, null, null, new TransactionArrayHandler() {
            @Override public void onResponse(List<BritebexTransaction> list, BritebexError e) { answer(list, e); }
        });
        List<BritebexTransaction> history = await();
        BritebexTransaction found = null;
        // Keeps the last entry with the sale's token; if none matches, found stays null and the
        // next line fails.
        for (BritebexTransaction t : history) if (t.getToken().equals(sale.getToken())) found = t;
        assertEquals(12.5, found.getTotal(), 0.001);
        assertTrue(found.getApproved());

        britebex.getTransactionReport("csv", today, null, null, rawHandler());
        String report = await();
        // The report itself is the failure message, so a mismatch shows the whole CSV.
        assertTrue(report, report.contains(sale.getToken() + ",SALE,CARD,12.5,true"));
    }

    @Test
    public void authorisationIsCapturedAndSaleRefunded() {
        gateway.approve(true);
        britebex.authorizeCard(card(), 20.0, transactionHandler());
        BritebexTransaction authorisation = await();
        // Captures 15 of the 20 authorised, and the capture reports its own total.
        britebex.capture(authorisation.getToken(), 15.0, transactionHandler());
        BritebexTransaction capture = await();
        assertNull(error);
        assertEquals("CAPTURE", capture.getType());
        assertEquals(15.0, capture.getTotal(), 0.001);

        britebex.postSale(card(), 30.0, transactionHandler());
        BritebexTransaction sale = await();
        // A partial refund of 10 from the sale of 30; its reference_id extra names the sale's
        // token.
        britebex.refund(sale.getToken(), 10.0, transactionHandler());
        BritebexTransaction refund = await();
        assertNull(error);
        assertTrue(refund.getApproved());
        assertEquals("REFUND", refund.getType());
        assertEquals(sale.getToken(), refund.getExtras().get("reference_id"));
    }

    @Test
    public void storedCardTokenPaysALaterSale() {
        gateway.approve(true);
        // Stores the card with no further details; the token returned then pays in postSale in
        // place of the card.
        britebex.store(card(), null, null, transactionHandler());
        BritebexTransaction stored = await();
        britebex.postSale(stored.getToken(), 7.25, transactionHandler());
        BritebexTransaction sale = await();
        assertNull(error);
        assertTrue(sale.getApproved());
        assertEquals(7.25, sale.getTotal(), 0.001);
        // The last four digits come back from the stored card, though only the token was sent.
        assertEquals("1111", ((BritebexCard) sale.getTender()).getLastFour());
    }

    @Test
    public void reservedTransactionIdNamesTheSaleAndFindsItsStatus() {
        britebex.reserveTransactionToken(infoHandler());
        BritebexTransactionInfo reserved = await();
        britebex.fetchStatus(reserved.getToken(), infoHandler());
        // A reserved token finds nothing until a sale is made with it.
        assertFalse(((BritebexTransactionInfo) await()).wasFound());

        gateway.approve(true);
        // The fourth argument makes the reserved token the sale's own token.
        britebex.postSale(card(), 4.5, reserved.getToken(), transactionHandler());
        assertEquals(reserved.getToken(), ((BritebexTransaction) await()).getToken());
        britebex.fetchStatus(reserved.getToken(), infoHandler());
        BritebexTransactionInfo status = await();
        assertTrue(status.wasFound());
        assertTrue(status.getApproved());
        assertEquals(4.5, status.getTotal(), 0.001);
    }

    @Test
    public void recurringPaymentIsCreatedFetchedAndCancelled() {
        gateway.approve(true);
        britebex.postSale(card(), 9.99, transactionHandler());
        BritebexTransaction sale = await();
        // Twelve monthly payments of 9.99 against the sale's token, starting now.
        britebex.createRecurringPayment(sale.getToken(), 9.99, RecurringSchedule.MONTHLY, 12, System.currentTimeMillis(), "Shift fee", recurringHandler());
        RecurringTransaction created = await();
        assertNull(error);
        assertEquals(RecurringPaymentStatus.ENABLED, created.getStatus());

        britebex.fetchRecurringPayment(created.getRecurringToken(), recurringHandler());
        RecurringTransaction fetched = await();
        assertEquals(sale.getToken(), fetched.getTransactionToken());
        assertEquals(RecurringSchedule.MONTHLY, fetched.getSchedule());
        assertEquals(Integer.valueOf(12), fetched.getPaymentsRemaining());
        assertEquals("Shift fee", fetched.getLabel());
        // The expected date is the current date written with Britebex.SDF and read back, so both
        // sides drop whatever SDF leaves out.
        assertEquals(Britebex.getTimestampFrom(Britebex.SDF.format(new java.util.Date())), fetched.getNextPaymentDate());

        britebex.cancelRecurringPayment(created.getRecurringToken(), new SuccessHandler() {
            @Override public void onResponse(boolean success, BritebexError e) { answer(success, e); }
        });
        assertEquals(Boolean.TRUE, await());
        britebex.fetchRecurringPayment(created.getRecurringToken(), recurringHandler());
        // Once cancelled, fetching answers with no payment and an error instead.
        assertNull(await());
        assertEquals(104, error.getCode());
    }

    @Test
    public void callsThatCannotBeMadeReportAnError() {
        // The cast picks the card overload; with neither a card nor a token, the SDK answers with
        // an error and no transaction.
        britebex.postSale((BritebexCard) null, 5.0, null, transactionHandler());
        assertNull(await());
        assertEquals("A Token is required if not submitting a payment method", error.getMessage());

        // An unknown format is answered with error 103 and a message naming it.
        britebex.getTransactionReport("pdf", System.currentTimeMillis(), null, null, rawHandler());
        assertNull(await());
        assertEquals(103, error.getCode());
        assertEquals("Unsupported response_format pdf", error.getMessage());
    }

    private static BritebexCard card() {
        BritebexCard card = new BritebexCard();
        card.setCardNumber("4111111111111111");
        card.setCardExpiration("1230");
        card.setCardCVC("123");
        return card;
    }

    /**
     * Every handler ends here; answer and error are always replaced together, so a null error
     * means the last call had none.
     */
    private void answer(Object object, BritebexError e) {
        answer = object;
        error = e;
        answered = true;
    }

    @SuppressWarnings("unchecked")
    private <T> T await() {
        // Waits up to 20 s, idling the main looper every 5 ms so callbacks posted there can run.
        long end = System.currentTimeMillis() + 20000;
        while (!answered && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        assertTrue("no answer from the gateway", answered);
        // Cleared so the next await waits for a new answer rather than returning this one again.
        answered = false;
        // Unchecked: a caller assigning the wrong type gets a ClassCastException at that
        // assignment.
        return (T) answer;
    }

    private TransactionHandler transactionHandler() {
        return new TransactionHandler() {
            @Override public void onResponse(BritebexTransaction t, BritebexError e) { answer(t, e); }
        };
    }

    private TransactionInfoHandler infoHandler() {
        return new TransactionInfoHandler() {
            @Override public void onResponse(BritebexTransactionInfo t, BritebexError e) { answer(t, e); }
        };
    }

    private RecurringTransactionHandler recurringHandler() {
        return new RecurringTransactionHandler() {
            @Override public void onResponse(RecurringTransaction t, BritebexError e) { answer(t, e); }
        };
    }

    private RawReportHandler rawHandler() {
        return new RawReportHandler() {
            @Override public void onResponse(String report, BritebexError e) { answer(report, e); }
        };
    }
}
