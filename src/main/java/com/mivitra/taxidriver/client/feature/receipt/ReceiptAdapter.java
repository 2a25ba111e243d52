/*
 * List adapter that turns each Receipt into a row showing the booking id, completed time, rounded
 * total and payment status. Rows are recycled through a ViewHolder kept in the row's tag, so each
 * bind must reset every view it sets conditionally.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;

/**
 * Receipt List Adapter
 */

public class ReceiptAdapter extends ArrayAdapter<Receipt> {
	
	/**
	 * Must be an Activity, because getView casts it to inflate rows.
	 */
	private Context context;

    public ReceiptAdapter(Context context) {
        // A layout resource of 0 is fine because getView inflates receipt_item itself and never
        // uses the parent's default layout.
        super(context, 0);
        this.context = context;
    }

    @NonNull
	@Override
	public View getView(int pos, View convertView, @NonNull ViewGroup parent) {
		ViewHolder holder;
		
		// New rows look up their child views once and store the holder in the tag; recycled rows
		// reuse that holder.
		if(convertView == null) {
			holder = new ViewHolder();

			convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.receipt_item, parent, false);

			holder.bookIdView   = (TextView) convertView.findViewById(R.id.tvBookIdReceipt);
			holder.timeView     = (TextView) convertView.findViewById(R.id.tvTimeReceipt);
			holder.totalView    = (TextView) convertView.findViewById(R.id.tvTotalReceipt);
			holder.statusView   = (TextView) convertView.findViewById(R.id.tvStatusReceipt);
			holder.rideSharingIconView = (ImageView) convertView.findViewById(R.id.draw_ride_sharing);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Receipt receipt = getItem(pos);
		// Items come from the adapter's own list, so null is not expected; the assert only takes
		// effect when assertions are enabled.
		assert receipt != null;

		holder.bookIdView.setText(receipt.getBookId());
		// pricing type 1 marks an affiliate booking
		if (receipt.getPricingType() == 1) {
			holder.bookIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_affiliate, 0);
			holder.bookIdView.setCompoundDrawablePadding(8);
		} else {
			// Clearing the drawable and padding matters because a recycled row may still show the
			// icon from an earlier affiliate receipt.
			holder.bookIdView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.bookIdView.setCompoundDrawablePadding(0);
		}
		// Visibility is set in both branches for the same recycling reason.
		if (receipt.isRideSharing()) {
			holder.rideSharingIconView.setVisibility(View.VISIBLE);
		} else {
			holder.rideSharingIconView.setVisibility(View.GONE);
		}
		// The completion time is formatted using the destination's time zone.
		holder.timeView.setText(DateUtils.formatDate(receipt.getCompletedTime(), receipt.getTimeZoneDestination(), context));
		// The total is rounded and formatted by NumberUtils according to the receipt's currency
		// ISO code.
		holder.totalView.setText(NumberUtils.roundNumber(receipt.getCurrencyISO(), receipt.getTotal()));

		holder.statusView.setText(receipt.getPaiByString());
		
		return convertView;
	}
	
	private class ViewHolder {
		private TextView bookIdView;
		private TextView timeView;
		private TextView totalView;
		private TextView statusView;
		private ImageView rideSharingIconView;

	}
}
