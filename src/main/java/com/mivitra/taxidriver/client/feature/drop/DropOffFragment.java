/*
 * Drives the passenger-on-board screen of a trip, from showing the booking to sending the
 * drop-off. The booking is loaded from SqlPersistentStore, and a chronometer counts time on board
 * across stop and start. Ending the trip runs as a chain of async steps: resolve an end coordinate
 * and reverse-geocode it into the destination, fetch a route distance, then send either a "drop"
 * request or a "getFleetFareForHW" request. The socket reply stores the receipt and a new booking
 * status, then posts FragmentEvent(1, book). The static DriverActivity.isProcessingReceipt flag is
 * set when the chain starts and cleared on each failure path and on completion.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.mivitra.analytics.ReportManager;
import com.mivitra.mapprovider.MapProvider;
import com.mivitra.mapprovider.api.MapProviderCallBack;
import com.mivitra.mapprovider.database.LocationDB;
import com.mivitra.mapprovider.model.BookingLocation;
import com.mivitra.mapprovider.model.DirectionResponse;
import com.mivitra.mapprovider.model.MapProviderResponse;
import com.mivitra.mapprovider.model.PlaceDetailResponse;
import com.mivitra.mapprovider.model.SearchDetailResponse;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.DropOffResponse;
import com.mivitra.taxidriver.client.core.network.response.GetFareInfoResponse;
import com.mivitra.taxidriver.client.core.network.response.GetFleetInfoResponse;
import com.mivitra.taxidriver.client.core.payment.TripTrackingLocation;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.currentjob.EventSetTitle;
import com.mivitra.taxidriver.client.feature.location.SearchLocationActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.library.util.DeviceUtils;
import com.mivitra.taximeter.Kingcom.CarInfo;
import com.mivitra.taximeter.Kingcom.RideInfo;
import com.squareup.otto.Subscribe;

import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hardware-meter fields, latitude and longitude are written when a drop-off starts and read
 * later by the async geocoding, direction and socket callbacks, so each drop-off overwrites the
 * previous one's values. The book field must be non-null before any drop-off or navigation click
 * handler runs.
 */
public class DropOffFragment extends DriverFragment {
    /**
     * Request code passed to startActivityForResult for the destination search; onActivityResult
     * acts only on this code with RESULT_OK.
     */
    public static final int SEARCH = 1;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;
    @BindView(R.id.tvEditToDrop)
    View mEditToDrop;
    @BindView(R.id.tvHourlyRate)
    TextView tvHourlyRate;
    @BindView(R.id.tvAddressFromPickUp)
    TextView tvAddressFromPickUp;
    @BindView(R.id.tvAddressToPickUp)
    TextView tvAddressToPickUp;
    @BindView(R.id.tvEstimateDrop)
    TextView tvEstimateDrop;
    @BindView(R.id.imvRideSharing)
    ImageView imvRideSharing;
    @BindView(R.id.imvAffiliateBook)
    ImageView imvAffiliateBook;
    @BindView(R.id.tvDurationNM)
    Chronometer tvDurationNM;

    /**
     * Static, so other classes can read whether this page was last reported visible by
     * setUserVisibleHint without holding the fragment.
     */
    public static boolean isAmVisible;
    /**
     * duration is the elapsed on-board time in milliseconds, updated on each chronometer tick.
     * lastPause is a SystemClock.elapsedRealtime() value used as the chronometer base, meaning the
     * moment the on-board time is counted from.
     */
    public long duration = 0, lastPause;

    /**private variable**/
    private Receipt receipt;
    /**
     * End coordinate of the drop-off in progress, kept so the geocoding failure report can include
     * it.
     */
    private double latitude, longitude;
    /**
     * Set in onStop so that onStart restarts the chronometer only after a real stop, not on the
     * first start.
     */
    private boolean wasStopped;
    /**
     * Meter fare; when positive it replaces the fare in the receipt returned by getFleetFareForHW.
     */
    private double hardwareFare;
    /**
     * Extra fees from the meter; when positive they replace the receipt's other fees.
     */
    private double otherFees;
    private double hardwareDistance;
    /**
     * True only when a hardware-meter caller passes isCheckDistance true; it makes sendDropOff
     * take the getFleetFareForHW path instead of "drop".
     */
    private boolean isHardware;
    private String hardwareData;
    /**Object**/
    Book book;
    /**
     * Created lazily by getMapProvider and reused. onDestroy cleans it, and an auth error cleans
     * and nulls it so the next call builds a fresh one with the refreshed token.
     */
    private MapProvider mapProvider;

