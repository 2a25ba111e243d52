/*
 * Base class for the app's screens that ties each fragment to its host DriverActivity and the
 * shared Otto bus. onCreateView injects, recolors the action bar, registers on the bus, inflates
 * the subclass layout and fills the status bar, and onDestroyView undoes these steps. The state
 * field follows the lifecycle so that socket responses, which arrive through QUpListener, are
 * dropped once the view is gone. Most helpers forward to the activity and do nothing or return a
 * default while it is null.
 */
package com.mivitra.taxidriver.client.core.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.event.Action0;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUpListener;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.feature.home.HomeFragment;
import com.squareup.otto.Bus;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import javax.inject.Inject;

public abstract class DriverFragment extends Fragment implements QUpListener {

    /**
     * Simple name of the concrete subclass, so onResume reports ProfileFragment as screen Profile.
     */
    public final String TAG = getClass().getSimpleName();

    /**
     * Set in onCreateView and cleared in onDestroyView; the helpers that use it check for null,
     * because calls can come after the view is destroyed.
     */
    DriverActivity activity;

    @Inject
    protected Bus bus;

    /**
     * -1 before onCreate, 1 after onCreate or onCreateView, 2 after onStart, 3 after onResume and
     * 5 after onDestroyView; only 5 is tested here.
     */
    protected int state = -1;

    private Unbinder unbinder;

    /**
     * onDestroyView clears rather than disposes it, so the same composite accepts new work when
     * the view is created again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        state = 1;
    }

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (DriverActivity) getActivity();
        // Must precede bus.register below, since bus is filled only by this call.
        activity.inject(this);
        TypedValue typedValue;
        int color = 0;
        // HomeFragment's action bar is left as it is; other screens reset it to the theme's
        // colorPrimary, read as a raw color from typedValue.data.
        if (!(DriverFragment.this instanceof HomeFragment)) {
            typedValue = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
            color = typedValue.data;

            android.support.v7.app.ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                ColorDrawable colorDrawable = new ColorDrawable(color);
                actionBar.setBackgroundDrawable(colorDrawable);
            }
        }
        if (findActivityView(R.id.viewHeading) != null) {
            findActivityView(R.id.viewHeading).setBackgroundColor(getColorOf(R.color.colorDivider));
        }
        // Paired with the unregister in onDestroyView, so bus events reach the fragment only while
        // its view exists.
        bus.register(this);

        View rootView = inflater.inflate(getLayoutId(), container, false);
        // Kept so onDestroyView can release the bound view fields.
        unbinder = ButterKnife.bind(this, rootView);
        // Reset to 1 because a recreated view follows an onDestroyView that set 5.
        state = 1;
        updateStatusViews(rootView);
        return rootView;
    }

    /**
     * Emits one dummy item so that the action runs on the schedulers set by Observables.apply().
     * An error is only printed. The disposable is kept in the composite, which is cleared in
     * onDestroyView.
     */
    protected void subscribeAction(final Action0 action) {
        disposables.add(Observable.create(e -> {
            e.onNext("");
            e.onComplete();
        })
                .compose(Observables.apply())
                .subscribe(o -> action.call(), o -> o.printStackTrace())
        );
    }

    protected final int getColorOf( int id ){
        if( this.activity != null ){
            int color = ContextCompat.getColor( this.activity, id);
            return color;
        }
        return id;
    }

    protected View findActivityView( int id ){
        if( this.activity != null ){
            return this.activity.findViewById( id );
        }
        return null;
    }

