/*
 * Shows QueueModel entries as rows with a radio button and a name, checking only the row whose
 * position equals selectedIndex. Rows are inflated once and reused through a ViewHolder stored in
 * each row's tag. setSelectedIndex redraws the list so the check moves to the new row.
 */
package com.mivitra.taxidriver.client.feature.home;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.QueueModel;

import java.util.List;

public class ListQueueAdapter extends ArrayAdapter<QueueModel> {
    private Context context;
    /**
     * Starts at 0, so the first row shows as checked until setSelectedIndex is called; an index
     * outside the list checks no row.
     */
    private int selectedIndex = 0;

    public ListQueueAdapter(Context pContext, List<QueueModel> objects) {
        // Resource id 0 is passed because getView inflates item_queue itself instead of using
        // ArrayAdapter's default row view.
        super(pContext, 0, objects);
        this.context = pContext;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // The context must be an Activity, or this cast throws ClassCastException.
            convertView = ((Activity)context).getLayoutInflater()
                    .inflate(R.layout.item_queue, parent, false);
            holder.defaultRadio = convertView.findViewById(R.id.cbDefault);
            holder.nameText = convertView.findViewById(R.id.tvQueueName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QueueModel queue = getItem(position);
        // Both branches are needed because a reused row may still show the check from its previous
        // position; for example, with selectedIndex 2, a row recycled from position 2 to position
        // 5 must be unchecked.
        if (selectedIndex == position)
            holder.defaultRadio.setChecked(true);
        else
            holder.defaultRadio.setChecked(false);
        holder.nameText.setText(queue.getName());

        return convertView;
    }

    private final class ViewHolder {
        RadioButton defaultRadio;
        TextView nameText;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }
}