    /**
     * Sends an event report with the driver's stored phone and device id when the fragment is
     * attached. When detached, both stay null and the report is still written.
     */
    private void reportError(Throwable ex, String bookId, String transactionId) {
        String phone = null;
        String deviceId = null;
        FragmentActivity activity = getActivity();
        if (activity != null) {
            SqlPersistentStore sqlPersistentStore = SqlPersistentStore.getInstance(activity);
            phone = sqlPersistentStore.getFullPhone();
            deviceId = DeviceUtils.getDeviceId(activity);
        }
        ReportManager.writeEventReport(phone, deviceId, bookId, transactionId, ex);
    }

    /**
     * Builds the map provider on first use from the stored China flag, server location, fleet id
     * and map token, then returns the cached instance. The two constructors differ only in whether
     * a resource string is passed first.
     */
    private MapProvider getMapProvider() {
        Activity activity = getActivity();
        if (mapProvider == null) {
            if ("brandalpha".equals("brandbeta") || "brandalpha".equals("brandgamma") ||
                    "brandalpha".equals("branddelta") || "brandalpha".equals("brandepsilon")) {
                mapProvider = new MapProvider(getString(R.string.cryptographicSecret), LocationDB.getInstance(activity).isInChina(),
                        DeviceDB.getInstance(activity).getServerLocation(), DeviceDB.getInstance(activity).getFleetId(),
                        DeviceDB.getInstance(activity).getTokenMap(), "android_v3_brandalpha", null);
            }
            else {
                mapProvider = new MapProvider(LocationDB.getInstance(activity).isInChina(),
                        DeviceDB.getInstance(activity).getServerLocation(), DeviceDB.getInstance(activity).getFleetId(),
                        DeviceDB.getInstance(activity).getTokenMap(), "android_v3_brandalpha", null);
            }
        }
        return mapProvider;
    }

    /**
     * The booking id from saved state wins over the fragment arguments, so a recreated fragment
     * reopens the booking it last showed. If no booking can be loaded, FragmentEvent(1) is posted
     * instead of drawing the view.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String bookId = null;
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString("bookId");
        } else if (getArguments() != null) {
            bookId = getArguments().getString("bookId");
        }

        // The booking is always read fresh from the store rather than passed in, so the view
        // reflects the persisted state.
        if (bookId != null) {
            book = SqlPersistentStore.getInstance(getActivity()).getBooking(bookId);
        }
        if (book == null) {
            postEvent(new FragmentEvent(1));
        } else {
            updateView();
        }
    }

    /**
     * Only the id is saved; onViewCreated reloads the full booking from the store.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (book != null) {
            outState.putString("bookId", book.getBookId());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isAmVisible = isVisibleToUser;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.drop_off_activity;
    }

    /**
     * Opens the location search for a drop point; the result comes back through onActivityResult
     * and handleSearchResult.
     */
    @OnClick(R.id.tvEditToDrop)
    protected void onEditTo() {
        Intent intent = new Intent(getActivity(), SearchLocationActivity.class);
        intent.putExtra("searchType", SearchLocationActivity.SearchType.drop);
        startActivityForResult(intent, SEARCH);
    }

