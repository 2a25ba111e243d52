/*
 * Wires the btnTrackLog button inside a TrackLogView so that a tap calls the view's
 * onTrackLogClick. The button is kept here only so unbind can clear its listener; unbind works
 * once and throws on a second call.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class TrackLogView_ViewBinding implements Unbinder {
  private TrackLogView target;

  private View view2131690278;

  @UiThread
  public TrackLogView_ViewBinding(TrackLogView target) {
    // The view serves as its own source, so the button is looked up among its own children.
    this(target, target);
  }

  @UiThread
  public TrackLogView_ViewBinding(final TrackLogView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnTrackLog, "method 'onTrackLogClick'");
    view2131690278 = view;
    // A debounced listener drops a click that arrives before the previous one has been let
    // through, so a rapid double tap calls onTrackLogClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTrackLogClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Clearing target first makes any later unbind call hit this check and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131690278.setOnClickListener(null);
    view2131690278 = null;
  }
}
