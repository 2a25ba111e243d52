/*
 * Wires a ReceiptPendingDialog to a view tree: each required view is looked up by id and stored in
 * the dialog's fields, and user input is routed to the dialog's handlers. Three EditText watchers
 * forward text changes to onFareTextChanged, onOtherTextChanged and onTollFeeChange, the
 * heavy-traffic checkbox calls onHeavyTrafficChecked, and the additional-services row calls
 * onAdditionalClick. The constructor does every lookup and listener registration at once. Each
 * view that got a listener is also kept in a field here, so unbind can detach exactly those
 * listeners. unbind may run only once; a second call throws.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReceiptPendingDialog_ViewBinding implements Unbinder {
  /**
   * The dialog whose fields are filled; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private ReceiptPendingDialog target;

  /**
   * The fare view and its watcher are kept as a pair because removeTextChangedListener matches by
   * reference, so only this same watcher instance can be detached later.
   */
  private View view2131690066;
  private TextWatcher view2131690066TextWatcher;
  /**
   * Heavy-traffic checkbox, kept so unbind can clear its checked-change listener.
   */
  private View view2131690073;
  /**
   * Other-fee view and its watcher, paired for the same by-reference removal as the fare pair.
   */
  private View view2131690078;
  private TextWatcher view2131690078TextWatcher;
  /**
   * Additional-services row, kept so unbind can clear its click listener.
   */
  private View view2131690075;
  /**
   * Toll-fee view and its watcher, paired for by-reference removal on unbind.
   */
  private View view2131690070;
  private TextWatcher view2131690070TextWatcher;

  /**
   * Each description string names the field and handler being bound, so a missing id or wrong view
   * type yields an error that says which binding failed.
   */
  @UiThread
  public ReceiptPendingDialog_ViewBinding(ReceiptPendingDialog target, View source) {
    this.target = target;

    View view;
    target.llAirportSurcharge = Utils.findRequiredViewAsType(source, R.id.llAirportSurcharge, "field 'llAirportSurcharge'", LinearLayout.class);
    target.llRushHour = Utils.findRequiredViewAsType(source, R.id.llRushHour, "field 'llRushHour'", LinearLayout.class);
    target.llHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.llHeavyTraffic, "field 'llHeavyTraffic'", LinearLayout.class);
    target.llOthersFee = Utils.findRequiredViewAsType(source, R.id.llOthersFee, "field 'llOthersFee'", LinearLayout.class);
    target.llMeetDriver = Utils.findRequiredViewAsType(source, R.id.llMeetDriver, "field 'llMeetDriver'", LinearLayout.class);
    // Fetched once as a plain View so the same instance is cast into target.edtFare and also kept
    // for listener removal on unbind.
    view = Utils.findRequiredView(source, R.id.edtFare, "field 'edtFare' and method 'onFareTextChanged'");
    target.edtFare = Utils.castView(view, R.id.edtFare, "field 'edtFare'", EditText.class);
    view2131690066 = view;
    view2131690066TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onFareTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131690066TextWatcher);
    target.tvRushHour = Utils.findRequiredViewAsType(source, R.id.tvRushHour, "field 'tvRushHour'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic' and method 'onHeavyTrafficChecked'");
    target.chbHeavyTraffic = Utils.castView(view, R.id.chbHeavyTraffic, "field 'chbHeavyTraffic'", CheckBox.class);
    view2131690073 = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onHeavyTrafficChecked();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    // Bound the same way as the fare field, with a separate watcher that forwards to
    // onOtherTextChanged.
    view = Utils.findRequiredView(source, R.id.edtOtherFee, "field 'edtOtherFee' and method 'onOtherTextChanged'");
    target.edtOtherFee = Utils.castView(view, R.id.edtOtherFee, "field 'edtOtherFee'", EditText.class);
    view2131690078 = view;
    view2131690078TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onOtherTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131690078TextWatcher);
    target.edtOtherFeeDetail = Utils.findRequiredViewAsType(source, R.id.edtOtherFeeDetail, "field 'edtOtherFeeDetail'", EditText.class);
    target.tvMeetDriver = Utils.findRequiredViewAsType(source, R.id.tvMeetDriver, "field 'tvMeetDriver'", TextView.class);
    target.tvAirport = Utils.findRequiredViewAsType(source, R.id.tvAirport, "field 'tvAirport'", TextView.class);
    // view1 to view8 are stored as plain View with no type check, so any view type with these ids
    // is accepted.
    target.view1 = Utils.findRequiredView(source, R.id.view1, "field 'view1'");
    target.view2 = Utils.findRequiredView(source, R.id.view2, "field 'view2'");
    target.view3 = Utils.findRequiredView(source, R.id.view3, "field 'view3'");
    target.view4 = Utils.findRequiredView(source, R.id.view4, "field 'view4'");
    target.view5 = Utils.findRequiredView(source, R.id.view5, "field 'view5'");
    target.view6 = Utils.findRequiredView(source, R.id.view6, "field 'view6'");
    target.view7 = Utils.findRequiredView(source, R.id.view7, "field 'view7'");
    view = Utils.findRequiredView(source, R.id.llAddlServices, "field 'llAddlServices' and method 'onAdditionalClick'");
    target.llAddlServices = Utils.castView(view, R.id.llAddlServices, "field 'llAddlServices'", LinearLayout.class);
    view2131690075 = view;
    // DebouncingOnClickListener swallows a click that arrives before the previous debounced click
    // has been let through, so a fast double tap on the row calls onAdditionalClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAdditionalClick();
      }
    });
    target.view8 = Utils.findRequiredView(source, R.id.view8, "field 'view8'");
    target.llTollFee = Utils.findRequiredViewAsType(source, R.id.llTollFee, "field 'llTollFee'", LinearLayout.class);
    // Toll-fee input gets its own watcher instance, forwarding the current text to
    // onTollFeeChange.
    view = Utils.findRequiredView(source, R.id.edtTollFee, "field 'edtTollFee' and method 'onTollFeeChange'");
    target.edtTollFee = Utils.castView(view, R.id.edtTollFee, "field 'edtTollFee'", EditText.class);
    view2131690070 = view;
    view2131690070TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTollFeeChange(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view2131690070TextWatcher);
    target.tvAddlServicesFee = Utils.findRequiredViewAsType(source, R.id.tvAddlServicesFee, "field 'tvAddlServicesFee'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field cleared first, so the null guard rejects any
    // later unbind call.
    ReceiptPendingDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releasing every view reference lets the dialog drop its hold on the view tree once the
    // bindings are removed.
    target.llAirportSurcharge = null;
    target.llRushHour = null;
    target.llHeavyTraffic = null;
    target.llOthersFee = null;
    target.llMeetDriver = null;
    target.edtFare = null;
    target.tvRushHour = null;
    target.tvSubTotal = null;
    target.chbHeavyTraffic = null;
    target.tvSubTotalMinimum = null;
    target.edtOtherFee = null;
    target.edtOtherFeeDetail = null;
    target.tvMeetDriver = null;
    target.tvAirport = null;
    target.view1 = null;
    target.view2 = null;
    target.view3 = null;
    target.view4 = null;
    target.view5 = null;
    target.view6 = null;
    target.view7 = null;
    target.llAddlServices = null;
    target.view8 = null;
    target.llTollFee = null;
    target.edtTollFee = null;
    target.tvAddlServicesFee = null;

    ((TextView) view2131690066).removeTextChangedListener(view2131690066TextWatcher);
    view2131690066TextWatcher = null;
    view2131690066 = null;
    ((CompoundButton) view2131690073).setOnCheckedChangeListener(null);
    view2131690073 = null;
    ((TextView) view2131690078).removeTextChangedListener(view2131690078TextWatcher);
    view2131690078TextWatcher = null;
    view2131690078 = null;
    view2131690075.setOnClickListener(null);
    view2131690075 = null;
    ((TextView) view2131690070).removeTextChangedListener(view2131690070TextWatcher);
    view2131690070TextWatcher = null;
    view2131690070 = null;
  }
}
