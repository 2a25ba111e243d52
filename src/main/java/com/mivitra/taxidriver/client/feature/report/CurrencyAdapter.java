package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Currency;

/**
 * This class extends the ArrayAdapter class, creating our customized Adapter
 * for Currency items.
 */
public class CurrencyAdapter extends ArrayAdapter<Currency> implements SpinnerAdapter {

    /**
     * Kept so the layout inflater can be taken from the host Activity.
     */
    private Activity activity;
    private int layoutResId;

    /**
     * Holder for the list items.
     */
    public class ViewHolder{
        /**
         * Caches the ISO label so a recycled row skips findViewById.
         */
        TextView isoText;
    }

    /**
     * Constructor, requires the Activity context and the layout resource of the items.
     */
    public CurrencyAdapter(Activity context, int textViewResourceId) {
        super(context, textViewResourceId);
        activity = context;
        layoutResId = textViewResourceId;
    }

    /**
     * Here we inflate and populate our custom view for the drop down list.
     */
    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Rows are recycled through the holder tag. The layout must contain spinnerTextCab, or
        // isoText is null and setText throws.
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            holder.isoText = (TextView) convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Currency item = getItem(position);
        // getItem must return a non-null Currency, or getIso throws.
        String iso = item.getIso();
        holder.isoText.setText(iso);
        return convertView;
    }

    /**
     * Here we inflate and populate our custom view for the main spinner.
     */
    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        // This builds the same row as the drop-down. Both reuse one layout, so the closed spinner
        // and its list look alike.
        ViewHolder holder;

        if(convertView == null) {
            holder = new ViewHolder();

            convertView = activity.getLayoutInflater().inflate(layoutResId, parent, false);
            holder.isoText = (TextView) convertView.findViewById(R.id.spinnerTextCab);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Currency item = getItem(position);
        String iso = item.getIso();
        holder.isoText.setText(iso);
        return convertView;
    }
}
