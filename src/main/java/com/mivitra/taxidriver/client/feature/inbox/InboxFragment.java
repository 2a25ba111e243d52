/*
 * Shows the driver's inbox as a paged, swipe-to-refresh list, with a WebView that displays one
 * message's HTML content in place of the list. Requests go out through sendRequest with an event
 * name, and replies come back in onSocketResponse, where list pages either replace the adapter or
 * are appended to it. Several members share the state: offset and loadingMore drive paging, and
 * savedData keeps a JSON copy of the loaded rows so the list can be rebuilt after a restore
 * without a fetch. Opening a message marks it read locally, lowers the stored unread count, posts
 * an InboxEvent and sends a readInbox request. The modal multi-choice mode collects checked rows
 * and deletes them in one request.
 */
package com.mivitra.taxidriver.client.feature.inbox;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.inbox.event.InboxEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONObject;

public class InboxFragment extends DriverFragment implements SearchView.OnCloseListener,
        SearchView.OnQueryTextListener, AbsListView.MultiChoiceModeListener, AbsListView.OnScrollListener {
    public static final String INBOX_DATA = "data";
    public static final String INBOX_START = "start";
    public static final String NEW_INBOX = "NewInbox";
    private Inbox selectedInbox;
    /**
     * Index of the first row of the last page requested; it grows by pageSize for each extra page
     * and returns to 0 on refresh.
     */
    int offset = 0;
    private int pageSize = 20;
    /**
     * True while an extra page request is outstanding; it blocks further paging and tells
     * handleListResponse to append rather than replace.
     */
    private boolean loadingMore;

    @BindView(R.id.lvInbox)
    ListView mListViewInbox;
    @BindView(R.id.tvContent)
    WebView mWebView;
    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;

    private MenuItem searchMenuItem;
    private SearchView searchView;
    InboxAdapter inboxAdapter;

    @Inject
    ActionBar actionBar;
    private SparseArray<Inbox>  selectedInboxes;

    /**
     * JSON array of all rows currently loaded, saved under INBOX_DATA; null until the first page
     * arrives or after a refresh.
     */
    private String savedData;

    @Override
    protected int getLayoutId() {
        return R.layout.inbox_activity;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putInt(INBOX_START, offset);
        outState.putString(INBOX_DATA, savedData);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.menu_inbox);
        mListViewInbox.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        mListViewInbox.setMultiChoiceModeListener(this);
        mListViewInbox.setOnScrollListener(this);
        // Arguments must be set before the view is created; a message passed under NEW_INBOX opens
        // directly into the detail view and no list is fetched yet.
        selectedInbox = (Inbox) getArguments().getSerializable(NEW_INBOX);
        try {
            if (selectedInbox != null) {
                setTitleRes(R.string.inbox_details);
                swipe_refresh_list.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setDefaultTextEncodingName("utf-8");
                mWebView.loadData(selectedInbox.getContent(), "text/html; charset=utf-8", null);
                markInboxRead(selectedInbox);
                bus.post(new ToolBarNavigationEvent(0));
                JSONObject reqJson = ServiceUtils.getJSONReadInbox(selectedInbox.get_id(), SqlPersistentStore.getInstance(getActivity()).getUserId());
                sendRequest(new RequestEvent(reqJson, "readInbox", this));
            } else if (savedInstanceState != null && savedInstanceState.getString(INBOX_DATA) != null) {
                savedData = savedInstanceState.getString(INBOX_DATA);
                offset = savedInstanceState.getInt(INBOX_START);
                List<Inbox> inboxes = new Gson().fromJson(savedData, new TypeToken<List<Inbox>>() {
                }.getType());
                inboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxes);
                mListViewInbox.setAdapter(inboxAdapter);
                inboxAdapter.notifyDataSetChanged();
            } else
                fetchInboxes(offset, pageSize);
        }
        catch (Exception e) {
            // Any failure during setup is only printed; the refresh listener and options menu
            // below are still installed.
            e.printStackTrace();
        }

        swipe_refresh_list.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (inboxAdapter != null) {
                    inboxAdapter.clear();
                }
                // Resetting offset and savedData makes the next list reply replace the adapter and
                // start a fresh cache instead of appending.
                offset = 0;
                savedData = null;
                swipe_refresh_list.setColorSchemeResources(R.color.red, R.color.green, R.color.yellow);
                fetchInboxes(offset, pageSize);
            }
        });
        setHasOptionsMenu(true);
    }

    /**
     * Reads the user and fleet ids from the local store; the reply arrives in onSocketResponse
     * under "getListInbox".
     */
    final void fetchInboxes(int start, int size) {
        HashMap<String, String> fleetIdAndUserId = SqlPersistentStore.getInstance(getActivity()).getUserIdAndFleetId();
        JSONObject reqJson = ServiceUtils.getJSONGetListInbox(fleetIdAndUserId.get("fleetId"), fleetIdAndUserId.get("userId"), start, size);
        sendRequest(new RequestEvent(reqJson, "getListInbox", this));
    }

    @OnItemClick(R.id.lvInbox)
    public void onItemClick(int position) {
        // searchView and searchMenuItem are assigned in onCreateOptionsMenu, so a click relies on
        // the menu already being created.
        searchView.clearFocus();
        searchMenuItem.setVisible(false);
        swipe_refresh_list.setVisibility(View.GONE);
        Inbox inbox = inboxAdapter.getItem(position);
        mWebView.setVisibility(View.VISIBLE);
        setTitleRes(R.string.inbox_details);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        assert inbox != null;
        // Loading a blank page first clears the previously shown message before the new content is
        // loaded.
        mWebView.loadUrl("about:blank");
        mWebView.loadData(inbox.getContent(), "text/html; charset=utf-8", null);
        markInboxRead(inbox);
        bus.post(new ToolBarNavigationEvent(0));
        String userId = SqlPersistentStore.getInstance(getActivity()).getUserId();
        JSONObject reqJson = ServiceUtils.getJSONReadInbox(inbox.get_id(), userId);
        sendRequest(new RequestEvent(reqJson, "readInbox", this));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.action_search, menu);

        searchMenuItem = menu.findItem(R.id.actionSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        Activity activity = getActivity();
        SearchManager searchManager = (SearchManager) activity.getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(activity.getComponentName()));
        searchView.setIconified(true);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        // Search is hidden while a message opened from the arguments is displayed.
        if (selectedInbox == null)
            searchMenuItem.setVisible(true);
        else
            searchMenuItem.setVisible(false);
    }

    /**
     * Removes rows locally first, then sends every selected id in one deleteListInbox request;
     * each unread message removed lowers the stored unread count by one call.
     */
    private void deleteSelectedInboxes() {
        if (selectedInboxes != null) {
            ArrayList<String> inboxIds = new ArrayList<>();
            for (int index = 0, size = selectedInboxes.size() ; index < size ; index++) {
                Inbox inbox = selectedInboxes.valueAt(index);
                inboxAdapter.remove(inbox);
                inboxAdapter.notifyDataSetChanged();
                if (!inbox.isRead()) {
                    SqlPersistentStore.getInstance(getActivity()).updateInboxNumber(false);
                    bus.post(new InboxEvent());
                }
                inboxIds.add(inbox.get_id());
                updateSavedData(inbox.get_id(), true);
            }
            // Cleared so the next selection starts from an empty set.
            selectedInboxes = null;
            JSONObject reqJson = ServiceUtils.getJSONDeleteInbox(inboxIds);
            sendRequest(new RequestEvent(reqJson, "deleteListInbox", this));
        }
    }

    /**
     * Only acts on unread messages: it flips the row in the adapter if loaded (getPosition gives
     * -1 otherwise), updates the cached JSON and lowers the stored unread count.
     */
    private void markInboxRead(final Inbox inbox) {
        if (!inbox.isRead()) {
            if (inboxAdapter != null) {
                int index = inboxAdapter.getPosition(inbox);
                if (index > -1) {
                    Inbox inboxItem = inboxAdapter.getItem(index);
                    inboxItem.setRead(true);
                    inboxAdapter.notifyDataSetChanged();
                }
            }
            updateSavedData(inbox.get_id(), false);
            SqlPersistentStore.getInstance(getActivity()).updateInboxNumber(false);
            bus.post(new InboxEvent());
        }
    }

    /**
     * Applies a delete or a read mark for one message to the cached JSON kept for state restore.
     */
    private void updateSavedData(String inboxId, boolean delete) {
        // No cache yet means there is nothing to keep in step.
        if (savedData == null)
            return;
        List<Inbox> inboxes = new Gson().fromJson(savedData, new TypeToken<List<Inbox>>() {
        }.getType());
        // Iterating from the end keeps remove(index) from shifting rows not yet visited; every row
        // with a matching id is handled.
        for (int index = inboxes.size() - 1; index >= 0; index--) {
            Inbox item = inboxes.get(index);
            if (item != null && inboxId != null && inboxId.equals(item.get_id())) {
                if (delete)
                    inboxes.remove(index);
                else
                    item.setRead(true);
            }
        }
        savedData = new Gson().toJson(inboxes);
    }

    /**
     * Clears loadingMore and steps offset back after a failed extra page, so the page can be
     * requested again.
     */
    private void onPageFailed() {
        // Only an extra page is undone, e.g. offset 20 goes back to 0; a failed first page leaves
        // offset alone.
        if (loadingMore) {
            offset -= pageSize;
            loadingMore = false;
        }
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // A failed list response stops the refresh indicator and undoes the extra page, so a later
        // scroll can request the page again.
        if (!response.isSuccess()) {
            // Failures of other events such as readInbox are ignored.
            if ("getListInbox".equals(event)) {
                swipe_refresh_list.setRefreshing(false);
                onPageFailed();
            }
        } else {
            int key = -1;
            final String GET_LIST = "getListInbox";
            final String DELETE_LIST = "deleteListInbox";

            switch (event) {
                case GET_LIST:
                    key = 0;
                    break;
                case DELETE_LIST:
                    key = 1;
                    break;
            }
            // Only key 0 has a case, so a successful deleteListInbox or readInbox reply causes no
            // further work.
            switch (key)
            {
                case 0:
                    handleListResponse(response.getModel());
                    break;
            }
        }
    }

    /**
     * Expects the model to be a JSONObject with returnCode 200 and a "response" array; a cast or
     * parse error lands in the catch. The cache splice drops the cached array's closing bracket
     * and the page's opening one, so "[a,b]" plus "[c]" becomes "[a,b,c]", and an empty page
     * leaves the cache unchanged.
     */
    private void handleListResponse(Object res) {
        try {
            swipe_refresh_list.setRefreshing(false);
            JSONObject returnObj = (JSONObject) res;
            if (returnObj.getInt("returnCode") == 200) {
                final String listResponse = returnObj.getJSONArray("response").toString();
                List<Inbox> inboxes = new Gson().fromJson(listResponse, new TypeToken<List<Inbox>>() {
                }.getType());
                // The first page or a refresh gets a new adapter; an extra page is appended to the
                // existing one.
                if (!loadingMore) {
                    inboxAdapter = new InboxAdapter(getActivity(), R.layout.inbox_item, inboxes);
                    mListViewInbox.setAdapter(inboxAdapter);
                } else
                    inboxAdapter.addAll(inboxes);
                inboxAdapter.notifyDataSetChanged();
                if (loadingMore)
                    loadingMore = false;
                // Append the new page to the cached JSON array kept for state restore
                if (savedData == null || "[]".equals(savedData))
                    savedData = listResponse;
                else if (!inboxes.isEmpty())
                    savedData = savedData.substring(0, savedData.length() - 1) + "," + listResponse.substring(1, listResponse.length());
            } else {
                // A non-200 return code undoes the extra page and shows a connection error.
                onPageFailed();
                Messages.showToast(getActivity(), R.string.error_connection, false);
            }

        } catch (Exception e) {
            onPageFailed();
            e.printStackTrace();
        }
    }

    /**
     * Action 1 returns from the detail view to the list; when the detail came from the arguments,
     * no list was loaded yet, so the first fetch happens here and selectedInbox is cleared so the
     * search item stays available.
     */
    @Subscribe
    public void onToolBarNavigationEvent(ToolBarNavigationEvent event) {
        switch (event.getAction()) {
            case 1:
                if (mWebView.isShown()) {
                    swipe_refresh_list.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                    mWebView.clearCache(true);
                    setTitle(getString(R.string.menu_inbox));
                    searchMenuItem.setVisible(true);
                    if (selectedInbox != null) {
                        fetchInboxes(offset, pageSize);
                        selectedInbox = null;
                    }
                }
                break;
        }
    }

    /**
     * While a message is shown, any menu item, including the home button, closes the detail view
     * the same way as action 1; otherwise the selection is passed on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mWebView.isShown()) {
            swipe_refresh_list.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.GONE);
            mWebView.clearCache(true);
            setTitle(getString(R.string.menu_inbox));
            searchMenuItem.setVisible(true);
            if (selectedInbox != null) {
                fetchInboxes(offset, pageSize);
                selectedInbox = null;
            }
        } else
            return super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public boolean onClose() {
        // Returning false keeps the SearchView's default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle the submit itself.
        return false;
    }

    /**
     * Filters the loaded rows as the user types. Nothing is filtered until the adapter exists.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (inboxAdapter != null)
            inboxAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The action bar is hidden while the delete mode is active and shown again in
        // onDestroyActionMode.
        actionBar.hide();
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.action_delete, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // False reports that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.actionDelete:
                deleteSelectedInboxes();
                mode.finish();
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionBar.show();
        selectedInboxes = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // Entries are keyed by list position; unchecking a row removes its entry.
        if (selectedInboxes == null)
            selectedInboxes = new SparseArray<>();
        if (checked) {
            selectedInboxes.put(position, inboxAdapter.getItem(position));
        } else
            selectedInboxes.remove(position);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging fires only when the adapter holds exactly offset + pageSize rows and the last row
        // is visible: with offset 0 and 20 rows, rows 20 to 39 are requested. A page shorter than
        // 20 breaks the equality, so paging then stops.
        if (inboxAdapter != null && inboxAdapter.getCount() == offset + pageSize && (firstVisibleItem + visibleItemCount == totalItemCount && !loadingMore)) {
            offset += pageSize;
            loadingMore = true;
            fetchInboxes(offset, pageSize);
        }
    }
}
