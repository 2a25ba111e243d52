/*
 * Shows a driver's settlement history as a paged list. onCreate fills the list from a response
 * passed in the launching intent. Later pages are fetched over the socket by updateStatusViews and
 * come back to onSocketResponse under the "settlementHistory" event. offset, pageSize and
 * loadingMore are the shared paging state: onScroll advances offset and sets loadingMore, the
 * response handlers clear it, and a pull-to-refresh resets offset to zero after emptying the
 * adapter. The no-result text doubles as a retry button that re-requests the current offset.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.model.Settlement;
import com.mivitra.taxidriver.client.core.model.SettlementTotal;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.ListSettlementResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.util.List;

import org.json.JSONObject;

public class SettlementActivity extends DriverActivity implements AbsListView.OnScrollListener {

    /**
     * Intent extra keys: MODEL carries a serialized ListSettlementResponse for the first page, and
     * CURRENCY carries the currency code used for the symbol and amount formatting.
     */
    public static final String MODEL = "model";
    public static final String CURRENCY = "currency";

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    @BindView(R.id.tvNoResultSettlement)
    TextView tvNoResultSettlement;

    @BindView(R.id.pbSettlement)
    View pbSettlement;

    @BindView(R.id.tvTitleSettleAmount)
    TextView tvTitleSettleAmount;

    @BindView(R.id.lvAllSettlement)
    ListView lvAllSettlement;

    @BindView(R.id.tvTotalSettlePaid)
    TextView tvTotalSettlePaid;

    SettlementDetailAdapter settlementAdapter;
    /**
     * offset is the index of the first row of the most recently requested page; pageSize is the
     * row count asked for per request and also the full-page size onScroll checks against.
     */
    int offset = 0;
    int pageSize = 20;
    String currency;
    /**
     * True while a next-page request is outstanding, so repeated onScroll calls at the list bottom
     * do not send it again.
     */
    private boolean loadingMore;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListSettlementResponse response = (ListSettlementResponse) getIntent().getSerializableExtra(MODEL);
        List<Settlement> lstSettlement = response.getTicket();
        SettlementTotal settlementTotal = response.getTotal();

        // The adapter and scroll listener are set only when the first page has rows.
        // With an empty first page, paging never starts.
        currency = getIntent().getStringExtra(CURRENCY);
        if (lstSettlement != null && !lstSettlement.isEmpty()) {
            tvTitleSettleAmount.setText(String.format(getString(R.string.total_set_amount), NumberUtils.getCurrency(currency).getSymbol()));
            settlementAdapter = new SettlementDetailAdapter(this, lstSettlement, currency);
            lvAllSettlement.setAdapter(settlementAdapter);
            lvAllSettlement.setOnScrollListener(this);
            if (settlementTotal != null) {
                tvTotalSettlePaid.setText(NumberUtils.roundNumber(currency, settlementTotal.getTotalAmount()));
            }
        }

        // A refresh empties the list before the reply arrives, so the reply's rows go into an
        // empty adapter starting again at offset 0. If no adapter exists yet,
        // handleSettlementResponse creates one.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if (settlementAdapter != null) {
                settlementAdapter.clear();
            }
            offset = 0;
            swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
            JSONObject object = ServiceUtils.getJSONGetListSettlement(offset, pageSize, currency);
            callSocket(new RequestEvent(object, "settlementHistory", this));
        });
    }

    /**
     * Requests the page at the current offset, showing the progress bar and hiding the no-result
     * view while the request is pending.
     */
    private void updateStatusViews() {
        pbSettlement.setVisibility(View.VISIBLE);
        tvNoResultSettlement.setVisibility(View.GONE);
        JSONObject object = ServiceUtils.getJSONGetListSettlement(offset, pageSize, currency);
        callSocket(new RequestEvent(object, "settlementHistory", this));
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // On failure every loading indicator is stopped and the no-result view is shown as a retry
        // target. offset is left where it was, so a retry asks for the same page again.
        if (!response.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            loadingMore = false;
            pbSettlement.setVisibility(View.GONE);
            tvNoResultSettlement.setVisibility(View.VISIBLE);
        } else {
            switch (event) {
                case "settlementHistory":
                    handleSettlementResponse(response.getModel());
                    break;
                default:
                    break;
            }
        }
    }

    private void handleSettlementResponse(Object model) {
        swipe_refresh_list.setRefreshing(false);
        // loadingMore is cleared before the return code is checked, so a reply with any code lets
        // onScroll consider the next page again.
        loadingMore = false;
        pbSettlement.setVisibility(View.GONE);
        ListSettlementResponse response = ListSettlementResponse.get(model);
        switch (response.getReturnCode()) {
            case 200:
                List<Settlement> lstSettlement = response.getTicket();
                // An empty 200 page changes nothing, and because the adapter count then stays
                // below offset + pageSize, onScroll stops asking for more. With 40 rows and offset
                // 40, for example, 40 differs from 60.
                if (lstSettlement != null && !lstSettlement.isEmpty()) {
                    pbSettlement.setVisibility(View.GONE);
                    if (settlementAdapter == null) {
                        settlementAdapter = new SettlementDetailAdapter(this, lstSettlement, currency);
                        lvAllSettlement.setAdapter(settlementAdapter);
                        lvAllSettlement.setOnScrollListener(this);
                    } else {
                        settlementAdapter.addAll(lstSettlement);
                        settlementAdapter.notifyDataSetChanged();
                    }

                    // The total comes from each reply, so the latest page's total replaces the
                    // earlier one.
                    SettlementTotal total = response.getTotal();
                    if (total != null) {
                        tvTotalSettlePaid.setText(NumberUtils.roundNumber(currency, total.getTotalAmount()));
                    }
                }
                break;
            case 405:
                Messages.showToast(this, getString(R.string.no_result_found), false);
                break;
            default:
                Messages.showToast(this, getString(R.string.error_connection), false);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settlement_activity;
    }

    @OnClick(R.id.tvNoResultSettlement)
    void onRetryLoad() {
        updateStatusViews();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (settlementAdapter != null) {
            // Loads the next page only when the last row is visible and the previous page came
            // back full. With pageSize 20, after the first page the count 20 equals 0 + 20, so
            // offset becomes 20 and a request goes out. If that page holds 15 rows, the count 35
            // is not 20 + 20 and paging stops.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount
                    && (settlementAdapter.getCount() == (offset + pageSize))
                    && !loadingMore) {
                offset += pageSize;
                loadingMore = true;
                updateStatusViews();
            }
        }
    }
}
