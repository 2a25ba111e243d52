/*
 * Static helpers that turn numbers and strings into display text. They cover money formatted in
 * the support locale from Constants with a currency chosen by ISO code, typed digit strings read
 * as minor units, rounded doubles, dotted version strings compared part by part, and phone numbers
 * laid out for display. Every currency method goes through getCurrency, so an empty or unknown
 * code falls back the same way everywhere. No state is shared; each call builds its own formatter.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.mivitra.taxidriver.client.core.constants.Constants;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public class NumberUtils {
    /**
     * formatText rejects input with this many digits or more, so the parsed value stays well
     * inside the range a double holds exactly.
     */
    private static final int MAX_DIGIT_COUNT = 15;

    public static String roundNumber(double number) {
        // Keeps at most two decimals and drops trailing zeros, so 3.0 gives "3" and 2.456 gives
        // "2.46".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(number);
    }

    public static String roundNumber(String currencyISO, double amount) {
        Currency currency = getCurrency(currencyISO);
        NumberFormat nf = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        nf.setCurrency(currency);
        return nf.format(amount);
    }

    // currency format but remove currency ISO from this formatting
    public static String roundNumberNoISO(String currencyISO, double amount) {
        // print currency without ISO
        Currency currency = getCurrency(currencyISO);
        NumberFormat nf = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        nf.setCurrency(currency);
        // Only the symbol text is cut out; spacing or signs the locale puts around it stay in the
        // result.
        return nf.format(amount).replace(currency.getSymbol(), "");
    }

    /**
     * An empty or null code becomes USD; a code that Currency.getInstance rejects falls back to
     * the support locale's own currency.
     */
    public static Currency getCurrency(String currencyISO){
        if(TextUtils.isEmpty(currencyISO)){
            currencyISO = "USD";
        }
        Currency currency;
        try{
            currency = Currency.getInstance(currencyISO);
        }catch (Exception ex){
            currency = NumberFormat.getCurrencyInstance(Constants.getSupportLocale()).getCurrency();
        }
        return currency;
    }

    public static String replaceSaudi(String mText){
        // Maps each Arabic-Indic digit to its ASCII digit and leaves other characters as they are,
        // so "١٢٣" becomes "123".
        return mText.replace("٠", "0")
                .replace("١", "1")
                .replace("٢", "2")
                .replace("٣", "3")
                .replace("٤", "4")
                .replace("٥", "5")
                .replace("٦", "6")
                .replace("٧", "7")
                .replace("٨", "8")
                .replace("٩", "9");
    }

    public static String formatText(String val, String currencyISO){
        NumberFormat nf = NumberFormat.getCurrencyInstance(Constants.getSupportLocale());
        // The minor-unit divisor comes from the currencyISO currency, so yen gives 1 and
        // dollars give 100.
        int maxDecimalValue = (int) Math.pow(10, getCurrency(currencyISO).getDefaultFractionDigits());
        // Decimal points and separators are dropped too, so the input counts minor units: "12.34"
        // or "1,234" with USD both become 1234, then 12.34.
        String sanitized = val.replaceAll("[^0-9]", "");
        if (TextUtils.isEmpty(sanitized)) {
            sanitized = "0";
        }

        int digitCount = sanitized.length();

        if (digitCount >= MAX_DIGIT_COUNT) {
            throw new IllegalArgumentException("Invalid amount of digits found (either zero or too many) in argument val");
        }

        double amount = Double.valueOf(sanitized) / maxDecimalValue;
        Currency currency = getCurrency(currencyISO);
        nf.setCurrency(currency);
        return nf.format(amount);
    }

    /**
     * Returns the index of the first character that is not a digit, '.' or ',' and is not followed
     * by a digit, so "12 ab" gives 2. A symbol just before a digit, as in "$5", is passed over,
     * and the read past the last character is caught, so with no match the result is the string's
     * length.
     */
    public static int indexOfDigit(String query) {
        int index = 0;
        for(index = 0; index < query.length(); index++ )
            if(!Character.isDigit(query.charAt(index)) && query.charAt(index) != '.'
                    && query.charAt(index) != ','){
                try {
                    if(!Character.isDigit(query.charAt(index+1))){
                        return index;
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        return index;
    }

    public static double round(double value, int places){
        // A negative place count gives 0 rather than a rounded value.
        if (places < 0) return 0;
        else {
            // The BigDecimal holds the shortest decimal form of the double, so a value such as 2.675
            // rounds up.
            BigDecimal bigDecimal = BigDecimal.valueOf(value);
            bigDecimal = bigDecimal.setScale(places, RoundingMode.HALF_UP);
            return bigDecimal.doubleValue();
        }
    }

    /**
     * Returns true only when the first unequal part is larger in currentVersion, so "1.3" against
     * "1.2.9" is true and "1.2" against "1.2" is false. Missing server parts count as 0, server
     * parts beyond the current ones are never read, and a non-numeric current part throws
     * NumberFormatException.
     */
    public static boolean isOlderVersion(String currentVersion, String serverVersion){
        boolean result = false;
        String[] currr = currentVersion.split("\\.");
        String[] servv = serverVersion.split("\\.");
        int i=0;
        for(String curr : currr){
            int serv = 0;
            try{
                serv = Integer.parseInt(servv[i]);
            }catch (Exception e){}
            // The first part where current is greater or smaller ends the check.
            if(Integer.parseInt(curr) > serv){
                result = true;
                break;
            } else if(Integer.parseInt(curr) < serv){
                break;
            }
            i++;
        }
        return result;
    }

    public static String getFormatPhoneNumber(String phoneNumber){
        try{
            // "+1 555-123-4567" loses its spaces and hyphens, the digits after "+1" are
            // zero-padded to ten and split 3-3-4 into "(555)123-4567". If parsing fails, the
            // number is returned with spaces and hyphens already removed.
            if (phoneNumber.startsWith("+1")){
                // format phone number for US only
                phoneNumber = phoneNumber.replace(" ", "").replace("-", "").trim();
                long phone = Long.parseLong(phoneNumber.substring(2,phoneNumber.length()));
                DecimalFormat formatter = new DecimalFormat("0000000000");
                String phoneNumberString = formatter.format(phone);
                MessageFormat phoneFormat = new MessageFormat("({0}){1}-{2}");
                String[] phoneNumberArray = new String[3];
                phoneNumberArray[0] = phoneNumberString.substring(0, 3);
                phoneNumberArray[1] = phoneNumberString.substring(3, 6);
                phoneNumberArray[2] = phoneNumberString.substring(6);
                phoneNumber = phoneFormat.format(phoneNumberArray);
            }else{
                // Below API 21 other numbers come back unchanged.
                if (Build.VERSION.SDK_INT >= 21) {
                    phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber, Locale.getDefault().getCountry());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return phoneNumber;
    }
}
