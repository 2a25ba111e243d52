/*
 * ArrayAdapter that draws each AddiServicesCompletedModel as a name and a fee, with the fee
 * formatted by NumberUtils.roundNumber using the adapter's currency code. Items are added through
 * the inherited ArrayAdapter methods. setCurrencyISO should be called before rows draw, because
 * getView reads the currency code at draw time.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.AddiServicesCompletedModel;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

/**
 * Rows of the additional services charged on a completed receipt: name and fee in the receipt's
 * currency.
 */
public class AdditionalServicesCompletedAdapter extends ArrayAdapter<AddiServicesCompletedModel> {

    /**
     * Null until setCurrencyISO is called. Changing it does not redraw rows already on screen.
     */
    private String currencyISO;

    public AdditionalServicesCompletedAdapter(Context context) {
        // The resource id is 0 because getView inflates its own row layout and never uses the
        // inherited default view.
        super(context, 0);
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused as is; only its two texts are rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_addi_service_completed, parent, false);
        }
        AddiServicesCompletedModel service = getItem(position);
        // A null item leaves a recycled row showing the texts of whatever item it displayed
        // before.
        if (service != null) {
            ((TextView) convertView.findViewById(R.id.tvServiceName)).setText(service.getServiceName());
            ((TextView) convertView.findViewById(R.id.tvServiceFee)).setText(NumberUtils.roundNumber(currencyISO, service.getFee()));
        }
        return convertView;
    }
}
