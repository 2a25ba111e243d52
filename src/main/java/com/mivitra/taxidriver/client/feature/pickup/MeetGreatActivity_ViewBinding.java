/*
 * Binds MeetGreatActivity's tvFullName view. The one-argument constructor searches the window's
 * decor view, and the two-argument one looks the id up in the given source, failing if the view is
 * missing or is not a TextView. unbind clears the field and drops the target, so a second call
 * throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class MeetGreatActivity_ViewBinding implements Unbinder {
  private MeetGreatActivity target;

  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MeetGreatActivity_ViewBinding(MeetGreatActivity target, View source) {
    this.target = target;

    target.tvFullName = Utils.findRequiredViewAsType(source, R.id.tvFullName, "field 'tvFullName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MeetGreatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvFullName = null;
  }
}
