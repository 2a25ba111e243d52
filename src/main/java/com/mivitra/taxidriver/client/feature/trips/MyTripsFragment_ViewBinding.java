/*
 * Butter Knife binding for the trips fragment. The constructor finds three views by id in the
 * source view and assigns them to the fragment's fields, failing with an exception that names the
 * field if a view is missing. unbind sets these fields back to null.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.selection.SectionListView;

public class MyTripsFragment_ViewBinding implements Unbinder {
  private MyTripsFragment target;

  @UiThread
  public MyTripsFragment_ViewBinding(MyTripsFragment target, View source) {
    this.target = target;

    target.mListViewBook = Utils.findRequiredViewAsType(source, R.id.lvMyBook, "field 'mListViewBook'", SectionListView.class);
    target.swipe_refresh_list = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_list, "field 'swipe_refresh_list'", SwipeRefreshLayout.class);
    // tvEmpty is bound as a plain View, so no type check is made.
    target.tvEmpty = Utils.findRequiredView(source, R.id.tvEmpty, "field 'tvEmpty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyTripsFragment target = this.target;
    // A second call to unbind throws, because the target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mListViewBook = null;
    target.swipe_refresh_list = null;
    target.tvEmpty = null;
  }
}
