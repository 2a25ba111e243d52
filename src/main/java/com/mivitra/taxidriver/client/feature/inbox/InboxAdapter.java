package com.mivitra.taxidriver.client.feature.inbox;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps its own list instead of ArrayAdapter's storage, so getItem, getCount and the mutators are
 * overridden to use items. allItems holds the unfiltered list once a filter has run.
 */
class InboxAdapter extends ArrayAdapter<Inbox> {
    private List<Inbox> items = new ArrayList<>();
    private final Object lock = new Object();
    private Context context;
    private int itemLayoutRes;
    private ArrayList<Inbox> allItems;

    /**
     * Copies the list, so later changes to the caller's list are not seen here.
     */
    InboxAdapter(Context context, int resource, @NonNull List<Inbox> items) {
        super(context, resource);
        this.itemLayoutRes = resource;
        this.context = context;
        this.items = new ArrayList<>(items);
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Casts context to Activity, so the adapter must be built with an Activity.
            convertView = ((Activity) context).getLayoutInflater().inflate(itemLayoutRes, parent, false);
            holder.subjectView = (TextView) convertView.findViewById(R.id.tvSubject);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTimeInbox);
            holder.readIconView = (ImageView) convertView.findViewById(R.id.icRead);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Inbox inbox = getItem(position);
        if (inbox != null) {
            holder.subjectView.setText(inbox.getSubject());
            // Unread items get a bold subject and a visible icon. Read items use INVISIBLE so the
            // icon's space is kept and rows stay aligned.
            if (!inbox.isRead()) {
                holder.subjectView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
                holder.readIconView.setVisibility(View.VISIBLE);
            } else {
                holder.subjectView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                holder.readIconView.setVisibility(View.INVISIBLE);
            }
            String createdData = DateUtils.formatDateInBox(inbox.getCreatedDate(), context);
            holder.timeView.setText(createdData);
        }
        return convertView;
    }

    @Override
    public Inbox getItem(int i) {
        return items.get(i);
    }

    @Override
    public int getPosition(Inbox item) {
        return items.indexOf(item);
    }

    @Override
    public void addAll(@NonNull Collection<? extends Inbox> collection) {
        synchronized (lock) {
            items.addAll(collection);
        }
        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        synchronized (lock) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Unlike remove, insert does not call notifyDataSetChanged, so the list view shows the change
     * on the next notify.
     */
    @Override
    public void insert(Inbox object, int index) {
        synchronized (lock) {
            // insert and remove also write to allItems once it exists, so the item survives
            // clearing the filter.
            if (allItems != null) {
                allItems.add(index, object);
            }
            items.add(index, object);
        }
    }

    @Override
    public void remove(Inbox object) {
        synchronized (lock) {
            if (allItems != null) {
                allItems.remove(object);
            }
            items.remove(object);
        }
        notifyDataSetChanged();
    }

    private class ViewHolder {
        TextView subjectView;
        TextView timeView;
        ImageView readIconView;
    }

    @NonNull
    @Override
    public Filter getFilter() {
        // Returns a new filter on each call, but every filter shares the adapter's allItems.
        return new ArraysFilter();
    }

    private class ArraysFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            // The first filter run snapshots the current items as the unfiltered source.
            if (allItems == null) {
                synchronized (lock) {
                    allItems = new ArrayList<>(items);
                }
            }

            if (prefix == null || prefix.length() == 0) {
                ArrayList<Inbox> list;
                synchronized (lock) {
                    list = new ArrayList<>(allItems);
                }
                results.values = list;
                results.count = list.size();
            } else {
                // Matching is case-insensitive and finds the text anywhere in the subject, not
                // only at its start.
                final String prefixString = prefix.toString().toLowerCase();

                ArrayList<Inbox> values;
                synchronized (lock) {
                    values = new ArrayList<>(allItems);
                }

                ArrayList<Inbox> newValues = new ArrayList<>();

                for (Inbox item : values) {
                    final String value = item.getSubject().toLowerCase();

                    if (!TextUtils.isEmpty(value) && value.contains(prefixString)) {
                        newValues.add(item);
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            //noinspection unchecked
            items = (ArrayList<Inbox>) results.values;
            notifyDataSetChanged();
        }
    }
}