    /**
     * Each status line is a label plus the string resource whose id the activity holds, parsed as
     * HTML. Any failure, such as a missing view or wrong view type, is printed and may leave the
     * bar partly filled.
     */
    protected void updateStatusViews(View rootView) {
        try {
            LinearLayout layoutStatusBottom = findStatusBottom(rootView);
            if (activity != null && layoutStatusBottom != null) {
                ((TextView) layoutStatusBottom.findViewById(R.id.tv3G)).setText(Html.fromHtml(getString(R.string.three_g) + getString(activity.current3GStatus)));
                ((TextView) layoutStatusBottom.findViewById(R.id.tvGPS)).setText(Html.fromHtml(getString(R.string.gps) + getString(activity.currentGPSStatus)));
                TextView tvMeter = ((TextView) layoutStatusBottom.findViewById(R.id.tvMeter));
                SqlPersistentStore storeManager = SqlPersistentStore.getInstance(activity);
                // The meter line is shown only when the stored hardware-meter flag is true, and
                // then reads meter_connect or meter_disconnect from currentHWStatus.
                Boolean hardwareMeter = storeManager.getHardwareMeter();
                if (hardwareMeter || "fleetalphaapp".equalsIgnoreCase("fleetbetaapp") || "fleetalphaapp".equalsIgnoreCase("fleetbetaappmobile")) {
                    tvMeter.setVisibility(View.VISIBLE);
                    if (activity.currentHWStatus) {
                        tvMeter.setText(Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_connect)));
                    } else {
                        tvMeter.setText(Html.fromHtml(getString(R.string.meter) + getString(R.string.meter_disconnect)));
                    }
                } else {
                    layoutStatusBottom.findViewById(R.id.tvMeter).setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the layout has no ll_status_bottom view; the catch also turns a view of
     * another type into null.
     */
    private LinearLayout findStatusBottom(View rootView) {
        LinearLayout layoutStatusBottom = null;
        try {
            layoutStatusBottom = (LinearLayout) rootView.findViewById(R.id.ll_status_bottom);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return layoutStatusBottom;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before the null checks, so the state is recorded even when no analytics hit is sent.
        state = 3;
        if( this.activity == null ){
            return;
        }
        DriverApplication application = (DriverApplication) this.activity.getApplication();
        if( application == null){
            return;
        }
        Tracker mTracker = application.getTracker();

        mTracker.setScreenName(TAG.replace("Fragment", ""));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    public void onDestroyView() {
        // Cleared first so helpers and late socket callbacks find no host and do nothing.
        activity = null;
        // State 5 makes onSocketAbstractResponse and its queued runnables skip the subclass
        // callback.
        state = 5;
        // Drops pending subscribeAction work so no action runs against a destroyed view.
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
        bus.unregister(this);
        super.onDestroyView();
    }

    public int getState() {
        return state;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        state = 2;
    }

    protected final void startActivityClearTop(Class<? extends DriverActivity> activityClass) {
        Intent loginActivity = new Intent(getActivity(), activityClass);
        // If the target activity is already in the task, the activities above it are finished
        // instead of a new copy being stacked on top.
        loginActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(loginActivity);
    }

    protected final void setTitleRes(int resId) {
        if (this.activity != null) {
            android.support.v7.app.ActionBar actionBar = this.activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(resId);
            }
        }
    }

    protected final void setTitle(String title) {
        if (this.activity != null) {
            android.support.v7.app.ActionBar actionBar = this.activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }

    public final void postEvent(Object event) {
        if (this.activity != null) {
            this.activity.postEvent(event);
        }
    }

    public final void sendRequest(RequestEvent event) {
        if (this.activity != null) {
            this.activity.callSocket(event);
        }
    }

    protected final void showMessage(String str) {
        if (this.activity != null) {
            this.activity.pickUp(str);
        }
    }

    protected int getHardwareConnectionState() {
        if (this.activity != null) {
            return this.activity.getHardwareConnectionState();
        }
        return 0;
    }

    public String getHardwareName() {
        if (this.activity != null) {
            return this.activity.getHardwareName();
        }
        return null;
    }

    /**
     * Returns null without a host; otherwise whatever the activity's requestLocation gives for
     * this listener.
     */
    protected Location getLocationFor(QUpListener listener) {
        if (this.activity != null) {
            Location meth = this.activity.requestLocation(listener);
            return meth;
        }
        return null;
    }

    public Location getLastLocation() {
        if (this.activity != null) {
            return this.activity.getLastLocation();
        }
        return null;
    }

    /**
     * Work moves to the UI thread through runOnUiThread, and state is checked again inside each
     * runnable because onDestroyView may run between posting and running. A failed response shows
     * a connection-error toast and is still passed to onSocketResponse.
     */
    @Override
    public void onSocketAbstractResponse(String str, AppResponse appResponse) {
        if (state != 5) {
            // Local copy so the toast path keeps one host even if onDestroyView clears the field
            // meanwhile.
            final DriverActivity host = activity;
            if (!appResponse.isSuccess() && host != null) {
                host.runOnUiThread(() -> {
                    if (state != 5) {
                        Messages.showToast(host, R.string.error_connection, false);
                    }
                });
            }
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (state != 5) {
                        onSocketResponse(str, appResponse);
                    }
                });
            }
        }
    }

    /**
     * Runs on the UI thread, only while the view has not been destroyed.
     */
    protected abstract void onSocketResponse(String event, AppResponse response);

}
