/*
 * Binds CurrentJobFragment's pager and tab strip fields to the views with ids pager and
 * pagerTabStrip inside the given root view, using ButterKnife's Utils lookups. unbind nulls both
 * fields and the stored target; a second unbind throws IllegalStateException because the target is
 * already null.
 */
package com.mivitra.taxidriver.client.feature.currentjob;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class CurrentJobFragment_ViewBinding implements Unbinder {
  private CurrentJobFragment target;

  @UiThread
  public CurrentJobFragment_ViewBinding(CurrentJobFragment target, View source) {
    this.target = target;

    // The lookup fails when the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mViewPager'", ViewPager.class);
    target.mPagerTabStrip = Utils.findRequiredViewAsType(source, R.id.pagerTabStrip, "field 'mPagerTabStrip'", TabLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CurrentJobFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mPagerTabStrip = null;
  }
}
