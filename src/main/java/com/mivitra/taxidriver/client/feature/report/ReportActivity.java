/*
 * Lets a driver choose a payment type and a start and end date-time, then requests a ticket report
 * over the socket and opens the detail screen with the result. Both date fields hold text in the
 * "yyyy/MM/dd HH:mm" form: setDefaultDate and the picker dialog write it, and onViewClick reads it
 * back, converts it through DateUtils and checks the order before sending. The converted range and
 * the currency are kept in fields so handleReportResponse can forward them when the
 * "listTicketsReport" reply arrives through onSocketResponse. A date field is made unclickable
 * while its dialog is open, and each dialog button and a cancel make both fields clickable again.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends DriverActivity {
	@BindView(R.id.spnPaymentType) Spinner spnPaymentType;
	@BindView(R.id.tvStartDate) TextView tvStartDate;
	@BindView(R.id.tvEndDate) TextView tvEndDate;
	/**
	 * Intent extra key, read from the incoming intent in onCreate and passed on unchanged to
	 * ReportDetailActivity.
	 */
	public static final String CURRENCY = "currency";

	/**
	 * Filled by onViewClick in "yyyy-MM-dd HH:mm:ss" form and read later by handleReportResponse,
	 * so they must be set before the response arrives.
	 */
	String startDate, endDate;
	String timezoneId;
	private String currencyCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The order matters: the selected position, not the label, is sent as the report type and
		// passed as the "type" extra, so reordering entries changes which report is requested.
		String[] arr = {
				getResources().getString(R.string.all),
				getResources().getString(R.string.personal_card),
				getResources().getString(R.string.text_cash2),
				getResources().getString(R.string.canceled),
				getResources().getString(R.string.noshow),
				getResources().getString(R.string.incident),
				getResources().getString(R.string.fleet_card),
				getResources().getString(R.string.mDispatcher_card),
				getResources().getString(R.string.corporate_card),
				getResources().getString(R.string.direct_billing),
				getResources().getString(R.string.corporate_prepaid),
				getResources().getString(R.string.qr_payment) };
		ArrayAdapter<String> aa = new CustomReportAdapter(this,
				R.layout.item_spinner_cab, arr);
		aa.setDropDownViewResource(R.layout.item_spinner_cab);
		//Set adapter to spinner
		spnPaymentType.getLayoutParams();
		spnPaymentType.setAdapter(aa);
		aa.notifyDataSetChanged();

		// Fills both fields before any dialog opens, so showCalendar can parse their text as its
		// starting point.
		setDefaultDate(0);

		// getStringExtra gives null when the extra is absent, and that null is passed through to
		// the request and the next screen.
		currencyCode = getIntent().getStringExtra(CURRENCY);
	}

	// type 0: whole current day, 1: now as start date, 2: now as end date
	private void setDefaultDate(int type) {
		int yearOfDefault;
		int monthOfDefault;
		int dayOfMonthDefault;
		int hourOfDayDefault;
		int minuteDefault;
		Calendar calendar = Calendar.getInstance();
		yearOfDefault = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March comes back as 2 and becomes 3 here for
		// display.
		monthOfDefault = calendar.get(Calendar.MONTH) + 1;
		dayOfMonthDefault = calendar.get(Calendar.DAY_OF_MONTH);

		hourOfDayDefault = calendar.get(Calendar.HOUR_OF_DAY);
		minuteDefault = calendar.get(Calendar.MINUTE);

		SimpleDateFormat dateformat;

		String hour;
		String minute;

		String strMonth;
		String strDay;

		dateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

		// This and the next three branches pad one digit with a leading zero, e.g. hour 7 becomes
		// "07", so the text keeps the fixed "yyyy/MM/dd HH:mm" width.
		if (hourOfDayDefault < 10)
			hour = "0" + hourOfDayDefault;
		else
			hour = String.valueOf(hourOfDayDefault);

		if (minuteDefault < 10)
			minute = "0" + minuteDefault;
		else
			minute = String.valueOf(minuteDefault);

		if (monthOfDefault < 10)
			strMonth = "0" + monthOfDefault;
		else
			strMonth = String.valueOf(monthOfDefault);

		if (dayOfMonthDefault < 10)
			strDay = "0" + dayOfMonthDefault;
		else
			strDay = String.valueOf(dayOfMonthDefault);


		if (type == 0)
		{
			// Today from 00:00 to 23:59; parsing and formatting again yields the same text, now
			// produced by the shared format.
			String dateStart = yearOfDefault + "/" + strMonth + "/" + strDay + " 00:00";
			try {
				Date date = dateformat.parse(dateStart);
				String dateEnd = yearOfDefault + "/" + strMonth + "/" + strDay + " 23:59";//endOfDate
				Date dateE = dateformat.parse(dateEnd);
				setStartDate(dateformat.format(date));
				setEndDate(dateformat.format(dateE));
			} catch (ParseException e) {
				// On a parse failure the field keeps its previous text.
				e.printStackTrace();
			}
		}
		else if (type == 1)
		{
			// Only the start field changes, to the current minute; the end field is left as it
			// was.
			String dateStart = yearOfDefault + "/" + strMonth + "/" + strDay + " " + hour + ":" + minute;
			try {
				Date date = dateformat.parse(dateStart);
				setStartDate(dateformat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else if (type == 2)
		{
			String dateEnd = yearOfDefault + "/" + strMonth + "/" + strDay + " " + hour + ":" + minute;
			try {
				Date date = dateformat.parse(dateEnd);
				setEndDate(dateformat.format(date));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Builds a dialog with a date picker and a time picker preset from the chosen field's text,
	 * and writes the picked value back into that field.
	 */
	public void showCalendar(final boolean isStartDate) {
		AlertDialog.Builder builder = Messages.getBuilder(ReportActivity.this);
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null, false);
		builder.setView(dialogView);
		final DatePicker datePicker = dialogView.findViewById(R.id.dialog_datepicker);
		final TimePicker timePicker = dialogView.findViewById(R.id.dialog_timepicker);
		// Whether the time picker shows 24-hour time follows the stored preference, not the system
		// setting.
		timePicker.setIs24HourView(SqlPersistentStore.getInstance(ReportActivity.this).is24h());
		Calendar cal = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		// Kept zero-based, because DatePicker.init and getMonth also count months from zero.
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		// If the field text does not parse, for example when it is empty, the pickers fall back to
		// the current time already read above.
		try {
			SimpleDateFormat format1 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
			Date date;
			if (isStartDate)
				date = format1.parse(tvStartDate.getText().toString());
			else
				date	= format1.parse(tvEndDate.getText().toString());
			cal.setTime(date);
			year = cal.get(Calendar.YEAR);
			month = cal.get(Calendar.MONTH);
			day = cal.get(Calendar.DATE);
			hour = cal.get(Calendar.HOUR_OF_DAY);
			minute = cal.get(Calendar.MINUTE);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		// Every exit re-enables both fields, because the click handler disabled one of them to
		// stop a second dialog from opening.
		builder.setNegativeButton(getString(R.string.cancel), (dialogInterface, i) -> {
			dialogInterface.dismiss();
			tvEndDate.setClickable(true);
			tvStartDate.setClickable(true);
		});
		builder.setPositiveButton(getString(R.string.set), (dialogInterface, i) -> {
			// Reuses the Calendar from above; only the year, month, day, hour and minute are
			// replaced, and seconds are not shown by the format.
			cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
			simpleDateFormat.setTimeZone(TimeZone.getDefault());
			if (isStartDate)
				setStartDate(simpleDateFormat.format(cal.getTime()));
			else
				setEndDate(simpleDateFormat.format(cal.getTime()));
			dialogInterface.dismiss();
			tvEndDate.setClickable(true);
			tvStartDate.setClickable(true);
		}).setNeutralButton(getString(R.string.now_picker), (dialogInterface, i) -> {
			if (isStartDate)
				setDefaultDate(1);
			else
				setDefaultDate(2);

			dialogInterface.dismiss();
			tvEndDate.setClickable(true);
			tvStartDate.setClickable(true);
		});

		final AlertDialog dialog = builder.create();

		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);
		// Sets the initial date; the listener turns the positive button back on after each date
		// change.
		datePicker.init(year, month, day, (view, year1, monthOfYear, dayOfMonth) -> {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year1, monthOfYear, dayOfMonth);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
		});
		// With outside touches ignored, the dialog closes only through a button or a cancel, and
		// every one of those restores clickability.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(dialogInterface -> {
			tvEndDate.setClickable(true);
			tvStartDate.setClickable(true);
		});
		dialog.show();
	}

	private void setStartDate(String format) {
		tvStartDate.setText(format);
	}

	final void setEndDate(String format) {
		tvEndDate.setText(format);
	}

	@OnClick(R.id.tvStartDate)
	protected void onStartDateClick() {
		// Disabled so repeated taps cannot open a second dialog; showCalendar turns it back on.
		tvStartDate.setClickable(false);
		showCalendar(true);
	}

	@OnClick(R.id.tvEndDate)
	protected void onEndDateClick() {
		tvEndDate.setClickable(false);
		showCalendar(false);
	}

	@OnClick(R.id.btnViewReport) protected void onViewClick() {
		// pareDateReport must return text in the "yyyy-MM-dd HH:mm:ss" form below, otherwise the
		// ParseException is caught and no request is sent.
		startDate = DateUtils.pareDateReport(tvStartDate.getText().toString());
		endDate = DateUtils.pareDateReport(tvEndDate.getText().toString());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		Date date, dateE;
		try {
			date = simpleDateFormat.parse(startDate);
			dateE = simpleDateFormat.parse(endDate);

			// Equal times pass, so 10:00 to 10:00 is sent, while 10:30 to 10:00 only shows the
			// end-date error.
			if (!date.before(dateE) && !date.equals(dateE))
				Messages.showToast(this, getString(R.string.error_choose_end_date), false);
			else
			{
				startDate = simpleDateFormat.format(date);
				endDate = simpleDateFormat.format(dateE);

				// The progress shown here is closed in handleReportResponse, or in
				// onSocketResponse when the response fails.
				Messages.showProgress(this);
				HashMap<String, String> map = SqlPersistentStore.getInstance(this).getUserIdAndFleetId();
				JSONObject cmd = ServiceUtils.getJSONGetListReport(map.get("userId"), map.get("fleetId"), startDate, endDate
						, spnPaymentType.getSelectedItemPosition(), 0, 20, currencyCode);
				// The event name must match the case handled in onSocketResponse, or the reply is
				// ignored and the progress stays open.
				callSocket(new RequestEvent(cmd, "listTicketsReport", this));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.report_activity;
	}

	@Override
	public void onSocketResponse(String eventName, AppResponse response) {
		// A failed response only closes the progress; other event names are ignored here.
		if(response.isSuccess()) {
			switch (eventName) {
				case "listTicketsReport":
					handleReportResponse(response.getModel());
					break;
				default:
					break;
			}
		} else {
			Messages.closeMessage();
		}
	}

	private void handleReportResponse(Object object) {
		try {
			// Closes the progress first, so it also closes when the JSON turns out to be
			// malformed.
			Messages.closeMessage();
			JSONObject jsonObject = new JSONObject(object.toString());
			// A reply without "returnCode" counts as 500 and ends in the default branch with a
			// connection-error toast.
			int code = Integer.parseInt(jsonObject.has("returnCode") ?  jsonObject.getString("returnCode") : "500");
			switch (code) {
				case 200:
					// An empty "ticket" array is reported as no result; otherwise the whole
					// "response" object is sent on as a string.
					if (jsonObject.getJSONObject("response").getJSONArray("ticket").length() == 0)
						Messages.showToast(this, getString(R.string.no_result_found), false);
					else {
						Intent intent = new Intent(this, ReportDetailActivity.class);
						// FLAG_ACTIVITY_CLEAR_TOP reuses an existing ReportDetailActivity from the
						// back stack, removing the activities above it, instead of stacking a
						// second one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("model", jsonObject.getJSONObject("response").toString());
						intent.putExtra("type", spnPaymentType.getSelectedItemPosition());
						intent.putExtra("startDate", startDate);
						intent.putExtra("endDate", endDate);
						intent.putExtra("timezone", endDate);
						intent.putExtra(CURRENCY, currencyCode);
						startActivity(intent);
					}
					break;
				// 405 is treated the same as an empty result.
				case 405:
					Messages.showToast(this, getString(R.string.no_result_found), false);
					break;
				default:
					Messages.showToast(this, getString(R.string.error_connection), false);
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
