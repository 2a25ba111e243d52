/*
 * Connects the activity's two buttons to its click methods and removes those connections again on
 * unbind. The one-argument constructor searches the activity's decor view, and findRequiredView
 * throws if either id is missing there. DebouncingOnClickListener drops taps that arrive while a
 * previous click is still being handled.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class SelectCarActivity_ViewBinding implements Unbinder{
    private SelectCarActivity target;
    private View selectCarView;
    private View locationView;

    @UiThread
    public SelectCarActivity_ViewBinding(SelectCarActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SelectCarActivity_ViewBinding(SelectCarActivity target, View source) {
        this.target = target;
        View view;

        view = Utils.findRequiredView(source, R.id.btnSelectCar, "method 'onSelectCarClick'");
        selectCarView = view;

        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSelectCarClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
        locationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLocationClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Only one call is allowed; a second call throws because target is already null. After
        // target is cleared, both listeners are removed so that the views no longer hold handlers
        // that call into the activity.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target = null;

        selectCarView.setOnClickListener(null);
        selectCarView = null;

        locationView.setOnClickListener(null);
        locationView = null;
    }
}
