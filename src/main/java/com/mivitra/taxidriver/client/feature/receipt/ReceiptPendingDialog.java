/*
 * Builds an alert dialog for editing the fees of a pending receipt. The constructor reads the
 * receipt from the owning PendingReceiptFragment and its booking from SqlPersistentStore, shows or
 * hides one row per fee type, and fills in the amounts. The three editable amount fields reformat
 * themselves on every change; they and the heavy-traffic checkbox call recalculateTotal, which
 * parses the displayed texts back into numbers and writes the subtotal. Confirming parses the same
 * texts again and passes the values to the fragment through applyEditedFees and
 * setOtherFeesDetails. Tapping the additional-services row opens the fragment's services dialog
 * and cancels this one; onServicesOK writes a new services fee back.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.AddiServicesModel;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Currency;

/**
 * Extends the builder rather than the dialog, so show() can keep the AlertDialog the builder
 * creates and reuse it on later calls.
 */
public class ReceiptPendingDialog extends AlertDialog.Builder {

    @BindView(R.id.llAirportSurcharge)
    LinearLayout llAirportSurcharge;
    @BindView(R.id.llHeavyTraffic)
    LinearLayout llHeavyTraffic;
    @BindView(R.id.llRushHour)
    LinearLayout llRushHour;
    @BindView(R.id.llOthersFee)
    LinearLayout llOthersFee;
    @BindView(R.id.llMeetDriver)
    LinearLayout llMeetDriver;


    @BindView(R.id.tvAirport)
    TextView tvAirport;
    @BindView(R.id.chbHeavyTraffic)
    CheckBox chbHeavyTraffic;
    @BindView(R.id.tvRushHour)
    TextView tvRushHour;
    @BindView(R.id.edtOtherFee)
    EditText edtOtherFee;
    @BindView(R.id.edtFare)
    EditText edtFare;
    @BindView(R.id.edtOtherFeeDetail)
    EditText edtOtherFeeDetail;
    @BindView(R.id.tvMeetDriver)
    TextView tvMeetDriver;

    /**
     * Each viewN is hidden or shown together with one fee row: view1 airport, view2 meet-driver,
     * view3 rush hour, view4 heavy traffic, view5 other fee, view6 note, view7 toll and view8
     * additional services.
     */
    @BindView(R.id.view2)
    View view2;
    @BindView(R.id.view3)
    View view3;
    @BindView(R.id.view4)
    View view4;
    @BindView(R.id.view5)
    View view5;
    @BindView(R.id.view6)
    View view6;
    @BindView(R.id.view7)
    View view7;

    @BindView(R.id.view1)
    View view1;
    @BindView(R.id.tvSubTotal)
    TextView tvSubTotal;
    @BindView(R.id.tvSubTotalMinimum)
    TextView tvSubTotalMinimum;
    @BindView(R.id.tvAddlServicesFee)
    TextView tvAddlServicesFee;
    @BindView(R.id.llAddlServices)
    LinearLayout llAddlServices;
    @BindView(R.id.view8)
    View view8;
    @BindView(R.id.llTollFee)
    LinearLayout llTollFee;
    @BindView(R.id.edtTollFee)
    EditText edtTollFee;

    /**
     * Null until the first show(). onAdditionalClick cancels through it, so it relies on the
     * dialog having been shown.
     */
    private AlertDialog alertDialog;

    private PendingReceiptFragment fragment;
    Receipt receipt;
    Book booking;
    String currencyIso;
    // prevents re-entry when a text watcher rewrites its own field
    private boolean textChangeGuard;

    /**
     * Last text each watcher accepted, restored when formatText throws. The positive-button lambda
     * declares locals with the same names, which shadow these fields there.
     */
    private String otherFeeText;
    private String fareText;
    private String tollFeeText;

