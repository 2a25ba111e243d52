package com.mivitra.taxidriver.client.core.payment;

import java.util.regex.Pattern;

/**
 * Card brands told apart by the leading digits of the number, with the lengths a number of the
 * brand may have, the length of its security code and where the typed number gets its spaces.
 * UnionPay numbers need not pass the Luhn check; every other brand must.
 */
public enum CardType {

    VISA("^4\\d*", 16, 19, 3, 4, 8, 12),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]\\d|2[3-6]\\d{2}|27[01]\\d|2720)\\d*", 16, 16, 3, 4, 8, 12),
    AMEX("^3[47]\\d*", 15, 15, 4, 4, 10),
    DISCOVER("^(6011|65|64[4-9])\\d*", 16, 19, 3, 4, 8, 12),
    JCB("^35\\d*", 16, 19, 3, 4, 8, 12),
    DINERS_CLUB("^(36|38|30[0-5])\\d*", 14, 19, 3, 4, 10),
    MAESTRO("^(5018|5020|5038|5[6-9]|6020|6304|6703|6759|676[1-3])\\d*", 12, 19, 3, 4, 8, 12),
    UNION_PAY("^62\\d*", 16, 19, 3, 4, 8, 12),
    /** No brand matches (yet): any security code of 3 or 4 digits is taken. */
    UNKNOWN("\\d+", 12, 19, 0, 4, 8, 12),
    EMPTY("^$", 0, 0, 0);

    private final Pattern pattern;
    private final int minCardLength;
    private final int maxCardLength;
    private final int securityCodeLength;
    private final int[] spaceIndices;

    CardType(String regex, int minCardLength, int maxCardLength, int securityCodeLength, int... spaceIndices) {
        this.pattern = Pattern.compile(regex);
        this.minCardLength = minCardLength;
        this.maxCardLength = maxCardLength;
        this.securityCodeLength = securityCodeLength;
        this.spaceIndices = spaceIndices;
    }

    /**
     * The brand of a number, typed in full or in part; spaces and dashes are ignored.
     */
    public static CardType forCardNumber(String cardNumber) {
        String digits = cardNumber == null ? "" : cardNumber.replaceAll("[\\s-]", "");
        for (CardType type : values()) {
            if (type != UNKNOWN && type.pattern.matcher(digits).matches()) {
                return type;
            }
        }
        return UNKNOWN;
    }

    public int getMinCardLength() {
        return minCardLength;
    }

    public int getMaxCardLength() {
        return maxCardLength;
    }

    /**
     * 0 when the brand is not known, in which case 3 or 4 digits are accepted.
     */
    public int getSecurityCodeLength() {
        return securityCodeLength;
    }

    /**
     * Digit counts after which a space is shown, e.g. 4, 8, 12 gives "4111 1111 1111 1111".
     */
    public int[] getSpaceIndices() {
        return spaceIndices;
    }

    /**
     * A number is valid for this brand when it is all digits, its length is within the brand's
     * range and, except for UnionPay, it passes the Luhn check.
     */
    public boolean validate(String cardNumber) {
        if (cardNumber == null || !cardNumber.matches("\\d+") || this == EMPTY) {
            return false;
        }
        int length = cardNumber.length();
        if (length < minCardLength || length > maxCardLength) {
            return false;
        }
        return this == UNION_PAY || isLuhnValid(cardNumber);
    }

    public boolean isSecurityCodeValid(String code) {
        if (code == null) {
            return false;
        }
        return securityCodeLength == 0 ? code.matches("\\d{3,4}") : code.matches("\\d{" + securityCodeLength + "}");
    }

    /**
     * Every second digit from the right is doubled (less 9 when over 9); the sum must end in 0.
     */
    public static boolean isLuhnValid(String cardNumber) {
        int sum = 0;
        boolean doubled = false;
        for (int i = cardNumber.length() - 1; i >= 0; i--) {
            int digit = cardNumber.charAt(i) - '0';
            if (doubled) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubled = !doubled;
        }
        return sum % 10 == 0;
    }
}
