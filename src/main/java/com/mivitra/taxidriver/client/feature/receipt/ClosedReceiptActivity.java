/*
 * Fills a read-only screen from the Receipt carried in the launching intent: onCreate reads it,
 * sets the up arrow and a title built from its book id, and writes the route, completion time,
 * payer and total into views. Tapping the total opens ReceiptDetailActivity with the same Receipt.
 * Up and back both leave through onBackPressed.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import javax.inject.Inject;

/**
 * Short view of a closed receipt passed under ReceiptFragment.RECEIPT: where the trip went, when
 * it ended, how it was paid and the total. Tapping the total opens the full receipt.
 */
public class ClosedReceiptActivity extends DriverActivity {

    /**
     * Read right after super.onCreate, so it must be injected by then.
     */
    @Inject
    ActionBar actionBar;
    Receipt receipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present: getSerializableExtra gives null when it is missing, and the
        // next lines would then throw.
        receipt = (Receipt) getIntent().getSerializableExtra(ReceiptFragment.RECEIPT);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.bookID) + ": " + receipt.getBookId());
        ((TextView) findById(R.id.tvClosedFrom)).setText(receipt.getPickup());
        ((TextView) findById(R.id.tvClosedTo)).setText(receipt.getDestination());
        ((TextView) findById(R.id.tvClosedTime)).setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), this));
        ((TextView) findById(R.id.tvClosedPaidBy)).setText(receipt.getPaiByString());
        TextView tvTotal = findById(R.id.tvClosedTotal);
        tvTotal.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));
        tvTotal.setOnClickListener(v -> {
            Intent intent = new Intent(this, ReceiptDetailActivity.class);
            // Passed on under the same key, so the detail screen reads it the same way this one
            // does.
            intent.putExtra(ReceiptFragment.RECEIPT, receipt);
            startActivity(intent);
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.closed_receipt_activity;
    }

    /**
     * Left empty: no socket message changes this screen.
     */
    @Override
    protected void onSocketResponse(String action, AppResponse response) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up goes through the same exit as back, so both get the same animation.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish, it gives the screen returned to the from_right_to_left enter
        // animation and gives this one no exit animation.
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
