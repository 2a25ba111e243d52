/*
 * Butter Knife binding for HomeFragment. The constructor looks up each required view in the source
 * layout and stores it in the fragment's fields. It also attaches debounced click listeners that
 * call the fragment's handlers. The three clickable views are kept in fields so unbind can remove
 * their listeners. unbind nulls every view field and listener and may run only once; a second call
 * throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class HomeFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, so a null value marks the bindings as already released.
   */
  private HomeFragment target;

  /**
   * Stand-queue button view, kept so unbind can remove its click listener.
   */
  private View view2131689764;

  /**
   * Hailing button view, kept so unbind can remove its click listener.
   */
  private View view2131689767;

  /**
   * Location button view; the fragment has no field for it, so this is the only reference the
   * binding keeps to it.
   */
  private View view2131689766;

  @UiThread
  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws if the id is missing or the view has a different type, so
    // a layout mismatch fails when binding is created rather than later.
    target.tvCarTypeHome = Utils.findRequiredViewAsType(source, R.id.tvCarTypeHome, "field 'tvCarTypeHome'", TextView.class);
    target.tvPlateNumberHome = Utils.findRequiredViewAsType(source, R.id.tvPlateNumberHome, "field 'tvPlateNumberHome'", TextView.class);
    target.btnSelectCar = Utils.findRequiredViewAsType(source, R.id.btnSelectCar, "field 'btnSelectCar'", Button.class);
    target.llGoneInHome = Utils.findRequiredViewAsType(source, R.id.llGoneInHome, "field 'llGoneInHome'", LinearLayout.class);
    target.tvPosition = Utils.findRequiredViewAsType(source, R.id.tvPosition, "field 'tvPosition'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnStandQueue, "field 'btnStandQueue' and method 'onStandQueueClick'");
    target.btnStandQueue = Utils.castView(view, R.id.btnStandQueue, "field 'btnStandQueue'", Button.class);
    view2131689764 = view;
    // DebouncingOnClickListener ignores further clicks on any debounced view until the main thread
    // runs its reset, so a fast double tap calls onStandQueueClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStandQueueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnHailing, "field 'btnHailing' and method 'onHailingClick'");
    target.btnHailing = Utils.castView(view, R.id.btnHailing, "field 'btnHailing'", ImageButton.class);
    view2131689767 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHailingClick();
      }
    });
    target.llDuration = Utils.findRequiredViewAsType(source, R.id.llDuration, "field 'llDuration'", LinearLayout.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", Chronometer.class);
    target.llQueue = Utils.findRequiredViewAsType(source, R.id.llQueue, "field 'llQueue'", LinearLayout.class);
    target.viewHeadingHome = Utils.findRequiredView(source, R.id.viewHeadingHome, "field 'viewHeadingHome'");
    // Only a click listener is bound here; the description names a method but no field.
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    view2131689766 = view;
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
    HomeFragment target = this.target;
    // Guards against a second unbind, which would otherwise touch fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail fast.
    this.target = null;

    target.tvCarTypeHome = null;
    target.tvPlateNumberHome = null;
    target.btnSelectCar = null;
    target.llGoneInHome = null;
    target.tvPosition = null;
    target.btnStandQueue = null;
    target.btnHailing = null;
    target.llDuration = null;
    target.tvDuration = null;
    target.llQueue = null;
    target.viewHeadingHome = null;

    // Removing the listeners breaks the link from these views back to the fragment, so a view that
    // outlives the fragment does not keep it alive.
    view2131689764.setOnClickListener(null);
    view2131689764 = null;
    view2131689767.setOnClickListener(null);
    view2131689767 = null;
    view2131689766.setOnClickListener(null);
    view2131689766 = null;
  }
}
