/*
 * Connects PaymentCompletedActivity to its layout: the constructor stores seven views in the
 * activity's fields and routes clicks on print, traveler signature and done to onPrintClick,
 * onSignatureClick and onDoneClick. Each required lookup throws if the id is missing or the view
 * has the wrong type. unbind, allowed once, clears those fields and detaches the three listeners;
 * a second call throws.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class PaymentCompletedActivity_ViewBinding implements Unbinder {
  private PaymentCompletedActivity target;

  /**
   * Button views are kept so unbind can remove their listeners; btnDone has no activity field, so
   * this is its only reference.
   */
  private View btnPrintView;

  private View btnTravelerSignatureView;

  private View btnDoneView;

  @UiThread
  public PaymentCompletedActivity_ViewBinding(PaymentCompletedActivity target) {
    // Searches from the decor view, so setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PaymentCompletedActivity_ViewBinding(final PaymentCompletedActivity target, View source) {
    this.target = target;

    View view;
    target.tvPaymentMethod = Utils.findRequiredViewAsType(source, R.id.tvPaymentMethod, "field 'tvPaymentMethod'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'tvTotal'", TextView.class);
    // Print and signature are each both a field and a click target, so each view is found once and
    // then cast, and that one lookup serves both uses.
    view = Utils.findRequiredView(source, R.id.btnPrint, "field 'btnPrint' and method 'onPrintClick'");
    target.btnPrint = Utils.castView(view, R.id.btnPrint, "field 'btnPrint'", Button.class);
    btnPrintView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrintClick();
      }
    });
    target.llRateDriver = Utils.findRequiredViewAsType(source, R.id.llRateDriver, "field 'llRateDriver'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.btnTravelerSignature, "field 'btnTravelerSignature' and method 'onSignatureClick'");
    target.btnTravelerSignature = Utils.castView(view, R.id.btnTravelerSignature, "field 'btnTravelerSignature'", Button.class);
    btnTravelerSignatureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSignatureClick();
      }
    });
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.rgLike, "field 'mRadioGroup'", RadioGroup.class);
    target.edtComment = Utils.findRequiredViewAsType(source, R.id.edtComment, "field 'edtComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnDone, "method 'onDoneClick'");
    btnDoneView = view;
    // Debouncing drops repeat clicks until the main thread has run again, so a double tap on Done
    // runs onDoneClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDoneClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentCompletedActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // Clearing target first makes any later unbind hit the check above.
    this.target = null;

    target.tvPaymentMethod = null;
    target.tvTotal = null;
    target.btnPrint = null;
    target.llRateDriver = null;
    target.btnTravelerSignature = null;
    target.mRadioGroup = null;
    target.edtComment = null;

    // Removing the listeners releases the activity references that the anonymous classes hold.
    btnPrintView.setOnClickListener(null);
    btnPrintView = null;
    btnTravelerSignatureView.setOnClickListener(null);
    btnTravelerSignatureView = null;
    btnDoneView.setOnClickListener(null);
    btnDoneView = null;
  }
}
