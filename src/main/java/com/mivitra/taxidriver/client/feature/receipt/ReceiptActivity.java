/*
 * Receipts screen that places a ReceiptFragment into receipt_frame and sets the title; the socket
 * event handler is empty.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.os.Bundle;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;

public class ReceiptActivity extends DriverActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // replace swaps in a new fragment on each onCreate call, including after recreation.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.receipt_frame, new ReceiptFragment())
                .commit();

        setTitle(R.string.menuReceipts);
    }

    @Override
    protected void onSocketResponse(String key, AppResponse data) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.receipt_activity;
    }
}
