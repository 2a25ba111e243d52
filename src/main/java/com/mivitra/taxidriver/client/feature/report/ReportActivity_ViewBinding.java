/*
 * Ties ReportActivity's annotated fields and click handlers to its views with ButterKnife. The
 * constructor looks up the spinner and the two date fields by id, stores them in the activity and
 * attaches debouncing click listeners that call onStartDateClick, onEndDateClick and onViewClick.
 * unbind undoes this by nulling the activity fields and the listeners, and it can run only once.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReportActivity_ViewBinding implements Unbinder {
  private ReportActivity target;

  private View view2131690084;

  private View view2131690085;

  private View view2131690086;

  @UiThread
  public ReportActivity_ViewBinding(ReportActivity target) {
    // Searches the whole window, starting from its decor view, for the views.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReportActivity_ViewBinding(final ReportActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is missing, and the description string names the field
    // or method in that error.
    target.spnPaymentType = Utils.findRequiredViewAsType(source, R.id.spnPaymentType, "field 'spnPaymentType'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.tvStartDate, "field 'tvStartDate' and method 'onStartDateClick'");
    target.tvStartDate = Utils.castView(view, R.id.tvStartDate, "field 'tvStartDate'", TextView.class);
    view2131690084 = view;
    // The debouncing listener drops rapid repeated clicks, which adds to the clickability guard in
    // ReportActivity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStartDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tvEndDate, "field 'tvEndDate' and method 'onEndDateClick'");
    target.tvEndDate = Utils.castView(view, R.id.tvEndDate, "field 'tvEndDate'", TextView.class);
    view2131690085 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEndDateClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnViewReport, "method 'onViewClick'");
    view2131690086 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportActivity target = this.target;
    // A second unbind throws, because the first one has already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spnPaymentType = null;
    target.tvStartDate = null;
    target.tvEndDate = null;

    // Removing the listeners drops their references to the activity, so the views no longer keep
    // it reachable.
    view2131690084.setOnClickListener(null);
    view2131690084 = null;
    view2131690085.setOnClickListener(null);
    view2131690085 = null;
    view2131690086.setOnClickListener(null);
    view2131690086 = null;
  }
}
