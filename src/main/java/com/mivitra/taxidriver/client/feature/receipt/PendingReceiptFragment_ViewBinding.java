/*
 * Binds a PendingReceiptFragment to its inflated layout. The constructor looks up each required
 * view by id, casts it to the expected widget type and stores it on the fragment's fields. For
 * payment buttons and edit icons it attaches debounced click listeners, and for the tip, tax and
 * basic fare fields it attaches text watchers; each of these forwards to a handler method on the
 * fragment. It keeps its own reference to every view that got a listener, and to each watcher, so
 * that unbind can detach exactly those listeners and clear the fragment's fields. Construct it
 * once per inflated view on the UI thread, and call unbind at most once afterwards.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class PendingReceiptFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in. It is set to null by unbind, and that null is how a
   * second unbind is detected.
   */
  private PendingReceiptFragment target;

  /**
   * Raw view kept only so unbind can clear its click listener; the other view fields below follow
   * the same pattern.
   */
  private View viewBtnCustomerPay;

  private View viewBtnFleetCard;

  private View viewBtnCash;

  private View viewBtnDirectBilling;

  private View viewBtnPrePaid;

  private View viewBtnInput;

  private View viewBtnB2B;

  private View viewBtnQRCode;

  private View viewBtnApplePay;

  private View viewEditTip;

  /**
   * Kept because removeTextChangedListener must be given the same watcher instance that was added.
   */
  private TextWatcher viewEditTipTextWatcher;

  private View viewEdtTax;

  private TextWatcher viewEdtTaxTextWatcher;

  private View viewEditBasicFare;

  private TextWatcher viewEditBasicFareTextWatcher;

  private View viewImEdiTip;

  private View viewImvEditTax;

  private View viewImEdiSubTotal;

  @UiThread
  public PendingReceiptFragment_ViewBinding(final PendingReceiptFragment target, View source) {
    this.target = target;

    // Scratch variable reused for each view that needs both a typed field and a listener, so the
    // lookup happens only once per id.
    View view;
    target.rlTax = Utils.findRequiredViewAsType(source, R.id.rlTax, "field 'rlTax'", LinearLayout.class);
    target.rlBookingFee = Utils.findRequiredViewAsType(source, R.id.rlBookingFee, "field 'rlBookingFee'", LinearLayout.class);
    target.viewBF = Utils.findRequiredView(source, R.id.viewBF, "field 'viewBF'");
    target.viewTax = Utils.findRequiredView(source, R.id.viewTax, "field 'viewTax'");
    // The same View is cast to Button for the fragment field and kept uncast for unbinding;
    // castView fails if the layout puts a different widget type at this id.
    view = Utils.findRequiredView(source, R.id.btnCustomerPay, "field 'mButtonCustomerPay' and method 'onCustomerPay'");
    target.mButtonCustomerPay = Utils.castView(view, R.id.btnCustomerPay, "field 'mButtonCustomerPay'", Button.class);
    viewBtnCustomerPay = view;
    // The debouncing listener drops a repeat click that arrives in quick succession, so a double
    // tap calls onCustomerPay once; every button below is wired the same way.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCustomerPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnFleetCard, "field 'btnFleetCard' and method 'onFleetCardPay'");
    target.btnFleetCard = Utils.castView(view, R.id.btnFleetCard, "field 'btnFleetCard'", Button.class);
    viewBtnFleetCard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onFleetCardPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCash, "field 'mButtonPayCash' and method 'onCashClick'");
    target.mButtonPayCash = Utils.castView(view, R.id.btnCash, "field 'mButtonPayCash'", Button.class);
    viewBtnCash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCashClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnDirectBilling, "field 'btnDirectBilling' and method 'onDirectBillingPay'");
    target.btnDirectBilling = Utils.castView(view, R.id.btnDirectBilling, "field 'btnDirectBilling'", Button.class);
    viewBtnDirectBilling = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDirectBillingPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnPrePaid, "field 'btnPrePaid' and method 'onPrePaidClick'");
    target.btnPrePaid = Utils.castView(view, R.id.btnPrePaid, "field 'btnPrePaid'", Button.class);
    viewBtnPrePaid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrePaidClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnInput, "field 'mButtonPayInput' and method 'onInputClick'");
    target.mButtonPayInput = Utils.castView(view, R.id.btnInput, "field 'mButtonPayInput'", Button.class);
    viewBtnInput = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onInputClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnB2B, "field 'mButtonB2BTerminal' and method 'onB2BClick'");
    target.mButtonB2BTerminal = Utils.castView(view, R.id.btnB2B, "field 'mButtonB2BTerminal'", Button.class);
    viewBtnB2B = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onB2BClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnQRcode, "field 'mButtonQRCode' and method 'onQRCodeClick'");
    target.mButtonQRCode = Utils.castView(view, R.id.btnQRcode, "field 'mButtonQRCode'", Button.class);
    viewBtnQRCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQRCodeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnApplePay, "field 'btnApplePay' and method 'onApplePayClick'");
    target.btnApplePay = Utils.castView(view, R.id.btnApplePay, "field 'btnApplePay'", Button.class);
    viewBtnApplePay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onApplePayClick();
      }
    });
    target.tvPromotion = Utils.findRequiredViewAsType(source, R.id.tvPromotion, "field 'tvPromotion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.editTip, "field 'editTip' and method 'onTipTextChanged'");
    target.editTip = Utils.castView(view, R.id.editTip, "field 'editTip'", EditText.class);
    viewEditTip = view;
    // Only onTextChanged forwards, passing the whole current text rather than the changed range.
    // It fires on every edit, including text the fragment sets itself, so a handler that calls
    // setText on editTip runs again.
    viewEditTipTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTipTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEditTipTextWatcher);
    target.rlTip = Utils.findRequiredViewAsType(source, R.id.rlTip, "field 'rlTip'", LinearLayout.class);
    target.viewTip = Utils.findRequiredView(source, R.id.viewTip, "field 'viewTip'");
    target.tvBookingFee = Utils.findRequiredViewAsType(source, R.id.tvBookingFee, "field 'tvBookingFee'", TextView.class);
    target.tvTechFee = Utils.findRequiredViewAsType(source, R.id.tvTechFee, "field 'tvTechFee'", TextView.class);
    // The layout id tvTax is bound to the edtTax field and must be an EditText, or the cast fails.
    view = Utils.findRequiredView(source, R.id.tvTax, "field 'edtTax' and method 'onTaxTextChanged'");
    target.edtTax = Utils.castView(view, R.id.tvTax, "field 'edtTax'", EditText.class);
    viewEdtTax = view;
    // Same forwarding pattern as the tip watcher; onTaxTextChanged is called on every change to
    // the tax field's text.
    viewEdtTaxTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTaxTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEdtTaxTextWatcher);
    target.tvTotalReceipt = Utils.findRequiredViewAsType(source, R.id.tvTotalReceipt, "field 'tvTotalReceipt'", TextView.class);
    target.tvSubTotal = Utils.findRequiredViewAsType(source, R.id.tvSubTotal, "field 'tvSubTotal'", TextView.class);
    view = Utils.findRequiredView(source, R.id.editBasicFare, "field 'editBasicFare' and method 'onBasicFareTextChanged'");
    target.editBasicFare = Utils.castView(view, R.id.editBasicFare, "field 'editBasicFare'", EditText.class);
    viewEditBasicFare = view;
    // Same pattern again; onBasicFareTextChanged receives the full basic fare text after each
    // change.
    viewEditBasicFareTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onBasicFareTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEditBasicFareTextWatcher);
    target.rlTechFee = Utils.findRequiredViewAsType(source, R.id.rlTechFee, "field 'rlTechFee'", LinearLayout.class);
    target.viewBelowTF = Utils.findRequiredView(source, R.id.viewBelowTF, "field 'viewBelowTF'");
    view = Utils.findRequiredView(source, R.id.imEdiTip, "field 'imEdiTip' and method 'onEditTipClick'");
    // Stored as a plain View with no cast, so any widget type at this id is accepted.
    target.imEdiTip = view;
    viewImEdiTip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditTipClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvEditTax, "field 'imvEditTax' and method 'onEditTaxClick'");
    // Also stored without a cast; only the click handler onEditTaxClick depends on it.
    target.imvEditTax = view;
    viewImvEditTax = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onEditTaxClick();
      }
    });
    target.tvSubTotalMinimum = Utils.findRequiredViewAsType(source, R.id.tvSubTotalMinimum, "field 'tvSubTotalMinimum'", TextView.class);
    target.llTwoButtonAbove = Utils.findRequiredViewAsType(source, R.id.llTwoButtonAbove, "field 'llTwoButtonAbove'", LinearLayout.class);
    target.llTwoButtonBelow = Utils.findRequiredViewAsType(source, R.id.llTwoButtonBelow, "field 'llTwoButtonBelow'", LinearLayout.class);
    target.llBookDetail = Utils.findRequiredViewAsType(source, R.id.llBookDetail, "field 'llBookDetail'", LinearLayout.class);
    target.llPaymentDetail = Utils.findRequiredViewAsType(source, R.id.llPaymentDetail, "field 'llPaymentDetail'", LinearLayout.class);
    target.tvPickupDO = Utils.findRequiredViewAsType(source, R.id.tvPickupDO, "field 'tvPickupDO'", TextView.class);
    target.tvDestinationDO = Utils.findRequiredViewAsType(source, R.id.tvDestinationDO, "field 'tvDestinationDO'", TextView.class);
    target.tvNoteDO = Utils.findRequiredViewAsType(source, R.id.tvNoteDO, "field 'tvNoteDO'", TextView.class);
    target.tvDurationDO = Utils.findRequiredViewAsType(source, R.id.tvDurationDO, "field 'tvDurationDO'", TextView.class);
    // This icon has a click handler but no fragment field, so viewImEdiSubTotal is the only
    // reference to it.
    view = Utils.findRequiredView(source, R.id.imEdiSubTotal, "method 'onSubTotalClick'");
    viewImEdiSubTotal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubTotalClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PendingReceiptFragment target = this.target;
    // A second call throws, because the first call left this.target null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so the binding no longer holds the fragment even if a
    // later step throws.
    this.target = null;

    // Fragment code that runs after unbind sees null for these views and must check for it.
    target.rlTax = null;
    target.rlBookingFee = null;
    target.viewBF = null;
    target.viewTax = null;
    target.mButtonCustomerPay = null;
    target.btnFleetCard = null;
    target.mButtonPayCash = null;
    target.btnDirectBilling = null;
    target.btnPrePaid = null;
    target.mButtonPayInput = null;
    target.mButtonB2BTerminal = null;
    target.mButtonQRCode = null;
    target.btnApplePay = null;
    target.tvPromotion = null;
    target.editTip = null;
    target.rlTip = null;
    target.viewTip = null;
    target.tvBookingFee = null;
    target.tvTechFee = null;
    target.edtTax = null;
    target.tvTotalReceipt = null;
    target.tvSubTotal = null;
    target.editBasicFare = null;
    target.rlTechFee = null;
    target.viewBelowTF = null;
    target.imEdiTip = null;
    target.imvEditTax = null;
    target.tvSubTotalMinimum = null;
    target.llTwoButtonAbove = null;
    target.llTwoButtonBelow = null;
    target.llBookDetail = null;
    target.llPaymentDetail = null;
    target.tvPickupDO = null;
    target.tvDestinationDO = null;
    target.tvNoteDO = null;
    target.tvDurationDO = null;

    // Clearing the listener stops the view from holding the anonymous listener, which captures the
    // fragment.
    viewBtnCustomerPay.setOnClickListener(null);
    viewBtnCustomerPay = null;
    viewBtnFleetCard.setOnClickListener(null);
    viewBtnFleetCard = null;
    viewBtnCash.setOnClickListener(null);
    viewBtnCash = null;
    viewBtnDirectBilling.setOnClickListener(null);
    viewBtnDirectBilling = null;
    viewBtnPrePaid.setOnClickListener(null);
    viewBtnPrePaid = null;
    viewBtnInput.setOnClickListener(null);
    viewBtnInput = null;
    viewBtnB2B.setOnClickListener(null);
    viewBtnB2B = null;
    viewBtnQRCode.setOnClickListener(null);
    viewBtnQRCode = null;
    viewBtnApplePay.setOnClickListener(null);
    viewBtnApplePay = null;
    ((TextView) viewEditTip).removeTextChangedListener(viewEditTipTextWatcher);
    // The watcher reference is dropped only after the removal above, which matches by instance.
    viewEditTipTextWatcher = null;
    viewEditTip = null;
    ((TextView) viewEdtTax).removeTextChangedListener(viewEdtTaxTextWatcher);
    viewEdtTaxTextWatcher = null;
    viewEdtTax = null;
    ((TextView) viewEditBasicFare).removeTextChangedListener(viewEditBasicFareTextWatcher);
    viewEditBasicFareTextWatcher = null;
    viewEditBasicFare = null;
    // The three icon views are detached the same way as the payment buttons.
    viewImEdiTip.setOnClickListener(null);
    viewImEdiTip = null;
    viewImvEditTax.setOnClickListener(null);
    viewImvEditTax = null;
    viewImEdiSubTotal.setOnClickListener(null);
    viewImEdiSubTotal = null;
  }
}
