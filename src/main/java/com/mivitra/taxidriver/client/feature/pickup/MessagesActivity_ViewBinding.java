/*
 * Butter Knife binding for MessagesActivity. It looks up the message field, the send button and
 * the list, checks their types and assigns them to the activity's fields. Text changes are
 * forwarded to onTextChanged and debounced clicks to onSendClick. unbind reverses all of this
 * once: it nulls the fields and detaches both listeners, and a second call throws.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivitra.taxidriver.R;

public class MessagesActivity_ViewBinding implements Unbinder {
  private MessagesActivity target;

  private View viewContentMessage;

  private TextWatcher contentMessageTextWatcher;

  private View viewSendMessage;

  @UiThread
  public MessagesActivity_ViewBinding(MessagesActivity target) {
    // Searches from the window's decor view, so the ids can sit anywhere in the activity's layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MessagesActivity_ViewBinding(final MessagesActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, and the description names what needed it in the
    // error.
    view = Utils.findRequiredView(source, R.id.edtContentMessage, "field 'edtContentMessage' and method 'onTextChanged'");
    target.edtContentMessage = Utils.castView(view, R.id.edtContentMessage, "field 'edtContentMessage'", EditText.class);
    viewContentMessage = view;
    // Only onTextChanged is forwarded; the before and after callbacks do nothing.
    contentMessageTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.onTextChanged(text);
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(contentMessageTextWatcher);
    view = Utils.findRequiredView(source, R.id.btnSendMessage, "field 'btnSendMessage' and method 'onSendClick'");
    target.btnSendMessage = Utils.castView(view, R.id.btnSendMessage, "field 'btnSendMessage'", ImageButton.class);
    viewSendMessage = view;
    // The debouncing listener drops repeated clicks that arrive in quick succession, so a double
    // tap cannot send twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendClick();
      }
    });
    target.mListViewMessage = Utils.findRequiredViewAsType(source, R.id.lvMessage, "field 'mListViewMessage'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagesActivity target = this.target;
    // target is cleared on the first call, so this guard makes unbind one-shot.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtContentMessage = null;
    target.btnSendMessage = null;
    target.mListViewMessage = null;

    ((TextView) viewContentMessage).removeTextChangedListener(contentMessageTextWatcher);
    contentMessageTextWatcher = null;
    viewContentMessage = null;
    viewSendMessage.setOnClickListener(null);
    viewSendMessage = null;
  }
}
