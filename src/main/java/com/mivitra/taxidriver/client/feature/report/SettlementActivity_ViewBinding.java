/*
 * Binds a SettlementActivity's views with Butter Knife. The constructor stores each required view
 * on the activity and routes taps on the no-result text to onRetryLoad. unbind nulls those fields
 * and detaches that listener, and it throws if called a second time.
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

public class SettlementActivity_ViewBinding implements Unbinder {
  private SettlementActivity target;

  private View tvNoResultSettlementView;

  @UiThread
  public SettlementActivity_ViewBinding(SettlementActivity target) {
    // Uses the window's decor view as the lookup root, so it must run after the activity's content
    // view has been set or the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SettlementActivity_ViewBinding(final SettlementActivity target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    target.tvTitleSettleAmount = Utils.findRequiredViewAsType(source, R.id.tvTitleSettleAmount, "field 'tvTitleSettleAmount'", TextView.class);
    target.lvAllSettlement = Utils.findRequiredViewAsType(source, R.id.lvAllSettlement, "field 'lvAllSettlement'", ListView.class);
    target.tvTotalSettlePaid = Utils.findRequiredViewAsType(source, R.id.tvTotalSettlePaid, "field 'tvTotalSettlePaid'", TextView.class);
    // The no-result view is fetched once and used both for the field and for the click listener,
    // whose reference is kept so unbind can clear it.
    View view = Utils.findRequiredView(source, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement' and method 'onRetryLoad'");
    target.tvNoResultSettlement = Utils.castView(view, R.id.tvNoResultSettlement, "field 'tvNoResultSettlement'", TextView.class);
    tvNoResultSettlementView = view;
    view.setOnClickListener(
        new DebouncingOnClickListener() {
          @Override
          public void doClick(View v) {
            target.onRetryLoad();
          }
        });
    target.pbSettlement = Utils.findRequiredView(source, R.id.pbSettlement, "field 'pbSettlement'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SettlementActivity target = this.target;
    // The cleared target marks a finished unbind; a repeat call throws instead of touching fields
    // that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipe_refresh_list = null;
    target.tvTitleSettleAmount = null;
    target.lvAllSettlement = null;
    target.tvTotalSettlePaid = null;
    target.tvNoResultSettlement = null;
    target.pbSettlement = null;

    tvNoResultSettlementView.setOnClickListener(null);
    tvNoResultSettlementView = null;
  }
}
