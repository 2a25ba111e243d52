/*
 * Displays one report as a page of tickets plus a block of totals, both parsed from a JSON string
 * in the launching intent, and fetches later pages over the socket when the list is scrolled or
 * pulled to refresh. Paging state lives in offset, pageSize and loading: onScroll advances offset
 * and sets loading, then getStatusLayout sends "listTicketsReport", and handleListResponse clears
 * loading and appends the returned tickets to the adapter. The e-mail menu action opens a dialog,
 * checks the address and sends "sendMailApp" with the same date range, type and currency extras.
 * onSocketResponse routes both replies by event name. Totals rows whose fee is inactive, or hidden
 * by stored settings, are collapsed.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.constants.Constants;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.model.ReportTotal;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.ListReportResponse;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the tickets and totals of a report and lets the driver e-mail it.
 */
public class ReportDetailActivity extends DriverActivity implements AbsListView.OnScrollListener{

	/**
	 * Set by ReportDetailActivity$$InjectAdapter.injectMembers; setTitleForType writes the title
	 * through it.
	 */
	@Inject
	ActionBar actionBar;

	/**
	 * Intent extra keys. MODEL carries a JSON string with "ticket" and "total" members, and TYPE
	 * carries an int report type used for the title and for both requests.
	 */
	public static final String MODEL = "model";
	public static final String TIMEZONE = "timezone";
	public static final String CURRENCY = "currency";
	public static final String START_DATE = "startDate";
	public static final String END_DATE = "endDate";
	public static final String TYPE = "type";
	
