/*
 * Connects a SignatureActivity to its layout: llSignature is stored in the activity's field, and
 * the Cancel, Clear and Save buttons are wired to onCancelClick, onClearClick and onSaveClick. The
 * buttons are not stored on the activity; they are kept here only so unbind can clear their click
 * listeners. unbind releases everything once and throws if called again.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class SignatureActivity_ViewBinding implements Unbinder {
  private SignatureActivity target;

  private View view2131689868;
  private View view2131690242;
  private View view2131690243;

  @UiThread
  public SignatureActivity_ViewBinding(SignatureActivity target) {
    // With no source given, the window's decor view is searched, covering the whole content set by
    // the activity.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignatureActivity_ViewBinding(final SignatureActivity target, View source) {
    this.target = target;

    View view;
    target.llSignature = Utils.findRequiredViewAsType(source, R.id.llSignature, "field 'llSignature'", LinearLayout.class);
    // The buttons are bound only for their click handlers, so no activity field is set for them.
    view = Utils.findRequiredView(source, R.id.btnCancel, "method 'onCancelClick'");
    view2131689868 = view;
    // Debounced listeners drop a click that arrives before the previous one has been let through,
    // so a double tap on Save sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnClear, "method 'onClearClick'");
    view2131690242 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSave, "method 'onSaveClick'");
    view2131690243 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignatureActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSignature = null;

    // Each click listener is cleared before the stored button reference is dropped.
    view2131689868.setOnClickListener(null);
    view2131689868 = null;
    view2131690242.setOnClickListener(null);
    view2131690242 = null;
    view2131690243.setOnClickListener(null);
    view2131690243 = null;
  }
}
