/*
 * Shows the driver's credit balances in a list with pull-to-refresh, a history menu entry and a
 * top-up button. Balances are requested over the socket with getCreditDriverBalances when the view
 * is created, on refresh, and after a successful top-up. onSocketResponse refills the adapter,
 * keeps a copy in balances, and picks a description by whether any balance is positive. The top-up
 * button appears only when the stored credit payment method exists and is active. It passes the
 * last loaded balances to TopUpActivity, whose OK result triggers a reload and a confirmation
 * message.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.CreditBalance;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;

import java.util.ArrayList;

public class CreditFragment extends DriverFragment {

	CreditBalanceAdapter adapter;
	@BindView(R.id.lvCredit) ListView mCreditsView;
	@BindView(R.id.tvDescription) TextView tvDescription;
	@BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
	@BindView(R.id.btnTopUp) Button btnTopUp;
	/**
	 * Tags the TopUpActivity launch so that onActivityResult reacts only to that result.
	 */
	private final int requestCode = 101;
	/**
	 * Stays null until the first successful balance response; this is what onTopUpClick hands to
	 * TopUpActivity.
	 */
	private ArrayList<CreditBalance> balances;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
		setTitleRes(R.string.menu_credit);

		adapter = new CreditBalanceAdapter(getActivity());
		mCreditsView.setAdapter(adapter);
		loadBalances();

        // A pull empties the list at once and then reloads; onSocketResponse stops the spinner on
        // both success and failure.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (adapter != null) {
                adapter.clear();
            }
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green,
                    R.color.yellow);
            loadBalances();
        });

		// Read once per view creation, so a change to the stored payment method shows only when
		// the view is created again.
		PaymentMethod paymentMethod = SqlPersistentStore.getInstance(getActivity()).getPaymentMethods("credit");
		btnTopUp.setVisibility(paymentMethod != null && paymentMethod.isActive() ? View.VISIBLE : View.GONE);
	}

	@Override protected int getLayoutId() {
		return R.layout.credit_fragment;
	}

	@Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.action_history, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Starts as handled so that only the fallback branch defers to the superclass.
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.action_history:
				startActivityClearTop(CreditHistoryActivity.class);
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

	final void loadBalances() {
		RequestEvent event = new RequestEvent("getCreditDriverBalances", this);
		sendRequest(event);
	}

	@Override public void onSocketResponse(String method, AppResponse response) {
		// On failure the refresh spinner is stopped and the list keeps its current
		// content.
		if (!response.isSuccess()) {
			if ("getCreditDriverBalances".equals(method)) {
				swipe_refresh_list.setRefreshing(false);
			}
			return;
		}

		switch (method) {
			case "getCreditDriverBalances":
				swipe_refresh_list.setRefreshing(false);
				balances = new ArrayList<>(CreditBalance.get(response.getModel()));
				// Values of 0 or below count as no credit. For example, balances 0 and 5 give
				// false, while all zeros or an empty list keep it true and show the no-credit
				// text.
				boolean hasNoCredit = true;
				for (CreditBalance b : balances) {
					if (b.getValue() > 0) {
						hasNoCredit = false;
						break;
					}
				}
				tvDescription.setText(hasNoCredit ? R.string.description_no_credit :
						R.string.description_credit);
				// Clearing before addAll stops a reload from appending a second copy of the
				// balances.
				adapter.clear();
				adapter.addAll(balances);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
		}
	}

    @OnClick(R.id.btnTopUp) void onTopUpClick() {
		Intent intent = new Intent(getActivity(), TopUpActivity.class);
		intent.putExtra("balance", balances);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both checks are needed, so a cancelled top-up or any other result routed here leaves the
		// list untouched.
		if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
			adapter.clear();
			loadBalances();
			Messages.showMessage(getActivity(), R.string.your_balance_updated);
		}
	}
}
