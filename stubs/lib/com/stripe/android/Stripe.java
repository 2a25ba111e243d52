// Stand-in for Stripe's token client. Billing stand-in: it declines every card unless test code has
// called setApprovingForTests(true); then it refuses a card the app's own checks would refuse
// (no holder, a number failing the Luhn check, a past or impossible expiry, a security code of the
// wrong length) and otherwise returns a token. Answers come on the main thread.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.Calendar;
import java.util.UUID;

public class Stripe {

    private static volatile boolean approving;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
    }

    /** Only test code calls this. */
    public static void setApprovingForTests(boolean approve) {
        approving = approve;
    }

    public void createToken(final Card card, final TokenCallback callback) {
        final String refusal = approving ? refusal(card) : "Your card was declined.";
        handler.post(() -> {
            if (refusal != null) {
                callback.onError(new Exception(refusal));
            } else {
                callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", ""),
                        System.currentTimeMillis() / 1000, card));
            }
        });
    }

    private static String refusal(Card card) {
        String number = card.getNumber() == null ? "" : card.getNumber().replaceAll("[ -]", "");
        if (TextUtils.isEmpty(card.getName())) {
            return "The card holder's name is missing.";
        }
        if (!number.matches("\\d{12,19}") || !luhn(number)) {
            return "Your card number is incorrect.";
        }
        int year = card.getExpYear() < 100 ? 2000 + card.getExpYear() : card.getExpYear();
        Calendar now = Calendar.getInstance();
        int thisMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
        if (card.getExpMonth() < 1 || card.getExpMonth() > 12 || year * 12 + card.getExpMonth() - 1 < thisMonth) {
            return "Your card's expiration date is incorrect.";
        }
        boolean amex = number.startsWith("34") || number.startsWith("37");
        if (card.getCvc() == null || !card.getCvc().matches(amex ? "\\d{4}" : "\\d{3}")) {
            return "Your card's security code is incorrect.";
        }
        return null;
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
