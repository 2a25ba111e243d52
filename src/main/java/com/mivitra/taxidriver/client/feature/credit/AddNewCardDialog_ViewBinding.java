/*
 * Connects AddNewCardDialog to its inflated view. The constructor finds the card list and stores
 * it in lvCards, then puts a debounced click listener on the add-card link that calls
 * onAddCardClick. unbind clears both the field and the listener and can succeed only once, since a
 * second call throws IllegalStateException.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class AddNewCardDialog_ViewBinding implements Unbinder {
  private AddNewCardDialog target;

  private View view2131689698;

  @UiThread
  public AddNewCardDialog_ViewBinding(final AddNewCardDialog target, View source) {
    this.target = target;

    View view;
    // Throws with a message naming lvCards if the layout has no such view or it is not a ListView.
    target.lvCards = Utils.findRequiredViewAsType(source, R.id.lvCards, "field 'lvCards'", ListView.class);
    view = Utils.findRequiredView(source, R.id.tvAddNewCard, "method 'onAddCardClick'");
    // The clicked view is kept so that unbind can detach its listener from this exact view.
    view2131689698 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddCardClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddNewCardDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lvCards = null;

    view2131689698.setOnClickListener(null);
    view2131689698 = null;
  }
}
