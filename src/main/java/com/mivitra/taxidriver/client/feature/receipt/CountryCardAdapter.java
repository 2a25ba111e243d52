/*
 * Supplies spinner rows for a list of strings, drawing each item into the item_spinner_cab layout
 * for both the closed spinner and its dropdown. A reused row keeps a ViewHolder in its tag, so
 * only a new row pays for inflation and findViewById. The context passed in must be an Activity,
 * since both view methods cast it to reach its layout inflater.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;

class CountryCardAdapter extends ArrayAdapter<String> {
    private final Context context;

    CountryCardAdapter(@NonNull Context context) {
        // Resource id 0 is passed because getView and getDropDownView inflate their own layout, so
        // the default one is never needed; the adapter starts with no items.
        super(context, 0);
        this.context = context;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.spinnerTextCab);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String ccTypes = this.getItem(position);
        viewHolder.textView.setText(ccTypes);
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View view, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.item_spinner_cab, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) view.findViewById(R.id.spinnerTextCab);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        String ccTypes = this.getItem(position);
        viewHolder.textView.setText(ccTypes);
        return view;
    }

    /**
     * Caches the row's TextView so a reused row skips findViewById.
     */
    private class ViewHolder {
        TextView textView;
    }
}
