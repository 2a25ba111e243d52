/*
 * Connects DropOffFragment's text, chronometer, image and edit-to fields to views of a given root
 * by id, and wires three click targets to onEditTo, onNavigatorDropOffClick and onDropOffClick
 * through ButterKnife's DebouncingOnClickListener. The clicked views are kept in fields so unbind
 * can detach their listeners. unbind clears the target's fields, removes the three listeners and
 * drops the view references; calling it twice throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class DropOffFragment_ViewBinding implements Unbinder {
  private DropOffFragment target;

  /**
   * Kept apart from target.mEditToDrop, which unbind nulls, so its listener can still be removed
   * afterwards.
   */
  private View editToDropClickView;

  private View navigatorDropOffClickView;

  private View dropOffClickView;

  @UiThread
  public DropOffFragment_ViewBinding(final DropOffFragment target, View source) {
    this.target = target;

    View view;
    target.tvAddressFromPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressFromPickUp, "field 'tvAddressFromPickUp'", TextView.class);
    target.tvAddressToPickUp = Utils.findRequiredViewAsType(source, R.id.tvAddressToPickUp, "field 'tvAddressToPickUp'", TextView.class);
    target.tvHourlyRate = Utils.findRequiredViewAsType(source, R.id.tvHourlyRate, "field 'tvHourlyRate'", TextView.class);
    target.tvEstimateDrop = Utils.findRequiredViewAsType(source, R.id.tvEstimateDrop, "field 'tvEstimateDrop'", TextView.class);
    target.tvDurationNM = Utils.findRequiredViewAsType(source, R.id.tvDurationNM, "field 'tvDurationNM'", Chronometer.class);
    // The tvEditToDrop view is stored in the fragment field and also given a click handler; the
    // lookup fails if the id is absent.
    view = Utils.findRequiredView(source, R.id.tvEditToDrop, "field 'mEditToDrop' and method 'onEditTo'");
    target.mEditToDrop = view;
    editToDropClickView = view;
    // DebouncingOnClickListener ignores further clicks until the current dispatch finishes on the
    // main thread, so a quick double tap calls onEditTo once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditTo();
      }
    });
    target.tvDiscount = Utils.findRequiredViewAsType(source, R.id.tvDiscount, "field 'tvDiscount'", TextView.class);
    target.imvAffiliateBook = Utils.findRequiredViewAsType(source, R.id.imvAffiliateBook, "field 'imvAffiliateBook'", ImageView.class);
    target.imvRideSharing = Utils.findRequiredViewAsType(source, R.id.imvRideSharing, "field 'imvRideSharing'", ImageView.class);
    // The navigator and drop-off buttons are bound only for clicks and are not stored in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.btnNavigatorDropOff, "method 'onNavigatorDropOffClick'");
    navigatorDropOffClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNavigatorDropOffClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDropOff, "method 'onDropOffClick'");
    dropOffClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDropOffClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DropOffFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later unbind hits the check above.
    this.target = null;

    target.tvAddressFromPickUp = null;
    target.tvAddressToPickUp = null;
    target.tvHourlyRate = null;
    target.tvEstimateDrop = null;
    target.tvDurationNM = null;
    target.mEditToDrop = null;
    target.tvDiscount = null;
    target.imvAffiliateBook = null;
    target.imvRideSharing = null;

    // Listeners are removed so these views no longer reach the fragment through the anonymous
    // click handlers.
    editToDropClickView.setOnClickListener(null);
    editToDropClickView = null;
    navigatorDropOffClickView.setOnClickListener(null);
    navigatorDropOffClickView = null;
    dropOffClickView.setOnClickListener(null);
    dropOffClickView = null;
  }
}
