/*
 * Rows are filled by whoever calls add on this adapter. Each row view is inflated once from
 * item_credit_balance. Its two TextViews are kept in a ViewHolder stored in the view's tag, so a
 * recycled row only gets its text set again.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.CreditBalance;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

/**
 * One row per currency balance: the currency code and the balance in that currency.
 */
public class CreditBalanceAdapter extends ArrayAdapter<CreditBalance> {

    private Context context;

    public CreditBalanceAdapter(Context context) {
        // The resource id is 0 because getView inflates its own layout and never uses the
        // ArrayAdapter default one.
        super(context, 0);
        this.context = context;
    }

    @Override
    public @NonNull
    View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The context must be an Activity, or this cast throws ClassCastException.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_credit_balance, parent, false);
            viewHolder.tvCurrency = (TextView) convertView.findViewById(R.id.tvBalanceCurrency);
            viewHolder.tvValue = (TextView) convertView.findViewById(R.id.tvBalanceValue);
            // The holder rides in the tag so that recycled rows skip findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CreditBalance balance = getItem(position);
        // For a null item, a recycled row keeps the text it showed before.
        if (balance != null) {
            viewHolder.tvCurrency.setText(balance.getCurrencyISO());
            // The value is formatted by NumberUtils.roundNumber, which is also given the currency
            // code.
            viewHolder.tvValue.setText(NumberUtils.roundNumber(balance.getCurrencyISO(), balance.getValue()));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView tvCurrency;
        private TextView tvValue;
    }
}