	@BindView(R.id.lvAllReport)
    ListView lvReport;
	@BindView(R.id.pbReport)
    View mProgressBar;
	@BindView(R.id.swipe_refresh_list)
	SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.tvNoResultLM)
	TextView tvNoResultLM;
	
	@BindView(R.id.tvTotalNumberOfReceiptAll)
    TextView tvNumOfReceipt;
	@BindView(R.id.tvTotalMoneyFareAll)
    TextView tvTotalFare;
	@BindView(R.id.tvTotalMoneyASurchargeAll)
    TextView tvTotalAirport;
	@BindView(R.id.tvTotalMoneyMeetDriverAll)
    TextView tvTotalMoneyMeetDriverAll;
	@BindView(R.id.tvTotalRushHourAll)
    TextView tvTotalRushHour;
	@BindView(R.id.tvTotalTollFeeAll)
	TextView tvTotalTollFeeAll;
	@BindView(R.id.tvTotalHeavyTraficAll)
    TextView tvTotalHeavyTraffic;
	@BindView(R.id.tvTotalMoneyBookFeeAll)
    TextView tvTotalBookingFee;
	@BindView(R.id.tvTotalOtherAll)
    TextView tvTotalOtherFeesAll;
	@BindView(R.id.tvTotalSubtotalAll)
    TextView tvTotalSubtotalAll;
	@BindView(R.id.tvTotalTaxAll)
    TextView tvTotalTaxAll;
	@BindView(R.id.tvTotalTechFeeAll)
    TextView tvTotalTechFeeAll;
	@BindView(R.id.tvTotalPromoAll)
	TextView tvTotalPromo;
	@BindView(R.id.tvTotalAddlAll)
    TextView tvTotalAddlAll;
	@BindView(R.id.tvTotalTipsAll)
    TextView tvTotalTip;
	@BindView(R.id.tvTotalAll)
    TextView tvTotal;
	@BindView(R.id.tvTotalGrossEarning)
    TextView tvTotalGrossEarning;
	@BindView(R.id.tvTotalRidePay)
    TextView tvTotalRidePay;
	@BindView(R.id.tvTotalDeduc)
    TextView tvTotalDeduc;
	@BindView(R.id.tvTotalNetEarning)
	TextView tvTotalNetEarning;
	@BindView(R.id.tvTotalTransactionFee)
	TextView tvTotalTransactionFee;

    /**
     * Created in onCreate when the intent's first page has tickets, or else by handleListResponse
     * when a later reply has tickets; onRefresh and onScroll check for null before using it.
     */
    ReportDetailAdapter adapter;
	/**
	 * Totals parsed from the intent, which an adapter made later by handleListResponse needs too.
	 */
	ReportTotal total;
	/**
	 * Kept from the dialog so the success toast can name the address once the asynchronous reply
	 * arrives.
	 */
	String emailAddress;
	/**
	 * Index of the first ticket to request next; reset to 0 on refresh and raised by pageSize in
	 * onScroll.
	 */
	int offset = 0;
	private int pageSize = 20;
    /**
     * True while a next-page request is outstanding, so repeated onScroll calls at the bottom send
     * only one request; cleared by handleListResponse or by a failed response.
     */
    private boolean loading;

    @Override
	protected int getLayoutId() {
		return R.layout.report_details_activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Applies the supported locale to this activity's resources and to the base context's
        // resources before any label text is set, so the strings below load in that language.
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = Constants.getSupportLocale(this);
        resources.updateConfiguration(config, dm);
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
		try {
			// If MODEL is not valid JSON, or lacks "ticket" or "total", the catch only logs the
			// error; the list and totals stay empty, but the refresh listener, title and labels
			// below are still set up.
			JSONObject object = new JSONObject(
					getIntent().getStringExtra(MODEL));
			List<Report> reportList = Report.get(object.get("ticket"));
			total = new Gson().fromJson(object.getString("total"),ReportTotal.class);
            // With no tickets, nothing in this block runs: no adapter, no currency symbols and no
            // totals.
            if (reportList != null && !reportList.isEmpty()){
                String currency = getIntent().getStringExtra(CURRENCY);
                // The symbol is wrapped in brackets, so a currency whose symbol is S is shown as
                // "(S)" on every currency label.
                setCurrencySymbol(String.format("(%s)", NumberUtils.getCurrency(currency).getSymbol()));
                adapter = new ReportDetailAdapter(this, reportList);
				adapter.setReportModel(total);
                lvReport.setAdapter(adapter);
				lvReport.setOnScrollListener(this);
				// Totals are shown only when the first page has tickets and "total" parsed to a
				// non-null object.
				if(total != null){
					showTotals(currency,total);
				}				
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		}

		swipe_refresh_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh restarts paging: loaded rows are dropped and the request starts again
				// from offset 0.
				if (adapter != null) {
					adapter.clear();
				}
				offset = 0;
				swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green,R.color.yellow);
				getStatusLayout();
			}
		});
		
		// A missing TYPE extra defaults to 0, the "all" title.
		setTitleForType(getIntent().getIntExtra(TYPE, 0));

		((TextView)findById(R.id.tvBID)).setText(R.string.bookID);
		((TextView)findById(R.id.tvBC)).setText(R.string.bFee);
		((TextView)findById(R.id.tvSTax)).setText(R.string.sale_tax);
		((TextView)findById(R.id.tvTp)).setText(R.string.tips_amt);
		((TextView)findById(R.id.tvBBFF)).setText(R.string.bFare);
		((TextView)findById(R.id.ttDate)).setText(R.string.text_Date);
		((TextView)findById(R.id.ttAFee)).setText(R.string.airport_surcharge);
		((TextView)findById(R.id.ttMeetDriver)).setText(R.string.meet_driver);
		((TextView)findById(R.id.ttRushHour)).setText(R.string.rhour);
		((TextView)findById(R.id.ttTrafic)).setText(R.string.htraffic);
		((TextView)findById(R.id.ttOtherFee)).setText(R.string.other_fee);
		((TextView)findById(R.id.ttSubtotal)).setText(R.string.sub_total);
		((TextView)findById(R.id.ttTechFee)).setText(R.string.tech_fe);
		((TextView)findById(R.id.ttPromo)).setText(R.string.pro_code);
		((TextView)findById(R.id.ttTotalAmount)).setText(R.string.total_amt);
		((TextView)findById(R.id.ttNet)).setText(R.string.net_earning);
		((TextView)findById(R.id.ttPaidBy)).setText(R.string.paidBy);
		((TextView)findById(R.id.ttRidePay)).setText(R.string.ride_pay);
		((TextView)findById(R.id.ttGrossEarning)).setText(R.string.gross);
		((TextView)findById(R.id.ttTransactionFee)).setText(R.string.transaction_fee);
		((TextView)findById(R.id.ttTollFee)).setText(R.string.toll_fee);
		((TextView)findById(R.id.ttDeduc)).setText(R.string.driver_deduc);
		((TextView)findById(R.id.ttAddlFee)).setText(R.string.addl_services);
	}

	/**
	 * Puts the same bracketed symbol on every currency label of the totals block, including rows
	 * that showTotals may hide later.
	 */
	private void setCurrencySymbol(String symbol){
		((TextView)findById(R.id.tvCurFare)).setText(symbol);
		((TextView)findById(R.id.tvCurAirport)).setText(symbol);
		((TextView)findById(R.id.tvCurRush)).setText(symbol);
		((TextView)findById(R.id.tvCurTraffic)).setText(symbol);
		((TextView)findById(R.id.tvCurBFee)).setText(symbol);
		((TextView)findById(R.id.tvCurTip)).setText(symbol);
		((TextView)findById(R.id.tvCurPromo)).setText(symbol);
		((TextView)findById(R.id.tvCurTotal)).setText(symbol);
		((TextView)findById(R.id.tvCurOther)).setText(symbol);
		((TextView)findById(R.id.tvCurSubtotal)).setText(symbol);
		((TextView)findById(R.id.tvCurTechfee)).setText(symbol);
		((TextView)findById(R.id.tvCurTax)).setText(symbol);
		((TextView)findById(R.id.tvCurMeetDriver)).setText(symbol);
		((TextView)findById(R.id.tvCurNetEarning)).setText(symbol);
		((TextView)findById(R.id.tvCurRidePay)).setText(symbol);
		((TextView)findById(R.id.tvCurGrossEarning)).setText(symbol);
		((TextView)findById(R.id.tvCurTransactionFee)).setText(symbol);
		((TextView)findById(R.id.tvCurTollFee)).setText(symbol);
		((TextView)findById(R.id.tvCurDeduc)).setText(symbol);
		((TextView)findById(R.id.tvCurAddl)).setText(symbol);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Maps TYPE values 0 to 10 to a title string; any other value leaves the action bar title
	 * unchanged.
	 */
	private void setTitleForType(int type){
		switch(type){
		case 0:
			actionBar.setTitle(getString(R.string.all));
			break;
		case 1:
			actionBar.setTitle(getString(R.string.personal_card));	
			break;
		case 2:
			actionBar.setTitle(getString(R.string.text_cash));				
			break;
		case 3:
			actionBar.setTitle(getString(R.string.canceled));			
			break;
		case 4:
			actionBar.setTitle(getString(R.string.noshow));			
			break;
		case 5:
			actionBar.setTitle(getString(R.string.incident));			
			break;
		case 6:
			actionBar.setTitle(getString(R.string.fleet_card));			
			break;
		case 7:
			actionBar.setTitle(getString(R.string.mDispatcher_card));			
			break;
		case 8:
			actionBar.setTitle(getString(R.string.corporate_card));			
			break;
		case 9:
			actionBar.setTitle(getString(R.string.direct_billing));			
			break;
		case 10:
			actionBar.setTitle(getString(R.string.corporate_prepaid));			
			break;
		}
	}

	/**
	 * Fills each totals row with its amount, rounded for the given currency by
	 * NumberUtils.roundNumberNoISO. The transaction-fee and driver-deduction rows depend on flags
	 * stored in SqlPersistentStore, and the other optional rows depend on the active flags in
	 * ReportTotal. A disabled row has its value, title and divider views set to GONE, so the
	 * remaining rows close up.
	 */
	private void showTotals(String currency,ReportTotal total){
		// The receipt count is shown as a plain integer, without currency rounding.
		tvNumOfReceipt.setText(String.valueOf(total.getTotalReceipts()));
		tvTotalFare.setText(NumberUtils.roundNumberNoISO(currency,total.getFare()));
		tvTotalBookingFee.setText(NumberUtils.roundNumberNoISO(currency,total.getPartnerCommission()));
		tvTotalPromo.setText(NumberUtils.roundNumberNoISO(currency,total.getPromoAmount()));
		tvTotal.setText(NumberUtils.roundNumberNoISO(currency,total.getTotal()));
		tvTotalSubtotalAll.setText(NumberUtils.roundNumberNoISO(currency,total.getSubTotal()));
		tvTotalNetEarning.setText(NumberUtils.roundNumberNoISO(currency,total.getNetEarning()));
		tvTotalGrossEarning.setText(NumberUtils.roundNumberNoISO(currency,total.getGrossEarning()));
		tvTotalRidePay.setText(NumberUtils.roundNumberNoISO(currency,total.getRidePayment()));
		// A stored setting, not the report data, decides whether the transaction fee appears.
		if(SqlPersistentStore.getInstance(this).isShowTransactionFee()){
			tvTotalTransactionFee.setText(NumberUtils.roundNumberNoISO(currency,total.getTransactionFee()));
		} else{
			tvTotalTransactionFee.setVisibility(View.GONE);
			findById(R.id.viewTSF).setVisibility(View.GONE);
			findById(R.id.llTTTransaction).setVisibility(View.GONE);
			findById(R.id.btTSF).setVisibility(View.GONE);
		}
		if(SqlPersistentStore.getInstance(this).isShowDriverDeduc()){
			tvTotalDeduc.setText(NumberUtils.roundNumberNoISO(currency,total.getDriveDeduction()));
		} else {
			tvTotalDeduc.setVisibility(View.GONE);
			findById(R.id.viewDeduc).setVisibility(View.GONE);
			findById(R.id.rltDriverDeduc).setVisibility(View.GONE);
			findById(R.id.btDeduc).setVisibility(View.GONE);
		}
		// This and the following blocks follow the same pattern: when the fee's active flag is
		// false, the row's value, title and divider views are hidden instead of being filled.
		if(total.getTechFeeActive()){
			tvTotalTechFeeAll.setText(NumberUtils.roundNumberNoISO(currency,total.getTechFee()));
		} else {
			findById(R.id.viewTF).setVisibility(View.GONE);
			findById(R.id.rlTitleTechFee).setVisibility(View.GONE);
			findById(R.id.viewTF2).setVisibility(View.GONE);
			tvTotalTechFeeAll.setVisibility(View.GONE);
		}
		if(total.isRushHourActive()){
			tvTotalRushHour.setText(NumberUtils.roundNumberNoISO(currency,total.getRushHour()));
		} else{
			tvTotalRushHour.setVisibility(View.GONE);
			findById(R.id.vRH).setVisibility(View.GONE);
			findById(R.id.vRH2).setVisibility(View.GONE);
			findById(R.id.rlTitleRH).setVisibility(View.GONE);
		}
		if(total.isOtherFeeActive()){
			tvTotalOtherFeesAll.setText(NumberUtils.roundNumberNoISO(currency,total.getOtherFees()));
		} else{
			tvTotalOtherFeesAll.setVisibility(View.GONE);
			findById(R.id.rlTitleOT).setVisibility(View.GONE);
			findById(R.id.vOT).setVisibility(View.GONE);
			findById(R.id.vOT2).setVisibility(View.GONE);
		}
		if(total.isHeavyTrafficActive()){
			tvTotalHeavyTraffic.setText(NumberUtils.roundNumberNoISO(currency,total.getHeavyTraffic()));
		}else{
			tvTotalHeavyTraffic.setVisibility(View.GONE);
			findById(R.id.rlTitleHeavy).setVisibility(View.GONE);
			findById(R.id.vHV).setVisibility(View.GONE);
			findById(R.id.vHV2).setVisibility(View.GONE);
		}
		if(total.isTaxActive()){
			tvTotalTaxAll.setText(NumberUtils.roundNumberNoISO(currency,total.getTax()));
		} else{
			tvTotalTaxAll.setVisibility(View.GONE);
			findById(R.id.rlTitleTax).setVisibility(View.GONE);
			findById(R.id.vTA).setVisibility(View.GONE);
			findById(R.id.vTA2).setVisibility(View.GONE);
		}
		if(total.isAirportActive()){
			tvTotalAirport.setText(NumberUtils.roundNumberNoISO(currency,total.getAirportSurcharge()));	
		} else{
			tvTotalAirport.setVisibility(View.GONE);
			findById(R.id.rlTitleSurcharge).setVisibility(View.GONE);
			findById(R.id.vSC).setVisibility(View.GONE);
			findById(R.id.vSC2).setVisibility(View.GONE);
		}
		if(total.isMeetDriverActive()){
			tvTotalMoneyMeetDriverAll.setText(NumberUtils.roundNumberNoISO(currency,total.getMeetDriverFee()));
		}else{
			tvTotalMoneyMeetDriverAll.setVisibility(View.GONE);
			findById(R.id.rlTitleMeetDriver).setVisibility(View.GONE);
			findById(R.id.vMD).setVisibility(View.GONE);
			findById(R.id.vMD2).setVisibility(View.GONE);
		}
		if(total.isTipActive()){
			tvTotalTip.setText(NumberUtils.roundNumberNoISO(currency,total.getTip()));				
		} else{
			tvTotalTip.setVisibility(View.GONE);
			findById(R.id.rlTip).setVisibility(View.GONE);
			findById(R.id.vTP).setVisibility(View.GONE);
			findById(R.id.vTP2).setVisibility(View.GONE);			
		}
		if(total.isTollFeeActive()){
			tvTotalTollFeeAll.setText(NumberUtils.roundNumberNoISO(currency,total.getTollFee()));				
		} else{
			tvTotalTollFeeAll.setVisibility(View.GONE);
			findById(R.id.rlTitleTollFee).setVisibility(View.GONE);
			findById(R.id.vTollFee).setVisibility(View.GONE);
			findById(R.id.vTollFee2).setVisibility(View.GONE);					
		}
		if(total.isServiceActive()){
			tvTotalAddlAll.setText(NumberUtils.roundNumberNoISO(currency,total.getServiceFee()));				
		} else{
			tvTotalAddlAll.setVisibility(View.GONE);
			findById(R.id.rlTitleAddl).setVisibility(View.GONE);
			findById(R.id.vAddl).setVisibility(View.GONE);
			findById(R.id.vAddl2).setVisibility(View.GONE);	
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_email, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item other than e-mail, including the home/up button, closes the activity; every
		// selection is reported as handled.
		switch (item.getItemId()) {
		case R.id.action_email:
			updateStatusViews();
			break;
		default:
			finish();
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Opens a confirm dialog with an address field. On Send, an empty address or one that fails
	 * EmailValidator shows a toast and sends nothing. A valid address opens a progress indicator
	 * and sends "sendMailApp" with the intent's start and end dates, type and currency.
	 */
	private void updateStatusViews() {
		View view = getLayoutInflater().inflate(
				R.layout.dialog_send_email, null, false);

		final EditText emailTo = (EditText) view
				.findViewById(R.id.edtEmailTo);

		Messages.showMessageConfirm(this, view,R.string.cancel, R.string.send,new Messages.Listener() {
			@Override
			public void onClick() {
				// Stored on the field rather than kept locally, so onSocketResponse can put it
				// into the success message.
				emailAddress = emailTo.getText().toString().trim();
				if(!TextUtils.isEmpty(emailAddress)){
					if(EmailValidator.validate(emailAddress)){
						Messages.showProgress(ReportDetailActivity.this);
						int type = getIntent().getIntExtra(TYPE, 0);
						String currency = getIntent().getStringExtra(CURRENCY);
						JSONObject object = ServiceUtils.getJSONSendReport(emailAddress,
								getIntent().getStringExtra(START_DATE),
								getIntent().getStringExtra(END_DATE), type,currency);
						callSocket(new RequestEvent(object, "sendMailApp",ReportDetailActivity.this));
					} else {
						Messages.showToast(ReportDetailActivity.this,
								getString(R.string.invalidate_email), false);
					}
				} else {
					Messages.showToast(ReportDetailActivity.this,
							getString(R.string.null_email), false);
				}
			}
		});
	}

	@Override
	public void onSocketResponse(String event, AppResponse response) {

		// A failed reply to either event clears loading, hides the list progress bar and shows the
		// no-result text before returning.
		if (!response.isSuccess()) {
			loading = false;
			swipe_refresh_list.setRefreshing(false);
			mProgressBar.setVisibility(View.GONE);
			tvNoResultLM.setVisibility(View.VISIBLE);
			if ("sendMailApp".equals(event)) {
				Messages.closeMessage();
				Messages.showToast(this, getString(R.string.send_report_error), true);
			}
			return;
		}

		// Events other than these two are ignored.
		switch (event) {
			case "listTicketsReport":
				handleListResponse(response.getModel());
				break;
			case "sendMailApp":
				Messages.closeMessage();
				JSONObject model = (JSONObject)response.getModel();
				try {
					// Only a returnCode equal to the string "200" counts as sent. A missing key
					// throws a JSONException, which is only logged, so no toast appears.
					if ("200".equals(model.getString("returnCode"))) {
						Messages.showToast(this, getString(R.string.send_report_ok, emailAddress), true);
					} else {
						Messages.showToast(this, getString(R.string.send_report_error), true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	/**
	 * Retries at the current offset; offset is not reset here.
	 */
	@OnClick(R.id.button_retry)
	void onRetryLoad(){
		getStatusLayout();
	}

	/**
	 * Stops the refresh spinner and clears loading before parsing. Code 200 with tickets appends
	 * them and hides the progress bar; 200 with an empty or null list changes nothing. Code 405
	 * shows the no-result toast, and any other code shows a connection-error toast.
	 */
	private void handleListResponse(Object response) {
		swipe_refresh_list.setRefreshing(false);
		loading = false;
		ListReportResponse listReportResponse = ListReportResponse.get(response);
		switch (listReportResponse.getReturnCode()) {
			case 200:{
				List<Report> reportList = listReportResponse.getTicket();
				if (reportList != null && !reportList.isEmpty()) {
					mProgressBar.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new ReportDetailAdapter(this, reportList);
						adapter.setReportModel(total);
						lvReport.setAdapter(adapter);
						lvReport.setOnScrollListener(this);
					} else {
						adapter.addAll(reportList);
					}
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 405:
				Messages.showToast(this, getString(R.string.no_result_found), false);
				break;
			default:
				Messages.showToast(this, getString(R.string.error_connection), false);
				break;
		}
	}

	final void getStatusLayout() {
		// The progress bar stays visible until a reply with tickets or a failed reply hides it.
		mProgressBar.setVisibility(View.VISIBLE);
		tvNoResultLM.setVisibility(View.GONE);
		String startDate = getIntent().getStringExtra(START_DATE);
		String endDate = getIntent().getStringExtra(END_DATE);
		String currency = getIntent().getStringExtra(CURRENCY);
		int type = getIntent().getIntExtra(TYPE, 0);
		// The stored user and fleet ids go into the request together with the intent's date range,
		// type and currency and the current paging window.
		HashMap<String, String> data = SqlPersistentStore.getInstance(this).getUserIdAndFleetId();
		JSONObject object = ServiceUtils.getJSONGetListReport(
				data.get("userId"), data.get("fleetId"), startDate, endDate, type, offset, pageSize,currency);
		// The reply arrives at onSocketResponse under the same "listTicketsReport" event name.
		callSocket(new RequestEvent(object, "listTicketsReport",this));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Load the next page once the end is reached and the last page was full.
		if (adapter != null && firstVisibleItem + visibleItemCount == totalItemCount && adapter.getCount() == offset + pageSize && !loading) {
			// Example: with pageSize 20 and offset 0, reaching the bottom with 20 rows loaded sets
			// offset to 20 and requests rows 20 to 39. A short page, say 33 rows after the second
			// request, never equals offset + pageSize, so paging stops there.
			offset += pageSize;
			loading = true;
			getStatusLayout();
		}

		// Pull-to-refresh only while the list is scrolled to the top.
		if(firstVisibleItem == 0 && updateMeterStatus()) {
			swipe_refresh_list.setEnabled(true);
		} else {
			swipe_refresh_list.setEnabled(false);
		}
	}

	/**
	 * True when the list has no children, or when its first visible child's top is exactly at the
	 * list's top edge; a partly scrolled first row has a negative top and gives false.
	 */
	private boolean updateMeterStatus() {
		return lvReport.getChildCount() == 0 ||
				lvReport.getChildAt(0).getTop() == 0;
	}
}
