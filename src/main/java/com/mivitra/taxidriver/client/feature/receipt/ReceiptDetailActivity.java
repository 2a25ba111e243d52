/*
 * Shows one finished trip's receipt, read from the launching intent's "receipt" extra, and lets
 * the driver expand a summary table, open a fee breakdown dialog, and email or print the receipt.
 * onCreate loads the receipt before updateMeterStatus fills the header and fare rows, hiding each
 * row whose fee flag is off. The breakdown dialog is kept in a field so that the
 * additional-services dialog can reopen it on Back. Email requests go out through callSocket and
 * are answered in onSocketResponse, which reads the address kept in the email field.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.AnimationUtils;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.PrintUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import static com.mivitra.taxidriver.client.core.utils.NumberUtils.roundNumber;

public class ReceiptDetailActivity extends DriverActivity {

    /**
     * Filled through ReceiptDetailActivity$$InjectAdapter.injectMembers; it must be set before
     * onCreate reaches updateMeterStatus, which titles it with the booking ID.
     */
    @Inject
    ActionBar actionBar;
    /**
     * The trip being shown; every view and dialog reads its amounts, fee flags and currency code
     * from this object.
     */
    Receipt receipt;
    /**
     * Breakdown dialog from onSubTotalClick, kept so that the Back button in getStatusLayout can
     * show it again.
     */
    AlertDialog dialog;
    /**
     * Last address submitted in the email dialog, reused in the success toast in onSocketResponse.
     */
    String email;

    @BindView(R.id.llSrc)
    LinearLayout llSrc;
    @BindView(R.id.tbScrollReceipt)
    TableLayout tbScrollReceipt;
    @BindView(R.id.ivScrollReceiptDetail)
    ImageView ivScrollReceiptDetail;

    /**
     * Whether the summary table is expanded; passed to AnimationUtils.scrollView and flipped after
     * each tap.
     */
    boolean scrollExpanded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scrollExpanded = false;
        // The receipt must be present in the "receipt" extra, because updateMeterStatus reads it
        // right away.
        receipt = (Receipt) getIntent().getSerializableExtra("receipt");
        updateMeterStatus();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.receipt_detail_activity;
    }

    /**
     * Runs once from onCreate, so changes made to receipt afterwards do not reach these views.
     */
    private void updateMeterStatus() {
        // Every amount below is formatted by roundNumber against this currency code.
        final String currency = receipt.getCurrencyISO();
        actionBar.setTitle(getString(R.string.bookID) + ": " + receipt.getBookId());
        ((TextView) findById(R.id.tvAddressFromReceiptDetail)).setText(receipt.getPickup());
        ((TextView) findById(R.id.tvAddressToReceiptDetail)).setText(receipt.getDestination());
        // The placeholder name "--- ---" leaves the customer view with its layout text.
        // Car-hailing trips show a fixed label in place of the name.
        if (!receipt.getCustomerName().equals("--- ---")) {
            ((TextView) findById(R.id.tvCustomer)).setText(receipt.getCustomerName());
            if ("Car-hailing".equals(receipt.getBookFrom())) {
                ((TextView) findById(R.id.tvCustomer)).setText(R.string.cab_hailing);
            }
        }
        ((TextView) findById(R.id.tvStatus)).setText(receipt.getPaiByString());

        ((TextView) findById(R.id.tvSubtotal)).setText(roundNumber(currency, receipt.getSubTotal()));
        ((TextView) findById(R.id.tvTaxReceipt)).setText(roundNumber(currency, receipt.getTax()));

        ((TextView) findById(R.id.tvFareReceiptDetail)).setText(roundNumber(currency, receipt.getFare()));
        ((TextView) findById(R.id.tvPromotionReceipt)).setText(roundNumber(currency, receipt.getPromoAmount()));
        ((TextView) findById(R.id.tvTotalCloseReceipt)).setText(roundNumber(currency, receipt.getTotal()));
        // Each optional fee has an active flag: when it is set, the amount is written; otherwise
        // the whole row container is hidden.
        if (receipt.isTechFeeActive()) {
            ((TextView) findById(R.id.tvTechFeeReceipt)).setText(roundNumber(currency, receipt.getTechFee()));
        } else {
            findById(R.id.rlTF).setVisibility(View.GONE);
        }
        // The booking fee row also appears for Partner and mDispatcher bookings, compared ignoring
        // case, even when its flag is off. It always shows the partner commission.
        if (receipt.isBookingFeeActive() || "Partner".equalsIgnoreCase(receipt.getBookFrom()) || "mDispatcher".equalsIgnoreCase(receipt.getBookFrom())) {
            ((TextView) findById(R.id.tvBookingFee)).setText(roundNumber(currency, receipt.getPartnerCommission()));
        } else {
            findById(R.id.rlBookingFee).setVisibility(View.GONE);
        }
        // The tax amount was already written above, so this step mainly decides whether the tax
        // row stays visible.
        if (receipt.isTaxActive()) {
            ((TextView) findById(R.id.tvTaxReceipt)).setText(roundNumber(currency, receipt.getTax()));
        } else {
            findById(R.id.rlTax).setVisibility(View.GONE);
        }
        // Only the value 1 shows the minimum note; any other value hides it.
        if (receipt.getIsMinimum() == 1) {
            findById(R.id.tvMinimum).setVisibility(View.VISIBLE);
        } else {
            findById(R.id.tvMinimum).setVisibility(View.GONE);
        }
        if (receipt.isTipActive()) {
            ((TextView) findById(R.id.tvTipReceipt)).setText(roundNumber(currency, receipt.getTip()));
        } else {
            findById(R.id.rlTipRCDT).setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.rlResponseTime, R.id.llResponse, R.id.rlResponse})
    void onStatusClick() {

    }


    @OnClick({R.id.llScr, R.id.ivScrollReceiptDetail})
    protected void onScrollClick() {
        // The animation receives the state before the tap, and only then are the arrow and the
        // flag updated.
        AnimationUtils.scrollView(tbScrollReceipt, llSrc, ivScrollReceiptDetail, scrollExpanded);
        scrollExpanded = updateStatusViews();
    }

    /**
     * Sets the arrow for the pre-tap state and returns the opposite value, which becomes the new
     * scrollExpanded. For example, when collapsed (false) it sets down_src and returns true.
     */
    boolean updateStatusViews() {
        if (scrollExpanded) {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.up_scr);
        } else {
            ivScrollReceiptDetail.setBackgroundResource(R.drawable.down_src);
        }
        return !scrollExpanded;
    }

    @OnClick(R.id.rlSubTotal)
    void onSubTotalClick() {
        // A fresh breakdown dialog is built on each tap of the subtotal row and stored in the
        // dialog field.
        AlertDialog.Builder builder = Messages.getBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.receipt_detail_dialog, null, false);
        builder.setView(view);
        final String currency = receipt.getCurrencyISO();

        ((TextView) view.findViewById(R.id.tvBasicFare)).setText(roundNumber(currency, receipt.getFare()));
        ((TextView) view.findViewById(R.id.tvSubTotal)).setText(roundNumber(currency, receipt.getSubTotal()));

        // Here and for each fee below, a row and its divider view are hidden together when the fee
        // is inactive.
        if (receipt.isServiceActive()) {
            view.findViewById(R.id.llAddlFee).setVisibility(View.VISIBLE);
            view.findViewById(R.id.viewADLF).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tvAddlFee)).setText(roundNumber(currency, receipt.getServiceFee()));
        } else {
            view.findViewById(R.id.llAddlFee).setVisibility(View.GONE);
            view.findViewById(R.id.viewADLF).setVisibility(View.GONE);
        }

        if (receipt.getIsMinimum() == 1) {
            view.findViewById(R.id.tvMinimumDialog).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.tvMinimumDialog).setVisibility(View.GONE);
        }
        if (receipt.isAirportActive()) {
            ((TextView) view.findViewById(R.id.tvAirportSurchg)).setText(roundNumber(currency, receipt.getAirportSurcharge()));
        } else {
            view.findViewById(R.id.llAirportSurcharge).setVisibility(View.GONE);
            view.findViewById(R.id.viewAF).setVisibility(View.GONE);
        }
        if (receipt.isHeavyTrafficActive()) {
            ((TextView) view.findViewById(R.id.tvSurchg)).setText(roundNumber(currency, receipt.getHeavyTraffic()));
        } else {
            view.findViewById(R.id.llSurcharge).setVisibility(View.GONE);
            view.findViewById(R.id.viewHT).setVisibility(View.GONE);
        }
        if (receipt.isOtherFeeActive()) {
            ((TextView) view.findViewById(R.id.tvOtherFee)).setText(roundNumber(currency, receipt.getOtherFees()));
        } else {
            view.findViewById(R.id.llOthersFee).setVisibility(View.GONE);
            view.findViewById(R.id.viewOF).setVisibility(View.GONE);
        }

        if (receipt.isRushHourActive()) {
            ((TextView) view.findViewById(R.id.tvRushHour)).setText(roundNumber(currency, receipt.getRushHour()));
        } else {
            view.findViewById(R.id.llRushHour).setVisibility(View.GONE);
            view.findViewById(R.id.viewRH).setVisibility(View.GONE);
        }
        if (receipt.isMeetDriverActive()) {
            ((TextView) view.findViewById(R.id.tvMeetDriver)).setText(roundNumber(currency, receipt.getMeetDriverFee()));
        } else {
            view.findViewById(R.id.llMeetDriver).setVisibility(View.GONE);
            view.findViewById(R.id.viewMeet).setVisibility(View.GONE);
        }

        if (receipt.isTollFeeActive()) {
            ((TextView) view.findViewById(R.id.tvTollFee)).setText(roundNumber(currency, receipt.getTollFee()));
        } else {
            view.findViewById(R.id.llTollFee).setVisibility(View.GONE);
            view.findViewById(R.id.viewTollFee).setVisibility(View.GONE);
        }

        view.findViewById(R.id.llAddlFee).setOnClickListener(view1 -> {
            if (receipt.getServices() != null && receipt.getServices().size() > 0) {
                getStatusLayout();
            }
        });

        // Passing null gives the button no action of its own; the show listener attaches one that
        // cancels the dialog.
        builder.setNegativeButton(getString(R.string.close), null);
        dialog = builder.create();
        // The button can only be looked up once the dialog exists and is shown, hence the show
        // listener.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> d.cancel()));
        // Opens the services list and closes this dialog; the list's Back button shows this dialog
        // again.
        view.findViewById(R.id.llAddlFee).setOnClickListener(view12 -> {
            getStatusLayout();
            dialog.cancel();
        });
        dialog.show();
    }

    /**
     * Lists receipt.getServices() with the receipt's currency in a second dialog. Its Back button
     * reshows the stored breakdown dialog, so onSubTotalClick must have run first.
     */
    void getStatusLayout() {
        AlertDialog.Builder builder = Messages.getBuilder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);
        builder.setView(view);
        ListView lvAddiFees = (ListView) view.findViewById(R.id.lvAddiFees);
        AdditionalServicesCompletedAdapter adapter = new AdditionalServicesCompletedAdapter(this);
        adapter.setCurrencyISO(receipt.getCurrencyISO());
        adapter.addAll(receipt.getServices());
        lvAddiFees.setAdapter(adapter);
        builder.setNegativeButton(getString(R.string.back), null);

        // This local dialog shadows the field, so the breakdown dialog is reached through
        // ReceiptDetailActivity.this.
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
            dialog.cancel();
            ReceiptDetailActivity.this.dialog.show();
        }));
        dialog.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Email opens the send dialog and printer starts printing. Any other item closes the
        // screen with the same transition as onBackPressed.
        if (item.getItemId() == R.id.action_email_receipt) {
            showDuplicatedAccount();
        } else if (item.getItemId() == R.id.action_printer) {
            updateLocale();
        } else {
            finish();
            overridePendingTransition(R.anim.from_right_to_left, 0);
        }
        return true;
    }

    private void updateLocale() {
        // PrintUtils receives the receipt and the event bus; no reference to it is kept here.
        new PrintUtils(this, null, receipt, bus);
    }

    private void showDuplicatedAccount() {
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);
        edtEmailTo.setOnClickListener(view1 -> {
            onScrollClick();
        });
        // On Send, the trimmed address is checked first for emptiness and then for format, and
        // each failure shows a toast. Only a valid address starts the progress and the sendMailApp
        // request with the booking ID.
        Messages.showMessageConfirm(this, view, R.string.cancel, R.string.send, () -> {
            // Stored in a field rather than a local so that onSocketResponse can name it in its
            // toast.
            email = edtEmailTo.getText().toString().trim();
            if (!TextUtils.isEmpty(email)) {
                if (EmailValidator.validate(email)) {
                    Messages.showProgress(ReceiptDetailActivity.this);
                    JSONObject jsonSendReceipt = ServiceUtils.getJSONSendReceipt(email, receipt.getBookId(), true);
                    callSocket(new RequestEvent(jsonSendReceipt, "sendMailApp", ReceiptDetailActivity.this));
                } else {
                    Messages.showToast(ReceiptDetailActivity.this, getString(R.string.invalidate_email), false);
                }
            } else {
                Messages.showToast(ReceiptDetailActivity.this, getString(R.string.email_first), false);
            }
        });
    }

    @Override
    public void onSocketResponse(String key, AppResponse response) {
        // Any reply closes the progress; a failed one gets the connection toast from DriverActivity.
        Messages.closeMessage();
        // Only successful responses are read. The model is taken as a JSONObject, and a returnCode
        // of "200" counts as sent.
        if (response.isSuccess()) {
            JSONObject object = (JSONObject) response.getModel();
            try {
                if ("200".equals(object.getString("returnCode"))) {
                    //sent ok
                    Messages.showToast(ReceiptDetailActivity.this, getString(R.string.send_receipt_ok, email), true);
                } else {
                    //error
                    Messages.showToast(ReceiptDetailActivity.this, getString(R.string.send_receipt_error), true);
                }
            } catch (JSONException e) {
                // A response without returnCode ends here, with the progress closed and no toast
                // shown.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_email_print, menu);
        // The printer item stays visible only when the store requires a hardware meter and either
        // the connection state equals 3 or BtMeterApplication reports a connected meter.
        if ((getHardwareConnectionState() != 3 && !BtMeterApplication.getAppInstance().isMeterConnected()) || !SqlPersistentStore.getInstance(this).isRequireHardwareMeter()) {
            menu.findItem(R.id.action_printer).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onBackPressed() {
        // Uses the same closing transition as the fallback branch of onOptionsItemSelected.
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
