/*
 * Binds place autocomplete results to list rows, showing each result's description. Rows are
 * inflated once and then recycled, with a holder in each view's tag caching its text view.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.taxidriver.R;

class PlaceAdapter extends ArrayAdapter<PlaceAutocomplete> {
    private Context context;

    PlaceAdapter(Context context) {
        // Zero layout resource, since getView inflates rows itself.
        super(context, 0);

        this.context = context;
    }

    @Override
    @NonNull
    public View getView(int position, View v, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (v == null) {
            viewHolder = new ViewHolder();
            // Throws ClassCastException unless the adapter was built with an Activity context.
            Activity activity = (Activity) context;

            v = activity.getLayoutInflater().inflate(R.layout.search_location_item, parent, false);
            viewHolder.nameLocation = (TextView) v.findViewById(R.id.tvNameLocation);

            v.setTag(viewHolder);
        } else {
            // Recycled rows already carry their holder, so no lookup is repeated.
            viewHolder = (ViewHolder) v.getTag();
        }

        viewHolder.nameLocation.setText(getItem(position).description);
        return v;
    }

    private class ViewHolder {
        TextView nameLocation;
    }
}
