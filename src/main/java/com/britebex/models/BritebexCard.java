/*
 * Card tender that holds card data entered by the user or parsed from a transaction response, and
 * writes it into a flat request parameter map. Setting a number also guesses the brand from its
 * leading digits, and apply requires a brand and an expiration through validate before writing
 * anything. Parsed instances hold only the last four digits, which getCardNumber pads with X for
 * display, and an address verification outcome taken from the response's AVS code.
 */
package com.britebex.models;

import com.android.volley.VolleyError;
import com.britebex.network.RequestUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;

public class BritebexCard implements Addressable, Tender {

    /**
     * The "last4" field is stored as the card number, so parsed cards never carry a full number;
     * addressVerified is derived and is true only for the VERIFIED outcome. CVC fields are not
     * read and keep their defaults.
     */
    static BritebexCard fromJson(JsonNode node) {
        BritebexCard parcel = new BritebexCard();
        parcel.cardBrand = node.path("card_brand").asText();
        parcel.cardNumber = node.path("last4").asText();
        parcel.cardExpiration = node.path("card_expiration").asText();
        parcel.address = BillingAddress.fromJson(node);
        parcel.addressVerification = BritebexAVSVerification.fromResponse(node.path("avs_response").asText());
        parcel.addressVerified = parcel.addressVerification == BritebexAVSVerification.VERIFIED;
        return parcel;
    }

    public static final String CARD_TYPE = "card_type";
    public static final String CARD_NUMBER = "card_number";
    public static final String CARD_EXPIRATION = "card_expiration";
    public static final String CARD_CVC = "card_cvc";
    public static final String CARD_BRAND_VISA = "VISA";
    public static final String CARD_BRAND_MASTERCARD = "MASTERCARD";
    public static final String CARD_BRAND_DISCOVER = "DISCOVER";
    public static final String CARD_BRAND_AMEX = "AMERICAN EXPRESS";

    private BillingAddress address;
    private String cardBrand;
    private String cardNumber;
    private String cardExpiration;
    private String cardCvc;
    private boolean addressVerified;
    private BritebexAVSVerification addressVerification;
    private boolean cvcVerified;
    private BritebexCVCVerification cvcVerification;

    public String getCardBrand() {
        return cardBrand;
    }

    public void setCardBrand(String brand) {
        cardBrand = brand;
    }

    public String getCardNumber() {
        // Left-pads shorter numbers with X to 16 characters and returns the result without
        // storing it. Example: "1234" becomes "XXXXXXXXXXXX1234".
        if (cardNumber != null && cardNumber.length() < 16) {
            int length = 16 - cardNumber.length();
            String masked = new String(new char[length]).replace("\0", "X") + cardNumber;
            return masked;
        }
        return cardNumber;
    }

    /**
     * Works on the stored value, so a full number yields its real last four digits; null or fewer
     * than four characters gives null.
     */
    public String getLastFour() {
        if (cardNumber != null && cardNumber.length() >= 4) {
            return cardNumber.substring(cardNumber.length() - 4);
        }
        return null;
    }

    /**
     * detectBrand runs before the number is stored and only overwrites the brand when a rule
     * matches, so a number that matches no rule keeps any earlier brand.
     */
    public void setCardNumber(String number) {
        detectBrand(number);
        cardNumber = number;
    }

    public String getCardExpiration() {
        return cardExpiration;
    }

    public void setCardExpiration(String expiration) {
        cardExpiration = expiration;
    }

    public String getCardCVC() {
        return cardCvc;
    }

    public void setCardCVC(String cvc) {
        cardCvc = cvc;
    }

    @Override
    public BillingAddress getAddress() {
        return address;
    }

    @Override
    public void setAddress(BillingAddress address) {
        this.address = address;
    }

    public boolean getAddressVerified() {
        return addressVerified;
    }

    public void setAddressVerified(boolean verified) {
        addressVerified = verified;
    }

    public BritebexAVSVerification getAddressVerification() {
        return addressVerification;
    }

    public void setAddressVerification(BritebexAVSVerification verification) {
        addressVerification = verification;
    }

    public boolean getCvcVerified() {
        return cvcVerified;
    }

    public void setCvcVerified(boolean verified) {
        cvcVerified = verified;
    }

    public BritebexCVCVerification getCvcVerification() {
        return cvcVerification;
    }

    public void setCvcVerification(BritebexCVCVerification verification) {
        cvcVerification = verification;
    }

    public boolean wasSwiped() {
        return false;
    }

    @Override
    public String getType() {
        return "CARD";
    }

    /**
     * Guesses the brand from the first two digits: 4 gives VISA, 51 to 55 MASTERCARD, 34 to 37
     * AMEX, 65 or the prefix 6011 DISCOVER. Null, numbers under four characters and numbers of
     * exactly twelve characters are skipped. Example: "6011000000000004" has first digit 6 and
     * second 0, so only the 6011 prefix check matches and DISCOVER is set.
     */
    private void detectBrand(String cardNumber) {
        if (cardNumber == null || cardNumber.length() < 4 || cardNumber.length() == 12) return;
        char firstDigit = cardNumber.charAt(0);
        char secondDigit = cardNumber.charAt(1);
        if (firstDigit == '4') {
            //VISA
            cardBrand = CARD_BRAND_VISA;
        } else if (firstDigit == '5' && secondDigit >= '1' && secondDigit <= '5') {
            //MASTERCARD
            cardBrand = CARD_BRAND_MASTERCARD;
        } else if (firstDigit == '3' && secondDigit >= '4' && secondDigit <= '7') {
            //AMEX
            cardBrand = CARD_BRAND_AMEX;
        } else if (firstDigit == '6' && secondDigit == '5' || cardNumber.substring(0, 4).equals("6011")) {
            //DISCOVER
            cardBrand = CARD_BRAND_DISCOVER;
        }
    }

    public void validate() throws VolleyError {
        // card_type must have been set, either by setCardBrand or by detectBrand through
        // setCardNumber.
        RequestUtils.notNullOrEmpty(CARD_TYPE, cardBrand);
        RequestUtils.notNullOrEmpty(CARD_EXPIRATION, cardExpiration);
    }

    @Override
    public void apply(Map<String, String> map) throws VolleyError {
        validate();
        map.put("tender_type", getType());
        map.put(CARD_TYPE, cardBrand);
        // Number and CVC go through RequestUtils.optional, while brand and expiration, already
        // checked by validate, are put directly.
        RequestUtils.optional(map, CARD_NUMBER, cardNumber);
        RequestUtils.optional(map, CARD_CVC, cardCvc);
        map.put(CARD_EXPIRATION, cardExpiration);
        if (address != null) {
            address.apply(map);
        }
    }

}
