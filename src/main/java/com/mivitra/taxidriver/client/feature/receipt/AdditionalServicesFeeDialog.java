package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.book.AddiServicesModel;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the driver tick which of the booking's additional services were given. It works on copies
 * of the services, taken from the list chosen before when there is one, else from the booking's.
 * OK hands the ticked fee total and the list to the fragment; Cancel drops the choice and goes back
 * to the booking's own services. Either way the fragment shows the receipt dialog again.
 */
public class AdditionalServicesFeeDialog extends AlertDialog.Builder {

    private final PendingReceiptFragment fragment;
    private final List<AddiServicesModel> services = new ArrayList<>();
    private final String currencyISO;
    private AlertDialog alertDialog;

    public AdditionalServicesFeeDialog(PendingReceiptFragment fragment, List<AddiServicesModel> list
            , List<AddiServicesModel> chosen, String currencyISO) {
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);
        this.fragment = fragment;
        this.currencyISO = currencyISO;
        Gson gson = new Gson();
        List<AddiServicesModel> source = chosen != null ? chosen : list;
        if (source != null) {
            for (AddiServicesModel service : source) {
                services.add(gson.fromJson(gson.toJson(service), AddiServicesModel.class));
            }
        }

        View root = fragment.getActivity().getLayoutInflater().inflate(R.layout.dialog_addl_services_fee, null, false);
        ListView lvAddiFees = (ListView) root.findViewById(R.id.lvAddiFees);
        lvAddiFees.setAdapter(new ServiceAdapter(fragment.getActivity()));
        setTitle(R.string.additional_services);
        setView(root);
        // Closing by back would leave neither dialog on screen.
        setCancelable(false);
        setPositiveButton(R.string.ok, (d, i) -> fragment.onServicesConfirmed(getTotalFee(), services));
        setNegativeButton(R.string.cancel, (d, i) -> fragment.resetServicesDialog());
    }

    /**
     * Sum of the ticked services' fees.
     */
    double getTotalFee() {
        double total = 0;
        for (AddiServicesModel service : services) {
            if (service.isActive()) {
                total += service.getFee();
            }
        }
        return total;
    }

    @Override
    public AlertDialog show() {
        if (alertDialog == null) {
            alertDialog = super.show();
        } else {
            alertDialog.show();
        }
        return alertDialog;
    }

    void cancelDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }

    private class ServiceAdapter extends ArrayAdapter<AddiServicesModel> {

        ServiceAdapter(Context context) {
            super(context, 0, services);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_addi_service_fee, parent, false);
            }
            final AddiServicesModel service = services.get(position);
            CheckBox chbService = (CheckBox) convertView.findViewById(R.id.chbService);
            chbService.setOnCheckedChangeListener(null);
            chbService.setText(service.getServiceName());
            chbService.setChecked(service.isActive());
            chbService.setOnCheckedChangeListener((button, checked) -> service.setActive(checked));
            ((TextView) convertView.findViewById(R.id.tvServiceFee)).setText(NumberUtils.roundNumber(currencyISO, service.getFee()));
            return convertView;
        }
    }
}
