/*
 * Binds menu entries to list rows, each showing an icon, a title and, for the inbox entry only, an
 * unread count read from the local database. Entries live in the adapter's own list, which
 * getItem, getCount and getPositionById read, rather than in ArrayAdapter's inherited storage.
 */
package com.mivitra.taxidriver.client.core.menu;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private List<MenuItem> items;
    private Context context;

    public MenuAdapter(Context context) {
        super(context, 0);
        this.context = context;
        items = new ArrayList<>();
    }

    /**
     * Does not call super, so ArrayAdapter fires no change notification. A visible list updates
     * only after notifyDataSetChanged.
     */
    @Override
    public void add(MenuItem item) {
        items.add(item);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Requires the constructor's context to be an Activity; any other Context throws
            // ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.menu_item, parent, false);

            holder.title = (TextView) convertView.findViewById(R.id.tvTitleMenu);
            holder.inboxCount = (TextView) convertView.findViewById(R.id.tvNumberInbox);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivIconMenu);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuItem item = getItem(position);
        assert item != null;
        holder.icon.setImageResource(item.getIcon());
        holder.title.setText(item.getTitle());
        // A recycled row may have been bound to any entry, so every branch sets the count's
        // visibility explicitly.
        if (item.getId() == MenuItem.INBOX) {
            // Queried on each bind of the inbox row, so the count refreshes whenever the list
            // redraws.
            int inboxNumber = SqlPersistentStore.getInstance(context).getInboxNumber();
            if (inboxNumber > 0) {
                holder.inboxCount.setVisibility(View.VISIBLE);
                holder.inboxCount.setText(String.valueOf(inboxNumber));
            }
            else {
                holder.inboxCount.setVisibility(View.GONE);
                holder.inboxCount.setText(String.valueOf(inboxNumber));
            }
        }
        else {
            holder.inboxCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Nullable
    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the index of the first entry with this id, or -1 if none matches. For entries
     * PROFILE then INBOX, getPositionById(INBOX) returns 1.
     */
    public int getPositionById(int id) {
        int position = 0;
        for (MenuItem item : items) {
            if (item.getId() == id) {
                return position;
            }
            position += 1;
        }
        return -1;
    }

    public static class ViewHolder {
        private ImageView icon;
        private TextView title, inboxCount;
    }
}
