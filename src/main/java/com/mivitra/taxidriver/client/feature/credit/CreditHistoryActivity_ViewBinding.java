/*
 * Links CreditHistoryActivity's seven view fields to its layout by id. Each field declared as
 * something more specific than View also has its type checked. The one-argument constructor
 * searches the activity's window decor view, so it only finds these views once the content view is
 * in place. unbind nulls every field and throws IllegalStateException if called again.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class CreditHistoryActivity_ViewBinding implements Unbinder {
  private CreditHistoryActivity target;

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target) {
    // Uses the whole window hierarchy as the search root, so any view in the activity's layout can
    // be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreditHistoryActivity_ViewBinding(CreditHistoryActivity target, View source) {
    this.target = target;

    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    // pbTransaction and pbTransactionLM are declared as plain View, so only their presence is
    // checked, not their type.
    target.pbTransaction = Utils.findRequiredView(source, R.id.pbTransaction, "field 'pbTransaction'");
    target.llProgress = Utils.findRequiredViewAsType(source, R.id.llProgress, "field 'llProgress'", LinearLayout.class);
    target.pbTransactionLM = Utils.findRequiredView(source, R.id.pbTransactionLM, "field 'pbTransactionLM'");
    target.tvNoResult = Utils.findRequiredViewAsType(source, R.id.tvNoResult, "field 'tvNoResult'", TextView.class);
    target.tvNoResultLM = Utils.findRequiredViewAsType(source, R.id.tvNoResultLM, "field 'tvNoResultLM'", TextView.class);
    target.lvTransaction = Utils.findRequiredViewAsType(source, R.id.lvTransaction, "field 'lvTransaction'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreditHistoryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes a repeated unbind fail at the check above.
    this.target = null;

    target.swipe_refresh_list = null;
    target.pbTransaction = null;
    target.llProgress = null;
    target.pbTransactionLM = null;
    target.tvNoResult = null;
    target.tvNoResultLM = null;
    target.lvTransaction = null;
  }
}
