/*
 * Lists the driver's deposit transactions in pages of 20, loaded over the socket with
 * report_driver_deposit. The first page shows a full-screen progress view. Later pages are
 * requested from onScroll when the end of the list is reached, and they show a footer progress
 * view. loadingMore tells these two modes apart in the response, retry and error paths. Each page
 * is appended to the adapter, and its JSON is merged into transactionData, which is saved with
 * start across recreation so the list is rebuilt without a new request.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.model.TransactionHistoryModel;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditHistoryActivity extends DriverActivity implements AbsListView.OnScrollListener {

	TransactionHistoryAdapter adapter;

	/**
	 * Offset of the next page to request; it is advanced by pageSize before each further page is
	 * loaded.
	 */
	int start = 0;
	private int pageSize = 20;
	private boolean loadingMore;
	/**
	 * JSON array text of every page received since the last reset, used only to save and restore
	 * instance state.
	 */
	private String transactionData;
	public static final String TRANSACTION_DATA = "data";
	public static final String TRANSACTION_START = "start";

	@BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.pbTransaction) View pbTransaction;
	@BindView(R.id.llProgress) LinearLayout llProgress;
	@BindView(R.id.pbTransactionLM) View pbTransactionLM;
	@BindView(R.id.tvNoResult) TextView tvNoResult;
	@BindView(R.id.tvNoResultLM) TextView tvNoResultLM;
	@BindView(R.id.lvTransaction) ListView lvTransaction;

	/**
	 * Retries whichever request failed: the first page through the full-screen views, or a further
	 * page through the footer views.
	 */
	View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!loadingMore) {
				getStatusLayout();
			} else {
				updateMeterStatus();
			}
		}
	};

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		updateStatusViews();
		// On recreation the saved JSON is parsed back into rows instead of asking the server
		// again, and both progress views are hidden.
		if (savedInstanceState != null) {
			pbTransaction.setVisibility(View.GONE);
			llProgress.setVisibility(View.GONE);
			transactionData = savedInstanceState.getString(TRANSACTION_DATA);
			start = savedInstanceState.getInt(TRANSACTION_START);
			List<TransactionHistoryModel> list = TransactionHistoryModel.get(transactionData);
			if (list != null && !list.isEmpty()) {
				tvNoResult.setVisibility(View.GONE);
				addTransactions(list);
			}
		} else {
			getStatusLayout();
		}

        swipe_refresh_list.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
            }
            // Resetting start and transactionData together keeps the merged JSON in step with the
            // rows the adapter will hold.
            start = 0;
            transactionData = null;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green,
                    R.color.yellow);
            showConnectionStatus(start, pageSize);
        });
	}

	@Override protected int getLayoutId() {
		return R.layout.credit_history;
	}

	@Override public void onSaveInstanceState(Bundle outState) {
		outState.putString(TRANSACTION_DATA, transactionData);
		outState.putInt(TRANSACTION_START, start);
		super.onSaveInstanceState(outState);
	}

	private void updateStatusViews() {
		adapter = new TransactionHistoryAdapter(this);
		lvTransaction.setOnScrollListener(this);
		lvTransaction.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void getStatusLayout() {
		tvNoResult.setOnClickListener(null);
		tvNoResult.setVisibility(View.GONE);
		pbTransaction.setVisibility(View.VISIBLE);
		showConnectionStatus(start, pageSize);
	}

	/**
	 * Shows the footer spinner for a further page and removes the footer retry handler while that
	 * request is pending.
	 */
	private void updateMeterStatus() {
		llProgress.setVisibility(View.VISIBLE);
		tvNoResultLM.setOnClickListener(null);
		tvNoResultLM.setVisibility(View.GONE);
		pbTransactionLM.setVisibility(View.VISIBLE);
		showConnectionStatus(start, pageSize);
	}

	/**
	 * Error state for the first page: hides both spinners and turns tvNoResult into a tap-to-retry
	 * message.
	 */
	private void updateLocale() {
		pbTransactionLM.setVisibility(View.GONE);
		pbTransaction.setVisibility(View.GONE);
		tvNoResult.setVisibility(View.VISIBLE);
		tvNoResult.setText(R.string.no_connection_try_again);
		tvNoResult.setOnClickListener(retryListener);
	}

	/**
	 * Error state for a further page; loadingMore stays true, so the retry listener asks for the
	 * same page again.
	 */
	private void showDuplicatedAccount() {
		tvNoResultLM.setVisibility(View.VISIBLE);
		tvNoResultLM.setOnClickListener(retryListener);
		pbTransactionLM.setVisibility(View.GONE);
	}

	private void addTransactions(List<TransactionHistoryModel> list) {
		try {
			adapter.addAll(list);
			// While loading more, the adapter is already attached; setting it again would reset
			// the list's scroll position.
			if (!loadingMore) {
				lvTransaction.setAdapter(adapter);
			}
			// Clearing the flag here lets onScroll request the next page once this one is shown.
			loadingMore = false;
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showConnectionStatus(int start, int count) {
		JSONObject jsonObject = ServiceUtils.getJSONGetReportDriverDeposit(start, count);
		callSocket(new RequestEvent(jsonObject, "report_driver_deposit", this));
	}

	@Override
	public void onSocketResponse(String method, AppResponse response) {
		// On failure, loadingMore decides whether the full-screen or the footer error view
		// appears.
		if (!response.isSuccess()) {
			swipe_refresh_list.setRefreshing(false);
			if (!loadingMore) {
				updateLocale();
			} else {
				showDuplicatedAccount();
			}
			return;
		}

		switch (method) {
			case "report_driver_deposit":
				handleReportResponse(response.getModel());
				break;
			default:
				break;
		}
	}

	private void handleReportResponse(Object model) {
		swipe_refresh_list.setRefreshing(false);
		Messages.closeMessage();
		JSONObject jsonObject = (JSONObject) model;
		try {
			JSONArray arr = jsonObject.getJSONArray("list");
			// A missing list key makes getJSONArray throw JSONException, which leads to the
			// first-page error view below.
			if (arr != null && arr.length() > 0) {
				pbTransaction.setVisibility(View.GONE);
				llProgress.setVisibility(View.GONE);
				String data = arr.toString();
				addTransactions(TransactionHistoryModel.get(arr));
				if (transactionData != null) {
					// Joins two JSON array texts by dropping the old closing bracket and the new
					// opening bracket, so [a,b] and [c] become [a,b,c].
					transactionData = transactionData.substring(0, transactionData.length() - 1)
							+ ","
							+ data.substring(1, data.length());
				} else {
					transactionData = data;
				}
			} else if (adapter == null || adapter.isEmpty()) {
				// no transaction
				tvNoResult.setVisibility(View.VISIBLE);
				// Nothing came back and nothing is listed, so tvNoResult replaces the full-screen
				// spinner without a retry handler.
				pbTransaction.setVisibility(View.GONE);
			} else {
				// An empty further page ends paging. start was already advanced, so the adapter
				// count no longer equals start + pageSize, and onScroll stops asking.
				loadingMore = false;
				pbTransactionLM.setVisibility(View.GONE);
				llProgress.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			updateLocale();
		}
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override public void onBackPressed() {
		finish();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (adapter == null) return;

		// A page is requested only when the last row is visible and the previous page came back
		// full. For example, at start 0 with 20 rows, start becomes 20; a page of 13 then leaves
		// 33 rows, which never equals 40, so paging stops.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& adapter.getCount() == start + pageSize
				&& !loadingMore) {
			start += pageSize;
			loadingMore = true;
			updateMeterStatus();
		}
	}
}
