/*
 * Renders each Settlement as a list row showing its settled date, its from and to dates on two
 * lines, and its paid amount formatted in the currency given at construction. Rows are inflated
 * once and then recycled, with their text views cached in a holder stored as the row's tag.
 */
package com.mivitra.taxidriver.client.feature.report;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Settlement;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.List;

public class SettlementDetailAdapter extends ArrayAdapter<Settlement> {
    private String currency;

    private Context context;

    public SettlementDetailAdapter(Context context, List<Settlement> lstSettlement, String currency) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default row.
        super(context, 0, lstSettlement);
        this.context = context;
        this.currency = currency;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        RegardingTypeHolder holder;
        if (convertView == null) {
            // context is cast to Activity to reach its layout inflater, so this adapter needs an
            // Activity context.
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.item_settlement, parent, false);
            holder = new RegardingTypeHolder();
            holder.settleDate = (TextView) convertView.findViewById(R.id.tvSettleDate);
            holder.dateRange = (TextView) convertView.findViewById(R.id.tvDateRange);
            holder.totalAmount = (TextView) convertView.findViewById(R.id.tvTotalSettleAmount);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder set in the branch above, so its views are
            // not looked up again.
            holder = (RegardingTypeHolder) convertView.getTag();
        }

        Settlement settlement = getItem(position);
        if (settlement != null) {
            String settleDateTime = "";
            String settlementRanged = "";
            String rangeFrom = "";
            String rangeTo = "";

            // Missing dates stay empty strings rather than being formatted; when both range ends
            // are missing, the range text is just a line break.
            if (!TextUtils.isEmpty(settlement.getSettledDate())) {
                settleDateTime = DateUtils.formatDateSettlement(settlement.getSettledDate(),context);
            }

            if (!TextUtils.isEmpty(settlement.getRangeFrom())) {
                rangeFrom = DateUtils.formatDateSettlement(settlement.getRangeFrom(), context);
            }
            if (!TextUtils.isEmpty(settlement.getRangeTo())) {
                rangeTo = DateUtils.formatDateSettlement(settlement.getRangeTo(), context);
            }
            settlementRanged = rangeFrom + "\n" + rangeTo;

            double amount = settlement.getPaidAmount();

            holder.settleDate.setText(settleDateTime);
            holder.dateRange.setText(settlementRanged);
            holder.totalAmount.setText(NumberUtils.roundNumber(currency, amount));
        }

        return convertView;
    }

    /**
     * Caches a row's three text views so rebinding a recycled row skips findViewById.
     */
    private class RegardingTypeHolder {
        TextView settleDate;
        TextView dateRange;
        TextView totalAmount;
    }
}
