/*
 * Drives the drawer's Credit item through AppRunner, which launches the app signed in, and checks
 * each result both on screen and in the dispatch state the runner exposes. setUp opens drawer item
 * 9 and waits for CreditFragment and a two-row balance list, so every test starts from the same
 * balances. One test tops up with a stored card, looks at the history, then tops up by swiping a
 * new card. The other adds a card by hand, deletes it, and checks which card stays picked.
 */
package com.mivitra.taxidriver.client.feature.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's Credit item: balances, a top-up with a stored card, the history, the stored cards. */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {
    private AppRunner runner;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner("democab");
        // The device is placed at these coordinates before launch.
        runner.moveTo(40.7128, -74.0060);
        main = runner.launchSignedIn();
        runner.openDrawerItem(9);
        if (!runner.waitForFragment(CreditFragment.class, 10000)) {
            // The failure message carries what was on screen, which makes a wrong screen easy to
            // spot.
            throw new AssertionError(runner.screen());
        }
        // The balances the top-up screen is handed.
        ListView list = main.findViewById(R.id.lvCredit);
        // Each wait has a 10-second limit.
        assertTrue(runner.screen(), runner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    private String balanceRow(int position) {
        ListView list = main.findViewById(R.id.lvCredit);
        // The row is built with a null convertView rather than read from the visible children, so
        // it works even before the list has laid out its rows.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tvBalanceValue)).getText().toString();
    }

    /** Top-up screen, amount, Next: the stored cards' dialog. */
    private Dialog openCards(String amount) {
        main.findViewById(R.id.btnTopUp).performClick();
        assertTrue(runner.screen(), runner.waitForScreen(TopUpActivity.class, 10000));
        Activity topUp = runner.front();
        ((EditText) topUp.findViewById(R.id.edtAmount)).setText(amount);
        topUp.findViewById(R.id.btnNext).performClick();
        assertTrue(runner.screen(), runner.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.lvCards) != null, 10000));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void topUpWithStoredCardRaisesBalanceAndAddsHistoryLine() {
        ListView list = main.findViewById(R.id.lvCredit);
        // The starting balance is 25 USD. The expected text is built with the same currency
        // formatter, so it does not depend on the locale.
        assertEquals(NumberUtils.roundNumber("USD", 25), balanceRow(0));

        openCards("10");
        runner.answerDialog(true); // the first stored card, preselected
        assertTrue(runner.screen(), runner.waitForScreen(QUpMainActivity.class, 10000));
        assertTrue(runner.screen(), runner.waitFor(() -> list.getAdapter().getCount() == 2
                && NumberUtils.roundNumber("USD", 35).equals(balanceRow(0)), 10000));
        // The server-side balance for the driver must match what the screen shows.
        assertEquals(35.0, runner.dispatch.getState().getBalance("drv-1", "USD"), 0.001);

        shadowOf(main).clickMenuItem(R.id.action_history);
        assertTrue(runner.screen(), runner.waitForScreen(CreditHistoryActivity.class, 10000));
        ListView history = runner.front().findViewById(R.id.lvTransaction);
        // The history is expected to hold three entries after the top-up.
        assertTrue(runner.screen(), runner.waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 3, 10000));
        runner.front().onBackPressed();
        assertTrue(runner.screen(), runner.waitForScreen(QUpMainActivity.class, 10000));

        // a card swiped on the top-up screen tops the balance up too
        shadowOf(runner.app).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        // The audio permission is granted before this point, and tvAddNewCard opens the card entry
        // screen from the dialog.
        openCards("5").findViewById(R.id.tvAddNewCard).performClick();
        assertTrue(runner.screen(), runner.waitForScreen(com.mivitra.taxidriver.client.feature.receipt.InputCCActivity.class, 10000));
        assertTrue(runner.screen(), runner.swipe(";4111111111111111=3512101?"));
        assertTrue(runner.screen(), runner.waitForScreen(QUpMainActivity.class, 15000));
        // 35 plus the 5 paid with the swiped card is 40.
        assertEquals(40.0, runner.dispatch.getState().getBalance("drv-1", "USD"), 0.001);
    }

    @Test
    public void addingThenDeletingStoredCard() {
        openCards("5").findViewById(R.id.tvAddNewCard).performClick();
        assertTrue(runner.screen(), runner.waitForScreen(com.mivitra.taxidriver.client.feature.receipt.InputCCActivity.class, 10000));
        Activity card = runner.front();
        ((TextView) card.findViewById(R.id.edtCardHolder)).setText("DANA DRIVER");
        ((TextView) card.findViewById(R.id.edtCardNumber)).setText("4012888888881881");
        ((TextView) card.findViewById(R.id.edtExpDate)).setText("1239");
        ((TextView) card.findViewById(R.id.edtCVV)).setText("456");
        ((TextView) card.findViewById(R.id.edtAddress)).setText("1 Main St");
        ((TextView) card.findViewById(R.id.editCity)).setText("Washington");
        ((TextView) card.findViewById(R.id.edtPostalCode)).setText("20001");
        ((TextView) card.findViewById(R.id.spnCountry)).setText("United States");
        shadowOf(card).clickMenuItem(R.id.actionDone);
        // The latest toast is added to the failure message, so a rejection by the form shows in
        // the report.
        assertTrue(runner.screen() + org.robolectric.shadows.ShadowToast.getTextOfLatestToast(),
                runner.waitForScreen(QUpMainActivity.class, 15000));
        // The driver's stored card count goes up to three.
        assertEquals(3, runner.dispatch.getState().getDriver("drv-1").optJSONArray("cards").length());
        runner.answerDialog(true); // "your balance is updated"

        Dialog dialog = openCards("5");
        ListView cards = dialog.findViewById(R.id.lvCards);
        assertEquals(3, cards.getAdapter().getCount());
        android.view.View row = cards.getAdapter().getView(2, null, cards);
        // The new card is listed last and shows only its last four digits behind twelve X's.
        assertEquals("XXXXXXXXXXXX1881", ((TextView) row.findViewById(R.id.tvCardNumber)).getText().toString());
        row.findViewById(R.id.btnDelete).performClick();
        // Deleting drops the row from the dialog at once, while the server copy goes after the
        // wait below.
        assertEquals(2, cards.getAdapter().getCount());
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getDriver("drv-1").optJSONArray("cards").length() == 2, 10000));
        // No trace of the card's last four digits remains anywhere in the driver record.
        assertTrue(runner.dispatch.getState().getDriver("drv-1").toString().indexOf("1881") < 0);

        // the second card picked, the first deleted: the pick, which Yes pays with, stays on that card
        cards.performItemClick(cards.getAdapter().getView(1, null, cards), 1, 1);
        cards.getAdapter().getView(0, null, cards).findViewById(R.id.btnDelete).performClick();
        // After the delete, the picked card has moved up to index 0 and is still checked.
        assertTrue(((android.widget.RadioButton) cards.getAdapter().getView(0, null, cards).findViewById(R.id.cbDefault)).isChecked());
        // getItem returns the picked card, which is the one Yes would pay with.
        assertEquals("XXXXXXXXXXXX4444", ((SelectionCardAdapter) cards.getAdapter()).getItem().getCardMask());
    }
}
