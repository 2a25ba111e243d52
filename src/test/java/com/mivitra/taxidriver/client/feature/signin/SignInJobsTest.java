/*
 * Drives the screens before the main one through AppRunner against its dispatch server, checking
 * which activity comes to the front, toasts, dialog text, the stored device and user records, and
 * the server's recorded state. Each test must call start(fleet) first: it creates the runner that
 * tearDown stops, so a test that skipped it would fail in tearDown with a NullPointerException.
 * continueWith and askForSmsCode fill in and submit the fleet-code and phone forms. deliverPdu
 * builds a raw SMS so that a code can reach the app through an SMS_RECEIVED broadcast instead of
 * being typed.
 */
package com.mivitra.taxidriver.client.feature.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mivitra.taxidriver.AppRunner;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Country;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens before the main screen: fleet code, sign-in, reset, change server, SMS code, agreement, update. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Null until start runs; each test builds a fresh one, so no app state carries over between
     * tests.
     */
    private AppRunner runner;

    private void start(String fleet) throws Exception {
        runner = new AppRunner(fleet);
        // The position is set before any screen is launched.
        runner.moveTo(40.7128, -74.0060);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void fleetCodeIsCheckedWithTheServerAndStored() throws Exception {
        start("democab");
        runner.app.startActivity(new Intent(runner.app, FleetCodeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        assertTrue(runner.waitForScreen(FleetCodeActivity.class, 10000));
        // An empty code is refused locally, so the toast is checked at once, while the server's
        // refusal of an unknown code below has to be waited for.
        continueWith("");
        assertEquals(runner.app.getString(R.string.input_fleet_code_error), ShadowToast.getTextOfLatestToast());
        continueWith("nocab");
        String invalid = runner.app.getString(R.string.error_input_fleet_code_invalid);
        assertTrue(runner.waitFor(() -> invalid.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(runner.front() instanceof FleetCodeActivity);

        // The test started on democab, but the code entered here decides the stored fleet, and
        // this fleet is also the one that marks SMS verification as passed.
        continueWith("smscab");
        assertTrue(runner.waitForScreen(SignInActivity.class, 10000));
        assertEquals("smscab", DeviceDB.getInstance(runner.app).getFleetId());
        assertTrue(DeviceDB.getInstance(runner.app).isSMSVerifyPass());
    }

    @Test
    public void wrongPasswordIsRefusedThenTheRightOneSignsIn() throws Exception {
        start("democab");
        runner.launch();
        assertTrue(runner.waitForScreen(SignInActivity.class, 20000));
        // A wrong password leaves the driver on the sign-in screen with no user info stored, which
        // the next lines check.
        runner.signIn("2025550101", "wrong");
        String refused = runner.app.getString(R.string.password_incorrect);
        assertTrue(runner.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertTrue(runner.front() instanceof SignInActivity);
        assertNull(SqlPersistentStore.getInstance(runner.app).getUserInfo());

        // In democab the forgot-password link only shows a message dialog. In
        // resetPasswordSendsANewOneThatSignsIn, the resetcab fleet opens the reset form instead.
        runner.front().findViewById(R.id.tvForgotPass).performClick();
        assertTrue(runner.dialogText().contains(runner.app.getString(R.string.forgot_pass_fleet)));
        runner.answerDialog(true);
        runner.signIn("2025550101", "secret1");
        assertTrue(runner.waitForScreen(QUpMainActivity.class, 20000));
    }

    @Test
    public void resetPasswordSendsANewOneThatSignsIn() throws Exception {
        start("resetcab");
        runner.launch();
        assertTrue(runner.waitForScreen(SignInActivity.class, 20000));
        Activity a = runner.front();
        a.findViewById(R.id.tvForgotPass).performClick();
        runner.step();
        assertEquals(View.VISIBLE, a.findViewById(R.id.llForgotPass).getVisibility());
        ((TextView) a.findViewById(R.id.edtPhoneForgot)).setText("2025550103");
        a.findViewById(R.id.btnSubmitForgot).performClick();
        assertTrue(runner.waitFor(() -> runner.dialogText().contains("+12025550103"), 10000));
        runner.answerDialog(true);
        // The server's first outgoing SMS carries the new password as its text, which is then used
        // to sign in.
        JSONObject sms = runner.dispatch.getState().getSms().get(0);
        assertEquals("+12025550103", sms.getString("phone"));

        runner.signIn("2025550103", sms.getString("text"));
        // Signing in with the new password makes the server send a verification code and shows the
        // code panel l2. Both are awaited together so the code exists before it is read.
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getSmsCode("+12025550103") != null
                && a.findViewById(R.id.l2).getVisibility() == View.VISIBLE, 20000));
        ((TextView) a.findViewById(R.id.edtVerifyCode)).setText(runner.dispatch.getState().getSmsCode("+12025550103"));
        // signed in with the fleet's settings stored; the driver has no car yet
        assertTrue(runner.screen(), runner.waitForScreen(SelectCarActivity.class, 20000));
    }

    @Test
    public void changeServerDialogThenSmsCodeFromTheInboxAndDeclinedAgreementSignsOut() throws Exception {
        start("democab");
        runner.launch();
        assertTrue(runner.waitForScreen(SignInActivity.class, 20000));
        // A long press on the toolbar opens the change-server flow: first a passcode dialog, then
        // a fleet-id dialog, each confirmed in turn.
        runner.front().findViewById(R.id.toolbar).performLongClick();
        runner.step();
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edtPassCode)).setText("7620");
        runner.answerDialog(true);
        ((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.edtFleetId)).setText("smscab");
        runner.answerDialog(true);
        assertTrue(runner.waitFor(() -> "smscab".equals(DeviceDB.getInstance(runner.app).getFleetId()), 10000));
        // The fleet change also stores the dispatch server's URL as the device's server.
        assertEquals(runner.dispatch.getUrl(), DeviceDB.getInstance(runner.app).getServer());

        askForSmsCode();
        // The code is read from the server's state and delivered as an incoming SMS from
        // 33612345678. deliverPdu marks that sender as international, so it matches +33612345678.
        String code = runner.dispatch.getState().getSmsCode("+33612345678");
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {deliverPdu("33612345678", code)});
        runner.app.sendBroadcast(sms);
        assertTrue(runner.waitForScreen(AgreementActivity.class, 20000));

        // Declining signs the driver out: no user info stays stored, and the server's record for
        // drv-2 holds no agreement.
        runner.front().findViewById(R.id.btnDecline).performClick();
        assertTrue(runner.waitForScreen(SignInActivity.class, 10000));
        assertNull(SqlPersistentStore.getInstance(runner.app).getUserInfo());
        assertFalse(runner.dispatch.getState().getDriver("drv-2").optBoolean("agreement"));
    }

    @Test
    public void smsCodeSignsInAndAcceptedAgreementGoesOn() throws Exception {
        start("smscab");
        runner.launch();
        assertTrue(runner.waitForScreen(SignInActivity.class, 20000));
        askForSmsCode();
        ((TextView) runner.front().findViewById(R.id.edtVerifyCode)).setText(runner.dispatch.getState().getSmsCode("+33612345678"));
        assertTrue(runner.waitForScreen(AgreementActivity.class, 20000));

        runner.front().findViewById(R.id.btnAgree).performClick();
        assertTrue(runner.waitForScreen(SelectCarActivity.class, 20000));
        assertTrue(runner.dispatch.getState().getDriver("drv-2").optBoolean("agreement"));
        assertNotNull(SqlPersistentStore.getInstance(runner.app).getUserInfo());
    }

    @Test
    public void forcedUpdateShowsOnlyUpdateNow() throws Exception {
        start("democab");
        runner.launchSignedIn();
        // a minimum below this build (4.6.2000) asks for nothing
        assertTrue(runner.dispatch.forceUpdate("drv-1", "4.5.3000"));
        assertFalse(runner.waitForScreen(UpdateActivity.class, 3000));
        assertTrue(runner.dispatch.forceUpdate("drv-1", "9.0.0"));
        assertTrue(runner.waitForScreen(UpdateActivity.class, 10000));
        Activity a = runner.front();
        // A forced update hides both the remind and the no buttons, leaving only update-now.
        assertEquals(View.GONE, a.findViewById(R.id.btn_remind).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.btn_no).getVisibility());
        a.findViewById(R.id.btn_update_now).performClick();
        // peek reads the started intent without removing it. The store link is built from the
        // app's own package name.
        Intent store = shadowOf(a).peekNextStartedActivity();
        assertEquals("market://details?id=" + runner.app.getPackageName(), store.getDataString());
    }

    /**
     * Types the code and presses continue; any waiting for the result is left to the caller.
     */
    private void continueWith(String code) {
        Activity a = runner.front();
        ((TextView) a.findViewById(R.id.edtFleetCode)).setText(code);
        a.findViewById(R.id.btnContinueFleet).performClick();
        runner.step();
    }

    /** France and drv-2's number on the sign-in screen; the server texts a code. */
    private void askForSmsCode() {
        Activity a = runner.front();
        ListView countries = a.findViewById(R.id.listCountryView);
        // Tapping the flag opens the country list. Its adapter fills in later, hence the wait
        // before searching it.
        a.findViewById(R.id.tvCountryFlag).performClick();
        assertTrue(runner.waitFor(() -> countries.getAdapter().getCount() > 0, 10000));
        // Every item whose ISO code is FR gets clicked. If none matches, nothing is clicked and
        // the phone number goes out under whatever country was already set.
        for (int i = 0; i < countries.getAdapter().getCount(); i++) {
            if ("FR".equals(((Country) countries.getAdapter().getItem(i)).getCountryISO())) {
                countries.performItemClick(null, i, i);
            }
        }
        ((TextView) a.findViewById(R.id.phone)).setText("612345678");
        ((android.widget.CheckBox) a.findViewById(R.id.cbTerm)).setChecked(true);
        // Sending shows a confirmation dialog, which is accepted before waiting for the server's
        // code and the code panel.
        a.findViewById(R.id.btn_send).performClick();
        runner.step();
        runner.answerDialog(true);
        assertTrue(runner.waitFor(() -> runner.dispatch.getState().getSmsCode("+33612345678") != null
                && a.findViewById(R.id.l2).getVisibility() == View.VISIBLE, 20000));
    }

    /** A GSM SMS-DELIVER from the number (international) with the text in the 7-bit alphabet. */
    private static byte[] deliverPdu(String from, String text) {
        // The address length counts digits, not bytes. For 33612345678 (11 digits) this appends
        // 0B91.
        StringBuilder hex = new StringBuilder("0004").append(String.format("%02X91", from.length()));
        // An odd digit count is padded with F so that the digits split into whole pairs:
        // 33612345678 becomes 33612345678F.
        String digits = from.length() % 2 == 1 ? from + "F" : from;
        // Each pair is written low digit first (swapped nibbles). For example, 33 61 23 45 67 8F
        // becomes 3316325476F8.
        for (int i = 0; i < digits.length(); i += 2) {
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        }
        // After the fixed fields, the user-data length is the number of characters (septets), not
        // the number of packed bytes.
        hex.append("0000").append("62218121000000").append(String.format("%02X", text.length()));
        int acc = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            // Only the low 7 bits of each character are kept. For digits and basic Latin letters
            // the ASCII code equals the GSM default-alphabet code. Each character is shifted above
            // the bits still waiting in acc.
            acc |= (c & 0x7F) << bits;
            bits += 7;
            // A whole byte is written out each time eight bits have built up. For "12": 0x31 waits
            // with 7 bits; adding 0x32<<7 makes 0x1931 with 14 bits, so 31 is written and 0x19
            // stays with 6 bits.
            while (bits >= 8) {
                hex.append(String.format("%02X", acc & 0xFF));
                acc >>= 8;
                bits -= 8;
            }
        }
        // Leftover bits are flushed as a final byte, so "12" packs to 3119 (2 bytes for 2
        // characters).
        if (bits > 0) {
            hex.append(String.format("%02X", acc & 0xFF));
        }
        // Each pair of hex digits becomes one byte of the PDU.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) {
            pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return pdu;
    }
}
