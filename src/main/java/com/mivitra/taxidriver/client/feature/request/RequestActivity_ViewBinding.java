/*
 * Wires a RequestActivity's views and click handlers. The constructor looks up four views by id
 * and stores them in the activity's fields. It also attaches debouncing click listeners to the
 * accept and decline buttons, which call onAcceptClick and onNoClick. unbind reverses all of this,
 * clearing the fields and listeners, and it may run only once: a second call finds target null and
 * throws.
 */
package com.mivitra.taxidriver.client.feature.request;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class RequestActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; its null state is how unbind detects a repeated
     * call.
     */
    private RequestActivity target;

    /**
     * Kept only so unbind can remove the listener attached to this button.
     */
    private View btnAcceptJobView;
    private View btnNoThanksRequestView;

    @UiThread
    public RequestActivity_ViewBinding(RequestActivity target) {
        // Uses the window's decor view as the search root, so each id is looked up across the
        // whole activity layout.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RequestActivity_ViewBinding(final RequestActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType fails when the id is absent or the view has another type; the
        // quoted text names the field in that failure message.
        target.tvCountDown = Utils.findRequiredViewAsType(source, R.id.tvCountDown, "field 'tvCountDown'", TextView.class);
        target.imvAffiliateBook=Utils.findRequiredViewAsType(source, R.id.imvAffiliateBook, "field 'imvAffiliateBook'", ImageView.class);
        target.draw_affiliate=Utils.findRequiredViewAsType(source, R.id.draw_affiliate, "field 'draw_affiliate'", ImageView.class);
        target.draw_ride_sharing=Utils.findRequiredViewAsType(source, R.id.draw_ride_sharing, "field 'draw_ride_sharing'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btnAcceptJob, "method 'onAcceptClick'");
        btnAcceptJobView = view;
        // DebouncingOnClickListener ignores repeat clicks that arrive in quick succession, so a
        // double tap triggers onAcceptClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAcceptClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnNoThanksRequest, "method 'onNoClick'");
        btnNoThanksRequestView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onNoClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        RequestActivity target = this.target;
        // Bindings are single use: after one unbind the target is null, and a second call throws
        // here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvCountDown = null;
        target.imvAffiliateBook = null;
        target.draw_affiliate = null;
        target.draw_ride_sharing = null;

        // Removing the listeners drops the anonymous classes' reference to the activity before the
        // view references are cleared.
        btnAcceptJobView.setOnClickListener(null);
        btnAcceptJobView = null;
        btnNoThanksRequestView.setOnClickListener(null);
        btnNoThanksRequestView = null;
    }
}
