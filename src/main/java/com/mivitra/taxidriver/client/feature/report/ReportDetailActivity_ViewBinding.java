/*
 * Binds the views of ReportDetailActivity's layout to the activity's fields and wires the
 * no-result text to the activity's retry handler, using Butterknife's Utils lookups. A binding is
 * created after the layout is set, either against the window's decor view or against a given root.
 * The target reference and the no-result view are the state shared between construction and
 * unbind. unbind may run only once, since a second call throws.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReportDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled. unbind sets it to null, and that null also marks the
   * binding as cleared.
   */
  private ReportDetailActivity target;

  /**
   * Kept only so that unbind can detach the click listener set in the constructor.
   */
  private View noResultView;

  @UiThread
  public ReportDetailActivity_ViewBinding(ReportDetailActivity target) {
    // The decor view is the root of the whole window, so every lookup below searches the complete
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportDetailActivity_ViewBinding(final ReportDetailActivity target, View source) {
    this.target = target;

    // Holds the one view that needs both a field and a click listener.
    View view;
    // A required lookup throws, with a message naming the field, when the id is missing from
    // source or the view has another type. A layout that drops one of these ids therefore fails at
    // binding time instead of leaving a null field.
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.lvReport = Utils.findRequiredViewAsType(source, R.id.lvAllReport, "field 'lvReport'", ListView.class);
    target.tvNumOfReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalNumberOfReceiptAll, "field 'tvNumOfReceipt'", TextView.class);
    target.tvTotalFare = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyFareAll, "field 'tvTotalFare'", TextView.class);
    target.tvTotalAirport = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyASurchargeAll, "field 'tvTotalAirport'", TextView.class);
    target.tvTotalRushHour = Utils.findRequiredViewAsType(source, R.id.tvTotalRushHourAll, "field 'tvTotalRushHour'", TextView.class);
    target.tvTotalHeavyTraffic = Utils.findRequiredViewAsType(source, R.id.tvTotalHeavyTraficAll, "field 'tvTotalHeavyTraffic'", TextView.class);
    target.tvTotalBookingFee = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyBookFeeAll, "field 'tvTotalBookingFee'", TextView.class);
    target.tvTotalTip = Utils.findRequiredViewAsType(source, R.id.tvTotalTipsAll, "field 'tvTotalTip'", TextView.class);
    target.tvTotalPromo = Utils.findRequiredViewAsType(source, R.id.tvTotalPromoAll, "field 'tvTotalPromo'", TextView.class);
    target.tvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotalAll, "field 'tvTotal'", TextView.class);
    target.tvTotalOtherFeesAll = Utils.findRequiredViewAsType(source, R.id.tvTotalOtherAll, "field 'tvTotalOtherFeesAll'", TextView.class);
    target.tvTotalTechFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTechFeeAll, "field 'tvTotalTechFeeAll'", TextView.class);
    target.tvTotalTaxAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTaxAll, "field 'tvTotalTaxAll'", TextView.class);
    target.tvTotalSubtotalAll = Utils.findRequiredViewAsType(source, R.id.tvTotalSubtotalAll, "field 'tvTotalSubtotalAll'", TextView.class);
    // Looked up once as a plain View and then cast, so the same instance is stored in the field,
    // remembered for unbind and given the listener.
    view = Utils.findRequiredView(source, R.id.tvNoResultLM, "field 'tvNoResultLM' and method 'onRetryLoad'");
    target.tvNoResultLM = Utils.castView(view, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    noResultView = view;
    // The debouncing listener ignores clicks that come too soon after a handled one, so a quick
    // double tap calls onRetryLoad only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onRetryLoad();
      }
    });
    // Bound as a plain View with no type check, so any view type under this id is accepted.
    target.mProgressBar = Utils.findRequiredView(source, R.id.pbReport, "field 'mProgressBar'");
    target.tvTotalMoneyMeetDriverAll = Utils.findRequiredViewAsType(source, R.id.tvTotalMoneyMeetDriverAll, "field 'tvTotalMoneyMeetDriverAll'", TextView.class);
    target.tvTotalNetEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalNetEarning, "field 'tvTotalNetEarning'", TextView.class);
    target.tvTotalRidePay = Utils.findRequiredViewAsType(source, R.id.tvTotalRidePay, "field 'tvTotalRidePay'", TextView.class);
    target.tvTotalGrossEarning = Utils.findRequiredViewAsType(source, R.id.tvTotalGrossEarning, "field 'tvTotalGrossEarning'", TextView.class);
    target.tvTotalTransactionFee = Utils.findRequiredViewAsType(source, R.id.tvTotalTransactionFee, "field 'tvTotalTransactionFee'", TextView.class);
    target.tvTotalDeduc = Utils.findRequiredViewAsType(source, R.id.tvTotalDeduc, "field 'tvTotalDeduc'", TextView.class);
    target.tvTotalTollFeeAll = Utils.findRequiredViewAsType(source, R.id.tvTotalTollFeeAll, "field 'tvTotalTollFeeAll'", TextView.class);
    target.tvTotalAddlAll = Utils.findRequiredViewAsType(source, R.id.tvTotalAddlAll, "field 'tvTotalAddlAll'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportDetailActivity target = this.target;
    // Guards against a second unbind. target is nulled before the fields are cleared, so a repeat
    // call reaches this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field lets the activity drop its references to the layout's views.
    target.swipe_refresh_list = null;
    target.lvReport = null;
    target.tvNumOfReceipt = null;
    target.tvTotalFare = null;
    target.tvTotalAirport = null;
    target.tvTotalRushHour = null;
    target.tvTotalHeavyTraffic = null;
    target.tvTotalBookingFee = null;
    target.tvTotalTip = null;
    target.tvTotalPromo = null;
    target.tvTotal = null;
    target.tvTotalOtherFeesAll = null;
    target.tvTotalTechFeeAll = null;
    target.tvTotalTaxAll = null;
    target.tvTotalSubtotalAll = null;
    target.tvNoResultLM = null;
    target.mProgressBar = null;
    target.tvTotalMoneyMeetDriverAll = null;
    target.tvTotalNetEarning = null;
    target.tvTotalRidePay = null;
    target.tvTotalGrossEarning = null;
    target.tvTotalTransactionFee = null;
    target.tvTotalDeduc = null;
    target.tvTotalTollFeeAll = null;
    target.tvTotalAddlAll = null;

    // The anonymous listener holds the activity, so it is removed to break that reference before
    // the view is forgotten.
    noResultView.setOnClickListener(null);
    noResultView = null;
  }
}
