/*
 * Reformats a phone-number Editable as the user types, using libphonenumber's AsYouTypeFormatter
 * for one region. afterTextChanged puts countryCode in front of the field text and passes every
 * non-separator character to the formatter. It then writes back the result with the prefix
 * removed, and sets selfChange while writing so that its own edit is not formatted again. If the
 * user inserts or deletes a separator, the before and on hooks set skipChanges and clear the
 * formatter, and formatting stays off until the field is empty. afterTextChanged reads countryCode
 * directly, so setCountryCode should run before the first edit.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

/**
 * This class provides you with auto formatting capabilities while typing into an EditText.
 * It automatically handles cursor position adjusting and phone number formatting with
 * country code prefix.
 */
public class PhoneNumberTextWatcher implements TextWatcher {

    /**
     * Holds digit state between inputs; formatPhoneNumber clears it and replays the whole text on
     * every call.
     */
    private AsYouTypeFormatter formatter;
    /**
     * While this is true, afterTextChanged leaves the text unchanged, and it becomes false only
     * once the field is empty.
     */
    private boolean skipChanges;
    private String countryCode;
    /**
     * True only while the watcher's own replace runs, so the callbacks fired by that replace
     * return at once.
     */
    private boolean selfChange = false;

    public boolean ismSelfChange() {
        return selfChange;
    }

    public void setmSelfChange(boolean selfChange) {
        this.selfChange = selfChange;
    }

    public PhoneNumberTextWatcher() {
        // Uses the device locale's two-letter country, for example "US", as the formatting region.
        this(Locale.getDefault().getCountry());
    }

    public PhoneNumberTextWatcher(final String regionCode) {
        if (regionCode == null)
            throw new IllegalArgumentException();
        final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        this.formatter = util.getAsYouTypeFormatter(regionCode);
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    public void beforeTextChanged(final CharSequence s, final int start,
            final int count, final int after) {
        // Here count is the number of characters about to be replaced. If any of them is a
        // separator, the user is deleting formatting, so formatting stops.
        if (!selfChange)
            if (skipChanges == false)
                if (count > 0 && containsSeparator(s, start, count))
                    resetFormatting();
    }

    @Override
    public void onTextChanged(final CharSequence s, final int start, final int before,
            final int count) {
        // Here count is the number of characters just inserted, so typing a separator such as a
        // space or a dash also turns formatting off.
        if (!selfChange)
            if (skipChanges == false)
                if (count > 0 && containsSeparator(s, start, count))
                    resetFormatting();
    }

    @Override
    public synchronized void afterTextChanged(final Editable s) {
        try {
            if (skipChanges) {
                // Once the field has been emptied, skipChanges resets and the next input is
                // formatted again.
                skipChanges = (s.length() != 0);
            } else {
                if (!selfChange) {
                    String formated = formatPhoneNumber(countryCode + s,
                            Selection.getSelectionEnd(s) + countryCode.length());
                    // Do UI update here
                    if (countryCode.length() > 4) {
                        formated = formated.replace(" ", "");
                    }

                    if (formated != null) {
                        final int rememberedPos = formatter
                                .getRememberedPosition();
                        selfChange = true;
                        // The whole content is replaced by the formatted text with the prefix
                        // removed. For example, with prefix "+1" and formatted "+1 202", the field
                        // becomes " 202", of length 6 - 2 = 4.
                        s.replace(0, s.length(),
                                formated.replace(countryCode, ""), 0,
                                formated.length() - countryCode.length());
                        // The remembered position is counted in the formatter's output, prefix
                        // included. It is applied, less the prefix length, only when that output
                        // equals the prefix followed by the field text.
                        if (formated.equals(countryCode + s.toString())) {
                            Selection.setSelection(s,
                                    Math.max(0, rememberedPos - countryCode.length()));
                        }
                        selfChange = false;
                    }
                }
            }
        } catch (Exception e) {
            // Resetting the flag keeps a failure partway through the update from making the
            // watcher ignore all later input.
            selfChange = false;
            e.printStackTrace();
        }
    }

    private String formatPhoneNumber(final CharSequence s, final int cursorPos) {
        // The cursor is tied to the character just before it.
        final int curIndex = cursorPos - 1;
        String formatted = null;
        formatter.clear();
        // A value of 0 means no character is pending. Each character is fed one step late so that
        // the cursor flag can attach to it. For example, with "12-3" and the cursor at 3, curIndex
        // is the dash, so the position is remembered at '2'.
        char lastNonSeparator = 0;
        boolean hasCursor = false;
        final int len = s.length();
        for (int i = 0; i < len; i++) {
            final char c = s.charAt(i);
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0) {
                    formatted = inputDigit(lastNonSeparator, hasCursor);
                    hasCursor = false;
                }
                lastNonSeparator = c;
            }
            if (i == curIndex)
                hasCursor = true;
        }
        // Feeds the last pending character, which the loop never sends. If the text has no
        // non-separators, formatted stays null.
        if (lastNonSeparator != 0) {
            formatted = inputDigit(lastNonSeparator, hasCursor);
        }
        return formatted;
    }

    private String inputDigit(final char c, final boolean hasCursor) {
        // Remembering the position lets getRememberedPosition report where the cursor belongs in
        // the formatted output.
        return (hasCursor ? formatter.inputDigitAndRememberPosition(c)
                : formatter.inputDigit(c));
    }

    private void resetFormatting() {
        // Clearing the formatter drops the digits it has collected.
        skipChanges = true;
        formatter.clear();
    }

    private boolean containsSeparator(final CharSequence s, final int start,
            final int count) {
        // The TextWatcher callbacks guarantee that start + count is within s in both hooks.
        final int end = start + count;
        for (int i = start; i < end; i++) {
            final char c = s.charAt(i);
            if (!PhoneNumberUtils.isNonSeparator(c)) {
                return true;
            }
        }
        return false;
    }

}
