/*
 * Lets a driver type a place name and returns the chosen location to the calling activity as a
 * SearchDetailResponse. Each text change restarts a 1.5-second timer. When the timer fires,
 * performSearch queries either Google Places autocomplete through apiClient or the fleet's
 * autocomplete endpoint, and hands the results to the pager's current fragment. Picking a
 * suggestion arrives through the event bus at onItemClick, which either returns a ready-made
 * detail at once or fetches Google place details. Those details go through onPlaceDetail, which
 * may make one extra geocode request before finishing. The fields searchQuery, selectedPlaceId,
 * selectedDescription, geocodeRequested and useTencentSearch carry state between these
 * asynchronous steps.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import butterknife.BindView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.mivitra.analytics.ReportManager;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.mapprovider.QUpLocationApi;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.selection.TabLayout;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.squareup.otto.Subscribe;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SearchLocationActivity extends DriverActivity implements
        SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    public static final String SEARCH_TYPE = "searchType";
    /**
     * Extra key for the result; onItemClick and onPlaceDetail both put the chosen
     * SearchDetailResponse under it before finishing with RESULT_OK.
     */
    public static final String SEARCH_RESULT = "searchResult";

    public enum SearchType {
        pickup,
        drop
    }
    /**
     * Connected in onStart and disconnected in onStop; searchGoogleAutocomplete returns null
     * unless it is connected.
     */
    private GoogleApiClient apiClient;
    @BindView(R.id.pagerTabStrip) TabLayout mPagerTabStrip;
    @BindView(R.id.pager) ViewPager mViewPager;
    /**
     * Pending debounce timer from scheduleSearch; it is replaced on every text change.
     */
    private Disposable searchDisposable;
    /**
     * Set by onItemClick and read by onPlaceDetail, which may trim it into the final address when
     * the address format is 1.
     */
    CharSequence selectedDescription;
    /**
     * Place id of the chosen suggestion, reused by the geocode request in onPlaceDetail.
     */
    String selectedPlaceId;
    /**
     * geocodeRequested allows at most one geocode lookup per selection. useTencentSearch starts
     * from isInChina and is only ever switched to true, by a failed Google search.
     */
    boolean geocodeRequested, useTencentSearch;
    /**
     * Lowercased, trimmed text of the last search that was actually run; it stays null until the
     * first one.
     */
    String searchQuery;
    /**
     * Whether the current tab is the Google page; performSearch runs a search only when it is
     * true.
     */
    private boolean isGooglePage = true;

    @Override
    protected int getLayoutId() {
        return R.layout.pager_view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateStatusViews();
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Places.GEO_DATA_API)
                    .addApi(Places.PLACE_DETECTION_API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                .build();
        // Decided once per activity instance; later searches read the field rather than asking
        // LocationDB again.
        useTencentSearch = LocationDB.getInstance(this).isInChina();
    }

    private void updateStatusViews() {
        mViewPager.setAdapter(new SearchLocationPagerAdapter(getSupportFragmentManager()));
        mPagerTabStrip.setViewPager(mViewPager);
        mPagerTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // When the tab changes, the current query is rerun unless the newly shown fragment
                // already displays results for that same text.
                isGooglePage = isGooglePosition(position);
                if(searchQuery == null || getPageFragment(mViewPager.getCurrentItem()).searchText == null
                        || !getPageFragment(mViewPager.getCurrentItem()).searchText.equals(searchQuery)) {
                    onQueryTextChange(searchQuery);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });
        // Opens on position 0, the Google page.
        mViewPager.setCurrentItem(0);
    }

    /**
     * Only position 0 counts as Google; for example, position 1 gives false.
     */
    private boolean isGooglePosition(int position) {
        boolean isGoogle = false;
        switch (position) {
            case 0:
                isGoogle = true;
                break;
            default:
                break;
            }
        return isGoogle;
    }

    /**
     * Can return null when the adapter has not yet instantiated that position, because
     * getFragmentByPosition has no tag recorded for it.
     */
    private SearchLocationFragment getPageFragment(int position) {
        return (SearchLocationFragment) ((SearchLocationPagerAdapter)mViewPager.getAdapter())
                .getFragmentByPosition(position);
    }

    @Subscribe
    public void onItemClick(PlaceAutocomplete place) {
        // Suggestions come in two kinds. One with a placeId needs a details request; one without a
        // placeId but carrying a search detail is returned directly. If it has neither, nothing
        // happens.
        if (!TextUtils.isEmpty(place.placeId)) {
            selectedPlaceId = String.valueOf(place.placeId);
            selectedDescription = place.description;
            // Reset so that this new selection may make its own geocode lookup.
            geocodeRequested = false;
            // A failed request feeds an empty PlaceDetailResponse into onPlaceDetail, so success
            // and failure both end in the same handler.
            QUpRestAdapter.createApi(this, QUpLocationApi.class, false)
                    .detailGG(selectedPlaceId,
                            Locale.getDefault().getLanguage(),
                            getString(R.string.aipKey_detail))
                    .compose(Observables.apply())
                    .subscribe(o -> onPlaceDetail(o),
                            throwable -> onPlaceDetail(new PlaceDetailResponse()));

        } else if (place.getSearchDetail() != null){
            // Reuses the launching intent as the result, so its original extras travel back along
            // with SEARCH_RESULT.
            Intent returnIntent = getIntent();
            SearchDetailResponse searchDetail = new SearchDetailResponse(place.getSearchDetail());
            returnIntent.putExtra(SearchLocationActivity.SEARCH_RESULT, searchDetail);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    @Subscribe
    public void onPlaceDetail(PlaceDetailResponse response) {
        try {
            BookingLocation bookingLocation = response.getSearchDetail();
            if (bookingLocation != null) {
                // An address equal to the vicinity is treated as too coarse, so a geocode lookup
                // for the same place id is made once. Its result re-enters this method with
                // geocodeRequested already true, so that second response is accepted whatever it
                // contains.
                if (bookingLocation.getAddress().equals(bookingLocation.getVicinity()) && !geocodeRequested) {
                    geocodeRequested = true;
                    QUpRestAdapter.createApi(this, QUpLocationApi.class, false)
                            .geocodeDetailGG(selectedPlaceId,
                                    Locale.getDefault().getLanguage(),
                                    getString(R.string.aipKey_detail))
                            .compose(Observables.apply())
                            .subscribe(o -> onPlaceDetail(o),
                                    throwable -> onPlaceDetail(new PlaceDetailResponse()));
                    return;
                }
                Intent returnIntent = getIntent();
                int addressFormat = SqlPersistentStore.getInstance(this).getGoogleAddressFormat();
                // Format 1 replaces the address with the suggestion text minus its last
                // comma-separated part. For example, "12 Main St, Springfield, USA" becomes "12
                // Main St, Springfield". With no comma, lastIndexOf gives -1, substring throws,
                // the exception is caught, and the full description is used.
                if (addressFormat == 1) {
                    try {
                        selectedDescription = selectedDescription.toString().substring(0,
                                selectedDescription.toString().lastIndexOf(","));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    bookingLocation.setAddress(selectedDescription.toString());
                }
                SearchDetailResponse searchDetail = new SearchDetailResponse(bookingLocation);
                returnIntent.putExtra(SEARCH_RESULT, searchDetail);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            } else {
                // With no search detail the activity stays open so the driver can pick again.
                Messages.showToast(this, R.string.google_location_error, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Messages.showToast(this, R.string.google_location_error, false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the action bar menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.action_search, menu);
        // Must follow inflate, because it looks up the actionSearch item in the menu just filled.
        setupSearchView(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar arrow ends the search with RESULT_CANCELED, the same as the back button.
            case android.R.id.home:
                // Close the activity if the action bar back arrow is pressed
                setResult(RESULT_CANCELED);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void setupSearchView(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(
                menu.findItem(R.id.actionSearch));
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Expands the search field at once so the driver can start typing without tapping the
        // icon.
        searchView.setIconified(false);
        // Text changes on this view drive the whole debounce and search chain.
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);
        searchView.setQueryHint(getString(R.string.hint_destination_location));
    }

    @Override
    public boolean onClose() {
        // Returning false leaves closing to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting is not handled; searching is driven only by text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Cancels the previous timer so that only text left unchanged for 1.5 seconds gets
        // searched. For example, typing "air" then "airp" within that window searches only "airp".
        if(searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        searchDisposable = scheduleSearch(newText);
        return true;
    }

    /**
     * Blocks the calling thread for up to 60 seconds while waiting for predictions. It returns
     * null when apiClient is not connected or the status fails; otherwise it returns a possibly
     * empty list of place id and full text pairs.
     */
    private ArrayList<PlaceAutocomplete> searchGoogleAutocomplete(CharSequence query, LatLngBounds bounds) {
        ArrayList<PlaceAutocomplete> resultList = null;

        if (apiClient.isConnected()) {
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi.getAutocompletePredictions(apiClient, query.toString(),
                            bounds, null);

            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);

            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                // The buffer is released on both exits, here on failure and after copying.
                autocompletePredictions.release();
                Messages.showToast(SearchLocationActivity.this, R.string.google_location_error, false);
                return null;
            }

            Iterator<AutocompletePrediction> it = autocompletePredictions.iterator();
            resultList = new ArrayList<>(autocompletePredictions.getCount());
            while (it.hasNext()) {
                AutocompletePrediction prediction = it.next();
                // Values are copied into PlaceAutocomplete objects so the list stays usable after
                // the buffer is released.
                resultList.add(new PlaceAutocomplete(prediction.getPlaceId(), prediction.getFullText(null)));
            }

            autocompletePredictions.release();
        }

        return resultList;
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Reports the failure, then tries the resolution with request code 1190. If that throws, it
     * shows the availability error dialog under the same code instead.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        try {
            ReportManager.writeEventReport("error", new Throwable(connectionResult.toString()));
        } catch (Throwable ignore) {}
        try {
            connectionResult.startResolutionForResult(this, 1190);
        } catch (Throwable e) {
            GoogleApiAvailability.getInstance().getErrorDialog(this,
                    connectionResult.getErrorCode(), 1190).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // Reconnects only after a successful resolution under request code 1190, and only if the
        // client is neither connecting nor connected.
        if (requestCode == 1190 && resultCode == RESULT_OK && !apiClient.isConnecting() && !apiClient.isConnected()) {
            apiClient.connect();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the disconnect in onStop, so Google autocomplete works only while the
        // activity is started.
        apiClient.connect();
    }

    @Override
    protected void onStop() {
        apiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back always cancels; no partial result is returned.
        setResult(RESULT_CANCELED);
        finish();
    }

    private void searchTencentAutocomplete(CharSequence query) {
        // Queries the fleet's own autocomplete endpoint with the fleet id and token map. Results
        // are shown against searchQuery, the normalized text performSearch stored, rather than
        // against the raw argument.
        QUpRestAdapter.createApi(this, QUpLocationApi.class, true)
                .autocomplete(DeviceDB.getInstance(this).getFleetId(),
                        DeviceDB.getInstance(this).getTokenMap(),
                        query.toString(),
                        "android_v3_exampledriver",
                        "tencent")
                .compose(Observables.apply())
                .subscribe(response -> {
                    if (response != null) {
                        ArrayList<PlaceAutocomplete> results = response.getAutocompleteList();
                        getPageFragment(mViewPager.getCurrentItem())
                                .updateViewPlace(results, searchQuery);
                    } else {
                        // Both a null response and a request error show the server-unavailable
                        // message.
                        Messages.showToast(this, R.string.server_unavailable, false);
                    }
                }, throwable -> Messages.showToast(this, R.string.server_unavailable, false));
    }

    /**
     * Emits once after 1500 ms and then runs performSearch; errors from the timer are ignored.
     */
    private Disposable scheduleSearch(String text) {
        return Observable.timer(1500, TimeUnit.MILLISECONDS)
                .compose(Observables.apply())
                .subscribe(aLong -> {
                    performSearch(text);
                }, throwable -> {});
    }

    private void performSearch(String query) {
        // Nothing is searched when the fragment does not exist yet, when the query is empty, or
        // when the fragment already shows the same normalized text. For example, "  Airport "
        // normalizes to "airport".
        SearchLocationFragment currentFragment = getPageFragment(mViewPager.getCurrentItem());
        if(currentFragment != null
                && (currentFragment.searchText == null || !currentFragment.searchText.equals(query.toLowerCase().trim()))
                && !TextUtils.isEmpty(query)) {
            searchQuery = query.toLowerCase().trim();
            Location location = LocationDB.getInstance(this).getLastKnowLocation();
            // Without a last known location, the search is biased around latitude 0 and longitude
            // 0.
            if(location == null) {
                location = new Location("");
                location.setLatitude(0D);
                location.setLongitude(0D);
            }
            if(isGooglePage) {
                if(!useTencentSearch) {
                    // The bounds contain a single point, the driver's location, and are passed to
                    // the predictions request.
                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    boundsBuilder.include(new LatLng(location.getLatitude(), location.getLongitude()));

                    Observable<ArrayList<PlaceAutocomplete>> observable = Observable.create(e -> {
                        ArrayList<PlaceAutocomplete> placeResults =
                                searchGoogleAutocomplete(query, boundsBuilder.build());
                        // A null and an empty list both become errors, so "no results" and
                        // failures take the same fallback path.
                        if (placeResults == null || placeResults.isEmpty()) {
                            e.onError(new Throwable("Autocomplete place error"));
                        } else {
                            e.onNext(placeResults);
                            e.onComplete();
                        }
                    });
                    observable.compose(Observables.apply())
                            .subscribe(results -> {
                                getPageFragment(mViewPager.getCurrentItem())
                                        .updateViewPlace(results, searchQuery);
                            }, throwable -> {
                                // Fall back to the Tencent search when Google fails inside China
                                if (LocationDB.getInstance(this).isInChina()) {
                                    // Once set, later searches in this activity skip Google
                                    // entirely.
                                    useTencentSearch = true;
                                    searchTencentAutocomplete(query);
                                } else {
                                    Messages.showToast(this, R.string.google_location_error, false);
                                }
                            });
                }
                else {
                    searchTencentAutocomplete(query);
                }

            }
        }
    }

    /**
     * Records each fragment's tag as it is instantiated, so that getFragmentByPosition can find
     * the live fragment through the FragmentManager later.
     */
    private class SearchLocationPagerAdapter extends FragmentPagerAdapter {
        private SparseArray<String> fragmentTags;
        private FragmentManager fragmentManager;

        SearchLocationPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fragmentManager = fm;
            this.fragmentTags = new SparseArray<>();
        }

        @Override
        public int getCount() {
            // Only one page, the Google page, is shown.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            return new SearchLocationFragment();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = super.instantiateItem(container, position);
            if (object instanceof Fragment) {
                Fragment fragment = (Fragment) object;
                String tag = fragment.getTag();
                fragmentTags.put(position, tag);
            }
            return object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title;
            // Titles are chosen by position; any position other than 1 falls back to the Google
            // title.
            switch (position) {
                case 0:
                    title = getString(R.string.google);
                    break;
                case 1:
                    title = getString(R.string.foursquare);
                    break;
                default:
                    title = getString(R.string.google);
            }
            return title;
        }

        Fragment getFragmentByPosition(int position) {
            String tag = fragmentTags.get(position);
            // Returns null for a position that has not been instantiated, since no tag has been
            // stored for it.
            return TextUtils.isEmpty(tag) ? null : fragmentManager.findFragmentByTag(tag);
        }
    }

    /**
     * Socket responses are ignored on this screen.
     */
    @Override
    protected void onSocketResponse(String name, AppResponse response) {

    }
}
