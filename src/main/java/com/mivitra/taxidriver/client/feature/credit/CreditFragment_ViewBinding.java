/*
 * Links CreditFragment's view fields to its inflated layout. The list, description text and
 * refresh layout are looked up by id and type. The top-up button is stored in btnTopUp and also
 * gets a debounced click listener that calls onTopUpClick. unbind nulls every field and detaches
 * that listener, and it works once per binding because a second call finds target null and throws
 * IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class CreditFragment_ViewBinding implements Unbinder {
  private CreditFragment target;

  private View view2131689654;

  @UiThread
  public CreditFragment_ViewBinding(final CreditFragment target, View source) {
    this.target = target;

    View view;
    target.mCreditsView = Utils.findRequiredViewAsType(source, R.id.lvCredit, "field 'mCreditsView'", ListView.class);
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", TextView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    // One lookup serves both the field and the click handler, and castView then checks that the
    // found view is a Button.
    view = Utils.findRequiredView(source, R.id.btnTopUp, "field 'btnTopUp' and method 'onTopUpClick'");
    target.btnTopUp = Utils.castView(view, R.id.btnTopUp, "field 'btnTopUp'", Button.class);
    // Kept so that unbind can remove the click listener from this same view.
    view2131689654 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTopUpClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before clearing the fields makes any later unbind call fail at the check
    // above.
    this.target = null;

    target.mCreditsView = null;
    target.tvDescription = null;
    target.swipe_refresh_list = null;
    target.btnTopUp = null;

    view2131689654.setOnClickListener(null);
    view2131689654 = null;
  }
}
