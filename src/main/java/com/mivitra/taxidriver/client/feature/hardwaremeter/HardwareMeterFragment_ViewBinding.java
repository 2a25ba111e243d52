/*
 * Binds HardwareMeterFragment's @BindView fields to views in the inflated layout and routes
 * connect-button clicks to onHWConnectClick through a debouncing listener. The constructor must
 * run before any bound field is used. unbind clears every field, detaches the listener, and may
 * run only once.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class HardwareMeterFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; a second unbind throws because of this.
   */
  private HardwareMeterFragment target;

  /**
   * Kept so unbind can detach the click listener after the target's own field has been cleared.
   */
  private View btnHWConnectView;

  @UiThread
  public HardwareMeterFragment_ViewBinding(final HardwareMeterFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup is required: a missing id or wrong view type throws at bind time, and the quoted
    // text names the field in the message.
    target.tvHWStatus = Utils.findRequiredViewAsType(source, R.id.tvHWStatus, "field 'tvHWStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnHWConnect, "field 'btnHWConnect' and method 'onHWConnectClick'");
    target.btnHWConnect = Utils.castView(view, R.id.btnHWConnect, "field 'btnHWConnect'", TextView.class);
    btnHWConnectView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap doesn't send two connect
    // or disconnect requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHWConnectClick();
      }
    });
    target.grHardware = Utils.findRequiredViewAsType(source, R.id.radio_hw, "field 'grHardware'", RadioGroup.class);
    target.rdPulsar = Utils.findRequiredViewAsType(source, R.id.radio_pulsar, "field 'rdPulsar'", RadioButton.class);
    target.rdGalsaren700 = Utils.findRequiredViewAsType(source, R.id.radio_galsaren700, "field 'rdGalsaren700'", RadioButton.class);
    target.rdGalsaren620 = Utils.findRequiredViewAsType(source, R.id.radio_galsaren620, "field 'rdGalsaren620'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HardwareMeterFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHWStatus = null;
    target.btnHWConnect = null;
    target.grHardware = null;
    target.rdPulsar = null;
    target.rdGalsaren700 = null;
    target.rdGalsaren620 = null;

    // Removing the listener stops a late click from calling into a fragment whose view fields are
    // now null.
    btnHWConnectView.setOnClickListener(null);
    btnHWConnectView = null;
  }
}
