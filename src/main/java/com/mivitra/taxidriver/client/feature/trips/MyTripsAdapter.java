/*
 * Shows booked trips as list rows and lets a single booking be replaced or dropped in place.
 * getView reuses row views through a ViewHolder kept as the view's tag, then sets every field from
 * the Book on each call, so a recycled row never keeps values from an earlier book. updateBook
 * takes a book out and, depending on its update status, puts it back at its old index.
 */
package com.mivitra.taxidriver.client.feature.trips;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.utils.DateUtils;

public class MyTripsAdapter extends ArrayAdapter<Book> {

	private Context context;

	/**
	 * The context must be an Activity, because getView casts it to get a layout inflater; the
	 * resource id 0 is passed to the superclass because getView inflates its own row layout.
	 */
	public MyTripsAdapter(Context context){
		super(context, 0);
		this.context = context;
	}

	@NonNull
	@Override
	public View getView(int position, View view, @NonNull ViewGroup parent) {
		ViewHolder holder;
		if (view == null){
			holder = new ViewHolder();
			view = ((Activity) context).getLayoutInflater().inflate(R.layout.my_trips_item, parent, false);
			holder.timeText = (TextView) view.findViewById(R.id.tvTimeBook);
			holder.pickUpText = (TextView) view.findViewById(R.id.tvPickUp);
			holder.bookIdText = (TextView) view.findViewById(R.id.bookId);
			holder.statusText = (TextView) view.findViewById(R.id.tvStatusBook);
			holder.affiliateIcon = (ImageView) view.findViewById(R.id.draw_affiliate);
			holder.rideSharingIcon = (ImageView) view.findViewById(R.id.draw_ride_sharing);
			view.setTag(holder);
		}else{
			holder = (ViewHolder)view.getTag();
		}
		Book book = getItem(position);
		assert book != null;
		holder.bookIdText.setText(book.getBookId());
		// The star is set only for rank 1 and cleared otherwise, so a recycled row does not keep
		// the star for a later book.
		if(book.getRank() == 1){
			holder.bookIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
		}else{
			holder.bookIdText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// Like the star, each icon's visibility is set in both branches, so a reused row hides an
		// icon the previous book showed.
		if(book.getPricingType() == 1){
			holder.affiliateIcon.setVisibility(View.VISIBLE);
		}else{
			holder.affiliateIcon.setVisibility(View.GONE);
		}
		if(book.isDispatchRideSharing()){
			holder.rideSharingIcon.setVisibility(View.VISIBLE);
		}else{
			holder.rideSharingIcon.setVisibility(View.GONE);
		}
		// A null or empty pickup time shows the "now" string; otherwise the time is formatted in
		// the pickup location's timezone.
		if(!TextUtils.isEmpty(book.getPickUpTime())){
			holder.timeText.setText(DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), context));
		}
		else{
			holder.timeText.setText(R.string.now);
		}
		holder.pickUpText.setText(book.getPickup().getAddress());
		holder.statusText.setText(book.getStatusString());

		return view;
	}

	/**
	 * Update the entire item in the adapter depending on the book object updateStatus attribute value.
	 */
	public void updateBook(@NonNull Book book){
		// getPosition returns -1 when the book is not in the adapter. For example, a book at index
		// 3 with update status 0 is removed and reinserted at 3 with its new data; with status -1
		// it is only removed; a book that was not present is never added.
		final int position = getPosition(book);
		remove(book);
		switch (book.getUpdateStatus()){
			case -1: break;
			case 1:
				if(position != -1){
					insert(book, position);
				}
				break;
			default:
				if(position > -1){
					insert(book, position);
				}
		}
	}

	/**
	 * Caches the row's child views once per inflated row, so later getView calls skip the
	 * findViewById lookups.
	 */
	private class ViewHolder {
		private TextView bookIdText;
		private TextView statusText;
		private TextView timeText;
		private TextView pickUpText;
		private ImageView affiliateIcon;
		private ImageView rideSharingIcon;
	}
}
