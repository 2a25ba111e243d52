/*
 * Shows an incoming job offer to the driver and runs a countdown during which the driver can
 * accept or decline it. onCreate reads the Book from the intent extra, fills the views, starts the
 * offer timer and reports the offer as received over the socket. The accept and decline buttons
 * send socket events, and onSocketResponse routes each reply to a handler that updates
 * SqlPersistentStore and then either closes the screen or returns to QUpMainActivity. The book
 * field and offerTimer are shared by all of these paths, and the accepted flag blocks a decline
 * while an accept reply is pending.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.network.response.AcceptResponse;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.SoundUtils;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestActivity extends DriverActivity {

    /**
     * Intent extra key under which the serialized Book is passed in.
     */
    public static final String REQUEST_JOB = "rq";
    /**
     * Request code that onRequestPermissionsResult matches to recognise the calendar permission
     * prompt.
     */
    private final int permissionRequestCode = 102;

    private Book book;
    /**
     * Seconds left on the offer, seeded from the book's offer interval and rewritten on each tick,
     * so a restarted timer resumes from what remains rather than from the full interval.
     */
    long remainingSeconds;
    /**
     * Only one timer should run at a time, so every path that starts one cancels the previous one
     * first.
     */
    CountDownTimer offerTimer;

    @Inject
    ActionBar actionBar;

    @BindView(R.id.tvCountDown)
    TextView tvCountDown;
    @BindView(R.id.draw_affiliate)
    ImageView draw_affiliate;
    @BindView(R.id.draw_ride_sharing)
    ImageView draw_ride_sharing;
    @BindView(R.id.imvAffiliateBook)
    ImageView imvAffiliateBook;

    /**
     * True from the accept tap until a socket reply arrives; while it is set, onNoClick does
     * nothing.
     */
    private boolean accepted = false;

    /**
     * Returns null when no book has been read from the intent yet.
     */
    public String getBookId() {
        if (book != null)
            return book.getBookId();
        else return null;
    }

    public boolean isIsAccepted() {
        return accepted;
    }

    public void setIsAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent flags are checked before anything else, because an offer reopened from
        // recents would otherwise restart its countdown and alert.
        if ((this.getIntent().getFlags()& Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0) {
            //relaunched from recent tasks: the request is stale, go back to the main screen

            book = (Book)getIntent().getSerializableExtra(REQUEST_JOB);
            // Assigned jobs stay in the store; only a plain offer is deleted.
            if (book != null && !book.isAssignedJob()) {
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
            }
            Intent intent = new Intent(this, QUpMainActivity.class);
            intent.putExtra("event", new FragmentEvent(1));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            book = (Book)getIntent().getSerializableExtra(REQUEST_JOB);
            showBookDetails(book);
            // The offer interval is a string of milliseconds: "30000" gives 30 seconds, and
            // integer division drops any remainder, so "29500" gives 29. A null book or a
            // non-numeric interval throws here.
            remainingSeconds = Integer.parseInt(book.getOfferInterval()) / 1000;
            // This must come after remainingSeconds is set, because the timer is built from that
            // value.
            updateMeterStatus();
            SoundUtils.soundRequest(this);
            SoundUtils.vibrate(this);
            // tell the server the request was received
            try {
                // A JSONException is only logged, and the screen carries on without the received
                // report.
                RequestEvent requestEvent = new RequestEvent(new JSONObject().put("bookId", book.getBookId()).put("bookFrom", book.getBookFrom()), "received", null);
                requestEvent.setMode(3);
                callSocket(requestEvent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Assigned jobs cannot be accepted or declined, so both buttons are hidden and the
            // action bar's up arrow becomes the way out.
            if (book.isAssignedJob()) {
                findById(R.id.btnNoThanksRequest).setVisibility(View.GONE);
                findById(R.id.btnAcceptJob).setVisibility(View.GONE);
            }
            actionBar.setDisplayHomeAsUpEnabled(book.isAssignedJob());

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.request_activity;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume so that the offer can wake a sleeping device.
        updateStatusViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                eventHandled = true;
                break;
            default:
                eventHandled = super.onOptionsItemSelected(item);
        }
        return eventHandled;
    }

    private void updateStatusViews() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn = pm.isScreenOn();
        // The window flags are added only when the screen is off; they let the offer appear over
        // the lock screen and turn the display on.
        if (!isScreenOn) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    private void showBookDetails(Book book) {
        ((TextView) findById(R.id.tvCarType)).setText(book.getVehicleType());
        // A name of "--- ---" leaves the passenger field as the layout defines it.
        if (!"--- ---".equals(book.getPsgName())) {
            ((TextView) findById(R.id.tvPassRequest)).setText(book.getPsgName());
            // A rank of 1 adds a star drawable to the right of the passenger name.
            if (book.getRank() == 1) {
                ((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablePadding(8);
                ((TextView) findById(R.id.tvPassRequest)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
            }
        }
        ((TextView) findById(R.id.tvNote)).setText(book.getNote());
        ((TextView) findById(R.id.tvAddressFromRequest)).setText(book.getPickup().getAddress());
        // This is the default title part; the switch below replaces it for type modes 1 to 4, and
        // any other mode keeps one-way.
        String tripType = getString(R.string.one_way);
        if (book.getPricingType() == 1) {
            //Based on affiliate pricing
            imvAffiliateBook.setVisibility(View.VISIBLE);
            draw_affiliate.setVisibility(View.VISIBLE);
        } else {
            imvAffiliateBook.setVisibility(View.GONE);
            draw_affiliate.setVisibility(View.GONE);
        }
        if (book.isDispatchRideSharing()) {
            draw_ride_sharing.setVisibility(View.VISIBLE);
        } else {
            draw_ride_sharing.setVisibility(View.GONE);
        }

        switch (book.getTypeMode()) {
            case 1:
                tripType = getString(R.string.from_air);
                break;
            case 2:
                tripType = getString(R.string.to_air);
                break;
            case 3:
                tripType = book.getPackageRateName();
                break;
            case 4:
                tripType = getString(R.string.round_trip);
                break;
        }
        boolean isHideAddress;
        // A non-empty pickup time marks an advance booking, which reads isHideDesRV, hides the ETA
        // block and shows the formatted pickup time. Any other booking reads isHideDesOD instead.
        if (!TextUtils.isEmpty(book.getPickUpTime())) {//advance
            isHideAddress = SqlPersistentStore.getInstance(this).isHideDesRV(book.getVehicleType());
            setTitle(getString(R.string.in_advance, tripType));
            findById(R.id.containETA).setVisibility(View.GONE);
            String dateTime = DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), this);
            ((TextView) findById(R.id.tvTimeRequest)).setText(dateTime);
        } else {
            isHideAddress = SqlPersistentStore.getInstance(this).isHideDesOD(book.getVehicleType());
            setTitle(getString(R.string.on_demand_type, tripType));
        }
        boolean isShowEstimate = SqlPersistentStore.getInstance(this).isEb(book.getVehicleType());
        // The estimate row is visible only when the vehicle type enables it and the fare is
        // positive, although its text is set in either case.
        findById(R.id.llEstimate).setVisibility(isShowEstimate && book.getFare() > 0 ? View.VISIBLE : View.GONE);
        ((TextView) findById(R.id.tvEstimate)).setText(NumberUtils.roundNumber(book.getCurrencyISO(), book.getFare()));
        // The destination block is only ever made visible, never hidden, so when this is skipped
        // it keeps the layout's default visibility.
        if (!isHideAddress && book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
            findById(R.id.containDes).setVisibility(View.VISIBLE);
            ((TextView) findById(R.id.tvAddressToRequest)).setText(book.getDestination().getAddress());
        }
        if (book.getEstimate() > 0) {
            // The estimate is in seconds and the integer division drops the remainder, so 725
            // shows as 12 minutes.
            String time = String.valueOf((int) book.getEstimate() / 60);
            ((TextView) findById(R.id.tvTimeFromCar)).setText(String.format("%s %s", time, getString(R.string.minutes)));
        } else {
            ((TextView) findById(R.id.tvTimeFromCar)).setText("N/A");
        }

        String distance;
        if (book.getDistance() > 0) {
            // Pricing type 1 always uses km; otherwise the stored unit decides. Distance is in
            // metres, so 3218.688 m becomes 2.0 mi or 3.218688 km before NumberUtils rounds it.
            String unit = (book.getPricingType() == 1) ? "km" : SqlPersistentStore.getInstance(this).getUnitDistance();
            if ("mi".equals(unit)) {
                double mile = book.getDistance()/1609.344;
                distance = String.format("%s %s", NumberUtils.roundNumber(mile), getString(R.string.mile));
            }
            else {
                double km = book.getDistance()/1000.0;
                distance = String.format("%s %s", NumberUtils.roundNumber(km), getString(R.string.km));
            }
        }
        else
            distance = "N/A";
        ((TextView) findById(R.id.tvDisFromCar)).setText(distance);
    }

    @Subscribe
    public void updateBookEvent(UpdateBookEvent event) {
        // Only the note is refreshed, and only when isContinue returns 4; all other updates are
        // ignored here.
        if (event.isContinue() == 4) {
            ((TextView) findById(R.id.tvNote)).setText(event.getBook().getNote());
        }
    }


    /**
     * Stops the alert sound and vibration, cancels the timer and sends the queue event before the
     * superclass teardown.
     */
    @Override
    protected void onDestroy() {
        SoundUtils.stopSound();
        SoundUtils.stopVibrate();
        getStatusLayout();
        // The queue event is sent on every destroy, whatever path closed the screen.
        updateLocale();
        super.onDestroy();
    }

    /**
     * Does nothing when no timer has been created, so it can be called repeatedly.
     */
    private void getStatusLayout() {
        if (offerTimer != null) offerTimer.cancel();
    }

    /**
     * Cancels any running timer and starts a new one that counts down from remainingSeconds in
     * one-second ticks.
     */
    private void updateMeterStatus() {
        getStatusLayout();
        // Built inside runOnUiThread so that the callbacks, which update tvCountDown and finish
        // the activity, run on the main thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                offerTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {

                    public void onTick(long millisUntilFinished) {
                        remainingSeconds = millisUntilFinished / 1000;
                        tvCountDown.setText(String.valueOf(remainingSeconds));
                    }

                    // On expiry an unassigned offer is removed from the store, and the screen
                    // closes in either case.
                    public void onFinish() {
                        if (!book.isAssignedJob()) {
                            SqlPersistentStore.getInstance(RequestActivity.this).deleteBook(book.getBookId());
                        }
                        RequestActivity.this.finish();
                    }
                };
                offerTimer.start();
            }
        });
    }

    private void updateLocale() {
        RequestEvent requestEvent = new RequestEvent(book, "queue", this);
        requestEvent.setMode(12);
        callSocket(requestEvent);
    }

    @OnClick(R.id.btnAcceptJob)
    void onAcceptClick() {
        try {
            RequestEvent acceptEvent;
            // Reservations are accepted with "acceptPre" and all others with "accept"; the reply
            // comes back in onSocketResponse under the same event name.
            if (!book.isReservation()) {
                acceptEvent = new RequestEvent(new JSONObject().put("bookId", book.getBookId()), "accept", this);
            } else {
                acceptEvent = new RequestEvent(new JSONObject().put("bookId", book.getBookId()), "acceptPre", this);
            }
            // The countdown is stopped before sending, so the offer cannot expire while the reply
            // is pending; a failed reply restarts it.
            getStatusLayout();
            accepted = true;
            Messages.showProgress(this);
            callSocket(acceptEvent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnNoThanksRequest)
    void onNoClick() {
        // Ignored while an accept is pending, so a late decline cannot overlap the accept reply.
        if (!accepted) {
            SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
            try {
                RequestEvent event = new RequestEvent(new JSONObject().put("bookId", book.getBookId()), "deny", null);
                event.setMode(3);
                callSocket(event);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back on an assigned job just closes the screen; on an offer it counts as a decline,
        // which does nothing while an accept is pending.
        if (book == null || book.isAssignedJob())
            finish();
        else onNoClick();
    }

    private void handleAcceptResponse(Object models) {
        AcceptResponse res = AcceptResponse.get(models);
        // Code 1 marks the job as taken and opens the main screen with the book. Code 2 deletes
        // the book and closes the screen with a toast. Code 3 restarts the countdown, deletes the
        // book and shows a message whose button closes the screen. Any other code leaves the
        // screen open with the timer stopped.
        switch (res.getReturnCode()) {
            case 1:
                SqlPersistentStore.getInstance(this).setJoinQueue(false);
                SqlPersistentStore.getInstance(this).updateStatusAndStartTrip(book.getBookId(), 2);
                this.showDuplicatedAccount();
                break;
            case 2:
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
                Messages.showToast(this, R.string.accept_job_detail_changed, false);
                finish();
                break;
            case 3:
                updateMeterStatus();
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
                Messages.showMessage(this, R.string.accept_job_time_out, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Clears the activities above QUpMainActivity and passes it a FragmentEvent that carries the
     * book.
     */
    private void showDuplicatedAccount() {
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.putExtra("event", new FragmentEvent(1, book));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Works like showDuplicatedAccount, but the FragmentEvent passed along carries no book.
     */
    private void hideConnectionView() {
        Intent intent = new Intent(this, QUpMainActivity.class);
        intent.putExtra("event", new FragmentEvent(4));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        // Any failed reply, whatever its event, restarts the countdown from the remaining seconds
        // and clears accepted so the driver can decline again.
        if (!response.isSuccess()) {
            updateMeterStatus();
            if (accepted) Messages.closeMessage();
            accepted = false;
        } else {
            switch (event) {
                case "accept":
                    // accepted is cleared and the progress dialog is closed before handling,
                    // because the handlers may show their own message.
                    accepted = false;
                    Messages.closeMessage();
                    handleAcceptResponse(response.getModel());
                    break;
                case "acceptPre":
                    accepted = false;
                    Messages.closeMessage();
                    handleAcceptPreResponse(response.getModel());
                    break;
                case "startTrip":
                    handleStartTripResponse(response.getModel());
                    break;
                default:
                    break;
            }
        }
    }

    private void handleStartTripResponse(Object models) {
        // The model is cast straight to JSONObject; a missing "code" leaves the value at 0, which
        // falls to the default branch.
        JSONObject jsonObj = (JSONObject) models;
        int code = 0;
        try {
            code = jsonObj.getInt("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Every code except 1 deletes the book and shows a message whose button closes the screen.
        switch (code) {
            case 1:
                SqlPersistentStore.getInstance(this).updateStatusAndStartTrip(book.getBookId(), 2);
                this.showDuplicatedAccount();
                break;
            case 2:
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
                Messages.showMessage(this, R.string.has_other_job, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
            case 3:
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
                Messages.showMessage(this, R.string.driver_is_book_off, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
            default:
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
                Messages.showMessage(this, R.string.error_cancel_job, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
        }
    }

    private void handleAcceptPreResponse(Object models) {
        AcceptResponse res = AcceptResponse.get(models);
        switch (res.getReturnCode()) {
            case 1:
                // A reply that starts the trip now goes to the main screen with the book.
                // Otherwise the book is stored with status 5 and a reminder is added; if addRemind
                // returns false, calendar write permission is requested and navigation waits for
                // onRequestPermissionsResult.
                if (res.isStart()) {
                    SqlPersistentStore.getInstance(this).updateStatusAndStartTrip(book.getBookId(), 2);
                    SqlPersistentStore.getInstance(this).setJoinQueue(false);
                    this.showDuplicatedAccount();
                } else {
                    SqlPersistentStore.getInstance(this).updateStatus(this.book.getBookId(), 5);

                    if (HandleServerAction.addRemind(this, book)) {
                        if (SqlPersistentStore.getInstance(this).isCancelTripOnWay()) {
                            this.showDuplicatedAccount();
                        } else {
                            this.hideConnectionView();
                        }
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, permissionRequestCode);
                    }
                }
                break;
            case 2:
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
                updateMeterStatus();
                Messages.showMessage(this, R.string.accept_job_by_other_driver, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
            case 3:
            // Codes 3 and 4 share the time-out message.
            case 4:
                SqlPersistentStore.getInstance(this).deleteBook(book.getBookId());
                updateMeterStatus();
                Messages.showMessage(this, R.string.accept_job_time_out, new Messages.Listener() {
                    @Override
                    public void onClick() {
                        RequestActivity.this.finish();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The reminder is retried only on a grant for this request code, and the length check
        // keeps grantResults[0] from being read on an empty result. The navigation below runs
        // whatever the outcome, so a denial still leaves the screen.
        if (requestCode == permissionRequestCode && permissions.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            HandleServerAction.addRemind(this, book);
        } else super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The stored cancel-on-way setting picks the target: the main screen with the book when it
        // is set, without the book otherwise.
        if (SqlPersistentStore.getInstance(this).isCancelTripOnWay()) {
            this.showDuplicatedAccount();
        } else {
            this.hideConnectionView();
        }
    }
}
