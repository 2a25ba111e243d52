/*
 * Lets the driver top up credit. The driver enters an amount and a currency, picks a saved card or
 * adds a new one, and a top-up request goes out over the socket. Pressing next with a non-empty
 * amount requests the card list, and the reply opens an AddNewCardDialog with those cards.
 * setSelectedCard sends the top-up, whose reply either finishes with RESULT_OK on code 200 or
 * shows an error. addNewCard instead passes the same amount data to InputCCActivity, and an OK
 * result from it closes the dialog and finishes with RESULT_OK; going back finishes with
 * RESULT_CANCELED.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.CreditBalance;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.ListCardResponse;
import com.mivitra.taxidriver.client.core.network.response.TopUpResponse;
import com.mivitra.taxidriver.client.core.payment.ErrorCode;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.receipt.InputCCActivity;
import com.mivitra.taxidriver.client.feature.report.CurrencyAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpActivity extends DriverActivity {

    /**
     * Current balances per currency, supplied by the starting intent; getStatusLayout reads the
     * one that matches the chosen currency.
     */
    private ArrayList<CreditBalance> balances;
    /**
     * Kept so onActivityResult can cancel the open dialog once a new card succeeds.
     */
    private AddNewCardDialog addCardDialog;
    @BindView(R.id.spnCurrencies)
    Spinner mSpnCurrencies;

    @BindView(R.id.edtAmount)
    EditText edtAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<Currency> currencies = SqlPersistentStore.getInstance(this).getCurrencies();
        // With no stored currencies the spinner gets no adapter, so getStatusLayout falls back to
        // USD.
        if (currencies != null && !currencies.isEmpty()) {
            ArrayAdapter<Currency> spnLabelAdapter = new CurrencyAdapter(this, R.layout.item_spinner_currency_topup);
            spnLabelAdapter.addAll(currencies);
            mSpnCurrencies.setAdapter(spnLabelAdapter);
        }

        // The "balance" extra must hold an ArrayList of CreditBalance, since it is cast to one and
        // later iterated.
        balances = (ArrayList<CreditBalance>) getIntent().getSerializableExtra("balance");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.top_up_activity;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rt;
        switch (item.getItemId()) {
            // The toolbar up arrow goes through onBackPressed, so it also reports RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                rt = true;
                break;
            default:
                rt = super.onOptionsItemSelected(item);
                break;
        }
        return rt;
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.btnNext)
    void onNextClick() {
        // Only emptiness is checked here; the text is later sent unparsed as the amount string.
        if (TextUtils.isEmpty(edtAmount.getText().toString())) {
            Messages.showToast(this, R.string.error_input_amount, false);
            edtAmount.requestFocus();
        } else {
            updateStatusViews();
        }
    }

    private void updateStatusViews() {
        // Requests the driver's saved cards; the dialog is built in onSocketResponse when the
        // reply arrives.
        RequestEvent event = new RequestEvent("getListCard", this);
        callSocket(event);
    }

    /**
     * Failed responses are otherwise ignored; the progress shown before a top-up is closed when
     * the request fails.
     */
    @Override
    public void onSocketResponse(String requestName, AppResponse response) {
        if (response.isSuccess()) {

            // Request names other than these two, deleteListCreditToken among them, get no
            // handling here.
            switch (requestName) {
                case "getListCard":
                    // Each card-list reply replaces addCardDialog with a new dialog that shows the
                    // returned cards.
                    ListCardResponse listCardResponse = ListCardResponse.get(response.getModel());
                    addCardDialog = new AddNewCardDialog(this, listCardResponse.getCards());
                    addCardDialog.show();
                    break;
                case "topupDriverBalance":
                    Messages.closeMessage();
                    handleTopUpResponse(response.getModel());
                    break;
            }
        } else if ("topupDriverBalance".equals(requestName)) {
            Messages.closeMessage();
        }
    }

    private void handleTopUpResponse(Object response) {

        TopUpResponse topUpResponse = TopUpResponse.get(response);
        // A return code of 200 means success; any other code is mapped through ErrorCode to a
        // string resource.
        switch (topUpResponse.getReturnCode()) {
            case 200:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                int errorCode = topUpResponse.getReturnCode();
                String errorMessage = getString(ErrorCode.getErrorCode(errorCode));

                // The error is shown only when the mapped string is non-empty, and a server
                // message, if any, is appended in parentheses, as in "<error> (<message>)".
                if (!TextUtils.isEmpty(errorMessage)) {
                    Messages.showMessage(this, !TextUtils.isEmpty(topUpResponse.getMessage()) ?
                            String.format(Locale.getDefault(), "%s (%s)", errorMessage, topUpResponse.getMessage()) : errorMessage);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked, so any OK result, such as the one from InputCCActivity
        // started with code 101, ends the top-up.
        if (resultCode == RESULT_OK) {
            if (addCardDialog != null) {
                addCardDialog.cancelDialog();
            }
            setResult(resultCode);
            finish();
        }
    }

    public void addNewCard() {
        JSONObject statusLayout = getStatusLayout();
        // The 1 and the status JSON are handed to InputCCActivity; its OK result is handled in
        // onActivityResult.
        Intent intent = InputCCActivity.getIntent(this, 1, statusLayout.toString());
        startActivityForResult(intent, 101);
    }

    /**
     * Builds the request body shared by top-up and new-card flows. It holds the raw amount text,
     * currencyISO from the spinner or USD when nothing is selected, and currentAmount from the
     * first balance with that ISO, else 0. Example: with EUR selected and balances USD 5 and EUR
     * 12, currentAmount is 12.
     */
    @NonNull
    private JSONObject getStatusLayout() {

        String amount = edtAmount.getText().toString();

        JSONObject object = new JSONObject();
        try {
            object.put("amount", amount);
            object.put("currentAmount", 0);
            Currency currency = (Currency) mSpnCurrencies.getSelectedItem();
            String currencyISO = "USD";
            if (currency != null) {
                currencyISO = currency.getIso();
            }

            for (CreditBalance balance : balances) {
                if (currencyISO.equals(balance.getCurrencyISO())) {
                    object.put("currentAmount", balance.getValue());
                    break;
                }
            }

            object.put("currencyISO", currencyISO);
        } catch (JSONException ex) {
            // A JSON failure only prints the trace, so the returned object may lack the keys that
            // were still to be added.
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * Sends the top-up with the chosen card as topupDriverBalance, made of the status body plus
     * the card's localToken; the progress shown here is closed when the reply arrives.
     */
    public void setSelectedCard(CreditCard item) {
        final JSONObject layoutStatus = getStatusLayout();
        try {
            layoutStatus.put("localToken", item.getLocalToken());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        Messages.showProgress(this);
        final RequestEvent event = new RequestEvent(layoutStatus, "topupDriverBalance", this);
        callSocket(event);
    }

    public void deleteCard(CreditCard item) {
        // The gateway defaults to Braintree unless a stored "credit" payment method names one.
        String selectedPayGate = "Braintree";
        PaymentMethod paymentMethod = SqlPersistentStore.getInstance(this).getPaymentMethods("credit");
        if (paymentMethod != null) {
            selectedPayGate = paymentMethod.getGateway();
        }

        // The request takes a list of cards, so the single card is wrapped in a one-element array
        // under listCard.
        JSONArray listCard = new JSONArray();
        JSONObject card = new JSONObject();
        try {
            card.put("gateway", selectedPayGate);
            card.put("localToken", item.getLocalToken());
            card.put("crossToken", item.getCrossToken());
            listCard.put(card);

            JSONObject layoutStatus = new JSONObject();
            layoutStatus.put("listCard", listCard);
            RequestEvent event = new RequestEvent(layoutStatus, "deleteListCreditToken", this);
            callSocket(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
