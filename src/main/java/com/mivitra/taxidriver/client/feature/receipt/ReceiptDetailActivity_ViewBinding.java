/*
 * Binds ReceiptDetailActivity's views with ButterKnife and reverses the binding in unbind. The
 * constructor looks up each view by id inside the source view and stores three of them in the
 * activity's fields. It attaches click handlers that call back into the activity: two views go to
 * onScrollClick, three to onStatusClick and one to onSubTotalClick. Each clickable view is also
 * kept in a field of this class so unbind can detach its listener. unbind may be called only once
 * after construction.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class ReceiptDetailActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields and handlers are bound; unbind sets this to null, which is how a second
   * unbind is detected.
   */
  private ReceiptDetailActivity target;

  private View viewLlSrc;

  private View viewIvScrollReceiptDetail;

  private View viewTrStatus;

  private View viewTrCustomer;

  private View viewView1;

  private View viewLlSubtotal;

  @UiThread
  public ReceiptDetailActivity_ViewBinding(ReceiptDetailActivity target) {
    // Uses the window's decor view as the root, so lookups search the activity's whole view
    // hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReceiptDetailActivity_ViewBinding(final ReceiptDetailActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description text names the
    // field and method in that error message.
    view = Utils.findRequiredView(source, R.id.llSrc, "field 'llSrc' and method 'onScrollClick'");
    target.llSrc = Utils.castView(view, R.id.llSrc, "field 'llSrc'", LinearLayout.class);
    viewLlSrc = view;
    // ButterKnife's debouncing listener drops clicks that arrive in quick succession, so a double
    // tap does not call onScrollClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScrollClick();
      }
    });
    target.tbScrollReceipt = Utils.findRequiredViewAsType(source, R.id.tbScrollReceipt, "field 'tbScrollReceipt'", TableLayout.class);
    view = Utils.findRequiredView(source, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail' and method 'onScrollClick'");
    target.ivScrollReceiptDetail = Utils.castView(view, R.id.ivScrollReceiptDetail, "field 'ivScrollReceiptDetail'", ImageView.class);
    viewIvScrollReceiptDetail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onScrollClick();
      }
    });
    // Views bound only for a click get no activity field, but the lookup is still required, so the
    // layout must contain trStatus, trCustomer and view1.
    view = Utils.findRequiredView(source, R.id.trStatus, "method 'onStatusClick'");
    viewTrStatus = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.trCustomer, "method 'onStatusClick'");
    viewTrCustomer = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.view1, "method 'onStatusClick'");
    viewView1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStatusClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.llSubtotal, "method 'onSubTotalClick'");
    viewLlSubtotal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReceiptDetailActivity target = this.target;
    // The first call nulls target, so a repeated unbind fails here instead of touching views a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llSrc = null;
    target.tbScrollReceipt = null;
    target.ivScrollReceiptDetail = null;

    // Removing each listener drops the views' references to the anonymous handlers, and through
    // them to the activity.
    viewLlSrc.setOnClickListener(null);
    viewLlSrc = null;
    viewIvScrollReceiptDetail.setOnClickListener(null);
    viewIvScrollReceiptDetail = null;
    viewTrStatus.setOnClickListener(null);
    viewTrStatus = null;
    viewTrCustomer.setOnClickListener(null);
    viewTrCustomer = null;
    viewView1.setOnClickListener(null);
    viewView1 = null;
    viewLlSubtotal.setOnClickListener(null);
    viewLlSubtotal = null;
  }
}
