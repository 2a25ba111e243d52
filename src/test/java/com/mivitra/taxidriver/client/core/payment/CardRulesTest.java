/*
 * Runs the three card entry fields outside any screen, wired together the way setUp wires them.
 * Every brand the number field settles on is recorded and passed on to the security-code field.
 * Each field also reports a completion step into one shared list: 0 for the number, 1 for the
 * expiry and 2 for the code. The tests check digit grouping, brand detection, the Luhn check,
 * length caps, code length by brand, and MM/YY expiry parsing against the current month.
 */
package com.mivitra.taxidriver.client.core.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The card checks InputCCActivity runs before it sends a typed card, as the fields apply them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardRulesTest {
    /**
     * Steps arrive in the order the fields finish, so the tests read the first entry or the last
     * one. JUnit builds a new instance for each test, so the list starts empty every time.
     */
    private final List<Integer> steps = new ArrayList<>();
    /**
     * Lets a test confirm that a brand set from outside still reaches the listener, by reading the
     * last entry.
     */
    private final List<CardType> types = new ArrayList<>();
    private CardEditText number;
    private MonthYearEditText expiry;
    private CvvEditText cvv;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        number = new CardEditText(context);
        expiry = new MonthYearEditText(context);
        cvv = new CvvEditText(context);
        // Forwarding each brand into cvv is what makes the security-code length follow the number
        // field.
        number.setFullTextListener(type -> { types.add(type); cvv.setCardType(type); }, steps::add, "Braintree");
        expiry.setFullTextListener(steps::add);
        cvv.setFullTextListener(steps::add);
    }

    @Test
    public void numberIsGroupedTypedAndCheckedByLuhn() {
        // Sixteen plain digits go in, the field shows them in groups of four, and getCardNumber
        // gives them back without spaces.
        number.setText("4111111111111111");
        assertEquals("4111 1111 1111 1111", number.getText().toString());
        assertEquals("4111111111111111", number.getCardNumber());
        assertEquals(CardType.VISA, number.getCardType());
        assertTrue(number.isValid());
        // A complete, valid number is the first thing to report a step, so index 0 is the number
        // field's step.
        assertEquals(0, (int) steps.get(0));

        // Only the last digit differs from the valid number, and that is enough to fail the
        // checksum.
        number.setText("4111 1111 1111 1112");
        assertFalse(number.isValid());
        // Twelve digits are too few for a Visa number.
        number.setText("411111111111");
        assertFalse(number.isValid());

        number.setText("378282246310005");
        // Amex numbers are grouped 4-6-5 rather than 4-4-4-4.
        assertEquals("3782 822463 10005", number.getText().toString());
        assertEquals(CardType.AMEX, number.getCardType());
        assertTrue(number.isValid());
        // No more digits than the brand's longest number.
        number.setText("37828224631000599");
        // Seventeen typed digits are cut to Amex's fifteen.
        assertEquals("378282246310005", number.getCardNumber());

        assertEquals(CardType.MASTERCARD, CardType.forCardNumber("5555555555554444"));
        // The 2221 range counts as Mastercard as well as the 5 range.
        assertEquals(CardType.MASTERCARD, CardType.forCardNumber("2221000000000009"));
        assertEquals(CardType.DISCOVER, CardType.forCardNumber("6011111111111117"));
        assertEquals(CardType.JCB, CardType.forCardNumber("3530111333300000"));
        assertEquals(CardType.DINERS_CLUB, CardType.forCardNumber("30569309025904"));
        assertEquals(CardType.UNKNOWN, CardType.forCardNumber("9999"));
        // UnionPay numbers need not pass Luhn.
        assertTrue(CardType.UNION_PAY.validate("6212345678901234"));
        // The same digits that pass as UnionPay fail as Visa, so validate applies the rules of the
        // brand it is called on.
        assertFalse(CardType.VISA.validate("6212345678901234"));
    }

    @Test
    public void serverUnionPayTypeReachesTheCvvCheck() {
        number.setText("4111111111111111");
        // The brand is set from outside, over the Visa detected from the digits, and it is still
        // passed on to the listener.
        number.updateCardType(CardType.UNION_PAY);
        assertEquals(CardType.UNION_PAY, number.getCardType());
        assertEquals(CardType.UNION_PAY, types.get(types.size() - 1));
        // A new edit detects the brand again.
        number.setText("378282246310005");
        assertEquals(CardType.AMEX, number.getCardType());
    }

    @Test
    public void securityCodeLengthFollowsTheBrand() {
        number.setText("378282246310005");
        cvv.setText("123");
        // With Amex selected, three digits are too few.
        assertFalse(cvv.isValid());
        cvv.setText("1234");
        assertTrue(cvv.isValid());
        // A complete code reports step 2.
        assertEquals(2, (int) steps.get(steps.size() - 1));

        number.setText("4111111111111111");
        // Switching to Visa shortens the stored "1234" to Visa's three digits, and the result is
        // valid.
        assertEquals("123", cvv.getText().toString());
        assertTrue(cvv.isValid());
        cvv.setText("12");
        assertFalse(cvv.isValid());

        cvv.setCardType(CardType.UNKNOWN);
        cvv.setText("1234");
        // With no known brand, four digits are accepted.
        assertTrue(cvv.isValid());
    }

    @Test
    public void expiryIsMonthSlashYearAndNotPast() {
        expiry.setText("4");
        // A lone "4" becomes "04/".
        assertEquals("04/", expiry.getText().toString());

        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH) + 1;
        int year = now.get(Calendar.YEAR);
        // The digits are typed as MMYY with no slash, and the field has to put the slash in
        // itself.
        expiry.setText(String.format(Locale.US, "%02d%02d", month, year % 100));
        assertTrue(expiry.isValid());
        // The long form has a four-digit year, and getExpDate()[1] also holds the full year.
        assertEquals(String.format(Locale.US, "%02d/%d", month, year), expiry.getExpDateYear());
        assertEquals(year, expiry.getExpDate()[1]);
        assertEquals(1, (int) steps.get(steps.size() - 1));

        Calendar last = Calendar.getInstance();
        // Calendar.add rolls January back to December of the previous year, so the two-digit year
        // below is still right.
        last.add(Calendar.MONTH, -1);
        expiry.setText(String.format(Locale.US, "%02d%02d", last.get(Calendar.MONTH) + 1, last.get(Calendar.YEAR) % 100));
        assertFalse(expiry.isValid());
        expiry.setText("13" + (year % 100 + 1));
        // Month 13 is refused even with a future year.
        assertFalse(expiry.isValid());
    }
}