    public ReceiptPendingDialog(PendingReceiptFragment fragment) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);

        View root = fragment.getActivity().getLayoutInflater().inflate(R.layout.receipt_pending_dialog, null, false);
        // Binding comes before any setText below, so the @OnTextChanged listeners are already
        // attached and fire while the constructor fills the fields.
        ButterKnife.bind(this, root);
        setView(root);
        this.fragment = fragment;
        this.receipt = fragment.getReceipt();
        // The booking is looked up by the receipt's book id. Its isServiceActive flag and
        // getServices list drive the additional-services row.
        this.booking = SqlPersistentStore.getInstance(this.fragment.getActivity()).getBooking(receipt.getBookId());
        currencyIso = receipt.getCurrencyISO();

        if (booking.isServiceActive()){
            llAddlServices.setVisibility(View.VISIBLE);
            view8.setVisibility(View.VISIBLE);
            tvAddlServicesFee.setText(NumberUtils.roundNumber(currencyIso, fragment.getServiceFee()));
        }

        // Each active row gets its amount. Each inactive row is hidden together with its divider
        // view.
        if (receipt.isAirportActive()) {
            tvAirport.setText(NumberUtils.roundNumber(currencyIso, receipt.getAirportSurcharge()));
        } else {
            llAirportSurcharge.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
        }

        if (receipt.isHeavyTrafficActive()) {
            chbHeavyTraffic.setChecked(fragment.isHeavyTraffic());
        } else {
            llHeavyTraffic.setVisibility(View.GONE);
            view4.setVisibility(View.GONE);
        }

        if (receipt.isRushHourActive()) {
            tvRushHour.setText(NumberUtils.roundNumber(currencyIso, receipt.getRushHour()));
        } else {
            llRushHour.setVisibility(View.GONE);
            view3.setVisibility(View.GONE);
        }

        if (receipt.isOtherFeeActive()) {
            // Because the listeners are bound, this setText runs onOtherTextChanged, which
            // reformats the value and recomputes the subtotal. The fare and toll setText calls
            // below do the same.
            edtOtherFee.setText(NumberUtils.roundNumber(currencyIso, fragment.getOther()));
        } else {
            llOthersFee.setVisibility(View.GONE);
            view5.setVisibility(View.GONE);
        }

        if (receipt.isMeetDriverActive()) {
            tvMeetDriver.setText(NumberUtils.roundNumber(currencyIso, receipt.getMeetDriverFee()));
        } else {
            llMeetDriver.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
        }

        edtFare.setText(NumberUtils.roundNumber(currencyIso, receipt.getFare()));
        // When the receipt does not allow fare edits, the field is made unfocusable so it only
        // displays the amount. Otherwise it takes focus.
        if (!receipt.isEditBasicFare()) {
            edtFare.setFocusable(false);
            edtFare.setFocusableInTouchMode(false);
        } else {
            edtFare.requestFocus();
        }

        if (!receipt.isEditOtherFees()) {
            edtOtherFee.setFocusable(false);
            edtOtherFee.setFocusableInTouchMode(false);
        }

        // The note field is shown only when notes are allowed. It is prefilled only when the
        // fragment already holds non-empty details.
        if (receipt.isAddNote()) {
            edtOtherFeeDetail.setVisibility(View.VISIBLE);
            view6.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(fragment.getOtherFeesDetails())) {
                edtOtherFeeDetail.setText(fragment.getOtherFeesDetails());
            }
        }

        if (receipt.isTollFeeActive()) {
            llTollFee.setVisibility(View.VISIBLE);
            view7.setVisibility(View.VISIBLE);
            edtTollFee.setText(NumberUtils.roundNumber(currencyIso, fragment.getTollFee()));
        }

        // Each amount is read back from its formatted text by keeping only the digits and dividing
        // by 10^fraction digits of the receipt's currency. For example, "$12.50" becomes
        // "1250", and 1250 / 100 = 12.5. Other and toll fees count as "0" when their rows are
        // inactive.
        setPositiveButton(R.string.yes, (d, i) -> {
            // Only the checkbox state goes to the fragment; the heavy-traffic amount itself is not
            // read here.
            boolean isHeavyTraffic = chbHeavyTraffic.isChecked();
            Currency currency = NumberUtils.getCurrency(receipt.getCurrencyISO());
            // For a currency with 2 fraction digits this is 100. For one with 0 fraction digits it
            // is 1, so "500" stays 500.
            double fileDigitCurrency = (int) Math.pow(10, currency.getDefaultFractionDigits());

            String fareText = NumberUtils.replaceSaudi(edtFare.getText().toString()).replaceAll("[^0-9]", "");
            String otherFeeText = receipt.isOtherFeeActive() ? NumberUtils.replaceSaudi(edtOtherFee.getText().toString()).replaceAll("[^0-9]", "") : "0";
            String tollFeeText = receipt.isTollFeeActive() ? NumberUtils.replaceSaudi(edtTollFee.getText().toString()).replaceAll("[^0-9]", "") : "0";
            String addlServicesFee = NumberUtils.replaceSaudi(tvAddlServicesFee.getText().toString()).replaceAll("[^0-9]", "");
            // In percent mode this is the value recalculateTotal last wrote into tvRushHour, so it
            // follows the current fare.
            String rushHours = NumberUtils.replaceSaudi(tvRushHour.getText().toString()).replaceAll("[^0-9]", "");
            if (TextUtils.isEmpty(addlServicesFee)) addlServicesFee = "0";
            if (TextUtils.isEmpty(fareText)) fareText = "0";
            if (TextUtils.isEmpty(otherFeeText)) otherFeeText = "0";
            if (TextUtils.isEmpty(tollFeeText)) tollFeeText = "0";
            double fare = Double.parseDouble(fareText) / fileDigitCurrency;
            double otherFees = Double.parseDouble(otherFeeText) / fileDigitCurrency;
            double tollFees = Double.parseDouble(tollFeeText) / fileDigitCurrency;
            double addlServices = Double.parseDouble(addlServicesFee) / fileDigitCurrency;
            // Rush hour counts as 0 when its row is inactive, whatever tvRushHour holds.
            double rushHourReceipt = receipt.isRushHourActive() ? Double.parseDouble(rushHours) / fileDigitCurrency : 0;
            fragment.applyEditedFees(isHeavyTraffic, fare, otherFees, tollFees, addlServices, rushHourReceipt);
            fragment.setOtherFeesDetails(edtOtherFeeDetail.getText().toString());
        });

        // No extra work on cancel. The builder's button closes the dialog, and the fragment keeps
        // its previous values.
        setNegativeButton(R.string.cancel, (d, i) -> {
            /**empty**/
        });
    }

    /**
     * Adds getFee of every service in the list; an empty list gives 0.
     */
    private double sumFees(ArrayList<AddiServicesModel> serviceList) {
        double sum = 0;
        for (AddiServicesModel addiServicesModel : serviceList) {
            sum = sum + addiServicesModel.getFee();
        }

        return sum;
    }

    /**
     * The first call lets the builder create and show the dialog. Later calls re-show that same
     * instance, so field contents and listeners persist between showings.
     */
    @Override
    public AlertDialog show() {

        if (alertDialog == null) {
            alertDialog = super.show();
        } else {
            alertDialog.show();
        }

        return alertDialog;
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    void cancelDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }

    /**
     * Formats the new services fee into its label and recomputes, because recalculateTotal reads
     * the fee from that label's text.
     */
    public void onServicesOK(double fee) {
        tvAddlServicesFee.setText(NumberUtils.roundNumber(currencyIso, fee));
        recalculateTotal();
    }

    /**
     * Rebuilds the subtotal from the current screen texts and the receipt's fixed amounts. Any
     * exception, such as a parse failure, is printed and leaves the subtotal and rush-hour labels
     * unchanged.
     */
    private void recalculateTotal() {
        try {
            Currency currency = NumberUtils.getCurrency(receipt.getCurrencyISO());
            double fileDigitCurrency = (int) Math.pow(10, currency.getDefaultFractionDigits());

            String faree = NumberUtils.replaceSaudi(edtFare.getText().toString()).replaceAll("[^0-9]", "");
            faree = TextUtils.isEmpty(faree) ? "0" : faree;
            String otherFeesText = receipt.isOtherFeeActive() ? NumberUtils.replaceSaudi(edtOtherFee.getText().toString()).replaceAll("[^0-9]", "") : "0";
            otherFeesText = TextUtils.isEmpty(otherFeesText) ? "0" : otherFeesText;
            String tollFeeText = receipt.isTollFeeActive() ? NumberUtils.replaceSaudi(edtTollFee.getText().toString()).replaceAll("[^0-9]", "") : "0";
            tollFeeText = TextUtils.isEmpty(tollFeeText) ? "0" : tollFeeText;
            String addlServices = NumberUtils.replaceSaudi(tvAddlServicesFee.getText().toString()).replaceAll("[^0-9]", "");
            double addlServiceFee = Double.parseDouble(TextUtils.isEmpty(addlServices) ? "0" : addlServices) / fileDigitCurrency;
            double fareDouble = Double.parseDouble(faree) / fileDigitCurrency;
            String rushHoursText;
            // In percent mode rush hour is derived from the fare, not read from its label. For
            // example, a surcharge fee of 10 on a fare of 25.00 gives 10 * 25 / 100 = 2.5, rounded
            // to 2 places.
            if(!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent")){
                double rushHourDouble = receipt.getSurchargeFee() * fareDouble/100.0;
                rushHourDouble = NumberUtils.round(rushHourDouble,2);
                rushHoursText = receipt.isRushHourActive() ? String.valueOf(rushHourDouble) : "0";
            }else{
                // In fixed mode the label's digits are used, scaled like the other amounts below.
                rushHoursText = receipt.isRushHourActive() ? NumberUtils.replaceSaudi(tvRushHour.getText().toString()).replaceAll("[^0-9]", "") : "0";
            }
            double otherFeesDouble = Double.parseDouble(otherFeesText) / fileDigitCurrency;
            double tollFeeDouble = Double.parseDouble(tollFeeText) / fileDigitCurrency;
            double rushHourReceipt;
            if(!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent")) {
                // The percent value is already in currency units, so it is only rounded, not
                // divided by the fraction-digit factor.
                rushHourReceipt = NumberUtils.round(Double.parseDouble(rushHoursText), 2);
            }else{
                rushHourReceipt = Double.parseDouble(rushHoursText) / fileDigitCurrency;
            }
            double rushHourDouble = rushHourReceipt;
            double addlServicesFee = addlServiceFee;
            // Airport, heavy-traffic and meet-driver amounts come straight from the receipt, not
            // from the screen text. Heavy traffic counts only while the checkbox is ticked.
            double airportSurcharge = receipt.isAirportActive() ? receipt.getAirportSurcharge() : 0;
            double heavyTraffic = chbHeavyTraffic.isChecked() ? receipt.getHeavyTraffic() : 0;
            double meetDriver = receipt.isMeetDriverActive() ? receipt.getMeetDriverFee() : 0;

            double totalFare = fareDouble + rushHourDouble + otherFeesDouble + airportSurcharge + heavyTraffic + meetDriver + tollFeeDouble + addlServicesFee;
            double rounding = NumberUtils.round(totalFare, 2);

            // A rounded total of 4.20 against a minimum of 5.00 shows 5.00 with the minimum
            // notice. A total equal to the minimum also shows the notice.
            if (rounding <= receipt.getMinimum()) {
                rounding = receipt.getMinimum();
                tvSubTotalMinimum.setVisibility(View.VISIBLE);
            } else {
                tvSubTotalMinimum.setVisibility(View.GONE);
            }
            tvSubTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), rounding));
            // Writes the computed percentage back to the rush-hour label so the positive button
            // and the user see the derived amount.
            if(!TextUtils.isEmpty(receipt.getSurchargeType()) && receipt.getSurchargeType().equalsIgnoreCase("percent")) {
                tvRushHour.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), rushHourDouble));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggling the checkbox adds or removes receipt.getHeavyTraffic() from the subtotal.
     */
    @OnCheckedChanged(R.id.chbHeavyTraffic)
    void onHeavyTrafficChecked() {
        recalculateTotal();
    }

    /**
     * Passes the booking's services to the fragment and closes this dialog while the services
     * dialog is open.
     */
    @OnClick(R.id.llAddlServices)
    void onAdditionalClick() {
        fragment.showAdditionalServicesDialog(booking.getServices());
        alertDialog.cancel();
    }

    /**
     * The guard is needed because setText below fires this listener again. In that nested call the
     * guard is true, so the call only clears it, and the outer call then carries on with the
     * cursor and total. The guard flag is shared by all three amount fields.
     */
    @OnTextChanged(R.id.edtFare)
    void onFareTextChanged(CharSequence s) {
        if (!textChangeGuard) {
            textChangeGuard = true;
            String text = NumberUtils.replaceSaudi(s.toString());
            String receiptCurrency = receipt.getCurrencyISO();
            String fareTemp;
            try {
                // Only digits are passed to formatText, so the displayed separators and symbols
                // are rebuilt from scratch on each keystroke.
                fareTemp = NumberUtils.formatText(text.replaceAll("[^0-9]", ""), receiptCurrency);
            } catch (IllegalArgumentException ex) {
                fareTemp = fareText;
            }
            edtFare.setText(fareTemp);
            fareText = fareTemp;

            // The cursor defaults to the end of the text. When the formatted text starts with a
            // digit, it is placed where NumberUtils.indexOfDigit points instead.
            int curPos = edtFare.getText().length();

            if (fareTemp.length() > 0 && Character.isDigit(fareTemp.charAt(0))) {
                curPos = NumberUtils.indexOfDigit(fareTemp);
            }

            edtFare.setSelection(curPos);
            recalculateTotal();
        } else {
            textChangeGuard = false;
        }
    }

    /**
     * Same reformat, cursor and recompute steps as the fare watcher, applied to the other-fee
     * field with otherFeeText as the fallback.
     */
    @OnTextChanged(R.id.edtOtherFee)
    void onOtherTextChanged(CharSequence s) {
        if (!textChangeGuard) {
            textChangeGuard = true;
            String text = NumberUtils.replaceSaudi(s.toString());
            String receiptCurrency = receipt.getCurrencyISO();
            String otherFeeTemp;
            try {
                otherFeeTemp = NumberUtils.formatText(text.replaceAll("[^0-9]", ""), receiptCurrency);
            } catch (IllegalArgumentException ex) {
                otherFeeTemp = otherFeeText;
            }
            edtOtherFee.setText(otherFeeTemp);
            otherFeeText = otherFeeTemp;

            int curPos = edtOtherFee.getText().length();

            if (otherFeeTemp.length() > 0 && Character.isDigit(otherFeeTemp.charAt(0))) {
                curPos = NumberUtils.indexOfDigit(otherFeeTemp);
            }

            edtOtherFee.setSelection(curPos);
            recalculateTotal();
        } else {
            textChangeGuard = false;
        }
    }

    /**
     * Same steps again for the toll field. The local variable keeps the name otherFeeTemp, but the
     * fallback and stored text are tollFeeText.
     */
    @OnTextChanged(R.id.edtTollFee)
    void onTollFeeChange(CharSequence s) {
        if (!textChangeGuard) {
            textChangeGuard = true;
            String text = NumberUtils.replaceSaudi(s.toString());
            String receiptCurrency = receipt.getCurrencyISO();
            String otherFeeTemp;
            try {
                otherFeeTemp = NumberUtils.formatText(text.replaceAll("[^0-9]", ""), receiptCurrency);
            } catch (IllegalArgumentException ex) {
                otherFeeTemp = tollFeeText;
            }
            edtTollFee.setText(otherFeeTemp);
            tollFeeText = otherFeeTemp;

            int curPos = edtTollFee.getText().length();

            if (otherFeeTemp.length() > 0 && Character.isDigit(otherFeeTemp.charAt(0))) {
                curPos = NumberUtils.indexOfDigit(otherFeeTemp);
            }

            edtTollFee.setSelection(curPos);
            recalculateTotal();
        } else {
            textChangeGuard = false;
        }
    }

}
