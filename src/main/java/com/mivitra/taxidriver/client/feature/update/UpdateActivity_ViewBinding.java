/*
 * Connects UpdateActivity's views and click handlers to a view tree and releases them in unbind.
 * The constructor looks up each required id, assigns the activity's fields and attaches debouncing
 * click listeners that call the matching activity methods. It keeps each clickable view so unbind
 * can detach its listener later. unbind may run only once; a second call throws.
 */
package com.mivitra.taxidriver.client.feature.update;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class UpdateActivity_ViewBinding implements Unbinder {
  private UpdateActivity target;

  private View remindView;
  private View noView;
  private View updateNowView;

  @UiThread
  public UpdateActivity_ViewBinding(UpdateActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UpdateActivity_ViewBinding(final UpdateActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the layout, and the text names the field
    // and method for that error.
    view = Utils.findRequiredView(source, R.id.btn_remind, "field 'btnRemind' and method 'onRemindClick'");
    target.btnRemind = Utils.castView(view, R.id.btn_remind, "field 'btnRemind'", Button.class);
    remindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRemindClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_no, "field 'btnNo' and method 'onNoThanksClick'");
    target.btnNo = Utils.castView(view, R.id.btn_no, "field 'btnNo'", Button.class);
    noView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoThanksClick();
      }
    });
    // txtUpdate only gets a field and no click handler, so no reference to its view is kept for
    // unbind.
    target.txtUpdate = Utils.findRequiredViewAsType(source, R.id.txtUpdate, "field 'txtUpdate'", TextView.class);
    // btn_update_now has no field in the activity, only a click handler, so only its view
    // reference is stored.
    view = Utils.findRequiredView(source, R.id.btn_update_now, "method 'onUpdateClick'");
    updateNowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UpdateActivity target = this.target;
    // The target is cleared right after this check, which makes a repeated unbind fail here
    // instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnRemind = null;
    target.btnNo = null;
    target.txtUpdate = null;

    // Removing the listeners drops their references to the activity, and nulling the stored views
    // releases the layout.
    remindView.setOnClickListener(null);
    remindView = null;
    noView.setOnClickListener(null);
    noView = null;
    updateNowView.setOnClickListener(null);
    updateNowView = null;
  }
}
