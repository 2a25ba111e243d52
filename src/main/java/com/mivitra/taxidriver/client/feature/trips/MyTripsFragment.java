/*
 * Shows the driver's trips as a paged, sectioned list, read first from a local SQL store and
 * otherwise from the server. Each page of 20 is read from the store at the current offset; an
 * empty page triggers a getMyTrips request, and its response is saved to the store and appended to
 * the list. Scrolling to the end of a full page moves the offset on, pull-to-refresh clears the
 * list and asks the server again, and bus events add or replace single bookings. Changes to the
 * books list and the adapter are made while holding lock.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.selection.SectionListView;
import com.mivitra.taxidriver.client.core.selection.SelectionAdapter;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyTripsFragment extends DriverFragment implements AbsListView.OnScrollListener{

    @BindView(R.id.lvMyBook) SectionListView mListViewBook;
    @BindView(R.id.swipe_refresh_list) SwipeRefreshLayout swipe_refresh_list;
    @BindView(R.id.tvEmpty) View tvEmpty;
    MyTripsAdapter adapter;
    private SelectionAdapter selectionAdapter;
    /**
     * Used both as the request limit and as the step by which offset moves.
     */
    private final int pageSize = 20;
    private final Object lock = new Object();
    /**
     * True from a pull-to-refresh until its response; while set, loadTrips sends no request when
     * the store page is empty.
     */
    boolean refreshing = false;
    /**
     * Index of the first booking in the most recently requested page.
     */
    int offset = 0;
    /**
     * Blocks further paging until a page is appended or the request fails.
     */
    private boolean loadingMore;

    /**
     * Holds the bookings appended to the list and stays null until the first batch; onScroll
     * compares its size with offset plus pageSize to decide whether the last page was full.
     */
    private List<Book> books;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(R.string.menu_my_trip);
        setHasOptionsMenu(true);
        setupListView();
        loadTrips();
        // A refresh skips the local store and asks the server directly from offset 0.
        swipe_refresh_list.setOnRefreshListener(() -> {
            if(adapter != null)
                adapter.clear();
            if(books != null)
                books.clear();
            offset = 0;
            refreshing = true;
            swipe_refresh_list.setColorSchemeResources(
                    R.color.red, R.color.green,  R.color.yellow);
            requestTrips(pageSize, offset);
        });
    }

    private void setupListView(){
        Activity activity = getActivity();
        adapter = new MyTripsAdapter(activity);
        selectionAdapter = new SelectionAdapter(activity.getLayoutInflater(), adapter);
        selectionAdapter.setOnItemClickListener((adapterView, view, i, l) -> openBook(i));
        mListViewBook.setOnScrollListener(this);
        mListViewBook.setOnItemClickListener(selectionAdapter);
        mListViewBook.setAdapter(selectionAdapter);
        selectionAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.actionMyJob:
                postEvent(new FragmentEvent(1));
                return true;
            default: return super.onOptionsItemSelected(item);
        }
    }

    private void openBook(int index){
        Book book = adapter.getItem(index);
        // Bookings with status 0 are not opened; the booking id must parse as an int, because it
        // is used as the notification id under the tag "direct_tag".
        if(book != null && book.getStatus() != 0){
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel("direct_tag", Integer.parseInt(book.getBookId()));
            postEvent(new FragmentEvent(3, book));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.action_my_job, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_trips_fragment;
    }


    /**
     * Receive update book item and update the
     * list depending on item status.
     * @param event UpdateBookEvent
     */
    @Subscribe
    public void onUpdateBook(UpdateBookEvent event){
        // Uses the same lock as updateView, so a single-booking change never interleaves with a
        // page being appended. Status 2 appends the booking; any other status goes to
        // adapter.updateBook, which changes only the adapter rows and leaves the books list as it
        // was.
        synchronized (lock) {
            Book book = event.getBook();
            int status = book.getUpdateStatus();
            if(status == 2){
                addBook(event.getBook());
            } else {
                adapter.updateBook(book);
            }
            selectionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSocketResponse(String tag, AppResponse response) {
        // The refresh indicator is stopped for every response tag, whether it succeeded or failed.
        swipe_refresh_list.setRefreshing(false);
        if (!response.isSuccess()) {
            // A failed extra page steps offset back, so a later scroll can request it again.
            if (loadingMore)
                offset -= pageSize;
            loadingMore = false;
            refreshing = false;
        } else {
            if (tag.equals("getMyTrips")) {
                // After a refresh the response model is saved to the local store and the rows then
                // come from the local store at offset 0.
                if(refreshing){
                    SqlPersistentStore.getInstance(getActivity()).addListBooking(Book.getList(response.getModel()));
                    loadTrips();
                    refreshing = false;
                } else {
                    handleTrips(response.getModel());
                }
            }
        }
    }

    private void loadTrips() {
        // The local variable shadows the field; it holds only the store rows for the current page.
        List<Book> books = SqlPersistentStore.getInstance(getActivity()).getListBooking(offset, pageSize);
        if(books == null || books.isEmpty()){
            if(!refreshing){
                requestTrips(pageSize, offset);
            }
        } else {
            updateView(books);
        }
    }

    final void requestTrips(int limit, int skip){
        // Any Throwable from building the parameters or sending the request is caught and dropped.
        try {
            JSONObject params = ServiceUtils.getJSONGetListTrip(limit, skip);
            sendRequest(new RequestEvent(params, "getMyTrips", this));
        } catch (Throwable ignore){}
    }

    private void handleTrips(Object response){
        List<Book> books = Book.getList(response);
        // The server page is saved to the store, so later loads at the same offset come from local
        // storage.
        SqlPersistentStore.getInstance(getActivity()).addListBooking(books);
        updateView(books);
    }

    public synchronized void updateView(List<Book> books){
        synchronized (lock) {
            addBooks(books);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
        // For example, with offset 0 and 20 books loaded, reaching the last row sets offset to 20
        // and loads rows 20 to 39; if only 15 books had come back, 15 is not 20, so paging stops.
        if (books != null && firstVisible + visibleCount == totalCount
                && !loadingMore && books.size() == offset + pageSize) {
            offset += pageSize;
            loadingMore = true;
            loadTrips();
        }
        // Section headers are updated on every scroll event, whether or not a new page is loaded.
        if(selectionAdapter != null)
            selectionAdapter.makeSectionInvisibleIfFirstInList(firstVisible);

    }

    private void addBooks(List<Book> books){
        if(this.books == null){
            // The first batch copies the list and wraps the same MyTripsAdapter in a new
            // SelectionAdapter set on the list view.
            this.books = new ArrayList<>(books);
            adapter.addAll(books);
            selectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), adapter);
            mListViewBook.setAdapter(selectionAdapter);
        } else {
            this.books.addAll(books);
            adapter.addAll(books);
        }
        selectionAdapter.notifyDataSetChanged();
        // The empty-list text is shown only while the books list is empty.
        tvEmpty.setVisibility(this.books.isEmpty() ? View.VISIBLE : View.GONE);
        // Clearing the flag lets the next scroll to the end request another page.
        loadingMore = false;
    }

    /**
     * Appends one booking from an update event, with the same first-batch setup as addBooks.
     */
    private void addBook(Book book){
        if(this.books == null){
            this.books=new ArrayList<>();
            this.books.add(book);
            adapter.add(book);
            selectionAdapter = new SelectionAdapter(getActivity().getLayoutInflater(), adapter);
            mListViewBook.setAdapter(selectionAdapter);
        } else {
            this.books.add(book);
            adapter.add(book);
        }
        selectionAdapter.notifyDataSetChanged();
        tvEmpty.setVisibility(this.books.isEmpty() ? View.VISIBLE : View.GONE);
        loadingMore = false;
    }
}
