/*
 * Shows the fare breakdown for a dropped-off booking, lets the driver adjust fare, tip and tax,
 * and sends the chosen payment. onViewCreated loads the receipt from the local store by book id.
 * When it is missing, it requests "ticketDetail" and fills the screen from the reply.
 * populateReceipt seeds the fee fields, picks which pay buttons to show and writes the fare text,
 * which starts the text-change handlers that parse input, store amounts on the receipt and
 * recompute subtotal and total. A pay button confirms, disables itself and sends buildPaymentJson
 * through sendRequest. Results arrive on the event bus, where success removes the stored booking
 * and receipt and opens the completed screen.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.AddiServicesModel;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.DropOffResponse;
import com.mivitra.taxidriver.client.core.network.response.PaymentResponse;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.service.event.SocketEvent;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.currentjob.EventSetTitle;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.library.ui.PopupWindow;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fee inputs are split between this fragment (other, toll, service, heavy traffic, airport flag)
 * and the receipt (fare, tip, tax, rush-hour edit). updateTotals passes the fragment's values into
 * receipt.getSubTotal, so both sides must be set before totals are recomputed.
 */
public class PendingReceiptFragment extends DriverFragment {

    /**
     * Bundle key for the book id, used in both the fragment arguments and the saved state;
     * receipts are looked up in the store by that id.
     */
    public static final String RECEIPT = "receipt";
    PopupWindow popupWindow;
    @BindView(R.id.btnApplePay) Button btnApplePay;
    @BindView(R.id.btnDirectBilling) Button btnDirectBilling;
    @BindView(R.id.btnFleetCard)Button btnFleetCard;
    @BindView(R.id.btnPrePaid)Button btnPrePaid;
    ReceiptPendingDialog receiptDialog;
    AdditionalServicesFeeDialog additionalServicesDialog;
    /**
     * Services chosen in the additional-services dialog; when null, getAddServicesActiveOnly falls
     * back to the booking's own list.
     */
    List<AddiServicesModel> services;
    @BindView(R.id.editBasicFare)
    EditText editBasicFare;
    @BindView(R.id.editTip)EditText editTip;
    @BindView(R.id.tvTax)EditText edtTax;
    Receipt receipt;

    /**
     * Set from the receipt in populateReceipt, restored from saved state, and passed to
     * receipt.getSubTotal.
     */
    private boolean airportSurchargeActive;
    private boolean heavyTraffic;
    private double other;
    private double tollFee;
    private double serviceFee;
    private double rushHour;
    /**
     * Set to 1 when the last updateTotals raised the subtotal to the receipt minimum, else 0; sent
     * as "isMinimum".
     */
    private int minimumFlag;
    private String otherFeesDetails = "";

    /**
     * Last formatted text of each amount field, shown again when NumberUtils.formatText rejects
     * the digits.
     */
    private String lastBasicFareText;
    private String lastTipText;
    private String lastTaxText;
    /**
     * Re-entry guards for the text-change handlers. A handler sets its flag before calling setText
     * on its own field, so the nested callback sees the flag, clears it and returns.
     * onBasicFareTextChanged also sets the tip and tax flags, so its refresh of those fields is
     * not parsed back as driver input.
     */
    private boolean basicFareEditing;
    private boolean tipEditing;
    private boolean taxEditing;
    /**
     * Power of ten taken from the currency's default fraction digits, set on each basic-fare
     * change and sent as "divider" with the payment.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private double fareDivider;

    /**
     * These setters only store values, so the shown totals change on the next fare, tip or tax
     * edit that runs updateTotals.
     */
    public double getOther() {
        return other;
    }

    public void setOther(double other) {
        this.other = other;
    }

    public double getTollFee() {
        return tollFee;
    }

    public void setTollFee(double tollFee) {
        this.tollFee = tollFee;
    }

    public double getServiceFee() {
        return serviceFee;
    }

