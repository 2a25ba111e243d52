/*
 * Wires a FleetCodeActivity layout onto the activity's fields and sends clicks on the city picker,
 * the fleet picker and the continue button to the activity's handlers. The constructor finds each
 * view under a root view, which is the window's decor view by default. It throws if a required
 * view is missing or has the wrong type. It also keeps each clickable view so that unbind can
 * detach its listener later. unbind may run only once: it nulls the activity's fields and
 * listeners, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class FleetCodeActivity_ViewBinding implements Unbinder {
  private FleetCodeActivity target;

  private View selectCityView;
  private View selectFleetView;
  private View continueFleetView;

  @UiThread
  public FleetCodeActivity_ViewBinding(FleetCodeActivity target) {
    // The one-argument form searches the whole window, so it must run after the activity has set
    // its content view, or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FleetCodeActivity_ViewBinding(final FleetCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtFleetCode = Utils.findRequiredViewAsType(source, R.id.edtFleetCode, "field 'edtFleetCode'", EditText.class);
    target.tvCitySelected = Utils.findRequiredViewAsType(source, R.id.tvCitySelected, "field 'tvCitySelected'", TextView.class);
    target.llMain = Utils.findRequiredViewAsType(source, R.id.llMain, "field 'llMain'", LinearLayout.class);
    // tvSelectCity is cast to RelativeLayout despite its name, and the same view is used both as
    // the field and as the click source.
    view = Utils.findRequiredView(source, R.id.tvSelectCity, "field 'tvSelectCity' and method 'onSelectCityClick'");
    target.tvSelectCity = Utils.castView(view, R.id.tvSelectCity, "field 'tvSelectCity'", RelativeLayout.class);
    // Kept here because unbind nulls the activity's fields but still has to reach this view to
    // clear its listener.
    selectCityView = view;
    // DebouncingOnClickListener ignores repeated clicks until the current one has been handled on
    // the main thread, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectCityClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvSelectFleet, "field 'tvSelectFleet' and method 'onSelectFleetClick'");
    target.tvSelectFleet = Utils.castView(view, R.id.tvSelectFleet, "field 'tvSelectFleet'", TextView.class);
    selectFleetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectFleetClick();
      }
    });
    // Only the click is bound here, and the button is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.btnContinueFleet, "method 'OnContinueClick'");
    continueFleetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnContinueClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FleetCodeActivity target = this.target;
    // A null target marks the bindings as already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFleetCode = null;
    target.tvCitySelected = null;
    target.llMain = null;
    target.tvSelectCity = null;
    target.tvSelectFleet = null;

    // Clearing the listeners drops the views' references to these anonymous listeners, which hold
    // the activity.
    selectCityView.setOnClickListener(null);
    selectCityView = null;
    selectFleetView.setOnClickListener(null);
    selectFleetView = null;
    continueFleetView.setOnClickListener(null);
    continueFleetView = null;
  }
}
