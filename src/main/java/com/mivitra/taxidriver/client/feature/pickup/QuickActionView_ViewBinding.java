/*
 * Butter Knife binding for QuickActionView. It stores the no-show container and wires debounced
 * clicks on the no-show and cancel buttons to the view's handlers. The view serves as its own
 * lookup root because its layout is inflated into itself. unbind nulls the field and detaches both
 * listeners, and can run only once.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class QuickActionView_ViewBinding implements Unbinder {
  private QuickActionView target;

  private View viewNoShow;

  private View viewCancel;

  @UiThread
  public QuickActionView_ViewBinding(QuickActionView target) {
    // The view is its own source, so ids are searched within its inflated children.
    this(target, target);
  }

  @UiThread
  public QuickActionView_ViewBinding(final QuickActionView target, View source) {
    this.target = target;

    View view;
    // Stored as a plain View, so no cast is needed; only its visibility is used.
    target.containNoShow = Utils.findRequiredView(source, R.id.containNoShow, "field 'containNoShow'");
    // The button itself is not stored on the target; it is kept here so unbind can clear its
    // listener.
    view = Utils.findRequiredView(source, R.id.btnNoShow, "method 'onNoShowClick'");
    viewNoShow = view;
    // Debouncing drops rapid repeat taps, so the listener fires once per tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNoShowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    QuickActionView target = this.target;
    // A second unbind throws, because target was cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containNoShow = null;

    viewNoShow.setOnClickListener(null);
    viewNoShow = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
  }
}
