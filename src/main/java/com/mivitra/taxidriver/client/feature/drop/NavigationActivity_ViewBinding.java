/*
 * Links the btnLocation view of NavigationActivity's layout to its onLocationClick method, and
 * removes that link again in unbind.
 */
package com.mivitra.taxidriver.client.feature.drop;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class NavigationActivity_ViewBinding implements Unbinder {
  private NavigationActivity target;

  private View view2131689766;

  @UiThread
  public NavigationActivity_ViewBinding(NavigationActivity target) {
    // Binds against the activity window's decor view as the root to search.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NavigationActivity_ViewBinding(final NavigationActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no btnLocation. The message names the method being
    // bound.
    view = Utils.findRequiredView(source, R.id.btnLocation, "method 'onLocationClick'");
    view2131689766 = view;
    // DebouncingOnClickListener ignores further clicks that arrive in quick succession.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLocationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Unbinding is allowed only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131689766.setOnClickListener(null);
    view2131689766 = null;
  }
}
