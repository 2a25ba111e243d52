/*
 * Shows the driver's earnings summary for one currency and one date range, and opens other
 * activities from its rows. On view creation it reads display flags and the currency list from
 * SqlPersistentStore and sets the range to this week. After that, each currency selection or
 * pull-to-refresh sends a "reportSettlement" request with the current range and currency. Replies
 * arrive in onSocketResponse, which routes them by event name to handlers that fill the summary
 * views or open the settlement list. The options-menu calendar dialog replaces the range with one
 * of five presets or a custom from/to pair, then requests a new report. The dateRange and
 * currencyIso fields are shared by every later request, so each must be set before a request is
 * sent.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.ListSettlementResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.receipt.ReceiptActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportFragment extends DriverFragment {

    @BindView(R.id.tvCashReceived) TextView tvCashReceived;
    @BindView(R.id.tvDriverDeduc) TextView tvDriverDeduc;
    @BindView(R.id.tvTransactionFee) TextView tvTransactionFee;
    @BindView(R.id.tvGrossEarnings) TextView tvGrossEarnings;
    @BindView(R.id.tvSettlement) TextView tvSettlement;
    @BindView(R.id.viewAboveSettlement) View viewAboveSettlement;
    @BindView(R.id.tvTotalNetEarnings) TextView tvTotalNetEarnings;
    @BindView(R.id.tvTotalRides) TextView tvTotalRides;
    @BindView(R.id.tvTotalRidesPayment) TextView tvTotalRidesPayment;
    @BindView(R.id.tvTotalTips) TextView tvTotalTips;
    @BindView(R.id.tvNetEarningsBottom) TextView tvNetEarningsBottom;

    @BindView(R.id.spnCurrencies) Spinner spnCurrencies;

    @BindView(R.id.llDriverDeduc) LinearLayout llDriverDeduc;
    @BindView(R.id.llCashReceive) LinearLayout llCashReceive;
    @BindView(R.id.llTransactionFee) LinearLayout llTransactionFee;
    @BindView(R.id.tvWhatDate) TextView tvWhatDate;

    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;

    @BindView(R.id.llHidePrice) LinearLayout llHidePrice;

    /**
     * ISO code of the currency picked in the spinner. It is sent with every report and settlement
     * request, passed to the opened activities and used by NumberUtils rounding. It stays null
     * until the spinner reports a selection.
     */
    private String currencyIso;
    /**
     * Start and end timestamps, in "yyyy-MM-dd HH:mm:ss" form, of the range the report covers;
     * index 0 is the start. Refresh and currency changes resend this pair, so every range choice
     * in the calendar dialog must store into it.
     */
    String[] dateRange;
    /**
     * True only while the calendar dialog is in custom from/to mode; the positive button reads it
     * to choose between the date pickers and the preset wheel.
     */
    boolean useCustomRange;

    private String reportTag;
    private String settlementTag;

    @Override
    protected int getLayoutId() {
        return R.layout.report_new_activity;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        setTitleRes(R.string.menuReport);
        final Activity activity = getActivity();
        // The settlement row and the divider above it are shown or hidden together from the stored
        // flag.
        if (SqlPersistentStore.getInstance(activity).isShowSettlementHistory()) {
            viewAboveSettlement.setVisibility(View.VISIBLE);
            tvSettlement.setVisibility(View.VISIBLE);
        } else {
            viewAboveSettlement.setVisibility(View.GONE);
            tvSettlement.setVisibility(View.GONE);
        }
        if (SqlPersistentStore.getInstance(activity).isShowTransactionFee()) llTransactionFee.setVisibility(View.VISIBLE);
        else llTransactionFee.setVisibility(View.GONE);
        updateCashReceiveVisibility();
        // This block is visible when isHidePrice is false, the inverse of how the other flags are
        // used.
        if (!SqlPersistentStore.getInstance(getActivity()).isHidePrice()) llHidePrice.setVisibility(View.VISIBLE);
        else llHidePrice.setVisibility(View.GONE);
        List<Currency> currencies = SqlPersistentStore.getInstance(activity).getCurrencies();
        final CurrencyAdapter currencyAdapter = new CurrencyAdapter(activity, R.layout.item_spinner_currency);
        currencyAdapter.addAll(currencies);
        spnCurrencies.setAdapter(currencyAdapter);
        // The default range is this week. It must be set before the selection listener is
        // attached, since onItemSelected reads both entries of dateRange.
        dateRange = getThisWeekRange();
        spnCurrencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The currency is stored first so that requestReport sends the newly chosen ISO
                // code.
                currencyIso = currencyAdapter.getItem(position).getIso();
                requestReport(dateRange[0], dateRange[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        swipe_refresh_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
                // Reuses the range last stored in dateRange, so a refresh repeats the current
                // report instead of going back to this week.
                requestReport(dateRange[0], dateRange[1]);
            }
        });
    }

    private void updateCashReceiveVisibility() {
        PaymentMethod paymentMethod = SqlPersistentStore.getInstance(getActivity()).getPaymentMethods("cash");
        // The cash row is visible only when a cash payment method exists in the store and is
        // active; a null lookup hides it.
        llCashReceive.setVisibility((paymentMethod != null && paymentMethod.isActive()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Start and end fall on the same day, today at 00:00:00 and 23:59:59, in the device's default
     * time zone because no zone is given.
     */
    final String[] getTodayRange() {
        String[] dateRange = new String[2];
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        dateRange[0] = String.format("%s 00:00:00", myFormat.format(calendar.getTime()));
        dateRange[1] = String.format("%s 23:59:59", myFormat.format(calendar.getTime()));
        return dateRange;
    }

    final String[] getThisWeekRange() {
        String[] dateRange = new String[2];
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // The end is formatted before the calendar moves, so the order of these two format calls
        // matters.
        dateRange[1] = String.format("%s 23:59:59", myFormat.format(calendar.getTime()));
        // Setting DAY_OF_WEEK stays within the current week, whose bounds come from the vi_VN
        // calendar's first day of week, not from the formatter's locale.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        dateRange[0] = String.format("%s 00:00:00", myFormat.format(calendar.getTime()));
        return dateRange;
    }

    final String[] getLastWeekRange() {
        String[] dateRange = new String[2];
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // From this week's Monday, stepping back one day gives the Sunday that ends last week, and
        // six more days give its Monday. For example, with Monday on day 15 the range runs from
        // day 8 00:00:00 to day 14 23:59:59; add handles month boundaries.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        dateRange[1] = String.format("%s 23:59:59", myFormat.format(calendar.getTime()));
        calendar.add(Calendar.DAY_OF_YEAR, -6);
        dateRange[0] = String.format("%s 00:00:00", myFormat.format(calendar.getTime()));
        return dateRange;
    }

    final String[] getThisMonthRange() {
        String[] dateRange = new String[2];
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        // Digits and colons are not pattern letters in SimpleDateFormat, so 23:59:59 is copied
        // literally after the date.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
        dateRange[1] = myFormat.format(calendar.getTime());
        // The calendar moves to day 1 only after the end has been formatted, so the range runs
        // from the first of this month through today.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        myFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());
        dateRange[0] = myFormat.format(calendar.getTime());
        return dateRange;
    }

    final String[] getLastMonthRange() {
        String[] dateRange = new String[2];
        Calendar calendar = Calendar.getInstance(new Locale("vi", "VN"));
        // The month is stepped back before day 1 is set, so the result is the first of the
        // previous month even when today is day 31 and that month is shorter.
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.getDefault());   // first day of last month
        dateRange[0] = myFormat.format(calendar.getTime());
        // getActualMaximum gives the real length of that month, for example 30 for April or 29 for
        // a leap-year February, so the end is the last day of last month.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        myFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59", Locale.getDefault());
        dateRange[1] = myFormat.format(calendar.getTime());
        return dateRange;
    }

    private void requestReport(String startTime, String endTime) {
        // Builds the query from the given range and the current currencyIso. The reply returns to
        // onSocketResponse under "reportSettlement", which must match the case there.
        JSONObject jsonReport = ServiceUtils.getJSONGetReport(startTime, endTime, currencyIso);
        sendRequest(new RequestEvent(jsonReport, "reportSettlement", this));
    }

    @OnClick(R.id.llBookingDetails) void onBookingDetailsClick() {
        Intent i = new Intent(getActivity(), ReportActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The selected currency is passed under the "currency" extra.
        i.putExtra("currency", currencyIso);
        startActivity(i);
    }

    @OnClick(R.id.llReceipt) void onReceiptClick() {
        startActivityClearTop(ReceiptActivity.class);
    }

    @OnClick(R.id.llSettlement) void onSettlementClick() {
        // The progress shown here is closed in handleSettlementResponse or in the failure branch
        // of onSocketResponse.
        Messages.showProgress(getActivity());
        // Only the first page is requested: offset 0 with up to 20 entries.
        getListSettlement(0, 20);
    }

    public void getListSettlement(int offset, int limit){
        JSONObject requestTicket = ServiceUtils.getJSONGetListSettlement(offset, limit, currencyIso);
        // The reply comes back under "settlementHistory" and, on success, goes to
        // handleSettlementResponse.
        sendRequest(new RequestEvent(requestTicket, "settlementHistory", this));
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // Neither handler runs for unsuccessful responses; only the progress and refresh state are
        // reset for them.
        if (response.isSuccess()) {
            // Events other than these two names are ignored; the names must match those given to
            // RequestEvent.
            switch (event) {
                case "settlementHistory":
                    handleSettlementResponse(response.getModel());
                    break;
                case "reportSettlement":
                    handleReportResponse(response.getModel());
                    break;
            }
        } else if ("settlementHistory".equals(event)) {
            Messages.closeMessage();
        } else if ("reportSettlement".equals(event)) {
            swipe_refresh_list.setRefreshing(false);
        }
    }

    private void handleReportResponse(Object model) {
        // The refresh spinner is stopped before parsing, so it stops even if the JSON is malformed
        // or the return code is not 200.
        swipe_refresh_list.setRefreshing(false);
        JSONObject result = (JSONObject) model;
        try {
            // The inner returnCode is checked separately from the outer success flag. Any code
            // other than 200 shows a connection error and leaves the views unchanged.
            if (200 == result.getInt("returnCode")) {
                JSONObject response = result.getJSONObject("response");
                displayReport(response);
            } else {
                String mess = getString(R.string.error_connection);
                Messages.showToast(getActivity(), mess, false);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    private void displayReport(JSONObject response) {
        try {
            // Missing keys read as 0. All values are read before any view is set, so a present key
            // that is not numeric throws before any text changes and the old figures stay.
            double netEarning = !response.has("netEarning") ? 0 : response.getDouble("netEarning");
            int totalRides = !response.has("totalRides") ? 0 : response.getInt("totalRides");
            double ridePayments = !response.has("ridePayments") ? 0 : response.getDouble("ridePayments");
            double tip = !response.has("tip") ? 0 : response.getDouble("tip");
            double grossEarning = !response.has("grossEarning") ? 0 : response.getDouble("grossEarning");
            double totalCash = !response.has("totalCash") ? 0 : response.getDouble("totalCash");
            double transactionFee = !response.has("transactionFee") ? 0 : response.getDouble("transactionFee");
            double driverDeduc = !response.has("driverDeduction") ? 0 : response.getDouble("driverDeduction");
            // Net earnings are written to both the top total and the bottom line.
            tvTotalNetEarnings.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, netEarning)));
            tvTotalRides.setText(String.valueOf(totalRides));
            tvTotalRidesPayment.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, ridePayments)));
            tvTotalTips.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, tip)));
            tvGrossEarnings.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, grossEarning)));
            tvCashReceived.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, totalCash)));
            tvTransactionFee.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, transactionFee)));
            tvNetEarningsBottom.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, netEarning)));
            // The deduction row shows only when the stored setting allows it and the amount is
            // positive; zero or negative deductions hide it.
            if (SqlPersistentStore.getInstance(getActivity()).isShowDriverDeduc() && driverDeduc > 0) {
                llDriverDeduc.setVisibility(View.VISIBLE);
                tvDriverDeduc.setText(String.valueOf(NumberUtils.roundNumber(currencyIso, driverDeduc)));
            } else {
                llDriverDeduc.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleSettlementResponse(Object model) {
        // Closes the progress from onSettlementClick before any branch, so it closes on every
        // return code.
        Messages.closeMessage();
        ListSettlementResponse settlementResponse = ListSettlementResponse.get(model);
        String mess;
        // A 200 code with tickets opens SettlementActivity. A 200 code with a null or empty list,
        // and a 405 code, both show the no-result toast. Any other code shows a connection error.
        switch (settlementResponse.getReturnCode()) {
            case 200:
                if (settlementResponse.getTicket() != null && !settlementResponse.getTicket().isEmpty()) {
                    Intent intent = new Intent(getActivity(), SettlementActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The whole parsed response goes in the "model" extra, along with the currency
                    // used for the query.
                    intent.putExtra("model", settlementResponse);
                    intent.putExtra("currency", currencyIso);
                    startActivity(intent);
                } else {
                    mess = getString(R.string.no_result_found);
                    Messages.showToast(getActivity(), mess, false);
                }
                break;
            case 405:
                mess = getString(R.string.no_result_found);
                Messages.showToast(getActivity(), mess, false);
                break;
            default:
                mess = getString(R.string.error_connection);
                Messages.showToast(getActivity(), mess, false);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, final MenuInflater inflater) {
        inflater.inflate(R.menu.action_calendar, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.actionCalendar) {
            showCalendar();
        }
        // Returns true for every item, not just the calendar, so selections of other items are
        // also reported as handled.
        return true;
    }

    public void showCalendar() {
        // Each opening starts in preset mode, clearing any custom mode left over from before.
        useCustomRange = false;
        final Activity activity = getActivity();
        final AlertDialog.Builder builder = Messages.getBuilder(activity);
        final LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_calendar_picker, null, false);
        builder.setView(dialogView);
        final NumberPicker numberPicker = (NumberPicker) dialogView.findViewById(R.id.number_picker);
        final DatePicker fromDatePicker = (DatePicker) dialogView.findViewById(R.id.from_date_picker);
        final DatePicker toDatePicker = (DatePicker) dialogView.findViewById(R.id.to_date_picker);
        // The order of these names must match cases 0 to 4 in the positive-button handler.
        String[] rangeName = {getResources().getString(R.string.today), getResources().getString(R.string.this_week), getResources().getString(R.string.last_week), getResources().getString(R.string.this_month), getResources().getString(R.string.last_month)};
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(4);
        // The earliest start date is 180 days before now. The (long) cast makes the product long,
        // since 180*24*60*60*1000 = 15,552,000,000 would overflow int. Only the from picker has
        // this limit.
        fromDatePicker.setMinDate(new Date().getTime() - (long)180 * 24 * 60 * 60 * 1000);
        // Wrapping is off so the wheel stops at the first and last presets.
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setDisplayedValues(rangeName);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                useCustomRange = false;
                dialog.dismiss();
            }
        });
        // real handlers are set after show() so the dialog is not dismissed automatically
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton(getString(R.string.custom), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Custom mode hides the preset wheel and the Custom button and shows both date pickers.
        // Within this dialog there is no way back to the presets; it must be reopened.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useCustomRange = true;
                numberPicker.setVisibility(View.GONE);
                dialogView.findViewById(R.id.llDatePicker).setVisibility(View.VISIBLE);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setVisibility(View.GONE);
            }
        });
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing if the fragment is no longer attached, since the steps below use
                // the activity and its resources.
                if (getActivity() != null) {
                    if (useCustomRange) {
                        Calendar calendar = Calendar.getInstance();
                        String startTime, endTime, startDate, endDate;
                        SimpleDateFormat monthForm = new SimpleDateFormat("MMM dd", Locale.getDefault());
                        SimpleDateFormat dateForm = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        // set(year, month, day) keeps the current time of day, but only the date
                        // part is formatted. So the start becomes 00:00:00 of the from day and the
                        // end 23:59:59 of the to day.
                        calendar.set(fromDatePicker.getYear(), fromDatePicker.getMonth(), fromDatePicker.getDayOfMonth());
                        startTime = String.format("%s 00:00:00", dateForm.format(calendar.getTime()));
                        startDate = monthForm.format(calendar.getTime());
                        calendar.set(toDatePicker.getYear(), toDatePicker.getMonth(), toDatePicker.getDayOfMonth());
                        endDate = monthForm.format(calendar.getTime());
                        endTime = String.format("%s 23:59:59", dateForm.format(calendar.getTime()));
                        try {
                            // parse reads only the leading yyyy-MM-dd and ignores the trailing
                            // time text. Both dates are therefore midnight, and equal from and to
                            // days pass the check.
                            Date startDate1 = dateForm.parse(startTime);
                            Date endDate1 = dateForm.parse(endTime);
                            if (startDate1.after(endDate1)) {
                                Messages.showMessage(getActivity(), R.string.error_choose_end_date);
                                // Returns without cancelling, so the dialog stays open for the end
                                // date to be corrected.
                                return;
                            } else {
                                dialog.cancel();
                            }

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The label has the form "MMM dd - MMM dd" in the default locale.
                        String today = startDate + " - " +  endDate;
                        tvWhatDate.setText(today);
                        useCustomRange = false;
                        // Stored in dateRange so that later refreshes and currency changes reuse
                        // the custom range.
                        dateRange = new String[]{startTime, endTime};
                        requestReport(startTime, endTime);
                    } else {
                        // The wheel index follows the rangeName order. Each case updates both
                        // dateRange and the label before the one shared request below.
                        switch (numberPicker.getValue()) {
                            case 0: //today
                                dateRange = getTodayRange();
                                tvWhatDate.setText(getResources().getString(R.string.today));
                                break;
                            case 1: //this week
                                dateRange = getThisWeekRange();
                                tvWhatDate.setText(getResources().getString(R.string.this_week));
                                break;
                            case 2: //last week
                                dateRange = getLastWeekRange();
                                tvWhatDate.setText(getResources().getString(R.string.last_week));
                                break;
                            case 3: //this month
                                dateRange = getThisMonthRange();
                                tvWhatDate.setText(getResources().getString(R.string.this_month));
                                break;
                            case 4: //last month
                                dateRange = getLastMonthRange();
                                tvWhatDate.setText(getResources().getString(R.string.last_month));
                                break;
                        }
                        requestReport(dateRange[0], dateRange[1]);
                        dialog.cancel();
                    }

                }
            }
        });
    }
}
