/*
 * Wires a ReportFragment to its layout with Butter Knife. The constructor looks up each required
 * view under the given root, casts it to the field's type and stores it on the fragment. It also
 * attaches debounced click listeners that forward taps on the settlement, booking-details and
 * receipt views to the fragment's handlers. Those three clicked views are kept in this object so
 * unbind can detach their listeners later. unbind nulls every view field on the fragment and every
 * listener reference here, and a second call throws because the target has already been cleared.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReportFragment_ViewBinding implements Unbinder {
  /**
   * Held only between construction and unbind and null afterwards, which is how unbind detects a
   * repeated call.
   */
  private ReportFragment target;

  /**
   * Kept so unbind can remove the listeners; tvBookingDetails and tvReceipt have no fragment
   * field, so these references are the only handles this object has to them.
   */
  private View tvSettlementView;
  private View tvBookingDetailsView;
  private View tvReceiptView;

  @UiThread
  public ReportFragment_ViewBinding(final ReportFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, when the id is absent from source or the view has the
    // wrong class. A layout change that drops or retypes one of these views therefore fails at
    // bind time rather than as a later null.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvWhatDate = Utils.findRequiredViewAsType(source, R.id.tvWhatDate, "field 'tvWhatDate'", TextView.class);
    target.tvTotalNetEarnings = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarnings, "field 'tvTotalNetEarnings'", TextView.class);
    target.tvTotalRides = Utils.findRequiredViewAsType(source, R.id.tvTotalRides, "field 'tvTotalRides'", TextView.class);
    target.tvTotalRidesPayment = Utils.findRequiredViewAsType(source, R.id.tvTotalRidesPayment, "field 'tvTotalRidesPayment'", TextView.class);
    target.tvTotalTips = Utils.findRequiredViewAsType(source, R.id.tvTotalTips, "field 'tvTotalTips'", TextView.class);
    target.tvGrossEarnings = Utils.findRequiredViewAsType(source, R.id.tvGrossEarnings, "field 'tvGrossEarnings'", TextView.class);
    target.tvCashReceived = Utils.findRequiredViewAsType(source, R.id.tvCashReceived, "field 'tvCashReceived'", TextView.class);
    target.tvTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTransactionFee, "field 'tvTransactionFee'", TextView.class);
    target.tvDriverDeduc = Utils.findRequiredViewAsType(source, R.id.tvDriverDeduc, "field 'tvDriverDeduc'", TextView.class);
    target.tvNetEarningsBottom = Utils.findRequiredViewAsType(source, R.id.tvNetEarningsBottom, "field 'tvNetEarningsBottom'", TextView.class);
    target.viewAboveSettlement = Utils.findRequiredView(source, R.id.viewAboveSettlement, "field 'viewAboveSettlement'");
    // tvSettlement is both a field and a click target, so it is fetched untyped once, then cast
    // for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.tvSettlement, "field 'tvSettlement' and method 'onSettlementClick'");
    target.tvSettlement = Utils.castView(view, R.id.tvSettlement, "field 'tvSettlement'", TextView.class);
    tvSettlementView = view;
    // The debouncing listener drops taps that arrive before its re-enable is posted back to the
    // view, so a rapid double tap reaches onSettlementClick once.
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onSettlementClick();
          }
        });
    target.llTransactionFee = Utils.findRequiredViewAsType(source, R.id.llTransactionFee, "field 'llTransactionFee'", LinearLayout.class);
    target.llDriverDeduc = Utils.findRequiredViewAsType(source, R.id.llDriverDeduc, "field 'llDriverDeduc'", LinearLayout.class);
    target.llCashReceive = Utils.findRequiredViewAsType(source, R.id.llCashReceive, "field 'llCashReceive'", LinearLayout.class);
    target.llHidePrice = Utils.findRequiredViewAsType(source, R.id.llHidePrice, "field 'llHidePrice'", LinearLayout.class);
    target.spnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'spnCurrencies'", Spinner.class);
    // Only the listener is needed for tvBookingDetails; the fragment holds no field for it.
    view = Utils.findRequiredView(source, R.id.tvBookingDetails, "method 'onBookingDetailsClick'");
    tvBookingDetailsView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onBookingDetailsClick();
          }
        });
    view = Utils.findRequiredView(source, R.id.tvReceipt, "method 'onReceiptClick'");
    tvReceiptView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onReceiptClick();
          }
        });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportFragment target = this.target;
    // Guards against a second unbind, which would otherwise find the fragment fields and listener
    // views already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvWhatDate = null;
    target.tvTotalNetEarnings = null;
    target.tvTotalRides = null;
    target.tvTotalRidesPayment = null;
    target.tvTotalTips = null;
    target.tvGrossEarnings = null;
    target.tvCashReceived = null;
    target.tvTransactionFee = null;
    target.tvDriverDeduc = null;
    target.tvNetEarningsBottom = null;
    target.viewAboveSettlement = null;
    target.tvSettlement = null;
    target.llTransactionFee = null;
    target.llDriverDeduc = null;
    target.llCashReceive = null;
    target.llHidePrice = null;
    target.spnCurrencies = null;

    // Removing the listeners drops the anonymous classes' hold on the fragment through the
    // captured target.
    tvSettlementView.setOnClickListener(null);
    tvSettlementView = null;
    tvBookingDetailsView.setOnClickListener(null);
    tvBookingDetailsView = null;
    tvReceiptView.setOnClickListener(null);
    tvReceiptView = null;
  }
}
