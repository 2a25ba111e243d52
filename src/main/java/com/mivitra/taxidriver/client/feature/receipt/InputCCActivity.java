/*
 * Collects a driver's card details, typed, scanned with card.io or swiped on an audio reader, and
 * sends them with the JSON payment object from the launching Intent over the socket. onCreate
 * parses the extras, loads the stored credit payment method, and either submits at once for
 * gateways that need no card entry or wires up the form. submitPayment validates the fields,
 * merges them into the shared paymentData and, for Stripe, fetches a token first;
 * updateMeterStatus then picks the socket API. Replies reach handlePaymentResponse, which
 * finishes, shows an error, or opens a code or URL dialog whose input re-enters submitPayment as
 * data3ds.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.britebex.models.SwipedCard;
import com.britebex.models.Tender;
import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.network.QUpWebServiceApi;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.PaymentResponse;
import com.mivitra.taxidriver.client.core.payment.CardEditText;
import com.mivitra.taxidriver.client.core.payment.CardHolderEditText;
import com.mivitra.taxidriver.client.core.payment.CardListener;
import com.mivitra.taxidriver.client.core.payment.CardType;
import com.mivitra.taxidriver.client.core.payment.CvvEditText;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.payment.MonthYearEditText;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.feature.receipt.event.PaymentCompleteEvent;
import com.mivitra.taxidriver.client.feature.report.CustomReportAdapter;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class InputCCActivity extends DriverActivity implements CardEditText.OnCardTypeChangedListener
        , CardListener
        , UniMagSwipe.Callbacks {
    /**
     * Request code for the card.io scan; onActivityResult matches it to copy the scanned number
     * back.
     */
    public static final int SCAN_CARD = 100;
    /**
     * Intent extra keys shared by the two getIntent factories and onCreate.
     */
    public static final String PAYMENT_OBJECT = "paymentObject";
    public static final String BOOK_ID = "bookId";
    public static final String TYPE = "type";
    public static final String IS_SHOW_ZIP = "isShowZip";
    public static final String PRICING_TYPE = "pricingType";

    /**
     * Set from the IS_SHOW_ZIP extra in onCreate (defaulting to false there), then ANDed with the
     * server's isShowZipCode answer; it decides both whether the address fields are shown and
     * whether they are required and sent.
     */
    private boolean showZipCode = true;

    @Inject
    ActionBar actionBar;

    @BindView(R.id.llForUnion)
    LinearLayout llForUnion;

    @BindView(R.id.containZipCode)
    View mContainZipCode;

    @BindView(R.id.tvStatus)
    TextView tvStatus;

    @BindView(R.id.edtCardNumber)
    CardEditText mCardEt;

    @BindView(R.id.edtExpDate)
    MonthYearEditText mMonthYearEt;

    @BindView(R.id.edtCVV)
    CvvEditText mCvvEt;

    @BindView(R.id.edtPostalCode)
    EditText mZipEt;

    @BindView(R.id.editCity)
    EditText mCityEt;

    @BindView(R.id.editState)
    EditText mStateEt;

    @BindView(R.id.edtAddress)
    EditText mAddressEt;

    @BindView(R.id.edtCardHolder)
    CardHolderEditText mHolderEt;

    @BindView(R.id.spnCountry)
    AutoCompleteTextView mCountrySpin;

    @BindView(R.id.edtCreditCode)
    EditText edtCreditCode;

    @BindView(R.id.spnCreditType)
    Spinner spnCreditType;

    /**
     * Parsed from the PAYMENT_OBJECT extra and mutated in place by every submit path before being
     * sent whole; if parsing fails in onCreate it is never assigned and stays null.
     */
    private JSONObject paymentData;
    private PaymentMethod paymentMethod;
    /**
     * The PIN, OTP or verification-code dialog currently in use; kept so later responses can
     * cancel it through updateLocale or before a new OTP dialog.
     */
    AlertDialog smsDialog;
    /**
     * True only when the PRICING_TYPE extra is 1; chooses which Stripe public key is read from the
     * store.
     */
    private boolean isFixedPricing;
    /**
     * Copied from the TYPE extra; 1 sends the data as a balance top-up and makes error dialogs
     * finish the screen, anything else pays a booking.
     */
    int requestType = 0;

    /**
     * Order must match the spinner rows, because the selected position indexes this array when the
     * credit type is sent.
     */
    private String[] creditTypes;

    /**
     * Download dialog for the reader's auto-configuration; created once in onDownloading and
     * closed on COMPLETED.
     */
    AlertDialog progressDialog;
    TextView downloadProgressText;
    private UniMagSwipe swipeReader;
    /**
     * Previous reader status, so an ERROR can be reported differently depending on whether it came
     * during processing or download.
     */
    private UniMagSwipe.Status lastSwipeStatus;

    /**
     * Booking payment: TYPE is left unset so requestType stays 0 and the result goes to "complete"
     * or "payForHardWare".
     */
    public static Intent getIntent(Context context, String bookId, boolean isShowZip, int pricingType, String paymentObject) {
        final Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra(PAYMENT_OBJECT, paymentObject);
        intent.putExtra(BOOK_ID, bookId);
        intent.putExtra(PRICING_TYPE, pricingType);
        intent.putExtra(IS_SHOW_ZIP, isShowZip);
        return intent;
    }

    /**
     * Call used with a request type and no booking id, so the title falls back to the credit card
     * label and the zip fields are always requested by the caller.
     */
    public static Intent getIntent(Context context, int type, String paymentObject) {
        final Intent intent = new Intent(context, InputCCActivity.class);
        intent.putExtra(TYPE, type);
        intent.putExtra(IS_SHOW_ZIP, true);
        intent.putExtra(PAYMENT_OBJECT, paymentObject);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvStatus.setText(R.string.disconnect);
        TextView tvTitle = (TextView) findById(R.id.tvTitleSwipe);
        tvTitle.setText(Html.fromHtml(getString(R.string.card_swiping)));
        // Any failure in parsing the extras is only logged; the remaining fields keep their
        // defaults and paymentData stays unassigned.
        try {
            final Intent intent = getIntent();
            paymentData = new JSONObject(intent.getStringExtra(PAYMENT_OBJECT));
            // Only the value 1 counts as fixed pricing; a missing extra reads as 0.
            isFixedPricing = intent.getIntExtra(PRICING_TYPE, 0) == 1 ;
            requestType = intent.getIntExtra(TYPE, 0);
            String bookId = intent.getStringExtra(BOOK_ID);
            if(!TextUtils.isEmpty(bookId)){
                actionBar.setTitle(getString(R.string.bookID) + ": " + bookId);
            } else {
                actionBar.setTitle(R.string.credit_card);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // May be null when no credit method is stored; the fallbacks then differ, "Braintree" for
        // the card field and "mercury" in submitPayment.
        paymentMethod = SqlPersistentStore.getInstance(this).getPaymentMethods("credit");
        if(paymentMethod != null){
            // The swipe reader is only set up for this gateway; other gateways never create
            // swipeReader, so the lifecycle forwards below skip it.
            if("Britebex".equalsIgnoreCase(paymentMethod.getGateway())) {
                updateStatusViews();
            }
            String paymentGateway = paymentMethod.getGateway();
            // These gateways take no card fields: the payment is sent straight away and the return
            // skips all form wiring, leaving the card listeners unset.
            if(paymentGateway.equalsIgnoreCase("Expresspay") || paymentGateway.equalsIgnoreCase("PayCorp")) {
                submitPayment(null);
                return;
            }
        }
        getStatusLayout();
        // The caller's choice is stored first; the server's isShowZipCode reply in
        // onSocketResponse can only narrow it to false.
        showZipCode = getIntent().getBooleanExtra(IS_SHOW_ZIP, false);
        callSocket(new RequestEvent("isShowZipCode", this));

        final CountryCardAdapter countryAdapter = new CountryCardAdapter(this);
        countryAdapter.addAll(Constants.getCountries());
        mCountrySpin.setAdapter(countryAdapter);

        // Opens the country list as soon as the field gains focus, without waiting for typed text.
        mCountrySpin.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                mCountrySpin.showDropDown();
            }
        });

        // Row order here fixes the value sent as creditType, because submitPayment looks it up by
        // the spinner's selected position.
        creditTypes = new String[]{
                getResources().getString(R.string.id_card),
                getResources().getString(R.string.passport),
                getResources().getString(R.string.officer_pass),
                getResources().getString(R.string.hm_visiter_pass),
                getResources().getString(R.string.t_visiter_pass),
                getResources().getString(R.string.other)
        };
        //create an adapter to describe how the items are displayed
        ArrayAdapter<String> spinnerArrayAdapter = new CustomReportAdapter(this, R.layout.item_spinner_cab, creditTypes);
        //set the view for the Drop down list
        spinnerArrayAdapter.setDropDownViewResource(R.layout.item_spinner_cab);
        spnCreditType.getLayoutParams();
        //set the ArrayAdapter to the spinner
        spnCreditType.setAdapter(spinnerArrayAdapter);
        spinnerArrayAdapter.notifyDataSetChanged();
    }

    /**
     * The reader needs RECORD_AUDIO; without it the request uses code 105 and the reader is built
     * later in onRequestPermissionsResult, otherwise it is built and started now.
     */
    private void updateStatusViews(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.RECORD_AUDIO}, 105);
        } else{
            swipeReader = UniMagSwipe.with(this);
            swipeReader.setCallbacks(this);
            swipeReader.onCreate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(swipeReader != null){
            swipeReader.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The reader is created only for code 105 with the first result granted; a denial leaves
        // swipeReader null and manual entry still works.
        if (requestCode == 105 && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            swipeReader = UniMagSwipe.with(this);
            swipeReader.setCallbacks(this);
            swipeReader.onCreate();
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(swipeReader != null){
            swipeReader.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The reader is released before the activity's own teardown runs.
        if(swipeReader != null){
            swipeReader.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.input_cc_activity;
    }

    private void getStatusLayout() {
        // The activity serves both as card-type listener and full-text listener; the gateway name,
        // or "Braintree" when none is stored, is handed to the card field.
        mCardEt.setFullTextListener(this, this, paymentMethod != null ? paymentMethod.getGateway() : "Braintree");
        mMonthYearEt.setFullTextListener(this);
        mCvvEt.setFullTextListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to consumed; only unknown items fall through to the superclass result.
        boolean isConsumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.actionDone:
                // The done action always starts a fresh submission with no data3ds.
                submitPayment(null);
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
        }
        return isConsumed;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Finishes with a slide-in animation instead of the default back handling.
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @OnClick(R.id.imvScan)
    public void onScanCardClick() {
        // Expiry, CVV and postal code are not requested and manual entry is not suppressed; only
        // the card number is copied back into the form.
        Intent intent = new Intent(this, CardIOActivity.class);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, false);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, false);
        intent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);
        intent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, false);
        intent.putExtra(CardIOActivity.EXTRA_USE_CARDIO_LOGO, false);
        startActivityForResult(intent, SCAN_CARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SCAN_CARD:
                if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                    CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                    mCardEt.setText(scanResult.cardNumber);
                }
                break;
        }
    }

    /**
     * data3ds is null on the first attempt and later carries the text from the code dialogs or the
     * card dialog; org.json's put with a null value removes the key, so a plain resubmit clears an
     * earlier code.
     */
    private void submitPayment(String data3ds) {
        String paymentGateway;
        if (paymentMethod != null){
            paymentGateway = paymentMethod.getGateway();
        } else {
            paymentGateway = "mercury";
        }
        try {
            paymentData.put("data3ds", data3ds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // These gateways send paymentData as it stands, with no validation and no card fields
        // added.
        if("Expresspay".equalsIgnoreCase(paymentGateway) || "PayCorp".equalsIgnoreCase(paymentGateway)) {
            Messages.showProgress(this);
            updateMeterStatus();
            return;
        }

        final String holder = mHolderEt.getText().toString();
        final String expiredDate = mMonthYearEt.getExpDateYear();
        final String cvv = mCvvEt.getText().toString();
        final String address = mAddressEt.getText().toString();
        final String city = mCityEt.getText().toString();
        final String state = mStateEt.getText().toString();
        final String zipCode = mZipEt.getText().toString();
        final String creditNumber = mCardEt.getCardNumber();
        final String country = mCountrySpin.getText().toString();
        final String creditCode = edtCreditCode.getText().toString().trim();

        // For this gateway only emptiness of the card number and CVV is checked; the format checks
        // of the two fields are skipped.
        boolean isPayfort = paymentGateway.equalsIgnoreCase("Payfort");
        // Checks run in order and the first failure shows a toast, focuses that field and sends
        // nothing.
        if (TextUtils.isEmpty(holder)) {
            Messages.showToast(this, R.string.error_input_cardholder, false);
            mHolderEt.requestFocus();
        } else if (TextUtils.isEmpty(creditNumber)) {
            Messages.showToast(this, R.string.error_input_card_number, false);
            mCardEt.requestFocus();
        } else if (!isPayfort && !mCardEt.isValid()) {
            Messages.showToast(this, R.string.error_card_number_invalid, false);
            mCardEt.requestFocus();
        } else if (TextUtils.isEmpty(expiredDate)) {
            Messages.showToast(this, R.string.error_input_exp_date, false);
            mMonthYearEt.requestFocus();
        } else if (!mMonthYearEt.isValid()) {
            Messages.showToast(this, R.string.error_exp_date_invalid_format, true);
            mMonthYearEt.requestFocus();
        } else if (TextUtils.isEmpty(cvv)) {
            Messages.showToast(this, R.string.error_input_security_code, false);
            mCvvEt.requestFocus();
        } else if (!isPayfort && !mCvvEt.isValid()) {
            Messages.showToast(this, R.string.cvv_invalid, false);
            mCvvEt.requestFocus();
        } else {
            // Address, city, postal code and country are required only while zip fields are shown;
            // state is sent but never required.
            if (showZipCode) {
                if (TextUtils.isEmpty(address)) {
                    Messages.showToast(this, R.string.error_input_address, false);
                    mAddressEt.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(city)) {
                    Messages.showToast(this, R.string.error_input_city, false);
                    mCityEt.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(zipCode)) {
                    Messages.showToast(this, R.string.postal_code_input_error, false);
                    mZipEt.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(country)) {
                    Messages.showToast(this, R.string.error_input_country, false);
                    mCountrySpin.requestFocus();
                    return;
                }
            }
            // A UnionPay card cannot be submitted without the credit code from the extra section.
            if(TextUtils.isEmpty(creditCode) && mCardEt.getCardType() == CardType.UNION_PAY){
                Messages.showToast(this, R.string.null_credit_code, false);
                edtCreditCode.requestFocus();
            } else {
                try {
                    paymentData.put("cardNumber", creditNumber);
                    paymentData.put("expiredDate", expiredDate);
                    paymentData.put("cvv", cvv);
                    paymentData.put("cardHolder", holder);
                    // Credit type and code are added only for UnionPay cards, the type taken from
                    // the spinner row via creditTypes.
                    if(mCardEt.getCardType() == CardType.UNION_PAY){
                        paymentData.put("creditType", creditTypes[spnCreditType.getSelectedItemPosition()]);
                        paymentData.put("creditCode", creditCode);
                    }
                    if (showZipCode) {
                        paymentData.put("postalCode", zipCode);
                        paymentData.put("street", address);
                        paymentData.put("city", city);
                        paymentData.put("state", state);
                        paymentData.put("country", country);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // For Stripe the card is turned into a token first, and the request is sent from
                // onSuccess with the token JSON added under "token".
                if (paymentGateway.equalsIgnoreCase("Stripe")) {
                    try {
                        final String publishKey = SqlPersistentStore.getInstance(this).getPublicKey(isFixedPricing);
                        // Without a public key for the current pricing type the payment stops with
                        // an error toast and no progress is shown.
                        if(TextUtils.isEmpty(publishKey)) {
                            Messages.showToast(this, R.string.error_415, false);
                        } else {
                            Messages.showProgress(this);
                            int[] expDate = mMonthYearEt.getExpDate();
                            // getExpDate supplies month at index 0 and year at index 1, matching
                            // the month and year arguments of the Stripe card builder.
                            Card.Builder builder = new Card.Builder(creditNumber, expDate[0], expDate[1], cvv).name(holder);
                            if (showZipCode) {
                                builder.addressZip(zipCode)
                                        .addressLine1(address)
                                        .addressCity(city)
                                        .addressState(state)
                                        .addressCountry(country);
                            }
                            Card card = builder.build();
                            Stripe stripe = new Stripe(this, publishKey);
                            stripe.createToken(card, new TokenCallback() {
                                @Override
                                public void onError(Exception error) {
                                    Messages.showMessage(InputCCActivity.this, error.getLocalizedMessage());
                                }

                                @Override
                                public void onSuccess(Token token) {
                                    try {
                                        // The whole token is serialised with Gson into one string
                                        // value before the socket call.
                                        paymentData.put("token", new Gson().toJson(token));
                                        updateMeterStatus();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        // Any exception while building the card or calling Stripe only closes the
                        // message; nothing is sent.
                        Messages.closeMessage();
                    }
                } else {
                    Messages.showProgress(this);
                    updateMeterStatus();
                }
            }
        }
    }

    /**
     * Top-up (requestType 1) uses "topupDriverBalance" with mode 0; any other type uses mode 1 and
     * sends "payForHardWare" when paymentData has a "destination" key, else "complete".
     */
    private void updateMeterStatus() {
        String apiName;
        int callType = 1;
        if (requestType == 1) {
            apiName = "topupDriverBalance";
            callType = 0;
        } else {
            apiName = paymentData.has("destination") ?
                    "payForHardWare" : "complete";
        }
        RequestEvent requestEvent = new RequestEvent(paymentData, apiName, this);
        requestEvent.setMode(callType);
        callSocket(requestEvent);
    }

    /**
     * Swiped cards mark paymentType 4 and send the raw track data; the API and mode are chosen as
     * in updateMeterStatus, so a top-up (requestType 1) goes to "topupDriverBalance".
     */
    private void submitSwipedCard(String trackData) {
        try {
            paymentData.put("paymentType", 4);
            paymentData.put("cardTracks", trackData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String apiName = requestType == 1 ? "topupDriverBalance" : paymentData.has("destination") ?
                "payForHardWare" : "complete";
        RequestEvent requestEvent = new RequestEvent(paymentData, apiName, this);
        requestEvent.setMode(requestType == 1 ? 0 : 1);
        callSocket(requestEvent);
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // An unsuccessful payment reply only closes its progress.
        if (!response.isSuccess() && !"isShowZipCode".equals(action)) {
            Messages.closeMessage();
        }
        if (response.isSuccess()) {
            switch (action) {
                case "isShowZipCode":
                    // zip code fields are shown only when both the caller and the server allow them
                    showZipCode = showZipCode && (Boolean) response.getModel();
                    mContainZipCode.setVisibility(showZipCode ? View.VISIBLE : View.GONE);
                    break;
                case "complete":
                    try {
                        // An onShift value of false in the reply sets the stored driver status to
                        // 2 and posts Operation(2) before the reply goes to handlePaymentResponse.
                        JSONObject responseObj = ((JSONObject) response.getModel()).getJSONObject("response");
                        if (responseObj.has("onShift") && !responseObj.getBoolean("onShift")) {
                            SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                            bus.post(new Operation(2));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Messages.closeMessage();
                    handlePaymentResponse(action, (JSONObject) response.getModel());
                    break;
                case "topupDriverBalance":
                    Messages.closeMessage();
                    handlePaymentResponse(action, (JSONObject) response.getModel());
                    break;
            }
        }
    }

    @Subscribe
    public void onPaymentComplete(PaymentCompleteEvent event) {
        // Only action 1 is handled and treated as a "complete" reply delivered over the bus.
        switch (event.getAction()) {
            case 1:
                Messages.closeMessage();
                handlePaymentResponse("complete"
                        , (JSONObject) event.getObject());
                break;
        }
    }

    /**
     * The positive button's listener is set in the show callback, so an empty entry only shows a
     * toast and leaves the dialog open. A typed 1234 is sent as data3ds "PIN1234" or "OTP1234";
     * the button is then disabled for 20 seconds by an Rx timer and the dialog is cancelled.
     */
    private void showHardwareLostDialog(boolean isPin) {
        AlertDialog.Builder builder = Messages.getBuilder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);
        final EditText smsEditText = (EditText) dialogView.findViewById(R.id.edtSMSCode);
        TextView tvPIN = (TextView) dialogView.findViewById(R.id.tvPIN);
        builder.setCancelable(false);
        if (isPin) {
            tvPIN.setText(R.string.pin);
            smsEditText.setHint(R.string.enter_pin);
        } else {
            tvPIN.setText(R.string.otp);
            smsEditText.setHint(R.string.enter_otp);
        }
        getString(R.string.done);
        String action = isPin ? getString(R.string.next) : getString(R.string.done);
        builder.setView(dialogView)
                .setPositiveButton(action, null)
                .setNegativeButton(getString(R.string.cancel), null);
        smsDialog = builder.create();
        smsDialog.setOnShowListener(dialog -> {
            Button button = smsDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                if (!TextUtils.isEmpty(smsEditText.getText().toString().trim())) {
                    submitPayment(isPin ?
                            "PIN" + smsEditText.getText().toString().trim() :
                            "OTP" + smsEditText.getText().toString().trim());
                    smsEditText.setText("");

                    button.setClickable(false);
                    Observable
                            .timer(20000, TimeUnit.MILLISECONDS)
                            .subscribe((t) -> runOnUiThread(() -> button.setClickable(true)));
                    smsDialog.cancel();
                } else {
                    if (isPin) {
                        Messages.showToast(InputCCActivity.this, R.string.please_enter_pin, false);
                    } else {
                        Messages.showToast(InputCCActivity.this, R.string.enter_otp, false);
                    }
                }
            });
        });
        smsDialog.show();
    }

    /**
     * Codes 200 and 425 count as success: a returned URL opens the card dialog, a top-up returns
     * RESULT_OK, and a booking payment updates driver status if off shift, deletes the local
     * booking and receipt, posts PaymentCompleteEvent with action 3 and finishes. The other codes
     * either open a code dialog or set an error text.
     */
    private void handlePaymentResponse(String action, JSONObject response) {
        PaymentResponse paymentResponse = PaymentResponse.get(response);
        String error = null;
        switch (paymentResponse.getReturnCode()) {
            case 200:
            case 425:
                if (!TextUtils.isEmpty(paymentResponse.getUrl())) {
                    showCardDialog(paymentResponse.getUrl());
                } else {
                    if ("topupDriverBalance".equals(action)) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        boolean isOnShift = paymentResponse.isOnShift();
                        if (!isOnShift) {
                            SqlPersistentStore.getInstance(this).updateStatusDriver(2);
                            bus.post(new Operation(2));
                        }
                        String bookIdCur = getIntent().getStringExtra(BOOK_ID);
                        SqlPersistentStore.getInstance(this).deleteBook(bookIdCur);
                        SqlPersistentStore.getInstance(this).deleteReceipt(bookIdCur);
                        bus.post(new PaymentCompleteEvent(response, 3));
                        updateLocale();
                        finish();
                    }
                }
                break;
            // Opens the verification-code dialog, whose raw text is resubmitted as data3ds.
            case 457: {// needed verify by code
                showDuplicatedAccount();
                break;
            }
            case 458: {
                error = getString(R.string.author_failed);
                updateLocale();
                break;
            }
            case 459:
                error = getString(R.string.bank_unsupport);
                updateLocale();
                break;
            case 461: {
                error = getString(R.string.card_unsupport);
                updateLocale();
                break;
            }
            case 462: {
                error = getString(R.string.card_name_invalid);
                updateLocale();
                break;
            }
            case 464: {
                error = getString(R.string.bank_unsupport_code);
                updateLocale();
                break;
            }
            case 468:
                // Asks for a PIN, which is resubmitted with the "PIN" prefix.
                showHardwareLostDialog(true);
                break;
            case 469: {
                // Any code dialog still open is cancelled before the OTP dialog replaces it.
                if (smsDialog != null) {
                    smsDialog.cancel();
                }
                showHardwareLostDialog(false);
                break;
            }
            case 470:
                error = getString(R.string.email_required);
                updateLocale();
                break;
            case 471: { // invalid pin
                error = getString(R.string.invalid_pin);
                updateLocale();
                break;
            }
            case 472: { // invalid OTP
                error = getString(R.string.invalid_otp);
                updateLocale();
                break;
            }
            default:
                // Unlisted codes map to a message through ErrorCode; this path leaves any open
                // code dialog as it is.
                error = getString(ErrorCode.getErrorCode(paymentResponse.getReturnCode()));
                break;
        }
        // A server message is appended in brackets, so error "X" with message "Y" shows "X (Y)";
        // dismissing the message finishes only in top-up mode.
        if (!TextUtils.isEmpty(error)) {
            Messages.showMessage(this, !TextUtils.isEmpty(paymentResponse.getMessage()) ?
                            String.format(Locale.getDefault(), "%s (%s)", error, paymentResponse.getMessage()) : error
                    , () -> {
                        if (requestType == 1) {
                            finish();
                        }
                    });
        }
    }

    /**
     * Cancels the current code dialog if it is showing; each error case calls it so a rejected
     * code closes the entry dialog.
     */
    private void updateLocale() {
        if (smsDialog != null && smsDialog.isShowing()) {
            smsDialog.cancel();
        }
    }

    /**
     * The code is sent as typed, without a prefix, and unlike the PIN dialog this one stays open
     * after submitting until a later response cancels it; the button is again locked for 20
     * seconds.
     */
    private void showDuplicatedAccount() {
        AlertDialog.Builder builder = Messages.getBuilder(this);
        final View dialogView = getLayoutInflater().inflate(R.layout.sms_verify_dialog, null, false);
        final EditText smsEditText = (EditText) dialogView.findViewById(R.id.edtSMSCode);
        builder.setView(dialogView)
                .setPositiveButton(getString(R.string.done), null)
                .setNegativeButton(getString(R.string.cancel), null);
        smsDialog = builder.create();
        smsDialog.setOnShowListener(dialog -> {
            Button button = smsDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view -> {
                submitPayment(smsEditText.getText().toString().trim());
                smsEditText.setText("");

                button.setClickable(false);
                Observable
                        .timer(20000, TimeUnit.MILLISECONDS)
                        .subscribe((t) -> button.setClickable(true));
            });
        });
        smsDialog.show();
    }

    private void showCardDialog(String url) {
        // The dialog's result is cast to a String and resubmitted as data3ds.
        CardDialog cardDialog = new CardDialog(this, url, (Object response) -> {
            submitPayment((String) response);
        });
        cardDialog.show();
    }

    @Override
    public void onFullTextChange(int step) {
        // Step 0 means the card number is complete: the UnionPay check runs and focus moves to
        // expiry; step 1 moves to CVV; any later step moves to the address only while zip fields
        // are shown.
        if (step == 0) {
            hideConnectionView();
            mMonthYearEt.requestFocus();
        } else if (step == 1) {
            mCvvEt.requestFocus();
        } else if (showZipCode) {
            mAddressEt.requestFocus();
        }
    }

    /**
     * The UnionPay section is hidden first; only for non-UnionPay cards from fleets in
     * FLEET_BINCHECK does the server check the number. A 200 reply with a true response forces the
     * card type to UNION_PAY and shows the section; a failure keeps it hidden.
     */
    private void hideConnectionView() {
        llForUnion.setVisibility(View.GONE);
        if (mCardEt.getCardType() != CardType.UNION_PAY) {
            DeviceDB deviceDB = DeviceDB.getInstance(this);
            String fleetId = deviceDB.getFleetId();
            if (PaymentMethod.FLEET_BINCHECK.contains(fleetId)) {
                Map<String, Object> params = new HashMap<>();
                params.put("fleetId", fleetId);
                params.put("cardNumber", mCardEt.getCardNumber());
                QUpRestAdapter
                        .createApi(this, QUpWebServiceApi.class)
                        .checkUnion(params)
                        .compose(Observables.apply())
                        .subscribe(response -> {
                            if (response.getReturnCode() == 200 && response.isResponse()) {
                                mCardEt.updateCardType(CardType.UNION_PAY);
                                llForUnion.setVisibility(View.VISIBLE);
                            } else {
                                llForUnion.setVisibility(View.GONE);
                            }
                        }, throwable -> {
                            AppResponse.error("error", throwable);
                            llForUnion.setVisibility(View.GONE);
                        });
            }
        }
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        // Passes the new card type on so the CVV field validates against it.
        mCvvEt.setCardType(cardType);
    }

    @Override
    public void onStatusChange(UniMagSwipe.Status status) {
        switch (status){
            case PROCESSING:
                tvStatus.setText(R.string.processing);
                break;
            case CONNECTING:
                tvStatus.setText(R.string.connecting);
                break;
            case CONNECTED:
                tvStatus.setText(R.string.connected);
                // Swiping starts as soon as the reader reports it is connected.
                swipeReader.beginSwipe();
                break;
            // The toast depends on the previous status: a failure during processing reports a
            // failed swipe, during download a failed auto-detection; other errors show nothing.
            case ERROR:
                if(lastSwipeStatus != null){
                    switch (lastSwipeStatus) {
                        case PROCESSING:
                            Messages.showToast(this, R.string.swipe_card_failed, false);
                            break;
                        case DOWNLOAD:
                            Messages.showToast(this, R.string.error_auto_detect_unimag, false);
                            break;
                    }
                }
                break;
            case READY_FOR_CARD:
                tvStatus.setText(R.string.ready_for_card);
                break;
            case COMPLETED:
                if(progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                break;
            default:
                tvStatus.setText(R.string.disconnect);
                break;
        }
        // Recorded after the switch so the next ERROR can see which stage failed.
        lastSwipeStatus = status;
    }

    @Override
    public void onDownloading(int progress) {
        // Marking the status as DOWNLOAD lets a following ERROR report an auto-detection failure.
        lastSwipeStatus = UniMagSwipe.Status.DOWNLOAD;
        // The text is updated only once the dialog exists; the first call builds the dialog
        // showing "0", and later calls show the value passed, for example "40".
        runOnUiThread(() -> {
            if(downloadProgressText != null) {
                downloadProgressText.setText(getString(R.string.auto_config_unimag, String.valueOf(progress)));
            }
        });
        runOnUiThread(() -> {
            if(progressDialog == null) {
                View dialogView = getLayoutInflater().inflate(R.layout.progress_bar, null, false);
                downloadProgressText = (TextView) dialogView.findViewById(R.id.tvMess);
                downloadProgressText.setText(getString(R.string.auto_config_unimag, "0"));
                progressDialog = Messages.getBuilder(this).setView(dialogView).show();
            }
        });
    }

    @Override
    public void onTimeOut(String title) {
        Messages.showToast(this, title, true);
    }

    @Override
    public void onCardData(Tender tender) {
        // Only swiped-card tenders carry track data; any other tender is reported as a failed
        // swipe and nothing is sent.
        if(tender instanceof SwipedCard){
            Messages.showProgress(this);
            String trackData = ((SwipedCard)tender).getTrackData();
            submitSwipedCard(trackData);
        } else {
            Messages.showMessage(this, R.string.swipe_card_failed);
        }
    }
}
