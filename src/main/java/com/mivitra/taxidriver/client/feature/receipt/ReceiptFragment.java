/*
 * Shows the driver's receipts in a paged list. getListReceipt sends a listTicketsByUserAndStatus
 * request, and onSocketResponse passes successful replies to handleListResponse, which parses them
 * with Gson and adds them through appendReceipts. Scrolling to the end of a full page advances
 * startIndex by pageSize and sets loadingMore until the next page arrives; loadingMore also
 * chooses between the full-screen and the footer loading and error views. All loaded receipts are
 * kept as one JSON array string so a recreated fragment can rebuild the list from the saved bundle
 * without a request. Pull-to-refresh clears everything and reloads from offset 0.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receipt fragment
 */
public class ReceiptFragment extends DriverFragment implements
        AbsListView.OnScrollListener {

    /**
     * Intent extra key under which OnItemClick passes the chosen Receipt to the detail screen.
     */
    public static final String RECEIPT = "receipt";
    /**
     * Bundle keys: RECEIPT_DATA holds receiptsJson and RECEIPT_START the offset written by
     * onSaveInstanceState.
     */
    public static final String RECEIPT_DATA = "data";
    public static final String RECEIPT_START = "start";

    @BindView(R.id.swipe_refresh_list)
    SwipeRefreshLayout swipe_refresh_list;

    @BindView(R.id.lvReceipts) ListView
            lvReceipts;

    @BindView(R.id.llProgress)
    LinearLayout llProgress;

    @BindView(R.id.pbReceipt)
    View pbReceipt;

    @BindView(R.id.pbReceiptLM)
    View pbReceiptLM;

    @BindView(R.id.tvNoResult)
    TextView tvNoResult;

    @BindView(R.id.tvNoResultLM)
    TextView tvNoResultLM;

    ReceiptAdapter adapter;
    /**
     * Offset of the most recently requested page; onScroll adds pageSize before asking for the
     * next one.
     */
    int startIndex = 0;
    private int pageSize = 20;

    /**
     * True from a scroll-triggered request until appendReceipts adds its result; a failed response
     * leaves it set.
     */
    private boolean loadingMore;
    /**
     * JSON array text of every receipt loaded so far, in list order, or null before the first page
     * arrives.
     */
    private String receiptsJson;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Title
        setTitleRes(R.string.menuReceipts);
        setupListView();
        // On recreation with saved JSON the list is rebuilt from it and startIndex rather than
        // fetched again, so no request is sent here.
        if (savedInstanceState != null && savedInstanceState.getString(RECEIPT_DATA) != null) {
            // restore saved state
            pbReceipt.setVisibility(View.GONE);
            llProgress.setVisibility(View.GONE);
            receiptsJson = savedInstanceState.getString(RECEIPT_DATA);
            startIndex = savedInstanceState.getInt(RECEIPT_START);
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic type, so Gson builds a
            // List<Receipt> instead of a list of maps.
            Type type = new TypeToken<List<Receipt>>(){}.getType();
            List<Receipt> receipts = gson.fromJson(receiptsJson, type);
            if ((receipts != null) && !receipts.isEmpty()) {
                tvNoResult.setVisibility(View.GONE);
                appendReceipts(receipts);
            }
        } else {
            showInitialLoading();
        }
        // Resets the adapter, offset and saved JSON before requesting offset 0, so the reply
        // starts a fresh list; the swipe layout's own spinner shows progress instead of pbReceipt.
        swipe_refresh_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(adapter!=null) adapter.clear();
                startIndex = 0;
                receiptsJson = null;
                swipe_refresh_list.setColorSchemeResources(R.color.red,R.color.green,R.color.yellow);
                getListReceipt(0, 20);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume clears the HandleServerAction entry for 8721 and cancels every notification
        // this app has posted.
        HandleServerAction.clear(8721);
        Activity activity = getActivity();
        if (activity != null) {
            NotificationManager nMgr = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            nMgr.cancelAll();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(RECEIPT_DATA, receiptsJson);
        // While a page is pending, startIndex is already one page ahead, so the offset of the last
        // loaded page is saved instead. Example: 40 rows loaded, startIndex 40 and loadingMore
        // true gives 40 - 20 = 20, which matches the 40 receipts in receiptsJson.
        outState.putInt(RECEIPT_START, loadingMore ? startIndex - pageSize : startIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.receipt_fragment;
    }

    private void setupListView() {
        // A new, empty adapter is created on every view creation; the restore path and later
        // responses fill it through appendReceipts.
        adapter = new ReceiptAdapter(getActivity());
        lvReceipts.setOnScrollListener(this);
        lvReceipts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                OnItemClick(position);
            }
        });
        lvReceipts.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the stored user and fleet ids and sends the request with this fragment as receiver, so
     * the reply reaches onSocketResponse. The second argument becomes the last parameter of
     * getJSONGetListReceipt; the callers here pass 20.
     */
    public void getListReceipt(int from, int to)
    {
        HashMap<String, String> map =
                SqlPersistentStore.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject json = ServiceUtils.getJSONGetListReceipt(from, map.get("userId"),
                map.get("fleetId"), 1, to);
        // Send request
        sendRequest(new RequestEvent(json, "listTicketsByUserAndStatus", this));
    }

    /**
     * Full-screen loading: drops any retry handler from tvNoResult and hides it before requesting
     * the page at startIndex.
     */
    private void showInitialLoading() {
        tvNoResult.setOnClickListener(null);
        tvNoResult.setVisibility(View.GONE);
        pbReceipt.setVisibility(View.VISIBLE);
        getListReceipt(startIndex, pageSize);
    }

    /**
     * Footer loading for the next page, with the same reset of the retry handler on tvNoResultLM.
     */
    private void showLoadingMore() {
        llProgress.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(null);
        tvNoResultLM.setVisibility(View.GONE);
        pbReceiptLM.setVisibility(View.VISIBLE);
        getListReceipt(startIndex, pageSize);
    }

    /**
     * Shared by both error views. loadingMore picks which loader to rerun, and startIndex is not
     * rolled back on failure, so the same page is requested again.
     */
    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!loadingMore) {
                showInitialLoading();
            } else {
                showLoadingMore();
            }
        }
    };

    private void showConnectionError() {
        pbReceipt.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);
        tvNoResult.setText(R.string.no_connection_try_again);
        tvNoResult.setOnClickListener(retryClickListener);
    }

    private void showLoadMoreConnectionError() {
        tvNoResultLM.setVisibility(View.VISIBLE);
        tvNoResultLM.setOnClickListener(retryClickListener);
        pbReceiptLM.setVisibility(View.GONE);
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // A failed response stops the refresh spinner but does not clear loadingMore, so a retry
        // resends the same page.
        if (!response.isSuccess()) {
            swipe_refresh_list.setRefreshing(false);
            if (!loadingMore) {
                showConnectionError();
            } else {
                showLoadMoreConnectionError();
            }
            return;
        }
        // Only list replies are handled; any other action is ignored.
        switch (action) {
            case "listTicketsByUserAndStatus":
                handleListResponse(response.getModel());
                break;
            default:
                break;
        }
    }

    /**
     * Expects a JSONObject with a returnCode string and a response array. A missing key raises
     * JSONException, which is shown as a connection error in the view that matches loadingMore.
     */
    private void handleListResponse(Object model) {
        swipe_refresh_list.setRefreshing(false);
        JSONObject json = (JSONObject)model;
        try {
            if ("200".equals(json.getString("returnCode"))) {
                JSONArray receipts = json.getJSONArray("response");
                pbReceipt.setVisibility(View.GONE);
                llProgress.setVisibility(View.GONE);
                if ((receipts != null) && (receipts.length() > 0)) {
                    String receiptsStr = receipts.toString();
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Receipt>>(){}.getType();
                    List<Receipt> result = gson.fromJson(receiptsStr, type);
                    appendReceipts(result);
                    // Splices the new array into the saved one. Example: "[a,b]" without its
                    // closing bracket, plus ",", plus "[c]" without its opening bracket, gives
                    // "[a,b,c]".
                    if (receiptsJson != null) {
                        receiptsJson = receiptsJson.substring(0, receiptsJson.length()-1)
                                + ","
                                + receiptsStr.substring(1, receiptsStr.length());
                    } else {
                        receiptsJson = receiptsStr;
                    }
                } else if ((adapter == null) || adapter.isEmpty()) {
                    tvNoResult.setVisibility(View.VISIBLE);
                    tvNoResult.setText(R.string.list_empty);
                }
            } else {
                showConnectionError();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (!loadingMore) {
                showConnectionError();
            } else {
                showLoadMoreConnectionError();
            }
        }
    }

    private void appendReceipts(List<Receipt> result) {
        try {
            adapter.addAll(result);
            // The adapter is set again only for the first page; later pages rely on
            // notifyDataSetChanged alone, which keeps the list's scroll position.
            if (!loadingMore) {
                lvReceipts.setAdapter(adapter);
            }
            loadingMore = false;
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void OnItemClick(int position) {
        Receipt receipt = adapter.getItem(position);
        Intent i = new Intent(getActivity(), ReceiptDetailActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing ReceiptDetailActivity in
        // the task instead of stacking another copy.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The putExtra overloads require Receipt to be Serializable or Parcelable.
        i.putExtra(RECEIPT, receipt);
        startActivity(i);
    }

    /**
     * Scroll state changes need no action; paging is driven from onScroll.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (adapter != null) {
            // Loads more only when the last row is visible, the list holds exactly startIndex +
            // pageSize items and no page is pending. Example: with startIndex 20 and 40 rows, the
            // next request is for offset 40. A short page, say 35 rows, never matches, so paging
            // stops there.
            if (firstVisibleItem + visibleItemCount == totalItemCount && adapter.getCount() == (startIndex + pageSize) && !loadingMore) {
                startIndex += pageSize;
                loadingMore = true;
                showLoadingMore();
            }
        }
    }

}
