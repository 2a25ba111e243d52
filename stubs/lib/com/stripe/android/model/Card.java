// Stand-in for Stripe's Card model: the card details sent for a token.
package com.stripe.android.model;

public class Card {

    private final String number;
    private final int expMonth;
    private final int expYear;
    private final String cvc;
    private String name;
    /**
     * These address fields are set by the Builder, but this stub has no getters for them, so
     * neither the Stripe stub's checks nor Token read them. Stripe's Card exposes each one through
     * a getter.
     */
    private String addressLine1;
    private String addressCity;
    private String addressState;
    private String addressZip;
    private String addressCountry;

    private Card(String number, int expMonth, int expYear, String cvc) {
        this.number = number;
        this.expMonth = expMonth;
        this.expYear = expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }

    public String getCvc() {
        return cvc;
    }

    public String getName() {
        return name;
    }

    public static class Builder {
        private final Card card;

        public Builder(String number, int expMonth, int expYear, String cvc) {
            card = new Card(number, expMonth, expYear, cvc);
        }

        public Builder name(String name) {
            card.name = name;
            return this;
        }

        public Builder addressLine1(String line1) {
            card.addressLine1 = line1;
            return this;
        }

        public Builder addressCity(String city) {
            card.addressCity = city;
            return this;
        }

        public Builder addressState(String state) {
            card.addressState = state;
            return this;
        }

        public Builder addressZip(String zip) {
            card.addressZip = zip;
            return this;
        }

        public Builder addressCountry(String country) {
            card.addressCountry = country;
            return this;
        }

        public Card build() {
            return card;
        }
    }
}