    /**
     * When the stored multi-navigation value is 0, the in-app NavigationActivity opens directly.
     * Any other value shows a chooser whose items are handled by index.
     */
    @OnClick(R.id.tvNavigatorDropOff)
    protected void onNavigatorDropOffClick() {
        final Activity activity = getActivity();
        int value = SqlPersistentStore.getInstance(activity).checkMultiNavigation();
        if (value == 0) {
            startActivity(NavigationActivity.getIntent(activity, book.getBookId(), false));
        }
        else {
            AlertDialog.Builder builder = Messages.getBuilder(activity);
            builder.setTitle(getString(R.string.select_navigation));
            builder.setItems(R.array.navigation_option, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Index 0 opens the in-app navigation screen, the same as the direct path.
                        case 0:
                            startActivity(NavigationActivity.getIntent(activity, book.getBookId(), false));
                            dialog.cancel();
                            break;
                        // Index 1 builds a maps web URL. Exceptions here are only printed, and the
                        // dialog then stays open because cancel is skipped.
                        case 1:
                            try {
                                Location loc = getLastLocation();
                                // Falls back to the location stored in LocationDB when the live
                                // fix is missing.
                                if (loc == null) {
                                    loc = LocationDB.getInstance(activity).getLastKnowLocation();
                                }
                                Intent intentMap;
                                if (book.getDestination() != null) {
                                    // The start point is added only when a location is known. For
                                    // example, a fix at 10.5,106.7 gives
                                    // "saddr=10.5,106.7&daddr=<destination>&output=classic&dg=brw".
                                    String saddr = loc != null ? "saddr=" + loc.getLatitude() + "," + loc.getLongitude() + "&" : "";
                                    intentMap = new Intent(android.content.Intent.ACTION_VIEW,
                                            Uri.parse("https://maps.google.com/maps?" + saddr
                                                    + "daddr=" + book.getDestination().getLatLngString() + "&output=classic&dg=brw"));
                                } else {
                                    // With no destination, the maps app activity is launched by
                                    // explicit class name, with no route.
                                    intentMap = new Intent();
                                    intentMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                }
                                startActivity(intentMap);
                                dialog.cancel();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        // Index 2 targets the com.waze package. Unlike the other items, this
                        // branch does not cancel the dialog.
                        case 2:
                            Intent intentWaze;
                            if (isPackageInstalled("com.waze", activity)) {
                                Location loc = getLastLocation();
                                if (loc == null) {
                                    loc = LocationDB.getInstance(activity).getLastKnowLocation();
                                }
                                Uri uri;
                                // The deep link prefers the destination with navigate=yes. If
                                // there is no destination it uses the current location at zoom 10,
                                // and with no location at all it just opens the app.
                                if (book.getDestination() != null) {
                                    uri = Uri.parse("waze://?ll=" + book.getDestination().getLatLngString() + "&navigate=yes");
                                } else if (loc != null) {
                                    uri = Uri.parse("waze://?ll=" + loc.getLatitude() + "," + loc.getLongitude() + "&z=10");
                                } else {
                                    uri = Uri.parse("waze://");
                                }
                                intentWaze = new Intent(Intent.ACTION_VIEW, uri);
                            } else {
                                // If the app is not installed, the market details page is opened
                                // instead.
                                intentWaze = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"));
                            }
                            // If nothing handles the market: link, ActivityNotFoundException falls
                            // back to the https store page.
                            try {
                                startActivity(intentWaze);
                            } catch (ActivityNotFoundException e) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
                            }

                            break;
                        default:
                            break;
                    }
                }
            });
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Reports installed by asking PackageManager for the package info; NameNotFoundException means
     * it is absent.
     */
    private boolean isPackageInstalled(String packageName, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Redraws every label from the current book and restarts the chronometer. It is called on view
     * creation and whenever a TripEvent replaces the booking.
     */
    private void updateView() {
        Activity activity = getActivity();
        bus.post(new EventSetTitle());
        /**update discount promo**/
        if (SqlPersistentStore.getInstance(getActivity()).isShowPromo() && !TextUtils.isEmpty(book.getPromoValue())) {
            tvDiscount.setVisibility(View.VISIBLE);
            // The minus sign is stripped and the discount label appended. For example, a promo
            // value of "-10%" shows as "10% " followed by the discount text.
            String value = book.getPromoValue().replace("-", "");
            value += " " + getString(R.string.discount);

            tvDiscount.setText(value);
        }

        if (book == null) {
            postEvent(new FragmentEvent(1));
        } else {
            // Takes the chronometer base saved for this booking. If nothing is stored but time has
            // already been counted, the base is derived so the display continues: with duration
            // 90000 ms, the base becomes 90 s before now.
            lastPause = SqlPersistentStore.getInstance(getActivity()).getLastTimeDuration(book.getBookId());
            if (lastPause == 0 && duration > 0) {
                lastPause = SystemClock.elapsedRealtime() - duration;
            }
            startTimer();
            tvHourlyRate.setText(book.getPackageRateName());
            // Type mode 4 replaces the package rate name with the round-trip label and forces the
            // label visible.
            if(book.getTypeMode() == 4){
                tvHourlyRate.setVisibility(View.VISIBLE);
                tvHourlyRate.setText(R.string.round_trip);
            }
            // The estimate label is shown only when the store enables it for the vehicle type and
            // the fare is positive; its text is set in either case.
            boolean showEa = SqlPersistentStore.getInstance(activity).isEa(book.getVehicleType());
            if (showEa && book.getFare() > 0) {
                tvEstimateDrop.setVisibility(View.VISIBLE);
            }
            else {
                tvEstimateDrop.setVisibility(View.GONE);
            }
            String fare = String.format(Locale.getDefault(), "%s %s",
                    getString(R.string.estimate), NumberUtils.roundNumber(book.getCurrencyISO(), book.getFare()));
            tvEstimateDrop.setText(fare);
            tvAddressFromPickUp.setText(book.getPickup().getAddress());
            updateDestination(book.getDestination());
            // The stored vehicle type is sent as the fleet type. The reply in
            // handleFleetInfoResponse decides whether destination editing and the timer are shown.
            String uuid = SqlPersistentStore.getInstance(activity).getVehicleType();
            /**Get Fleet Info**/
            requestFleetInfo(book.getFleetId(), uuid, book.getCorporateId());
            if (book.getPricingType() == 1) {
                imvAffiliateBook.setVisibility(View.VISIBLE);
            } else {
                imvAffiliateBook.setVisibility(View.GONE);
            }
            if (book.isDispatchRideSharing()) {
                imvRideSharing.setVisibility(View.VISIBLE);
            } else {
                imvRideSharing.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Synchronized on the fragment, so concurrent callers build and send one request at a time.
     */
    synchronized private void requestFleetInfo(String fleetId, String fleetType, String corporateId) {
        JSONObject jsonRequest = ServiceUtils.getJSONGetFleetInfo(fleetId, fleetType, corporateId);
        RequestEvent request = new RequestEvent(jsonRequest, "getFleetInfo", this);
        request.setMode(3);
        sendRequest(request);
    }

    /**
     * Receives trip events from the event bus and dispatches on the action code.
     */
    @Subscribe
    public void updateBook(TripEvent event) {
        switch (event.getAction()) {
            // Action 6 closes any open message and leaves this screen.
            case 6:
                Messages.closeMessage();
                postEvent(new FragmentEvent(1));
                break;
            case 4:
                Book tmpBook = (Book) event.getObject();
                // A booking is accepted only if none is held or the ids match, so events for
                // another trip are ignored.
                if (book == null || book.getBookId().equals(tmpBook.getBookId())) {
                    book = tmpBook;
                    updateView();
                }
                break;
            // Action 2 changes only the destination label; the book's destination is not updated
            // here.
            case 2:
                BookingLocation dest = (BookingLocation) event.getObject();
                updateDestination(dest);
                break;
            default:
                break;
        }
    }

    /**
     * Starts counting from lastPause when set, otherwise from now. Each tick recomputes duration
     * as now minus base, in milliseconds.
     */
    private void startTimer() {
        if (lastPause != 0) {
            tvDurationNM.setBase(lastPause);
        } else {
            tvDurationNM.setBase(SystemClock.elapsedRealtime());
        }
        tvDurationNM.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                duration = (int) (SystemClock.elapsedRealtime() - chronometer.getBase());
            }
        });
        tvDurationNM.start();
    }

    public String getTitle() {
        return WordUtils.capitalize(getString(R.string.psg_on_board));
    }

    /**
     * Persists duration and the stop time for the booking, then sets lastPause so a later start
     * keeps the same origin. Because elapsedRealtime keeps running, time spent stopped is counted:
     * stopping at 90 s and returning 60 s later shows 2:30.
     */
    @Override
    public void onStop() {
        tvDurationNM.stop();
        if (book != null) {
            SqlPersistentStore.getInstance(getActivity()).updateDuration(duration, SystemClock.elapsedRealtime(), book.getBookId());
        }
        lastPause = SystemClock.elapsedRealtime() - duration;
        wasStopped = true;
        super.onStop();
    }

    /**
     * startTimer runs only after a prior onStop, since updateView already started the chronometer
     * on the first start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (wasStopped) {
            startTimer();
        }
        wasStopped = false;
    }

    /**
     * Releases the map provider if one was ever created.
     */
    @Override
    public void onDestroy() {
        if (mapProvider != null) {
            mapProvider.clean();
        }
        super.onDestroy();
    }

    /**
     * When the hardware meter is on and forced, manual drop-off is blocked. Only a message is
     * shown, chosen by whether the connection state equals 3.
     */
    @OnClick(R.id.imvListDropOff)
    protected void onDropOffClick() {
        final Activity activity = getActivity();
        /**force hardware meter**/
        boolean forceMeter = SqlPersistentStore.getInstance(activity).getHardwareMeter() && SqlPersistentStore.getInstance(activity).isForceMeter();
        if (forceMeter) {/**must be connected printer**/
            if (getHardwareConnectionState() == 3) {
                Messages.showMessage(activity, R.string.printer_connect_end_trip);
            }
            else {
                Messages.showMessage(activity, R.string.printer_not_connect_end_trip);
            }
        }
        else {
            // After confirmation, the manual path sends zeros, so the location fallback and the
            // "drop" path are used.
            Messages.showMessageConfirm(activity, R.string.confirm_drop_off, new Messages.Listener() {
                @Override
                public void onClick() {
                    processDropOff(0, 0, 0, 0,0);
                }
            });
        }
    }

    /**
     * CarInfo entry point: its extra amount becomes otherFees, and isCheckDistance selects the
     * hardware fare request.
     */
    public void processDropOffHardwareMeter(CarInfo carInfo, boolean isCheckDistance) {
        DriverActivity.isProcessingReceipt = true;
        processDropOffAt(carInfo.getDistance(), carInfo.getMoney(),
                carInfo.getExtra(), carInfo.getLatitude(), carInfo.getLongitude(), carInfo.get_hwData(),
                isCheckDistance);
    }

    /**
     * RideInfo entry point: same as the CarInfo version, but with no other fees.
     */
    public void processDropOffHardwareMeter(RideInfo rideInfo, boolean isCheckDistance) {
        DriverActivity.isProcessingReceipt = true;
        processDropOffAt(rideInfo.getDistance(), rideInfo.getAmount(),
                0, rideInfo.getEndLatitude(), rideInfo.getEndLongitude(), rideInfo.get_hwData(),
                isCheckDistance);
    }

    /**
     * Manual entry point. A null hardware payload and isHardware false always lead to the "drop"
     * request.
     */
    public void processDropOff(double hardwareDistance, double hardwareFare, double otherFees, double latitude, double longitude) {
        DriverActivity.isProcessingReceipt = true;
        processDropOffAt(hardwareDistance,hardwareFare, otherFees,latitude,longitude,null,false);
    }

    /**
     * Stores the meter values for the later callbacks and resolves an end coordinate. If one is
     * available, it reverse-geocodes it into the booking's destination before requesting
     * directions; otherwise it goes straight to directions with the stored destination.
     */
    private void processDropOffAt(double hardwareDistance, double hardwareFare, double otherFees, double latitude, double longitude,
                                  String hardwareData, boolean isHardware) {
        final Activity activity = getActivity();
        this.hardwareFare = hardwareFare;
        this.otherFees = otherFees;
        this.hardwareDistance = hardwareDistance;
        this.isHardware = isHardware;
        this.hardwareData = hardwareData;
        // A zero latitude or longitude counts as missing and is replaced by the last live fix,
        // when one exists.
        if (latitude == 0 || longitude == 0) {
            Location loc = getLastLocation();
            if (loc != null) {
                latitude = loc.getLatitude();
                longitude = loc.getLongitude();
            }
        }
        Messages.showProgress(activity);
        // If no coordinate could be found, geocoding is skipped and requestDirection uses whatever
        // destination the book already holds.
        if (latitude != 0 && longitude != 0) {
            final double lat = latitude;
            final double lng = longitude;
            this.latitude = lat; this.longitude = lng;
            // The geocoded address becomes the book's destination and is saved before directions
            // are requested, because requestDirection and sendDropOff read book.getDestination().
            getMapProvider().geoCoding(lat + "," + lng, new MapProviderCallBack() {
                @Override
                public void onResponse(MapProviderResponse response) {
                    PlaceDetailResponse placeDetailResponse = (PlaceDetailResponse) response;
                    BookingLocation bookLocation = placeDetailResponse.getSearchDetail();
                    book.setDestination(bookLocation);
                    SqlPersistentStore.getInstance(getActivity()).updateDestination(book.getBookId(),
                            bookLocation);
                    /**get direction**/
                    requestDirection();
                }

                @Override
                public void onFailure(String errorCode) {
                    // Each failure callback clears the processing flag and closes the progress
                    // message opened before the geocoding call.
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    reportError(new Throwable("Place Detail Error Code: " + DropOffFragment.this.latitude + ","
                            + DropOffFragment.this.longitude + errorCode), book.getBookId(), null);
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + errorCode, false);
                }

                // Requests a new map token and drops the cached provider, so the next attempt
                // rebuilds it with the new token. The drop-off itself is not retried.
                @Override
                public void onAuthError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable), false);
                    ((DriverActivity)getActivity()).getMapToken();
                    if (mapProvider != null) {
                        mapProvider.clean();
                    }
                    mapProvider = null;
                }

                @Override
                public void onNetworkError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    Messages.showToast(getActivity(), R.string.error_connection, false);
                }
            });
        } else {
            /**get direction**/
            requestDirection();
        }
    }

    /**
     * get direction
     */
    private void requestDirection() {
        // Asks the map provider for a route from pickup to destination; the route distance is
        // passed on to sendDropOff. Without a destination, the chain stops with an error message.
        final Activity activity = getActivity();
        if (book.getDestination() != null) {
            final String pickup = book.getPickup().getLatLngString();
            final String destination = book.getDestination().getLatLngString();
            getMapProvider().direction(pickup, destination, true, new MapProviderCallBack() {
                @Override
                public void onResponse(MapProviderResponse response) {
                    DirectionResponse directionResponse = (DirectionResponse) response;
                    // This distance is sent as distanceGG on the "drop" path; the hardware path
                    // does not use it.
                    sendDropOff(directionResponse.getDistance());
                }

                @Override
                public void onFailure(String errorCode) {
                    // Failure paths report the pickup and destination coordinates with the error
                    // code, clear the flag and close the progress message.
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    reportError(new Throwable("Direction Error Code: " + pickup + "; " + destination + "; "+ errorCode), book.getBookId(), null);
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable) + " Error Code: " + errorCode, false);
                }

                // As in geocoding, the cached provider is discarded after the token refresh
                // request.
                @Override
                public void onAuthError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    reportError(new Throwable("onAuthError: " + pickup + "; " + destination + "; "), book.getBookId(), null);
                    Messages.showToast(getActivity(), getString(R.string.server_unavailable), false);
                    ((DriverActivity)getActivity()).getMapToken();
                    if (mapProvider != null) {
                        mapProvider.clean();
                    }
                    mapProvider = null;
                }

                @Override
                public void onNetworkError() {
                    DriverActivity.isProcessingReceipt = false;
                    Messages.closeMessage();
                    reportError(new Throwable("onNetworkError: " + pickup + "; " + destination + "; "), book.getBookId(), null);
                    Messages.showToast(getActivity(), R.string.error_connection, false);
                }
            });
        }
        else {
            // The progress message opened earlier is not closed on this branch; only the error
            // message is shown.
            DriverActivity.isProcessingReceipt = false;
            Messages.showMessage(activity, R.string.error_location_drop_off);
        }
    }

    /**
     * call API droffoff via socket
     * @param distance
     */
    private void sendDropOff(double distance) {
        // Builds the final request. The hardware path asks the server for a fare through
        // getFleetFareForHW, while the manual path sends "drop" with the serialized destination.
        // Any exception is logged, reported and shown as a connection error.
        try {
            if (book.getDestination() != null) {
                JSONObject jsonRequest;
                Activity activity = getActivity();
                // Distance tracked by the app from stored waypoints; it is used whenever no
                // positive meter distance is available.
                TripTrackingLocation tripTrackingLocation = SqlPersistentStore.getInstance(activity).getListWayPoints1(book.getBookId());
                //check hardware meter,if it don't have on car, get fare info
                if (isHardware) {
                    /**case hardware meter**/
                    book.getDestination().setDistanceTour((hardwareDistance > 0) ? hardwareDistance :
                    tripTrackingLocation.getDistance());
                    /**update destination**/
                    SqlPersistentStore.getInstance(activity).updateDestinationAndDistanceHardware(book.getDestination());
                    // Carries the stored fleet id and booking id. The meter payload and fare are
                    // added only when hwData is non-empty.
                    try {
                        jsonRequest = new JSONObject();
                        jsonRequest.put("fleetId", DeviceDB.getInstance(activity).getFleetId());/**fleet id**/
                        jsonRequest.put("bookId", book.getBookId());
                        if (!TextUtils.isEmpty(hardwareData)) {
                            jsonRequest.put("hwData", hardwareData);
                            jsonRequest.put("hwDFare", hardwareFare);
                        }
                        sendRequest(new RequestEvent(jsonRequest, "getFleetFareForHW", this));
                    }
                    catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }
                else {
                    /**case do not hardware meter**/
                    if (DriverActivity.carInfoTrip != null && DriverActivity.carInfoTrip.getDistance() > 0) {
                        // A positive distance from the trip's CarInfo wins over the tracked
                        // waypoint distance.
                        book.getDestination().setDistanceTour(DriverActivity.carInfoTrip.getDistance());
                        String gson = new Gson().toJson(book.getDestination());
                        jsonRequest = new JSONObject(gson);
                    }
                    else {
                        // Otherwise the app-tracked distance is used.
                        book.getDestination().setDistanceTour(tripTrackingLocation.getDistance());
                        String gson = new Gson().toJson(book.getDestination());
                        jsonRequest = new JSONObject(gson);
                    }
                    // The request body is the destination serialized by Gson, plus the route
                    // distance and the booking id.
                    jsonRequest.put("distanceGG", distance);
                    jsonRequest.put("bookId", book.getBookId());
                    sendRequest(new RequestEvent(jsonRequest, "drop", this));
                    //log
                    try {
                        // Logging has its own try, so a logging failure cannot turn a sent request
                        // into the error path.
                        QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(),
                        tripTrackingLocation.getTripLocation(), "distance: "+ tripTrackingLocation.getDistance(), book.getBookId());
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                // No destination means no request; the flag is cleared so a new attempt can start.
                DriverActivity.isProcessingReceipt = false;
                Messages.showMessage(getActivity(), R.string.error_location_drop_off);
            }
        } catch (Exception ex) {
            // Logs the failure together with isHardware and the exception text; its own failure is
            // only printed.
            try {
                QUPService.getInstance().onDropOff(book.getPickup().getLatLngString(), book.getDestination().getLatLngString(),
                        null, " DropOff Error " + isHardware + ex.getMessage() + " - " + ex.getLocalizedMessage(), book.getBookId());
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }

            // The progress message from processDropOffAt stays open on this path.
            DriverActivity.isProcessingReceipt = false;
            Messages.showMessage(getActivity(), R.string.error_connection);
            reportError(ex, book.getBookId(), null);
        }
    }

    /**
     * Only a successful result for SEARCH is handled; cancelled searches leave the destination
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SEARCH) {
                handleSearchResult(data);
            }
        }
    }

    /**
     * Expects a SearchDetailResponse under "searchResult". It updates the label, saves the
     * destination, and sends updateBDestination; that reply only closes messages.
     */
    private void handleSearchResult(Intent data) {
        BookingLocation result = ((SearchDetailResponse) data.getSerializableExtra("searchResult")).getSearchDetail();
        /**update destination**/
        updateDestination(result);
        /**Save destination to data base**/
        SqlPersistentStore.getInstance(getActivity()).updateDestination(book.getBookId(), result);
        /**Send destination update**/
        try {
            sendRequest(new RequestEvent(new JSONObject(new Gson().toJson(result)), "updateBDestination", this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null destinations and empty addresses are ignored, so the previous label text stays.
     */
    public void updateDestination(BookingLocation destination) {
        if (destination != null) {
            if (!TextUtils.isEmpty(destination.getAddress())) {
                tvAddressToPickUp.setText(destination.getAddress());
            }
        }
    }

    @Override
    public void onSocketResponse(String method, AppResponse response) {
        // A failed drop or fare reply closes the progress and clears the processing flag.
        if (!response.isSuccess() && ("drop".equals(method) || "getFleetFareForHW".equals(method))) {
            // Failures of other methods, such as getFleetInfo or updateBDestination, are ignored
            // and leave the flag unchanged.
            DriverActivity.isProcessingReceipt = false;
            Messages.closeMessage();
        }
        if (response.isSuccess()) {
            switch (method) {
                case "drop":
                    Messages.closeMessage();
                    handleDropOffResponse(response.getModel());
                    break;
                case "updateBDestination":
                    Messages.closeMessage();
                    break;
                case "getFleetInfo":
                    handleFleetInfoResponse(response.getModel());
                    break;
                // The fare reply is handled before the progress message closes; saving can post
                // the event that leaves this screen.
                case "getFleetFareForHW":
                    handleFareResponse(response.getModel());
                    Messages.closeMessage();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Return code 1 means a fare was received. Meter values replace the server's figures only when
     * positive: a server fare of 12.5 with a meter fare of 14.0 gives 14.0. Any other code clears
     * the flag and reports an error.
     */
    private void handleFareResponse(Object model) {
        GetFareInfoResponse getFareInfoResponse = GetFareInfoResponse.get(model);
        switch (getFareInfoResponse.getReturnCode()) {
            case 1:
                /**get fare success**/
                receipt = getFareInfoResponse.getData();
                if (hardwareFare > 0) {
                    receipt.setFare(hardwareFare);
                }
                if (otherFees > 0) {
                    receipt.setOtherFees(otherFees);
                }
                // When detached, the receipt is kept in the field and saved later by onAttach.
                if (isAdded()) {
                    /**save data**/
                    saveReceipt();
                }
                break;
            default:
                DriverActivity.isProcessingReceipt = false;
                reportError(new Throwable("Get Fare Error Code: " + getFareInfoResponse.getReturnCode()), book.getBookId(), null);
                break;
        }
    }

    /**
     * Copies the stored tip into the receipt, marks the booking as status 6, stores the receipt,
     * and then leaves this screen. Nulling the receipt keeps onAttach from saving it twice.
     */
    private void saveReceipt() {
        Activity activity = DropOffFragment.this.getActivity();
        /**override tip for receipt**/
        receipt.setTip(SqlPersistentStore.getInstance(activity).getTip(receipt.getBookId()));

        SqlPersistentStore.getInstance(activity).updateStatus(6, receipt.getBookId());
        SqlPersistentStore.getInstance(activity).addReceipt(receipt);
        receipt = null;
        DriverActivity.isProcessingReceipt = false;
        postEvent(new FragmentEvent(1,book));
    }

    /**
     * Finishes a fare reply that arrived while the fragment was detached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (receipt != null) {
            saveReceipt();
        }
    }

    /**
     * The fleet settings decide whether destination editing and the on-board timer are visible;
     * this reply also clears the processing flag.
     */
    private void handleFleetInfoResponse(Object model) {
        GetFleetInfoResponse getFleetInfo = GetFleetInfoResponse.get(model);
        mEditToDrop.setVisibility(getFleetInfo.isEditDestination()? View.VISIBLE : View.GONE);
        tvDurationNM.setVisibility(getFleetInfo.isPobTimer()?View.VISIBLE : View.GONE);
        DriverActivity.isProcessingReceipt = false;
    }

    /**
     * Code 200 stops the timer, applies the meter's fare and distance, stores the receipt with
     * status 4, and leaves the screen. Other codes show an error and report it. The flag is
     * cleared in both cases.
     */
    private void handleDropOffResponse(Object model) {
        DropOffResponse dropOffResponse = DropOffResponse.get(model);
        switch (dropOffResponse.getReturnCode()) {
            case 200:
                /**add receipt to dropoff info**/
                stopTimer();
                Receipt re = dropOffResponse.getResponse();
                // A positive meter amount or distance overrides the server's value. The shared
                // CarInfo is then cleared so the next trip cannot reuse it.
                if (DriverActivity.carInfoTrip != null) {
                    if (DriverActivity.carInfoTrip.getMoney() > 0) {
                        re.setFare(DriverActivity.carInfoTrip.getMoney());
                    }
                    if (DriverActivity.carInfoTrip.getDistance() > 0) {
                        re.setDistanceTour(DriverActivity.carInfoTrip.getDistance());
                    }
                    DriverActivity.carInfoTrip = null;
                }
                Activity activity = DropOffFragment.this.getActivity();
                SqlPersistentStore.getInstance(activity).updateStatus(4, re.getBookId());
                SqlPersistentStore.getInstance(activity).addReceipt(re);
                postEvent(new FragmentEvent(1,book));
                break;
            default:
                Messages.showMessage(getActivity(), R.string.server_unavailable);
                reportError(new Throwable("Internal server error " + dropOffResponse.getReturnCode()), book.getBookId(), null);
                break;
        }
        DriverActivity.isProcessingReceipt = false;
    }

    /**
     * Stops only the display. The duration stored by onStop still uses the last ticked value.
     */
    private void stopTimer() {
        tvDurationNM.stop();
    }

    /**
     * Reloads the booking on each resume so changes saved elsewhere are shown; if it no longer
     * exists, the screen is left.
     */
    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();
        if (book != null) {
            book = SqlPersistentStore.getInstance(getContext()).getBooking(book.getBookId());
        }
        if (book == null) {
            postEvent(new FragmentEvent(1));
        } else {
            // Cancels every notification the app has posted, not only those for this booking.
            NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();

            /** request a new map token if the current one has expired **/
            try {
                // Asks for a new map token when the stored one has expired. Any throwable,
                // including a failed cast when the host is not QUpMainActivity, is swallowed.
                if (DeviceDB.getInstance(activity).isTokenExpired()) {
                    ((QUpMainActivity) activity).getMapToken();
                }
            }
            catch (Throwable ignored){}
        }
    }
}
