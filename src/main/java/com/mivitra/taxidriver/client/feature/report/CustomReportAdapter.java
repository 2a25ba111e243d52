package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;

/**
 * This class extends the ArrayAdapter class, creating our customized Adapter
 * for String items.
 */
public class CustomReportAdapter extends ArrayAdapter<String> implements SpinnerAdapter {

    private Activity activity;
    /**
     * The same array is given to super, so items and the adapter's data match only while that list
     * is not changed through add or remove.
     */
    private String[] items;
    private int layoutResId;

    /**
     * Holder for the list items.
     */
    public class ViewHolder{
        TextView textView;
    }

    /**
     * Constructor, requires the Activity context and the list objects to construct the list.
     */
    public CustomReportAdapter(Activity context, int textViewResourceId, String[] _items) {
        super(context, textViewResourceId, _items);
        activity = context;
        items = _items;
        layoutResId = textViewResourceId;
    }

    /**
     * Here we inflate and populate our customized list.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through the holder tag. Only the drop-down is overridden, so the
        // closed spinner uses ArrayAdapter's default view from the same layout.
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            holder.textView = (TextView) convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads the array directly, so position must be within items.length.
        String item = items[position];
        holder.textView.setText(item);
        return convertView;
    }
}
