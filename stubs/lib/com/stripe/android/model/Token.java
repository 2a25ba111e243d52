// Stand-in for Stripe's Token model: what the app sends (as JSON) in place of the card. Like a real
// token it holds no full card number or security code.
package com.stripe.android.model;

public class Token {

    private final String id;
    private final String type = "card";
    private final long created;
    private final boolean livemode = false;
    private final TokenCard card;

    public Token(String id, long created, Card card) {
        this.id = id;
        this.created = created;
        this.card = new TokenCard(card);
    }

    public String getId() {
        return id;
    }

    private static class TokenCard {
        final String last4;
        final int expMonth;
        final int expYear;
        final String name;

        TokenCard(Card card) {
            String number = card.getNumber().replaceAll("\\D", "");
            last4 = number.substring(number.length() - 4);
            expMonth = card.getExpMonth();
            expYear = card.getExpYear();
            name = card.getName();
        }
    }
}
