/*
 * Shows credit transactions as rows with a date, a description, a signed amount and a status
 * label. getView reuses rows through a tagged view holder and sets the transaction field to the
 * row's item. It then derives the description and the label from the item's type, 0, 1 or 2.
 * getDescription reads that field rather than a parameter, so it depends on getView setting it
 * just before. Negative amounts are drawn red and all others, zero included, green.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.TransactionHistoryModel;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

public class TransactionHistoryAdapter extends ArrayAdapter<TransactionHistoryModel> {

    /**
     * Item of the row being bound; getDescription reads its reason from here.
     */
    TransactionHistoryModel transaction;

    private Context context;

    public TransactionHistoryAdapter(Context context) {
        super(context, 0);
        this.context = context;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The context must be an Activity, as it is cast to one to get the inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(R.layout.transaction_item, parent, false);
            viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewHolder.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            viewHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            viewHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        transaction = getItem(position);
        assert transaction != null;
        viewHolder.tvDate.setText(DateUtils.formatDate(transaction.getDateAndTime(), context));

        viewHolder.tvDescription.setText(getDescription(transaction.getType()));

        // Both branches format the amount with its currency in the same way; only the color
        // differs.
        if(transaction.getAmount() < 0)
        {
            viewHolder.tvAmount.setText(NumberUtils.roundNumber(transaction.getCurrency(), transaction.getAmount()));
            viewHolder.tvAmount.setTextColor(Color.RED);
        }else{
            viewHolder.tvAmount.setText(NumberUtils.roundNumber(transaction.getCurrency(),transaction.getAmount()));
            viewHolder.tvAmount.setTextColor(Color.GREEN);
        }

        // Unknown types give resource id 0, so the label is left empty.
        int titleResId = getTitleResId(transaction.getType());
        viewHolder.tvStatus.setText(titleResId != 0 ? context.getString(titleResId) : "");
        return convertView;
    }

    // Transaction types: 0 top-up, 1 balance edit, 2 booking deduction
    private int getTitleResId(int transactionType) {
        int titleResId = 0;
        switch (transactionType)
        {
            case 0:
                titleResId = R.string.top_up;
                break;
            case 1:
                titleResId = R.string.edit_balance;
                break;
            case 2:
                titleResId = R.string.book_deduction;
                break;
        }
        return titleResId;
    }

    /**
     * Joins a type prefix with the transaction's reason, such as the credit card label followed by
     * the reason for type 0. Type 1 shows the reason alone, and unknown types give an empty
     * string.
     */
    private String getDescription(int transactionType) {
        String description = "";
        switch (transactionType)
        {
            case 0:
                description = context.getString(R.string.credit_card) + " " + transaction.getReason();
                break;
            case 1:
                description = transaction.getReason();
                break;
            case 2:
                description = context.getString(R.string.bookId) + " " + transaction.getReason();
                break;
        }
        return description;
    }

    private class ViewHolder {

        private TextView tvDate;
        private TextView tvDescription;
        private TextView tvAmount;
        private TextView tvStatus;

    }
}
