/*
 * getView wraps each linked row in a vertical LinearLayout that holds a header TextView at index 0
 * and the linked adapter's view at index 1, and tags it with its position. Section names come from
 * each Book's pick-up time, read by DateUtils.parseDate and shown as a full date.
 * makeSectionInvisibleIfFirstInList uses the tags to find the shown rows and rebind their headers.
 * The observer registered in the constructor passes the linked adapter's changes on, so the list
 * refreshes with it.
 */
package com.mivitra.taxidriver.client.core.selection;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Wraps a list adapter of bookings and groups its rows in sections by pick-up day: bookings for
 * now first under "Now", then one section per date (the rows come ordered by pick-up time).
 * Each row is the linked adapter's row with the section header above it when the row opens a
 * section. Positions are the linked adapter's own, so a click hands on the same index.
 */
public class SelectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, SectionListView.Sections {

    private final LayoutInflater inflater;
    private final ListAdapter linkedAdapter;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * The last parent handed to getView. makeSectionInvisibleIfFirstInList walks its children, and
     * it stays null until the first row is built.
     */
    private ViewGroup listView;
    /**
     * Position whose own header is hidden because the list pins that header on top.
     */
    private int hiddenSectionPosition = -1;

    public SelectionAdapter(LayoutInflater inflater, ListAdapter linkedAdapter) {
        this.inflater = inflater;
        this.linkedAdapter = linkedAdapter;
        // Passes the linked adapter's change and invalidation on, so a list bound to this wrapper
        // refreshes when the bookings change.
        linkedAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return linkedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return linkedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return linkedAdapter.getItemId(position);
    }

    @Override
    public String getSectionName(int position) {
        // Items that are not a Book get an empty name, so neighbouring non-book rows share one
        // section.
        Object item = linkedAdapter.getItem(position);
        if (!(item instanceof Book)) {
            return "";
        }
        Book book = (Book) item;
        Context context = inflater.getContext();
        if (TextUtils.isEmpty(book.getPickUpTime())) {
            return context.getString(R.string.now);
        }
        // With no pick-up place the zone is null, and parseDate then reads the time in the
        // device's zone.
        String timezone = book.getPickup() != null ? book.getPickup().getTimezone() : null;
        Date date = DateUtils.parseDate(book.getPickUpTime(), timezone);
        if (date == null) {
            // A time that cannot be parsed becomes its own section name, as it is.
            return book.getPickUpTime();
        }
        // The FULL style follows the device locale. Setting the pick-up zone keeps a late booking
        // on its local date when the device is in another zone.
        DateFormat format = DateFormat.getDateInstance(DateFormat.FULL);
        if (!TextUtils.isEmpty(timezone)) {
            format.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return format.format(date);
    }

    @Override
    public boolean isSectionStart(int position) {
        // Compares with the previous row's name, so each call formats two dates. Equal names on
        // rows that are not next to each other still open separate sections.
        return position == 0 || !getSectionName(position).equals(getSectionName(position - 1));
    }

    @Override
    public View getSectionView(String sectionName, View convertView, ViewGroup parent) {
        // convertView is reused only when it is a TextView, as createHeader makes.
        TextView header = convertView instanceof TextView ? (TextView) convertView : createHeader();
        header.setText(sectionName);
        return header;
    }

    private TextView createHeader() {
        TextView header = new TextView(inflater.getContext());
        float density = inflater.getContext().getResources().getDisplayMetrics().density;
        // 16dp at the sides and 6dp above and below, in pixels. For example, density 2 gives 32
        // and 12.
        header.setPadding((int) (16 * density), (int) (6 * density), (int) (16 * density), (int) (6 * density));
        header.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        header.setTextColor(Color.DKGRAY);
        header.setTypeface(Typeface.DEFAULT_BOLD);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        listView = parent;
        LinearLayout row;
        TextView header;
        View child = null;
        // A reused row keeps its header at child 0. Its old linked view at child 1 goes back to
        // the linked adapter as convertView. Any other view is rebuilt.
        if (convertView instanceof LinearLayout && convertView.getTag() instanceof Integer) {
            row = (LinearLayout) convertView;
            header = (TextView) row.getChildAt(0);
            child = row.getChildAt(1);
        } else {
            row = new LinearLayout(inflater.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            header = createHeader();
            row.addView(header);
        }
        View itemView = linkedAdapter.getView(position, child, row);
        // If the linked adapter returned a new view instead of reusing child, the old one is
        // swapped out, so a row never holds more than a header and one item.
        if (itemView != child) {
            if (child != null) {
                row.removeView(child);
            }
            row.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The tag lets makeSectionInvisibleIfFirstInList find each row's position later.
        row.setTag(position);
        bindHeader(header, position);
        return row;
    }

    private void bindHeader(TextView header, int position) {
        if (isSectionStart(position)) {
            header.setText(getSectionName(position));
            // INVISIBLE keeps the header's space, so the row does not jump while the pinned header
            // covers it. GONE removes the space for rows inside a section.
            header.setVisibility(position == hiddenSectionPosition ? View.INVISIBLE : View.VISIBLE);
        } else {
            header.setVisibility(View.GONE);
        }
    }

    /**
     * The list pins the header of the first visible row's section, so that row's own header is
     * hidden while it is first and shown again once it is not.
     */
    public void makeSectionInvisibleIfFirstInList(int firstVisibleItem) {
        // Nothing changes when the first visible position is the same as before.
        if (firstVisibleItem == hiddenSectionPosition) {
            return;
        }
        hiddenSectionPosition = firstVisibleItem;
        if (listView == null) {
            return;
        }
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            if (row instanceof LinearLayout && row.getTag() instanceof Integer) {
                int position = (Integer) row.getTag();
                // Skips a row whose tagged position is past the current count, for example after
                // the data shrank before the list laid out again.
                if (position < getCount()) {
                    bindHeader((TextView) ((LinearLayout) row).getChildAt(0), position);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (onItemClickListener != null) {
            // The position is handed on unchanged because it is already the linked adapter's own
            // index.
            onItemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
