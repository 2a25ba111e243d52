/*
 * Binds TopUpActivity's currency spinner, amount field and next button, and releases them again on
 * unbind. A required lookup fails with an error naming the field or method when its view id is
 * missing. The button click goes through a debouncing listener that calls onNextClick.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class TopUpActivity_ViewBinding implements Unbinder {
  private TopUpActivity target;

  private View nextButton;

  @UiThread
  public TopUpActivity_ViewBinding(TopUpActivity target) {
    // Searches the window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TopUpActivity_ViewBinding(final TopUpActivity target, View source) {
    this.target = target;

    View view;
    target.mSpnCurrencies = Utils.findRequiredViewAsType(source, R.id.spnCurrencies, "field 'mSpnCurrencies'", Spinner.class);
    target.edtAmount = Utils.findRequiredViewAsType(source, R.id.edtAmount, "field 'edtAmount'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btnNext, "method 'onNextClick'");
    nextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    TopUpActivity target = this.target;
    // A second unbind throws, because target is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSpnCurrencies = null;
    target.edtAmount = null;

    nextButton.setOnClickListener(null);
    nextButton = null;
  }
}
