/*
 * Shows the outcome of a finished payment from a JSON receipt passed in the launching intent, and
 * can collect a like or dislike before going back to the main screen. onCreate parses the receipt,
 * sets the payment label, total, button visibility and toast, and sends a sendMailApp request over
 * the socket. Any failure there drops into one catch, and the remaining views stay as the layout
 * made them. The fields rating, customerId, bookId and receiptJson, filled in onCreate, are read
 * later by the Done, back, signature and print handlers; the radio group listener keeps checkedId
 * current.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import javax.inject.Inject;

import org.json.JSONObject;

public class PaymentCompletedActivity extends DriverActivity {
    /**
     * Intent extra keys; only RECEIPT_PAYMENT and RECEIPT_COMPLETE_FROM are read in this class.
     */
    public static final String RECEIPT_PAYMENT = "receipt_payment";
    public static final String RECEIPT_COMPLETE_FROM = "completeFrom";
    public static final String PAX_ID = "passengerId";
    public static final String CORPORATE_RATING = "corporate_rating";
    public static final String CORPORATE_SIGNATURE = "corporate_signature";
    /**
     * Package-private so PaymentCompletedActivity_ViewBinding can assign these from the layout.
     */
    @BindView(R.id.tvPaymentMethod)
    TextView tvPaymentMethod;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.btnPrint)
    Button btnPrint;
    @BindView(R.id.llRateDriver)
    LinearLayout llRateDriver;
    @BindView(R.id.btnTravelerSignature)
    Button btnTravelerSignature;
    @BindView(R.id.rgLike)
    RadioGroup mRadioGroup;
    @BindView(R.id.edtComment)
    EditText edtComment;
    JSONObject receiptJson;

    /**
     * Filled in by PaymentCompletedActivity$$InjectAdapter through its ActionBar binding.
     */
    @Inject
    ActionBar actionBar;

    private boolean rating;
    private String customerId;
    String bookId;
    /**
     * Starts as a like, so if the radio group never reports a change, Done sends a like.
     */
    int checkedId = R.id.rbLike;

    @Override
    protected int getLayoutId() {
        return R.layout.payment_completed_activity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startServiceIfNeeded();
        actionBar.setTitle(getString(R.string.complete));
        actionBar.setDisplayHomeAsUpEnabled(false);
        Intent intent = getIntent();
        // A missing extra, or text that is not JSON, fails on the next line and is caught at the
        // end of the try.
        String receipt = intent.getStringExtra(RECEIPT_PAYMENT);
        try {
            receiptJson = new JSONObject(receipt);
            // Accepts the receipt either bare or wrapped, e.g. {"response":{"ticket":{...}}} and
            // {"ticket":{...}} both reach the same ticket.
            if (receiptJson.has("response")) {
                receiptJson = receiptJson.getJSONObject("response");
            }
            JSONObject ticket = receiptJson.getJSONObject("ticket");
            String paymentType = ticket.getString("paidBy");
            // Cases match exactly, including letter case; any paidBy not listed, e.g. "Debit",
            // shows the generic paid-by-card text.
            switch (paymentType) {
                case "Cash":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_cash);
                    break;
                case "Fleet card":
                case "External card":
                case "B2BTerminal":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_fleet_card);
                    break;
                case "Personal card":
                case "Credit":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_personal_card);
                    break;
                case "Corporate card":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_corporate_card);
                    break;
                case "Direct invoicing":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_direct_billing);
                    break;
                case "Prepaid":
                case "Corporate prepaid":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_pre_paid);
                    break;
                case "QR Code":
                    tvPaymentMethod.setText(R.string.you_get_paid_by_qr_code);
                    break;
                case "mDispatcher card":
                    tvPaymentMethod.setText(getString(R.string.you_get_paid_by_dispatcher_card));
                    break;
                case "Apple pay":
                    tvPaymentMethod.setText(R.string.got_pay_apple);
                    break;
                default:
                    tvPaymentMethod.setText(String.format(getString(R.string.you_get_paid_by), getString(R.string.text_card)));
                    break;
            }
            // getBoolean, getString and getInt throw when a key is missing or has the wrong type,
            // which skips everything after it in this block, including the receipt email and the
            // print button setup.
            rating = ticket.getBoolean("rating");
            customerId = ticket.getString("customerId");
            int pricingType =  ticket.getInt("pricingType");
            boolean travellerSignature = ticket.getBoolean("travellerSignature");
            // When prices are hidden or pricingType is 1, both the total and the rating panel stay
            // gone; only otherwise does rating decide whether the panel shows.
            if (SqlPersistentStore.getInstance(this).isHidePrice() || pricingType == 1) {
                tvTotal.setVisibility(View.GONE);
                llRateDriver.setVisibility(View.GONE);
            } else {
                String currency = ticket.getString("currencyISO");
                double total = ticket.getDouble("total");
                tvTotal.setText(NumberUtils.roundNumber(currency, total));
                llRateDriver.setVisibility(rating ? View.VISIBLE : View.GONE);
            }
            btnTravelerSignature.setVisibility(travellerSignature ? View.VISIBLE : View.GONE);
            // Defaults to false, so a caller that omits the flag gets the generic
            // payment-completed toast.
            boolean fromPax = intent.getBooleanExtra(RECEIPT_COMPLETE_FROM, false);
            if (fromPax) {
                if (paymentType.equals("Apple pay")) {
                    Messages.showToast(this, getString(R.string.pax_completed), true);
                }else {
                    Messages.showToast(this, getString(R.string.cc_completed), true);
                }
            } else {
                Messages.showToast(this, getString(R.string.payment_completed), true);
            }
            String email = ticket.getString("psgEmail");
            // Kept in a field because onDoneClick and onSignatureClick send it later; if parsing
            // fails before this line it stays null.
            bookId = ticket.getString("bookId");
            SqlPersistentStore.getInstance(this).cleanTrackingAndMessage(bookId);
            JSONObject jsonSend = ServiceUtils.getJSONSendReceipt(email, bookId, false);
            RequestEvent event = new RequestEvent(jsonSend, "sendMailApp", this);
            callSocket(event);
            // The print button follows the hardware-meter setting, not anything in the receipt.
            boolean isPrint = SqlPersistentStore.getInstance(this).isRequireHardwareMeter();
            btnPrint.setVisibility(isPrint ? View.VISIBLE : View.GONE);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Registered outside the try so the choice is tracked even when the receipt could not be
        // parsed.
        mRadioGroup.setOnCheckedChangeListener((group, id) -> {
            checkedId = id;
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Empty, so any socket reply delivered to this screen is ignored.
     */
    @Override
    protected void onSocketResponse(final String event, final AppResponse response) {
    }

    @Override
    public void onBackPressed() {
        // Checked before super.onBackPressed because once that call runs the activity is already
        // finishing, and the same check inside onDoneClick would come too late to keep the screen.
        if (rating && checkedId == R.id.rbDislike && TextUtils.isEmpty(edtComment.getText())) {
            Messages.showToast(this, R.string.error_input_feed_back, true);
            return;
        }
        // A dislike without a comment keeps the screen open, as Done does. Otherwise the super
        // call runs first, then Done logic, so the rating and navigation run after the activity
        // starts finishing.
        super.onBackPressed();
        onDoneClick();
    }

    @OnClick(R.id.btnDone)
    protected void onDoneClick() {
        // When the ticket did not ask for a rating, Done goes straight to navigation and sends
        // nothing.
        if (rating) {
            if (checkedId == R.id.rbDislike) {
                // Only a dislike needs a comment: rbDislike with an empty box shows the error and
                // returns without navigating, while rbLike with an empty box is sent.
                if (TextUtils.isEmpty(edtComment.getText())) {
                    Messages.showToast(this, R.string.error_input_feed_back, true);
                    return;
                }
            }
            // The like flag is true only for rbLike; any other checked id is sent as a dislike,
            // along with the comment text and customerId.
            JSONObject jsonLike = ServiceUtils.getJSONLike(bookId, checkedId == R.id.rbLike, edtComment.getText().toString(), customerId);
            RequestEvent event = new RequestEvent(jsonLike, "rating", this);
            event.setMode(1);
            callSocket(event);
        }
        // Runs whether or not a rating was sent.
        openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(1));
    }

    @OnClick(R.id.btnTravelerSignature)
    protected void onSignatureClick() {
        Intent intent = new Intent(this, SignatureActivity.class);
        // The extra key is spelled bookID, so the receiving screen must read that exact key.
        intent.putExtra("bookID", bookId);
        startActivity(intent);
    }

    @OnClick(R.id.btnPrint)
    protected void onPrintClick() {
        // The instance is not kept, so only what its constructor does takes effect; receiptJson is
        // still null if the first parse in onCreate failed.
        PrintUtils print = new PrintUtils(this, receiptJson, null, bus);
    }
}
