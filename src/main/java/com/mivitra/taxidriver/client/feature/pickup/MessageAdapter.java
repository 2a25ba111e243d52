/*
 * A ListView adapter for chat messages. It inflates one of two row layouts depending on whether
 * the user sent the message and caches each row's views in a ViewHolder kept as the row tag. Sent
 * rows show a delivered mark or a retry icon depending on the status. Tapping retry hides the icon
 * and asks the hosting MessagesActivity to resend that message. The context must be an Activity
 * for inflation, and a MessagesActivity for retry, because both are cast.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.book.Message;

class MessageAdapter extends ArrayAdapter<Message> {

    private Context context;
    MessageAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own layouts instead of using
        // ArrayAdapter's default one.
        super(context,0);
        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * With two view types, ListView recycles sent rows only into sent rows and received rows only
     * into received rows, so a recycled convertView always has the layout that matches its
     * message.
     */
    @Override
    public int getItemViewType(int position) {
        final Message item = getItem(position);
        assert item != null;
        return item.isSender() ? 0 : 1;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final Message message = getItem(position);
        assert message != null;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (message.isSender()) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.message_item_send, parent,false);
                viewHolder.retryView = (ImageView) convertView.findViewById(R.id.imRetry);
                viewHolder.messageView = (TextView) convertView.findViewById(R.id.tvMessageSend);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTimeSend);
                viewHolder.sentView = (ImageView) convertView.findViewById(R.id.iv_mess_sent);
                // The tag holds the row's message, so the listener knows which message to resend.
                viewHolder.retryView.setTag(message);
                viewHolder.retryView.setOnClickListener(new ReSendClickListener());
            }else {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.message_item_receiver, parent,false);
                viewHolder.messageView = (TextView) convertView.findViewById(R.id.tvMessageReceiver);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTimeReceiver);
            }
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
            // A recycled sent row has to be re-tagged with its new message; received rows have no
            // retry view and skip this step.
            if(viewHolder.retryView != null) {
                viewHolder.retryView.setTag(message);
                viewHolder.retryView.setOnClickListener(new ReSendClickListener());
            }
        }
        viewHolder.timeView.setText(message.getTime());
        viewHolder.messageView.setText(message.getMessage());
        // Only sent rows have sentView, so received rows skip the status display.
        if (viewHolder.sentView != null) {
            // status 1: delivered (sent mark), 2: still sending, otherwise: failed and can be retried
            if (message.getStatus() == 1) {
                viewHolder.retryView.setVisibility(View.GONE);
                viewHolder.sentView.setVisibility(View.VISIBLE);
            }else if (message.getStatus() == 2) {
                viewHolder.retryView.setVisibility(View.GONE);
                viewHolder.sentView.setVisibility(View.GONE);
            }else {
                viewHolder.sentView.setVisibility(View.GONE);
                viewHolder.retryView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * In received rows, retryView and sentView stay null; the null checks in getView depend on
     * this.
     */
    private class ViewHolder {
        TextView messageView, timeView;
        ImageView retryView;
        ImageView sentView;
    }

    private class ReSendClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The icon is hidden right away; the next getView shows or hides it again based on the
            // message status.
            view.setVisibility(View.GONE);
            Message mess = (Message) view.getTag();
            ((MessagesActivity) context).reSendMessage(mess);
        }
    }
}