    public void setServiceFee(double serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRushHour(double rushHour) {
        this.rushHour = rushHour;
    }

    public Receipt getReceipt() {
        return receipt;
    }

    public void setReceipt(Receipt receipt) {
        this.receipt = receipt;
    }

    private boolean isAirportSurcharge() {
        return airportSurchargeActive;
    }

    private void setAirportSurcharge(boolean airportSurcharge) {
        this.airportSurchargeActive = airportSurcharge;
    }

    boolean isHeavyTraffic() {
        return heavyTraffic;
    }

    private void setHeavyTraffic(boolean heavyTraffic) {
        this.heavyTraffic = heavyTraffic;
    }

    /**
     * After a configuration change the saved bundle supplies the book id, the flags and the other
     * and rush-hour values; on first creation only the id from the arguments is used. Toll and
     * service fees are not saved, and populateReceipt derives them again from the receipt and
     * booking.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String receiptId;
        if (savedInstanceState != null) {
            receiptId = savedInstanceState.getString(RECEIPT);
            receipt = SqlPersistentStore.getInstance(getActivity()).getReceipt(receiptId);
            airportSurchargeActive = savedInstanceState.getBoolean("isAirportSurcharge");
            heavyTraffic = savedInstanceState.getBoolean("isHeavyTraffic");
            other = savedInstanceState.getDouble("other", 0);
            rushHour = savedInstanceState.getDouble("rushHour", 0);
        } else {
            receiptId = getArguments().getString(RECEIPT);
            receipt = SqlPersistentStore.getInstance(getActivity()).getReceipt(receiptId);
        }

        // Without a local receipt the screen stays unfilled until the "ticketDetail" reply reaches
        // handleTicketDetail, which stores the receipt and calls populateReceipt.
        if (receipt != null) {
            populateReceipt();
        } else {
            JSONObject object = new JSONObject();
            try {
                object.put("bookId", receiptId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendRequest(new RequestEvent(object, "ticketDetail", this));
        }
    }

    /**
     * Only one of llBookDetail and llPaymentDetail is visible; populateReceipt chooses which.
     */
    @BindView(R.id.llBookDetail) LinearLayout llBookDetail;
    @BindView(R.id.llTwoButtonAbove)LinearLayout llTwoButtonAbove;
    @BindView(R.id.llTwoButtonBelow)LinearLayout llTwoButtonBelow;

    @BindView(R.id.btnQRcode) Button mButtonQRCode;
    @BindView(R.id.btnCash) Button mButtonPayCash;
    @BindView(R.id.btnCustomerPay) Button mButtonCustomerPay;
    @BindView(R.id.btnInput) Button mButtonPayInput;
    @BindView(R.id.btnB2B)Button mButtonB2BTerminal;

    @BindView(R.id.llPaymentDetail) LinearLayout llPaymentDetail;

    /**
     * Runs once the receipt is known, from onViewCreated or after the ticket detail reply. The
     * service fee sums active services only: services of 2.00 (active) and 3.00 (inactive) give
     * 2.00.
     */
    private void populateReceipt() {
        bus.post(new EventSetTitle());
        FragmentActivity activity = getActivity();
        Book book = SqlPersistentStore.getInstance(activity).getBooking(receipt.getBookId());
        if (book.getServices() != null) {
            double totalServiceFee = 0;
            for (AddiServicesModel s : book.getServices()) {
                totalServiceFee = s.isActive() ? totalServiceFee + s.getFee() : totalServiceFee;
            }
            setServiceFee(totalServiceFee);
        }
        services = book.getServices();
        if (receipt != null) setAirportSurcharge(receipt.isAirportActive());
        // applyReceiptFees writes the fare text, and that write runs onBasicFareTextChanged, which
        // computes the first subtotal and total. The service fee is set just above so those first
        // totals include it.
        applyReceiptFees();

        // show the booking detail instead of the payment detail when prices are hidden or pricing type is 1
        if (SqlPersistentStore.getInstance(activity).isHidePrice() || book.getPricingType() == 1) {
            llBookDetail.setVisibility(View.VISIBLE);
            llPaymentDetail.setVisibility(View.GONE);
            bindBookDetail(book);
        } else {
            llPaymentDetail.setVisibility(View.VISIBLE);
            llBookDetail.setVisibility(View.GONE);
        }

        // Every pay button starts hidden, and the switch reveals only those that fit. Type 5 shows
        // just direct billing, type 7 just prepaid, and other types depend on the pricing type or
        // the configured methods.
        hidePaymentButtons();
        try {
            switch (receipt.getPaymentType()) {
                case 5://book direct billing payment
                    btnDirectBilling.setVisibility(View.VISIBLE);
                    break;
                case 7:
                    btnPrePaid.setVisibility(View.VISIBLE);
                    break;
                default:
                    // With pricing type 1 the configured method list is ignored: customer pay and
                    // card input are offered, and customer pay is removed again when the receipt
                    // has no card token.
                    if (receipt.getPricingType() == 1) {
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        mButtonPayInput.setVisibility(View.VISIBLE);
                        if (TextUtils.isEmpty(receipt.getToken())) {
                            mButtonCustomerPay.setVisibility(View.GONE);
                        }
                    } else {
                        showAvailablePaymentButtons();
                    }
                    break;
            }

            // When the device switch status is 1, the GPS distance is shown. Any exception while
            // choosing buttons or showing this message is printed and swallowed, leaving the
            // buttons revealed so far.
            if (DeviceDB.getInstance(activity).getSwitchStt() == 1) {
                Messages.showMessage(activity, "Distance by GPS: " + receipt.getDistanceTour());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @BindView(R.id.tvPickupDO)TextView tvPickupDO;
    @BindView(R.id.tvDestinationDO)TextView tvDestinationDO;
    @BindView(R.id.tvNoteDO)TextView tvNoteDO;
    @BindView(R.id.tvDurationDO)TextView tvDurationDO;

    /**
     * bind booking detail
     */
    private void bindBookDetail(Book book){
        // Fills the detail view shown in place of the price breakdown. A missing note shows the
        // label followed by nothing, and the duration is read from the store by book id and
        // formatted by DateUtils.getMin.
        tvPickupDO.setText(book.getPickup().getAddress());
        tvDestinationDO.setText(book.getDestination().getAddress());

        String note = !TextUtils.isEmpty(book.getNote()) ? book.getNote() : "";
        tvNoteDO.setText(getString(R.string.notes) + ": " + note);

        tvDurationDO.setText(DateUtils.getMin(SqlPersistentStore.getInstance(getActivity())
                .getDuration(book.getBookId())));

    }

    /**
     * Opens a popup holding a TrackLogView, anchored to the activity's no-show action view. When
     * its listener fires, the popup closes and NavigationActivity starts for this booking. The
     * popup is kept in a field so onDestroyView can dismiss it.
     */
    public void onNoShowMenuClick() {
        View anchor = findActivityView(R.id.actionNoShow);
        popupWindow = new PopupWindow(anchor);

        FragmentActivity activity = getActivity();
        TrackLogView trackLogView = new TrackLogView(activity);
        trackLogView.setListener(() -> {
            popupWindow.dismiss();
            // activity was captured when the popup opened; this check skips navigation if the
            // fragment had no activity at that moment.
            if (activity != null) {
                startActivity(NavigationActivity.getIntent(activity, receipt.getBookId(), true));
            }
        });
        popupWindow.setContentView(trackLogView);
        popupWindow.showLikePopDownMenu();
    }

    /**
     * Hides all nine payment buttons so a caller can reveal a fresh subset, as populateReceipt and
     * showPrePaidNotEnough do.
     */
    final void hidePaymentButtons() {
        mButtonQRCode.setVisibility(View.GONE);
        btnApplePay.setVisibility(View.GONE);
        mButtonPayCash.setVisibility(View.GONE);
        mButtonCustomerPay.setVisibility(View.GONE);
        mButtonPayInput.setVisibility(View.GONE);
        btnFleetCard.setVisibility(View.GONE);
        btnDirectBilling.setVisibility(View.GONE);
        mButtonB2BTerminal.setVisibility(View.GONE);
        btnPrePaid.setVisibility(View.GONE);
    }

    /**
     * Reveals a button for each configured payment method type. Unknown types reveal nothing but
     * still count toward the layout threshold. Credit also reveals card input when the store
     * allows entering cards, and ApplePay shows only when the receipt's payment type is 9.
     */
    final void showAvailablePaymentButtons() {
        List<PaymentMethod> paymentMethods = SqlPersistentStore.getInstance(getActivity())
                .getListPaymentMethod();
        int count = 0;
        if (paymentMethods != null) {
            count = paymentMethods.size();
            for (PaymentMethod method : paymentMethods) {
                String type = method.getType();
                switch (type) {
                    case "cash":
                        mButtonPayCash.setVisibility(View.VISIBLE);
                        break;
                    case "credit":
                        mButtonCustomerPay.setVisibility(View.VISIBLE);
                        if (SqlPersistentStore.getInstance(getActivity()).getConfigEnterCard()) {
                            mButtonPayInput.setVisibility(View.VISIBLE);
                        }
                        break;
                    case "fleetCard":
                        btnFleetCard.setVisibility(View.VISIBLE);
                        break;
                    case "B2BTerminal":
                        mButtonB2BTerminal.setVisibility(View.VISIBLE);
                        break;
                    case "QRCode":
                        mButtonQRCode.setVisibility(View.VISIBLE);
                        break;
                    case "ApplePay":
                        if(receipt.getPaymentType()==9){
                            btnApplePay.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
        // Without a card token, the credit button is hidden and no longer counts toward the layout
        // threshold. Only a configured credit method lowers the count.
        if (TextUtils.isEmpty(receipt.getToken())) {
            if (mButtonCustomerPay.getVisibility() == View.VISIBLE) count--;
            mButtonCustomerPay.setVisibility(View.GONE);
        }

        // With three or more counted methods, both button rows switch to horizontal. Example:
        // cash, credit and fleetCard give 3, but without a token the credit button is removed and
        // the count drops to 2, so the rows keep their orientation.
        if (count >= 3) {
            llTwoButtonAbove.setOrientation(LinearLayout.HORIZONTAL);
            llTwoButtonBelow.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.receipt_pending_activity;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the book id is saved. onViewCreated reloads the full receipt from the local store.
        // While the receipt is still being fetched, the id from the arguments is saved instead.
        outState.putSerializable(RECEIPT, receipt != null ? receipt.getBookId() : getArguments().getString(RECEIPT));
        outState.putBoolean("isAirportSurcharge", airportSurchargeActive);
        outState.putBoolean("isHeavyTraffic", heavyTraffic);
        outState.putDouble("other", other);
        outState.putDouble("rushHour", rushHour);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies rush hour from the receipt, and the other and toll fees when they are active, into
     * the fragment, then sets up each fee row. A hidden row also hides its divider view, and
     * amounts are formatted for the receipt currency. Any exception is printed and skips the
     * remaining steps, leaving later rows in their layout state.
     */
    private void applyReceiptFees() {
        try{
            setRushHour(receipt.getRushHour());
            // When the other or toll fee is inactive, the field keeps its earlier value, which for
            // other may come from the saved instance state.
            if (receipt.isOtherFeeActive()) {
                setOther(receipt.getOtherFees());
            }
            if (receipt.isTollFeeActive()) {
                setTollFee(receipt.getTollFee());
            }

            String currencyISO = receipt.getCurrencyISO();
            // The booking fee row shows when the fee is active or when the booking came from
            // Partner or mDispatcher, compared without regard to case.
            if (receipt.isBookingFeeActive() || receipt.getBookFrom().equalsIgnoreCase("Partner")
                    || receipt.getBookFrom().equalsIgnoreCase("mDispatcher")) {
                tvBookingFee.setText(NumberUtils.roundNumber(currencyISO, receipt.getCommissionValue()));
            } else {
                rlBookingFee.setVisibility(View.GONE);
                viewBF.setVisibility(View.GONE);
            }

            if (receipt.isTechFeeActive()) {
                tvTechFee.setText(NumberUtils.roundNumber(currencyISO, receipt.getTechFeeValue()));
            } else{
                rlTechFee.setVisibility(View.GONE);
                viewBelowTF.setVisibility(View.GONE);
            }

            // This setText runs onBasicFareTextChanged, which parses the text into receipt.setFare
            // and recomputes totals, so the first totals appear here.
            editBasicFare.setText(NumberUtils.roundNumber(currencyISO, receipt.getFare()));
            // A fare that may not be edited loses focus and focusability, so no keyboard opens for
            // it; an editable one takes focus.
            if (!receipt.isEditBasicFare()) {
                editBasicFare.clearFocus();
                editBasicFare.setFocusable(false);
                editBasicFare.setFocusableInTouchMode(false);
            } else {
                editBasicFare.requestFocus();
            }

            // A tip or tax that may not be edited also loses its edit icon and field background,
            // so it reads as plain text.
            if (!receipt.isEditTip()) {
                imEdiTip.setVisibility(View.GONE);
                editTip.clearFocus();
                editTip.setFocusable(false);
                editTip.setBackgroundColor(Color.TRANSPARENT);
                editTip.setFocusableInTouchMode(false);

            }

            if (!receipt.isTipActive()) {
                rlTip.setVisibility(View.GONE);
                viewTip.setVisibility(View.GONE);
            }

            if (!receipt.isEditTax()) {
                imvEditTax.setVisibility(View.GONE);
                edtTax.clearFocus();
                edtTax.setFocusable(false);
                edtTax.setBackgroundColor(Color.TRANSPARENT);
                edtTax.setFocusableInTouchMode(false);
            }

            if (!receipt.isTaxActive()) {
                rlTax.setVisibility(View.GONE);
                viewTax.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @BindView(R.id.rlBookingFee)LinearLayout rlBookingFee;
    @BindView(R.id.rlTip)LinearLayout rlTip;
    @BindView(R.id.rlTax)LinearLayout rlTax;
    @BindView(R.id.rlTechFee)LinearLayout rlTechFee;

    @BindView(R.id.viewBF)View viewBF;
    @BindView(R.id.viewBelowTF)View viewBelowTF;
    @BindView(R.id.viewTip)View viewTip;
    @BindView(R.id.viewTax)View viewTax;


    /**
     * Stores fee values edited elsewhere on the fragment, each rounded to two decimals. Rush hour
     * goes to the receipt's edited rush-hour value instead of the field. The basic fare is written
     * last because its text change recomputes totals, so the new fees are already in place when
     * updateTotals runs.
     */
    void applyEditedFees(boolean heavyTraffic, double basicFare, double other, double tollFee,
                                double serviceFee, double rushHour) {
        String currencyISO = receipt.getCurrencyISO();
        setHeavyTraffic(heavyTraffic);
        setOther(NumberUtils.round(other, 2));
        setTollFee(NumberUtils.round(tollFee, 2));
        setServiceFee(NumberUtils.round(serviceFee, 2));
        receipt.setRushHourEdit(NumberUtils.round(rushHour, 2));
        editBasicFare.setText(NumberUtils.roundNumber(currencyISO, basicFare));
    }

    /**
     * Free text describing the other fees, sent unchanged as "otherFeesDetails".
     */
    String getOtherFeesDetails() {
        return otherFeesDetails;
    }

    void setOtherFeesDetails(String feeDetails) {
        otherFeesDetails = feeDetails;
    }

    /**
     * Treats the field as a string of digits scaled by the currency's fraction digits: non-digits
     * are stripped, the digits are reformatted and written back, then divided into the fare.
     * Example with two fraction digits: a field reading 12.34 plus a typed 5 gives digits 12345,
     * divider 100, fare 123.45.
     */
    @OnTextChanged(R.id.editBasicFare)
    void onBasicFareTextChanged(CharSequence s) {
        if (basicFareEditing) {
            basicFareEditing = false;
            return;
        }
        basicFareEditing = true;
        // 1. find the valid current value
        String fareString = s.toString();
        String currentAmount = NumberUtils.replaceSaudi(fareString);
        String currencyCode = receipt.getCurrencyISO();
        // Only the digits 0 to 9 survive, so separators, currency signs and a minus sign are all
        // dropped, and the amount cannot be negative.
        String fareText = currentAmount.replaceAll("[^0-9]", "");
        String newValue;
        try {
            newValue = NumberUtils.formatText(fareText, currencyCode);
        } catch (IllegalArgumentException e) {
            newValue = lastBasicFareText;
        }
        // 2. update UI
        editBasicFare.setText(newValue);
        lastBasicFareText = newValue;
        int textLength = editBasicFare.getText().length();
        // When the formatted text starts with a digit, the cursor goes to NumberUtils.indexOfDigit
        // of it; otherwise, as with a leading currency sign or empty text, it goes to the end.
        int cursorPosition = newValue.length() > 0 && Character.isDigit(newValue.charAt(0))
                ? NumberUtils.indexOfDigit(newValue)
                : textLength;
        editBasicFare.setSelection(cursorPosition);
        // 3. Save the new value
        fareDivider = (int) Math.pow(10,
                NumberUtils.getCurrency(currencyCode).getDefaultFractionDigits());
        // An empty field counts as zero, so Double.parseDouble never sees an empty string.
        if (TextUtils.isEmpty(fareText)) fareText = "0";
        receipt.setFare(Double.parseDouble(fareText) / fareDivider);
        updateTotals();
        // refresh the fields that depend on the fare; TIP and TAX skip their own change handling
        tipEditing = true;
        taxEditing = true;
        // Each value is read back from the receipt after updateTotals has stored the new subtotal.
        editTip.setText(NumberUtils.roundNumber(currencyCode, receipt.getTipValue()));
        tvTechFee.setText(NumberUtils.roundNumber(currencyCode, receipt.getTechFeeValue()));
        tvBookingFee.setText(NumberUtils.roundNumber(currencyCode, receipt.getCommissionValue()));
        edtTax.setText(NumberUtils.roundNumber(currencyCode, receipt.getTaxValueBaseOnSubTotal()));
        tvPromotion.setText(NumberUtils.roundNumber(currencyCode, receipt.getPromoValueBaseOnSubTotal()));
    }

    /**
     * Parses the tip the same way as the basic fare, but stores it through receipt.setTipEdit and
     * refreshes only the totals. It skips one call each time the basic-fare handler rewrites the
     * tip.
     */
    @OnTextChanged(R.id.editTip)
    void onTipTextChanged(CharSequence s) {
        if (tipEditing) {
            tipEditing = false;
            return;
        }
        tipEditing = true;
        // 1. find the valid current value
        String tipString = s.toString();
        String currentAmount = NumberUtils.replaceSaudi(tipString);
        String currencyCode = receipt.getCurrencyISO();
        String tipText = currentAmount.replaceAll("[^0-9]", "");
        String newValue;
        try {
            newValue = NumberUtils.formatText(tipText, currencyCode);
        } catch (IllegalArgumentException e) {
            newValue = lastTipText;
        }
        // 2. update UI
        editTip.setText(newValue);
        lastTipText = newValue;
        int textLength = editTip.getText().length();
        int cursorPosition = newValue.length() > 0 && Character.isDigit(newValue.charAt(0))
                ? NumberUtils.indexOfDigit(newValue)
                : textLength;
        editTip.setSelection(cursorPosition);
        // 3. Save the new value
        double tipDivider = (int) Math.pow(10,
                NumberUtils.getCurrency(currencyCode).getDefaultFractionDigits());
        if (TextUtils.isEmpty(tipText)) tipText = "0";
        receipt.setTipEdit(Double.parseDouble(tipText) / tipDivider);
        updateTotals();
    }

    /**
     * Parses the tax the same way as the tip and stores it through receipt.setTaxEdit.
     */
    @OnTextChanged(R.id.tvTax)
    void onTaxTextChanged(CharSequence s) {
        if (taxEditing) {
            taxEditing = false;
            return;
        }
        taxEditing = true;
        // 1. find the valid current value
        String taxString = s.toString();
        String currentAmount = NumberUtils.replaceSaudi(taxString);
        String currencyCode = receipt.getCurrencyISO();
        String taxText = currentAmount.replaceAll("[^0-9]", "");
        String newValue;
        try {
            newValue = NumberUtils.formatText(taxText, currencyCode);
        } catch (IllegalArgumentException e) {
            newValue = lastTaxText;
        }
        // 2. update UI
        edtTax.setText(newValue);
        lastTaxText = newValue;
        int textLength = edtTax.getText().length();
        int cursorPosition = newValue.length() > 0 && Character.isDigit(newValue.charAt(0))
                ? NumberUtils.indexOfDigit(newValue)
                : textLength;
        edtTax.setSelection(cursorPosition);
        // 3. Save the new value
        double taxDivider = (int) Math.pow(10,
                NumberUtils.getCurrency(currencyCode).getDefaultFractionDigits());
        if (TextUtils.isEmpty(taxText)) taxText = "0";
        receipt.setTaxEdit(Double.parseDouble(taxText) / taxDivider);
        updateTotals();
    }

    @BindView(R.id.tvTotalReceipt)TextView tvTotalReceipt;
    @BindView(R.id.tvSubTotal)TextView tvSubTotal;
    @BindView(R.id.tvPromotion)TextView tvPromotion;
    @BindView(R.id.tvTechFee)TextView tvTechFee;
    @BindView(R.id.tvBookingFee)TextView tvBookingFee;
    @BindView(R.id.tvSubTotalMinimum)TextView tvSubTotalMinimum;
    @BindView(R.id.imEdiTip)View imEdiTip;
    @BindView(R.id.imvEditTax)View imvEditTax;

    /**
     * Takes the subtotal from the receipt using the fragment's flags and fees, raises it to the
     * receipt minimum when needed, rounds it to two decimals, and stores it on the receipt before
     * asking for the total. Example: a computed 4.20 with minimum 5 shows 5.00, the minimum label
     * and minimumFlag 1. A subtotal equal to the minimum also counts as minimum.
     */
    private void updateTotals() {
        double subTotal;
        subTotal = receipt.getSubTotal(isAirportSurcharge(), isHeavyTraffic(), other, tollFee, serviceFee);

        if (subTotal <= receipt.getMinimum()) {
            subTotal = NumberUtils.round(receipt.getMinimum(), 2);
            // show minimum fare
            tvSubTotalMinimum.setVisibility(View.VISIBLE);
            minimumFlag = 1;
        } else {
            subTotal = NumberUtils.round(subTotal, 2);
            // hide minimum fare
            tvSubTotalMinimum.setVisibility(View.GONE);
            minimumFlag = 0;
        }

        tvSubTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), subTotal));
        // buildPaymentJson reads this stored subtotal through receipt.getSubTotal(), so the
        // payment sends the subtotal the screen last showed.
        receipt.setSubTotal(subTotal);
        double total = receipt.getTotal(subTotal);
        tvTotalReceipt.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), total));
    }

    /**
     * The QR button stays unclickable until enableQRCodeButton or the next socket reply makes it
     * clickable again.
     */
    @OnClick(R.id.btnQRcode)
    void onQRCodeClick() {
        mButtonQRCode.setClickable(false);
        new QRCodeDialog(this).show();
    }

    @OnClick(R.id.btnApplePay)
    void onApplePayClick(){
        // After confirmation, sends the payment JSON with type 10 under "passengerPay" in request
        // mode 1. The button is re-enabled at once if the JSON cannot be built.
        Messages.showMessageConfirm(getActivity(), R.string.confirm_apple_pay, () -> {
            btnApplePay.setClickable(false);
            try {
                JSONObject object = buildPaymentJson(10);
                RequestEvent event = new RequestEvent(object, "passengerPay", this);
                event.setMode(1);
                sendRequest(event);
            } catch (JSONException e) {
                btnApplePay.setClickable(true);
                e.printStackTrace();
            }
        });
    }

    protected void enableQRCodeButton() {
        mButtonQRCode.setClickable(true);
    }

    /**
     * Each pay button here follows the same order: confirm, show progress, disable the button
     * against a second tap, then call sendPayment with its own type. The button becomes clickable
     * again on the next socket reply or on a fare format error.
     */
    @OnClick(R.id.btnCustomerPay)
    void onCustomerPay() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_store_card, () -> {
            Messages.showProgress(getActivity());
            mButtonCustomerPay.setClickable(false);
            sendPayment(1);
        });
    }

    @OnClick(R.id.btnDirectBilling)
    void onDirectBillingPay() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_direct, () -> {
            Messages.showProgress(getActivity());
            btnDirectBilling.setClickable(false);
            sendPayment(6);
        });
    }

    @OnClick(R.id.btnFleetCard)
    void onFleetCardPay(){
        Messages.showMessageConfirm(getActivity(), R.string.confirm_fleet_card, () -> {
            Messages.showProgress(getActivity());
            btnFleetCard.setClickable(false);
            sendPayment(3);
        });
    }

    @OnClick(R.id.btnCash)
    void onCashClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_cash, () -> {
            Messages.showProgress(getActivity());
            mButtonPayCash.setClickable(false);
            sendPayment(0);
        });
    }

    /**
     * Card entry is handed to InputCCActivity instead of being sent from here. It receives the
     * book id, whether the pricing type differs from 1, the pricing type and a type 2 payment JSON
     * as text.
     */
    @OnClick(R.id.btnInput)
    void onInputClick() {
        try {
            startActivity(InputCCActivity.getIntent(getActivity(), receipt.getBookId(),
                    receipt.getPricingType() != 1,
                    receipt.getPricingType(),
                    buildPaymentJson(2).toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnB2B)
    void onB2BClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_b2b_terminal, () -> {
            Messages.showProgress(getActivity(), R.string.process_terminal);
            mButtonB2BTerminal.setClickable(false);
            sendPayment(7);
        });
    }

    /**
     * Focuses first, then opens the keyboard from a posted task, so the keyboard targets the field
     * that now holds focus.
     */
    private void findStatusBottom(View v) {
        v.requestFocus();
        v.post(showKeyboardTask);
    }

    /**
     * Posted to the view's queue after requestFocus, so the keyboard opens once focus has settled.
     * It targets the tax field when that holds focus, otherwise editTip.
     */
    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imm != null)
                imm.showSoftInput(edtTax.hasFocus() ? edtTax : editTip, 0);
        }
    };

    @OnClick(R.id.btnPrePaid)
    void onPrePaidClick() {
        Messages.showMessageConfirm(getActivity(), R.string.confirm_pre_paid, () -> {
            Messages.showProgress(getActivity());
            btnPrePaid.setClickable(false);
            sendPayment(8);
        });
    }

    /**
     * Puts the cursor at the end of the tip before opening the keyboard.
     */
    @OnClick(R.id.imEdiTip)
    void onEditTipClick(){
        editTip.requestFocus();
        editTip.setSelection(editTip.length());
        findStatusBottom(editTip);
    }

    @OnClick(R.id.imvEditTax)
    void onEditTaxClick(){
        edtTax.requestFocus();
        edtTax.setSelection(edtTax.length());
        findStatusBottom(edtTax);
    }

    /**
     * Opens the subtotal editing dialog and keeps a reference, because the services dialog hides
     * and reshows it.
     */
    @OnClick(R.id.tvSubTotal)
    void onSubTotalClick(){
        receiptDialog = new ReceiptPendingDialog(this);
        receiptDialog.show();
    }

    /**
     * Needs receiptDialog from onSubTotalClick. The services dialog gets the full list plus the
     * current selection, and the subtotal dialog is closed while it is open.
     */
    protected  void showAdditionalServicesDialog(List<AddiServicesModel> list){
        additionalServicesDialog = new AdditionalServicesFeeDialog(this, list, services, receipt.getCurrencyISO());
        additionalServicesDialog.show();
        receiptDialog.cancelDialog();
    }

    /**
     * Keeps the confirmed selection for the payment payload, then reshows the subtotal dialog and
     * passes it the new service fee before closing the services dialog.
     */
    protected void onServicesConfirmed(double serviceFee, List<AddiServicesModel> addiServicesModels){
        this.services = new ArrayList<>();
        this.services = addiServicesModels;
        receiptDialog.show();
        receiptDialog.onServicesOK(serviceFee);
        additionalServicesDialog.cancelDialog();
    }

    /**
     * Clearing services makes the payment use the booking's own services again.
     */
    protected void resetServicesDialog(){
        additionalServicesDialog.cancelDialog();
        receiptDialog.show();
        services = null;
    }

    /**
     * Shows progress and sends the payment. A payload with "destination", which buildPaymentJson
     * adds for a booking in status 6, goes under "payForHardWare"; other payloads go under
     * "complete". A NumberFormatException shows a fare error and re-enables the pay buttons.
     */
    protected void sendPayment(int type) {
        try {
            Messages.showProgress(getActivity());

            JSONObject object = buildPaymentJson(type);
            String requestKey = object.has("destination") ? "payForHardWare" : "complete";
            RequestEvent event = new RequestEvent(object, requestKey, this);
            event.setMode(1);
            sendRequest(event);
        } catch (NumberFormatException e) {
            Messages.showToast(getActivity(), getString(R.string.input_correct_fare), false);
            resetButtonsClickable();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes eight pay buttons clickable again and leaves their visibility unchanged; card input is
     * not listed because it is never made unclickable here.
     */
    private void resetButtonsClickable() {
        mButtonCustomerPay.setClickable(true);
        mButtonQRCode.setClickable(true);
        btnApplePay.setClickable(true);
        btnDirectBilling.setClickable(true);
        mButtonPayCash.setClickable(true);
        mButtonB2BTerminal.setClickable(true);
        btnFleetCard.setClickable(true);
        btnPrePaid.setClickable(true);
    }

    /**
     * Builds the payment body from the receipt and the fragment state. Money values are rounded to
     * two decimals, except otherFees, tollFee and serviceFee, which are sent as stored;
     * applyEditedFees has already rounded them when it set them. Heavy traffic is sent only when
     * flagged, and tax only when active; otherwise each is 0.
     */
    final JSONObject buildPaymentJson(int paymentType) throws JSONException {
        double subTotal = receipt.getSubTotal();
        double total = receipt.getTotal(subTotal);
        total = NumberUtils.round(total, 2);

        JSONObject object = new JSONObject();
        object.put("paymentType", paymentType);
        object.put("total", total);
        object.put("fare", receipt.getFare());
        // Divider and fare text sit in their own try, so a failure there is printed and the rest
        // of the payload is still built.
        try {
            object.put("divider", fareDivider);
            object.put("fareText", editBasicFare.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        double heavyTrafficValue = isHeavyTraffic() ? receipt.getHeavyTraffic() : 0;
        object.put("heavyTraffic", heavyTrafficValue);
        object.put("airportSurcharge", receipt.getAirportSurcharge());

        object.put("promoCode", receipt.getPromoCode());
        object.put("currencyISO", receipt.getCurrencyISO());

        double promoAmount = NumberUtils.round(receipt.getPromoValueBaseOnSubTotal(), 2);
        object.put("promoAmount", promoAmount);
        double tip = NumberUtils.round(receipt.getTipValue(), 2);
        object.put("tip", tip);
        double techFee = NumberUtils.round(receipt.getTechFeeValue(), 2);
        object.put("techFee", techFee);
        double rushHourFeeEdit = NumberUtils.round(receipt.getRushHourEditValue(), 2);
        object.put("rushHour", rushHourFeeEdit);
        double bookingFee = NumberUtils.round(receipt.getCommissionValue(), 2);
        object.put("partnerCommission", bookingFee);
        double vat = 0;
        if (receipt.isTaxActive()){
            vat = NumberUtils.round(receipt.getTaxValueBaseOnSubTotal(), 2);
        }
        object.put("tax", vat);
        object.put("otherFees", other);
        subTotal = NumberUtils.round(receipt.getSubTotal(), 2);
        object.put("subTotal", subTotal);
        object.put("isMinimum", minimumFlag);
        object.put("otherFeesDetails", otherFeesDetails);
        object.put("tollFee", tollFee);
        object.put("serviceFee", serviceFee);
        object.put("services", getAddServicesActiveOnly());

        object.put("pricingType", receipt.getPricingType());

        // This booking comes from getBookingForPayment, not from the receipt's id. For status 6
        // its destination is serialized with Gson and its own book id is sent; otherwise the
        // receipt's book id is sent.
        Book book = SqlPersistentStore.getInstance(getActivity()).getBookingForPayment();
        if (book.getStatus() != 6) {
            object.put("bookId", receipt.getBookId());
        } else {
            Gson gson = new Gson();
            object.put("destination", new JSONObject(gson.toJson(book.getDestination())));
            object.put("bookId", book.getBookId());
        }

        return object;
    }


    /**
     * Chooses the services list: the dialog selection when set, else the booking's services, else
     * an empty list, and copies it before filtering. Each active service is serialized with Gson
     * into the array. Observable.fromIterable with no scheduler emits on the calling thread, so
     * the array is complete when returned.
     */
    public JSONArray getAddServicesActiveOnly(){
        Book book = SqlPersistentStore.getInstance(getActivity()).getBooking(receipt.getBookId());
        List<AddiServicesModel> models = services != null ? new ArrayList<>(services)
                : book.getServices() != null ? new ArrayList<>(book.getServices()) : new ArrayList<>();
        JSONArray services1 = new JSONArray();
        Observable.fromIterable(models).filter(models1 -> models1.isActive()).forEach(model1 -> {
            Gson gson = new Gson();
            services1.put(new JSONObject(gson.toJson(model1)));
        });
        return services1;
    }


    /**
     * On a socket disconnect while Messages reports something showing, runs the error path for a
     * "disconnect" response and sends a cancel request; other statuses are ignored.
     */
    @Subscribe
    public void onSocket(SocketEvent o) {
        switch (o.status) {
            case "disconnect":
                if (Messages.isShowing()) {
                    onSocketAbstractResponse(null, AppResponse.error("disconnect", null));
                    // send cancel request
                    RequestEvent event = new RequestEvent("cancel", 17, null);
                    sendRequest(event);
                }
                break;
        }
    }

    @Override
    protected void onSocketResponse(String key, AppResponse response) {
        // Every response, whatever its key, makes the pay buttons clickable again; a failed one
        // also closes the payment progress.
        if (!response.isSuccess()) {
            Messages.closeMessage();
        }
        resetButtonsClickable();
        switch (key) {
            case "ticketDetail":
                handleTicketDetail(response.getModel());
                break;

        }
    }

    /**
     * Handles the reply to the request from onViewCreated. On 200 the receipt is stored locally
     * and the screen is filled. On 404 or 500 the booking named in the arguments is deleted and
     * FragmentEvent(1) is posted, with any failure there ignored. Other codes leave the screen
     * unfilled.
     */
    private void handleTicketDetail(Object object) {
        DropOffResponse response = DropOffResponse.get(object);
        switch (response.getReturnCode()) {
            case HttpURLConnection.HTTP_OK:
                receipt = response.getResponse();
                SqlPersistentStore.getInstance(getActivity()).addReceipt(receipt);
                populateReceipt();
                break;
            case HttpURLConnection.HTTP_NOT_FOUND:
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                // remove the booking
                try {
                    String bookId = getArguments().getString(RECEIPT);
                    SqlPersistentStore.getInstance(getActivity()).deleteBook(bookId);
                    postEvent(new FragmentEvent(1));
                } catch (Throwable t) {

                }
                break;
        }
    }

    /**
     * Action 2 carries a payment result that needs checking; action 3 opens the completed screen
     * directly with the event object. Other actions are ignored.
     */
    @Subscribe
    public void paymentComplete(PaymentCompleteEvent event) {
        switch (event.getAction()) {
            case 2:
                handleClosePayment(event);
                break;
            case 3:
                openPaymentCompleted(event.getObject());
                break;
        }
    }

    /**
     * Codes 200 and 425 count as success only for this receipt's booking; a result for another
     * booking returns early and leaves the buttons as they are. On success, a driver reported off
     * shift has status 2 stored and posted, and the booking and its receipt are removed before the
     * completed screen opens.
     */
    private void handleClosePayment(PaymentCompleteEvent event) {
        Messages.closeMessage();
        JSONObject mDataObject = (JSONObject) event.getObject();
        PaymentResponse response = PaymentResponse.get(mDataObject);
        String error = null;
        switch (response.getReturnCode()) {
            case HttpURLConnection.HTTP_OK:
            case 425:
                if (receipt.getBookId().equals(response.getBookId())) {
                    FragmentActivity activity = getActivity();
                    if (!response.isOnShift()) {
                        SqlPersistentStore.getInstance(activity).updateStatusDriver(2);
                        bus.post(new Operation(2));
                    }

                    // ticket done
                    SqlPersistentStore.getInstance(activity).deleteBook(receipt.getBookId());
                    SqlPersistentStore.getInstance(activity).deleteReceipt(receipt.getBookId());
                    openPaymentCompleted(event.getObject());
                } else {
                    // response for another booking, ignore it
                    return;
                }
                break;
            // For 450, confirming offers only direct billing; for 451, the configured methods are
            // shown again.
            case 450:
                // not enough prepaid, ask user pay another way
                showPrePaidNotEnough(true);
                break;
            case 451:
                // not enough prepaid, ask user pay another way
                showPrePaidNotEnough(false);
                break;
            default:
                error = getString(ErrorCode.getErrorCode(response.getReturnCode()));
                break;
        }

        // Only the default branch sets error. An error text E with server message M shows as "E
        // (M)", and the pay buttons become clickable again.
        if (!TextUtils.isEmpty(error)) {
            resetButtonsClickable();
            String message;
            if (!TextUtils.isEmpty(response.getMessage())) {
                message = String.format(Locale.getDefault(), "%s (%s)", error, response.getMessage());
            } else {
                message = error;
            }
            Messages.showMessage(getActivity(), message);
        }
    }

    /**
     * Runs only after the driver confirms; until then the current buttons stay as they are.
     */
    private void showPrePaidNotEnough(boolean isContinue) {
        Messages.showMessageConfirm(getActivity(), R.string.pre_paid_not_enough, () -> {
            hidePaymentButtons();
            if (isContinue) {
                btnDirectBilling.setVisibility(View.VISIBLE);
            } else {
                showAvailablePaymentButtons();
            }
        });
    }

    /**
     * CLEAR_TOP removes any activities above an existing PaymentCompletedActivity in the task. The
     * payment data is passed as the object's string form under "receipt_payment".
     */
    private void openPaymentCompleted(Object object) {
        Intent intent = new Intent(getActivity(), PaymentCompletedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("receipt_payment", object.toString());
        startActivity(intent);
    }

    /**
     * Dismisses the no-show popup, if one was opened, before the view goes away.
     */
    @Override
    public void onDestroyView() {
        if(popupWindow!=null)
            popupWindow.dismiss();
        super.onDestroyView();
    }

    public String getTitle(){
        return getString(R.string.dropped_off);
    }

}
