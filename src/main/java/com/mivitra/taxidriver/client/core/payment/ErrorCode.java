/*
 * Maps a numeric return code from a payment or top-up request to the string resource id of the
 * message for it. Only the static lookup exists, and the private constructor stops anyone creating
 * an instance.
 */
package com.mivitra.taxidriver.client.core.payment;

import android.support.annotation.StringRes;

import com.mivitra.taxidriver.R;

/**
 * Message for a payment or top-up return code the screens do not handle themselves.
 */
public final class ErrorCode {

    /**
     * Private, so the class is only used through its static method.
     */
    private ErrorCode() {
    }

    @StringRes
    public static int getErrorCode(int returnCode) {
        // Any code not listed below, including 0 or a negative value, falls through to the generic
        // unknown-error message.
        switch (returnCode) {
            case 400:
                return R.string.payment_error_bad_request;
            case 401:
                return R.string.payment_error_unauthorized;
            case 403:
                return R.string.payment_error_declined;
            case 404:
                return R.string.payment_error_booking_not_found;
            case 405:
                return R.string.payment_error_already_paid;
            case 415:
                return R.string.payment_error_gateway;
            case 422:
                return R.string.payment_error_card_invalid;
            case 500:
                return R.string.payment_error_server;
            default:
                return R.string.payment_error_unknown;
        }
    }
}
