/*
 * Binds the plate-number screen's list view to its field and later clears it. The one-argument
 * constructor takes the window's decor view and passes it to the two-argument constructor, which
 * does the lookup.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class PlateNumberActivity_ViewBinding implements Unbinder {
  private PlateNumberActivity target;

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlateNumberActivity_ViewBinding(PlateNumberActivity target, View source) {
    this.target = target;

    // ButterKnife's required lookup fails here if the layout has no view with this id, rather than
    // leaving the field null.
    target.lvPlateNumber = Utils.findRequiredViewAsType(source, R.id.lvPlateNumber, "field 'lvPlateNumber'", ListView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    PlateNumberActivity target = this.target;
    // A second unbind call throws instead of silently doing nothing, because target was nulled by
    // the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvPlateNumber = null;
  }
}
