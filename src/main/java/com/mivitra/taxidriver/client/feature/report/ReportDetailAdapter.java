/*
 * Shows one row per Report in a list, filling an item layout with the report's date, booking id,
 * payment type and money amounts. getView inflates a row once and keeps its views in a
 * RegardingTypeHolder stored as the row's tag, so recycled rows skip the lookups. Most optional
 * fee rows are shown or hidden from flags on the ReportTotal passed to setReportModel. That object
 * must be set before the list first draws, because getView reads it without a null check. The
 * transaction fee and deduction rows follow settings from SqlPersistentStore, and the tech fee row
 * follows a flag on each report.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Report;
import com.mivitra.taxidriver.client.core.model.ReportTotal;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.List;

public class ReportDetailAdapter extends ArrayAdapter<Report> {

	/**
	 * Used for date formatting and, cast to Activity, for its layout inflater, so it must be an
	 * Activity.
	 */
	private Context context;
	/**
	 * Totals-wide flags that decide which optional fee rows appear. The same flags apply to every
	 * row.
	 */
	private ReportTotal reportModel;

	/**
	 * The resource id of 0 is not used, because getView inflates its own layout.
	 */
	public ReportDetailAdapter(Context context, List<Report> lstResults) {
		super(context, 0, lstResults);
		this.context = context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		RegardingTypeHolder holder;

		// A null view means there is no recycled row, so the layout is inflated and its views are
		// looked up once. Otherwise the holder saved in the tag is reused.
		if (view == null) {
			// Passing parent with attachToRoot false gives the row layout parameters from the list
			// without adding it to the list here.
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_report_detail, parent, false);

			holder = new RegardingTypeHolder();

			holder.dateText = view.findViewById(R.id.tvItemDate);
			holder.receiptCountText = view.findViewById(R.id.tvItemNoReceipt);
			holder.fareText = view.findViewById(R.id.tvItemFare);
			holder.promoText = view.findViewById(R.id.tvItemPromo);
			holder.bookingFeeText = view.findViewById(R.id.tvItemBFee);
			holder.totalText = view.findViewById(R.id.tvItemTotal);
			holder.heavyTrafficText = view.findViewById(R.id.tvItemTraffic);
			holder.rushHourText = view.findViewById(R.id.tvItemRush);
			holder.tipText = view.findViewById(R.id.tvItemTip);
			holder.airportSurchargeText = view.findViewById(R.id.tvItemSur);
			holder.paidByText = view.findViewById(R.id.tvItemPaidby);
			holder.otherFeesText = view.findViewById(R.id.tvItemOtherFees);
			holder.techFeeText = view.findViewById(R.id.tvItemTechFee);
			holder.taxText = view.findViewById(R.id.tvItemTax);
			holder.subtotalText = view.findViewById(R.id.tvItemSubtotal);
			
			holder.meetDriverText = view.findViewById(R.id.tvItemMeetDriver);
			holder.netEarningText = view.findViewById(R.id.tvItemNetEarning);
			holder.ridePayText = view.findViewById(R.id.tvItemRidePay);
			holder.grossEarningText = view.findViewById(R.id.tvItemGrossEarning);
			holder.transactionFeeText = view.findViewById(R.id.tvItemTransactionFee);
			holder.tollFeeText = view.findViewById(R.id.tvItemTollFee);
			holder.deductionText = view.findViewById(R.id.tvItemDeduction);
			holder.addlFeesText = view.findViewById(R.id.tvItemAddlFees);

			// These container views are shown or hidden together with their text views in the flag
			// checks below.
			holder.techFeeRow = view.findViewById(R.id.vTF);
			holder.surchargeRow = view.findViewById(R.id.vSur);
			holder.taxRow = view.findViewById(R.id.vTa);
			holder.heavyTrafficRow = view.findViewById(R.id.vHv);
			holder.otherFeesRow = view.findViewById(R.id.vOt);
			holder.rushHourRow = view.findViewById(R.id.vRh);

			holder.meetDriverRow = view.findViewById(R.id.vMeet);
			holder.tipRow = view.findViewById(R.id.vTip);
			holder.transactionFeeRow = view.findViewById(R.id.vItemTSF);
			holder.tollFeeRow = view.findViewById(R.id.vTollF);
			holder.deductionRow = view.findViewById(R.id.vItemDeduc);
			holder.addlFeesRow = view.findViewById(R.id.vAddl);

			// Storing the holder in the tag is what lets the else branch find these views on a
			// recycled row.
			view.setTag(holder);
		} else {
			holder = (RegardingTypeHolder) view.getTag();
		}

		Report report = getItem(position);

		// All amounts are read up front. Each one is formatted with the report's own currency
		// code, so rows in different currencies format independently.
		double tip = report.getTip();
		double meter = report.getFare();
		double corporateFei = report.getPartnerCommission();
		double overload = report.getRushHour();
		double traffic = report.getHeavyTraffic();
		double promo = report.getPromoAmount();
		double airportSurcharge = report.getAirportSurcharge();
		double amount = report.getTotal();
		double meetDriver = report.getMeetDriverFee();
		double netEarning = report.getNetEarning();
		double ridePay = report.getRidePayment();
		double grossEarning = report.getGrossEarning();
		double transactionFee = report.getTransactionFee();
		double tollFees = report.getTollFee();
		double deduc = report.getDriveDeduction();
		double addlFees = report.getServiceFee();
		String isoCurrency = report.getCurrencyISO();

		holder.dateText.setText(DateUtils.formatDateReport(report.getCompletedTime(), context));
		
		holder.receiptCountText.setText(report.getBookId());
        
		holder.fareText.setText(NumberUtils.roundNumberNoISO(isoCurrency, meter));
		
		holder.bookingFeeText.setText(NumberUtils.roundNumberNoISO(isoCurrency, corporateFei));
		
		holder.promoText.setText(NumberUtils.roundNumberNoISO(isoCurrency, promo));
		
		holder.totalText.setText(NumberUtils.roundNumberNoISO(isoCurrency, amount));
		
		// Heavy traffic, rush hour, airport, other fees, tax and meet driver texts are written
		// here for every row and again inside their flag checks below. When a flag is off, the
		// text keeps this value but is hidden.
		holder.heavyTrafficText.setText(NumberUtils.roundNumberNoISO(isoCurrency, traffic));
		
		holder.rushHourText.setText(NumberUtils.roundNumberNoISO(isoCurrency, overload));
		
		holder.airportSurchargeText.setText(NumberUtils.roundNumberNoISO(isoCurrency, airportSurcharge));
		
		// The paid-by label comes from the fixed mapping in paymentTypeToStringRes.
		holder.paidByText.setText(paymentTypeToStringRes(report.getPaidBy()));
		
		holder.otherFeesText.setText(NumberUtils.roundNumberNoISO(isoCurrency, report.getOtherFee()));
		
		holder.meetDriverText.setText(NumberUtils.roundNumberNoISO(isoCurrency, meetDriver));
		
		holder.netEarningText.setText(NumberUtils.roundNumberNoISO(isoCurrency, netEarning));
		
		holder.ridePayText.setText(NumberUtils.roundNumberNoISO(isoCurrency, ridePay));
		
		holder.grossEarningText.setText(NumberUtils.roundNumberNoISO(isoCurrency, grossEarning));
		
		holder.taxText.setText(NumberUtils.roundNumberNoISO(isoCurrency, report.getTax()));
		
		holder.subtotalText.setText(NumberUtils.roundNumberNoISO(isoCurrency, report.getSubTotal()));

		// The setting is read for every row. Both branches set visibility on the row and its text,
		// because a recycled row may carry the other state from its last item.
		if(SqlPersistentStore.getInstance(context).isShowTransactionFee()) {
			holder.transactionFeeRow.setVisibility(View.VISIBLE);
			holder.transactionFeeText.setVisibility(View.VISIBLE);
			holder.transactionFeeText.setText(NumberUtils.roundNumberNoISO(isoCurrency, transactionFee));
		} else{
			holder.transactionFeeRow.setVisibility(View.GONE);
			holder.transactionFeeText.setVisibility(View.GONE);
		}
		// Deduction uses its own setting in the same way. The value is formatted only when the row
		// is shown.
		if(SqlPersistentStore.getInstance(context).isShowDriverDeduc()) {
			holder.deductionRow.setVisibility(View.VISIBLE);
			holder.deductionText.setVisibility(View.VISIBLE);
			holder.deductionText.setText(NumberUtils.roundNumberNoISO(isoCurrency, deduc));
		} else{
			holder.deductionRow.setVisibility(View.GONE);
			holder.deductionText.setVisibility(View.GONE);
		}

		// Unlike the checks below, this one follows a flag on each report, so neighbouring rows
		// can differ.
		if (report.isTechFeeActive()) {
			// rows are recycled, so a row hidden for a previous item must be shown again
			holder.techFeeRow.setVisibility(View.VISIBLE);
			holder.techFeeText.setVisibility(View.VISIBLE);
			holder.techFeeText.setText(NumberUtils.roundNumberNoISO(isoCurrency, report.getTechFee()));
		} else {
			holder.techFeeRow.setVisibility(View.GONE);
			holder.techFeeText.setVisibility(View.GONE);
		}

		// The amount set here is the same as the one set earlier. The active branch shows the row
		// and its text again, and the else branch hides both.
		if(reportModel.isAirportActive()){
			holder.surchargeRow.setVisibility(View.VISIBLE);
			holder.airportSurchargeText.setVisibility(View.VISIBLE);
			holder.airportSurchargeText.setText(NumberUtils.roundNumberNoISO(isoCurrency, airportSurcharge));
		} else {
			holder.surchargeRow.setVisibility(View.GONE);
			holder.airportSurchargeText.setVisibility(View.GONE);
		}
		
		// From here on the flags come from reportModel, so each of these rows is shown or hidden
		// for all reports alike.
		if(reportModel.isTaxActive()){
			holder.taxRow.setVisibility(View.VISIBLE);
			holder.taxText.setVisibility(View.VISIBLE);
			holder.taxText.setText(NumberUtils.roundNumberNoISO(isoCurrency, report.getTax()));
		} else {
			holder.taxRow.setVisibility(View.GONE);
			holder.taxText.setVisibility(View.GONE);
		}
		
		if(reportModel.isHeavyTrafficActive()){
			holder.heavyTrafficRow.setVisibility(View.VISIBLE);
			holder.heavyTrafficText.setVisibility(View.VISIBLE);
			holder.heavyTrafficText.setText(NumberUtils.roundNumberNoISO(isoCurrency, traffic));
		} else {
			holder.heavyTrafficRow.setVisibility(View.GONE);
			holder.heavyTrafficText.setVisibility(View.GONE);
		}
		
		if(reportModel.isOtherFeeActive()){
			holder.otherFeesRow.setVisibility(View.VISIBLE);
			holder.otherFeesText.setVisibility(View.VISIBLE);
			holder.otherFeesText.setText(NumberUtils.roundNumberNoISO(isoCurrency, report.getOtherFee()));
		} else {
			holder.otherFeesRow.setVisibility(View.GONE);
			holder.otherFeesText.setVisibility(View.GONE);
		}
		
		if(reportModel.isRushHourActive()){
			holder.rushHourRow.setVisibility(View.VISIBLE);
			holder.rushHourText.setVisibility(View.VISIBLE);
			holder.rushHourText.setText(NumberUtils.roundNumberNoISO(isoCurrency, overload));
		} else {
			holder.rushHourRow.setVisibility(View.GONE);
			holder.rushHourText.setVisibility(View.GONE);
		}
		
		if(reportModel.isMeetDriverActive()){
			holder.meetDriverRow.setVisibility(View.VISIBLE);
			holder.meetDriverText.setVisibility(View.VISIBLE);
			holder.meetDriverText.setText(NumberUtils.roundNumberNoISO(isoCurrency, meetDriver));
		} else {
			holder.meetDriverRow.setVisibility(View.GONE);
			holder.meetDriverText.setVisibility(View.GONE);
		}
		
		// Tip, toll fee and additional fee texts are written only when their flag is on. While
		// hidden they may keep a recycled row's earlier value, which is replaced as soon as they
		// are shown.
		if(reportModel.isTipActive()){
			holder.tipRow.setVisibility(View.VISIBLE);
			holder.tipText.setVisibility(View.VISIBLE);
			holder.tipText.setText(NumberUtils.roundNumberNoISO(isoCurrency, tip));
		} else {
			holder.tipRow.setVisibility(View.GONE);
			holder.tipText.setVisibility(View.GONE);
		}

		if(reportModel.isTollFeeActive()){
			holder.tollFeeRow.setVisibility(View.VISIBLE);
			holder.tollFeeText.setVisibility(View.VISIBLE);
			holder.tollFeeText.setText(NumberUtils.roundNumberNoISO(isoCurrency, tollFees));
		} else {
			holder.tollFeeRow.setVisibility(View.GONE);
			holder.tollFeeText.setVisibility(View.GONE);
		}

		// The service flag controls the row that shows getServiceFee as additional fees.
		if(reportModel.isServiceActive()){
			holder.addlFeesRow.setVisibility(View.VISIBLE);
			holder.addlFeesText.setVisibility(View.VISIBLE);
			holder.addlFeesText.setText(NumberUtils.roundNumberNoISO(isoCurrency, addlFees));
		} else {
			holder.addlFeesRow.setVisibility(View.GONE);
			holder.addlFeesText.setVisibility(View.GONE);
		}
		
		return view;
	}
	/**
	 * Maps the paid-by value of a report to the string resource describing it.
	 *
	 * @return  string resource id for the payment status
	 */
	private @StringRes int paymentTypeToStringRes(final String paidBy) {
		// A String switch compares with equals, so matching is exact and case-sensitive, and a
		// null paidBy makes the switch throw NullPointerException.
		final @StringRes int res;
		switch (paidBy) {
			case "Cash":
				res = R.string.text_cash;
				break;
			case "Credit":
				res = R.string.personal_card;
				break;
			case "mDispatcher card":
				res = R.string.mDispatcher_card;
				break;
			case "No show":
				res = R.string.noshow;
				break;
			case "Canceled by passenger":
				res = R.string.canceled_by_passenger;
				break;
			case "Canceled by driver":
				res = R.string.canceled_by_driver;
				break;
			case "Canceled by dispatch":
				res = R.string.cancel_by_dispatch;
				break;
			case "Incident":
				res = R.string.incident;
				break;
			case "Canceled by CC":
				res = R.string.canceled_by_cc;
				break;
			case "Canceled by partner":
				res = R.string.canceled_by_partner;
				break;
			// Three different paid-by values share the fleet card label.
			case "Fleet card":
			case "External card":
			case "B2BTerminal":
				res = R.string.fleet_card;
				break;
			case "Canceled by mDispatcher":
				res = R.string.cancel_by_mdispatch;
				break;
			case "Direct invoicing":
				res = R.string.direct_billing;
				break;
			case "Corporate card":
				res = R.string.corporate_card;
				break;
			case "Canceled by Corporate Admin":
				res = R.string.corp_cancel;
				break;
			case "Prepaid":
			case "Corporate prepaid":
				res = R.string.corporate_prepaid;
				break;
			case "QR Code":
				res = R.string.qr_code;
				break;
			case "Canceled by Web Booking":
				res = R.string.cancelled_by_wb;
				break;
			case "Apple pay":
				res = R.string.pay_with_apple_pay;
				break;
			// Any value not listed here, such as "cash" in lower case, falls back to
			// R.string.complete.
			default :
				res = R.string.complete;
				break;
		}
		return res;
	}

	/**
	 * Only rows drawn after this call use the new flags. Rows already on screen keep their
	 * visibility until the list redraws them.
	 */
	public void setReportModel(ReportTotal reportModel) {
		this.reportModel = reportModel;
	}

	/**
	 * Caches one row's views so getView can refill a recycled row without new lookups. Its fields
	 * are filled only in getView.
	 */
	public class RegardingTypeHolder {

		TextView dateText;
		TextView receiptCountText;
		TextView fareText;
		TextView airportSurchargeText;
		TextView rushHourText;
		TextView heavyTrafficText;
		TextView tipText;
		TextView paidByText;
		TextView promoText;
		TextView bookingFeeText;
		TextView otherFeesText;
		TextView techFeeText;
		TextView taxText;
		TextView subtotalText;
		TextView totalText;

		TextView meetDriverText;
		TextView netEarningText;
		TextView ridePayText;
		TextView grossEarningText;
		TextView transactionFeeText;
		TextView tollFeeText;
		TextView deductionText;
		TextView addlFeesText;

		View techFeeRow;
		View surchargeRow;
		View taxRow;
		View heavyTrafficRow;
		View otherFeesRow;
		View rushHourRow;

		View meetDriverRow;
		View tipRow;
		View transactionFeeRow;
		View tollFeeRow;
		View deductionRow;
		View addlFeesRow;
	}
}
