/*
 * Butter Knife binding for PickUpFragment. It looks up the views of the pickup layout, checks
 * their types and assigns them to the fragment's fields. Seven views get debounced click listeners
 * that forward to the fragment's handlers. Some views are both stored and clickable, while
 * btnNavigation, btnCall, btnMessage and btnPickUp only carry a click handler. unbind nulls every
 * field, detaches all seven listeners and may run only once.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class PickUpFragment_ViewBinding implements Unbinder {
  private PickUpFragment target;

  private View viewArrived;

  private View viewFlightInfo;

  private View viewStartTrip;

  private View viewNavigation;

  private View viewCall;

  private View viewMessage;

  private View viewPickUp;

  /**
   * There is no one-argument form here; the caller must pass the fragment's inflated root view as
   * source.
   */
  @UiThread
  public PickUpFragment_ViewBinding(final PickUpFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is missing, so a layout lacking any
    // bound id fails at bind time rather than later.
    view = Utils.findRequiredView(source, R.id.btnArrived, "field 'mButtonArrived' and method 'onArrivedClick'");
    // castView checks that the view really is a Button before assigning it.
    target.mButtonArrived = Utils.castView(view, R.id.btnArrived, "field 'mButtonArrived'", Button.class);
    viewArrived = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onArrivedClick();
      }
    });
    // findRequiredViewAsType combines the lookup and the type check in one call.
    target.mCustomerNameView = Utils.findRequiredViewAsType(source, R.id.tvCustomerName, "field 'mCustomerNameView'", TextView.class);
    target.mTimePickUpView = Utils.findRequiredViewAsType(source, R.id.tvTimePickUp, "field 'mTimePickUpView'", TextView.class);
    target.mNoteView = Utils.findRequiredViewAsType(source, R.id.tvNote, "field 'mNoteView'", TextView.class);
    target.mMeetGreetView = Utils.findRequiredViewAsType(source, R.id.tvMeetGreet, "field 'mMeetGreetView'", TextView.class);
    target.mHourlyView = Utils.findRequiredViewAsType(source, R.id.tvHourly, "field 'mHourlyView'", TextView.class);
    target.mAddressFromView = Utils.findRequiredViewAsType(source, R.id.tvAddressFrom, "field 'mAddressFromView'", TextView.class);
    target.mFlightView = Utils.findRequiredViewAsType(source, R.id.tvFlightInfo, "field 'mFlightView'", TextView.class);
    target.llFlightInfo = Utils.findRequiredViewAsType(source, R.id.llFlightInfo, "field 'llFlightInfo'", LinearLayout.class);
    target.mContainPickUpView = Utils.findRequiredViewAsType(source, R.id.containPickUp, "field 'mContainPickUpView'", LinearLayout.class);
    // containMsg is stored as a plain View with no handler. The message click is wired separately
    // to btnMessage below.
    target.mButtonMessage = Utils.findRequiredView(source, R.id.containMsg, "field 'mButtonMessage'");
    // imvInfo is typed as View, so it is assigned without a cast and also gets the flight-info
    // click.
    view = Utils.findRequiredView(source, R.id.imvInfo, "field 'imvInfo' and method 'onFlightInfoClick'");
    target.imvInfo = view;
    viewFlightInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFlightInfoClick();
      }
    });
    target.tvEstimatePickUp = Utils.findRequiredViewAsType(source, R.id.tvEstimatePickUp, "field 'tvEstimatePickUp'", TextView.class);
    view = Utils.findRequiredView(source, R.id.startTrip, "field 'startTrip' and method 'onStartTripClick'");
    target.startTrip = Utils.castView(view, R.id.startTrip, "field 'startTrip'", Button.class);
    viewStartTrip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onStartTripClick();
      }
    });
    target.draw_affiliate = Utils.findRequiredViewAsType(source, R.id.drawable_affiliate, "field 'draw_affiliate'", ImageView.class);
    target.drawable_ride_sharing = Utils.findRequiredViewAsType(source, R.id.drawable_ride_sharing, "field 'drawable_ride_sharing'", ImageView.class);
    // Method-only binding: the view is not stored on the fragment. It is kept here only so unbind
    // can clear its listener.
    view = Utils.findRequiredView(source, R.id.btnNavigation, "method 'onNavigationClick'");
    viewNavigation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNavigationClick();
      }
    });
    // Same pattern as navigation: the view is held only by this binding.
    view = Utils.findRequiredView(source, R.id.btnCall, "method 'onCallClick'");
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCallClick();
      }
    });
    // The message button forwards to onMessagesClick.
    view = Utils.findRequiredView(source, R.id.btnMessage, "method 'onMessagesClick'");
    viewMessage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onMessagesClick();
      }
    });
    // The pickup button forwards to onPickUpClick.
    view = Utils.findRequiredView(source, R.id.btnPickUp, "method 'onPickUpClick'");
    viewPickUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPickUpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PickUpFragment target = this.target;
    // Clearing target first makes a repeated unbind throw instead of touching views that are
    // already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its references to views of a destroyed layout.
    target.mButtonArrived = null;
    target.mCustomerNameView = null;
    target.mTimePickUpView = null;
    target.mNoteView = null;
    target.mMeetGreetView = null;
    target.mHourlyView = null;
    target.mAddressFromView = null;
    target.mFlightView = null;
    target.llFlightInfo = null;
    target.mContainPickUpView = null;
    target.mButtonMessage = null;
    target.imvInfo = null;
    target.tvEstimatePickUp = null;
    target.startTrip = null;
    target.draw_affiliate = null;
    target.drawable_ride_sharing = null;

    // Each of the seven clickable views loses its listener, so it can no longer call into the
    // fragment.
    viewArrived.setOnClickListener(null);
    viewArrived = null;
    viewFlightInfo.setOnClickListener(null);
    viewFlightInfo = null;
    viewStartTrip.setOnClickListener(null);
    viewStartTrip = null;
    viewNavigation.setOnClickListener(null);
    viewNavigation = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewMessage.setOnClickListener(null);
    viewMessage = null;
    viewPickUp.setOnClickListener(null);
    viewPickUp = null;
  }
}
