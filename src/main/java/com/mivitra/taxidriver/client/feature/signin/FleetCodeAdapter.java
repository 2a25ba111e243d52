/*
 * Supplies rows for a list or spinner of AvisFleetCode items, showing each item's display name in
 * the spinnerTextCab TextView of the given layout. A row is inflated only when Android passes no
 * convertView. A ViewHolder cached in the row's tag saves the view lookup on recycled rows.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.AvisFleetCode;

import java.util.List;

class FleetCodeAdapter extends ArrayAdapter<AvisFleetCode> {

    private final Context context;
    private int layoutResId;

    FleetCodeAdapter(@NonNull Context context, int resource, List<AvisFleetCode> codes) {
        super(context, resource, codes);
        this.context = context;
        // Every row uses this layout, which must contain spinnerTextCab, or holder.textView is
        // null and setText throws.
        layoutResId = resource;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);

            holder.textView = (TextView) convertView.findViewById(R.id.spinnerTextCab);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AvisFleetCode fleetCode = getItem(position);
        // Java assertions are off unless enabled, so if an item is null the next line throws
        // NullPointerException.
        assert fleetCode != null;
        holder.textView.setText(fleetCode.getShowName());

        return convertView;
    }

    class ViewHolder {
        TextView textView;
    }
}
