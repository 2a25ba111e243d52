package com.mivitra.taxidriver.client.feature.about;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class TermOfUseActivity_ViewBinding implements Unbinder {
  private TermOfUseActivity target;

  @UiThread
  public TermOfUseActivity_ViewBinding(TermOfUseActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TermOfUseActivity_ViewBinding(TermOfUseActivity target, View source) {
    this.target = target;

    target.wvTerm = Utils.findRequiredViewAsType(source, R.id.wvTermOfUse, "field 'wvTerm'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TermOfUseActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.wvTerm = null;
  }
}
