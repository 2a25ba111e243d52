/*
 * Chat screen for a single booking. onCreate loads the booking by id, taken from saved state or
 * the launching intent, and fills the list from stored messages. Sending a message adds it to the
 * list and the local store, then emits it as a "chat" socket request. Incoming Message events
 * arrive through updateMessage: for the driver's own messages only the status of the listed copy
 * is updated, while received messages are appended. book must be loaded in onCreate before any
 * other method reads it.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.book.Message;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

import org.json.JSONObject;

public class MessagesActivity extends DriverActivity {

    @Inject
    ActionBar actionBar;

    @BindView(R.id.btnSendMessage)
    ImageButton btnSendMessage;
    @BindView(R.id.edtContentMessage)
    EditText edtContentMessage;

    @BindView(R.id.lvMessage)
    ListView mListViewMessage;

    private Book book;
    private MessageAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.messages_activity;
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        startServiceIfNeeded();

        // Saved state wins over the intent, so a recreated activity reopens the same booking it
        // showed before.
        String bookId = savedState != null ? savedState.getString("bookId")
                : getIntent().getStringExtra("bookId");
        book = SqlPersistentStore.getInstance(this).getBooking(bookId);
        // No stored booking for the id: the main activity is opened with a fragment event and this
        // screen finishes without building the list.
        if (book == null) {
            openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(1, false));
            finish();
        } else {
            updateStatusViews();
            actionBar.setTitle(book.getPsgName());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the id that onCreate reads back after recreation.
        outState.putString("bookId", book.getBookId());
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a fresh adapter on every call and loads all stored messages for the booking. A null
     * result from the store leaves the list empty.
     */
    private void updateStatusViews() {
        adapter = new MessageAdapter(this);
        ArrayList<Message> messages = SqlPersistentStore.getInstance(this).getMessages(book.getBookId());
        if (messages != null)
            adapter.addAll(messages);
        mListViewMessage.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @OnTextChanged(R.id.edtContentMessage)
    void onTextChanged(CharSequence text) {
        // Shows the send icon only while the field holds text, and the inactive icon when it is
        // empty.
        btnSendMessage.setImageResource(TextUtils.isEmpty(text) ? R.drawable.ic_action_un_send : R.drawable.ic_action_send);
    }

    @Subscribe
    public void updateMessage(Message message) {
        // Events for other bookings are ignored, so several chats can share the same event bus.
        if (book.getBookId().equals(message.getBookId())) {
            // The driver's own messages are already listed from onSendClick, so only their status
            // is copied onto the listed item. A sender message that getPosition cannot find (-1)
            // is dropped.
            if (message.isSender()) {
                if (adapter.getPosition(message) != -1) {
                    adapter.getItem(adapter.getPosition(message)).setStatus(message.getStatus());
                }
            } else {
                adapter.add(message);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSocketResponse(String event, AppResponse response) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                // When the screen was not started for a result, the main activity is opened before
                // finishing. Back does the same below.
                if (this.getCallingActivity() == null) openActivity(QUpMainActivity.class);
                this.finish();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        if (this.getCallingActivity() == null) openActivity(QUpMainActivity.class);
        this.finish();
    }

    @OnClick(R.id.btnSendMessage)
    void onSendClick() {
        String content = edtContentMessage.getText().toString();
        // Blank input sends nothing and leaves the field as it is.
        if (!TextUtils.isEmpty(content)) {
            String contentTime = DateUtils.formatDate(DateUtils.formatDatePickUpTime(new Date()), this);
            // The id joins the booking id and the current millis. For example, booking "B12" at
            // 1000 ms gives "chat-B12-1000". The same id goes into both the stored copy and the
            // request.
            String id = "chat-" + book.getBookId() + "-" + System.currentTimeMillis();
            // true marks the message as sent from this side, and 2 is its starting status.
            Message message = new Message(book.getBookId(), id, true, content, contentTime, 2);
            // The message is shown at once, before it is stored and sent.
            adapter.add(message);
            adapter.notifyDataSetChanged();
            SqlPersistentStore.getInstance(this).addMessageSend(message, book.getBookId());
            JSONObject params = ServiceUtils.getJSONSendMessage(book.getPsgUserId(), book.getPsgFleetId(),
                    book.getBookId(), book.getPsgPhone(), content, id, book.getBookFrom());
            RequestEvent event = new RequestEvent(params, "chat", this);
            event.setMode(1);
            callSocket(event);
            // Clearing the field fires onTextChanged through the watcher, which switches the icon
            // back to inactive.
            edtContentMessage.getText().clear();
        }
    }

    /**
     * Sends an existing message again with its original id and text. It adds nothing to the list
     * or the store, and any exception is printed and swallowed.
     */
    public void reSendMessage(Message message) {
        try {
            JSONObject params = ServiceUtils.getJSONSendMessage(book.getPsgUserId(), book.getPsgFleetId(),
                    book.getBookId(), book.getPsgPhone(), message.getMessage(), message.getId(), book.getBookFrom());
            RequestEvent event = new RequestEvent(params, "chat", this);
            event.setMode(1);
            callSocket(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null before onCreate has run.
     */
    public Book getBook() {
        return book;
    }
}
