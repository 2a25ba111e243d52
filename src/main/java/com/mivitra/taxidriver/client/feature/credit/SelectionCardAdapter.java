/*
 * Lists saved payment cards as selectable rows, each with a type icon, a label, an optional masked
 * number, a radio button and a delete button. getView inflates a row or reuses one through a view
 * holder kept in the view tag, then fills it from the card at that position. One selected
 * position, -1 for none, is shared by getView, the delete handler, getItem() and
 * setSelectedPosition. It decides which radio button is checked and which card getItem() returns.
 * Deleting a row notifies the listener first, then removes the card and shifts the selection so it
 * stays on the same card.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;

import java.util.Locale;

class SelectionCardAdapter extends ArrayAdapter<CreditCard> {

    private final Context context;
    /**
     * Index of the chosen card in the adapter, or -1 when none; the delete handler keeps it in
     * step with removals.
     */
    private int selectedPosition = -1;
    final Listener listener;

    /**
     * Receives the card whose delete button was pressed, before the adapter removes it.
     */
    interface Listener {

        void onDeleteClick(CreditCard creditCard);
    }

    SelectionCardAdapter(Context context, Listener listener) {
        // Resource id 0 is passed because getView inflates its own layout instead of using
        // ArrayAdapter's default row creation.
        super(context, 0);
        this.context = context;
        this.listener = listener;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        Drawable drawable;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The context must be an Activity, since it is cast to one to get the inflater.
            LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
            convertView = layoutInflater.inflate(R.layout.card_selection_item, parent, false);
            viewHolder.cbDefault = (RadioButton) convertView.findViewById(R.id.cbDefault);
            viewHolder.tvCardHolder = (TextView) convertView.findViewById(R.id.tvCardHolder);
            viewHolder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
            viewHolder.imCardImage = (ImageView) convertView.findViewById(R.id.imCardImage);
            viewHolder.btnDelete = (ImageView) convertView.findViewById(R.id.btnDelete);

            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final CreditCard card = getItem(position);
        // Any card type not matched below keeps the Visa icon.
        int drawableResId = R.drawable.ic_visa;
        assert card != null;
        // Lower-casing with a fixed locale makes the match case-insensitive whatever the device
        // language, so "MasterCard" selects ic_master.
        String cardType = card.getCardType().toLowerCase(Locale.US);
        switch (cardType) {
            case "visa":
                drawableResId = R.drawable.ic_visa;
                break;
            case "mastercard":
                drawableResId = R.drawable.ic_master;
                break;
            case "american express":
                drawableResId = R.drawable.ic_amex;
                break;
            case "discover":
                drawableResId = R.drawable.ic_discover;
                break;
            case "jcb":
                drawableResId = R.drawable.ic_jcb;
                break;
            case "cash":
                drawableResId = R.drawable.ic_cash;
                break;
            case "directbilling":
                drawableResId = R.drawable.ic_direct;
                break;
            case "fleetcard":
                drawableResId = R.drawable.ic_fleet_card;
                break;
            case "prepaid":
                drawableResId = R.drawable.ic_pre_paid;
                break;
        }
        drawable = ContextCompat.getDrawable(context, drawableResId);

        // Non-card payment kinds get a fixed label; other cards are labelled corporate for type 1
        // and personal for type 0.
        if (cardType.equals("cash")) {
            viewHolder.tvCardHolder.setText(R.string.cash);
        } else if (cardType.equals("directbilling")) {
            viewHolder.tvCardHolder.setText(R.string.direct_billing);
        } else if (cardType.equals("fleetcard")) {
            viewHolder.tvCardHolder.setText(R.string.fleet_card);
        } else if (cardType.equals("prepaid")) {
            viewHolder.tvCardHolder.setText(R.string.corp_pre_paid);
        } else if (card.getType() == 1) {
            viewHolder.tvCardHolder.setText(R.string.corporate_card);
        } else if (card.getType() == 0) {
            viewHolder.tvCardHolder.setText(R.string.personal_card);
        }

        // The listener is replaced on every bind so a recycled row deletes the card it now shows.
        // The listener runs before the card is removed from the adapter; the selection stays on
        // the card it marked, and deleting that card leaves nothing selected.
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeleteClick(card);
                int removed = getPosition(card);
                remove(card);
                // Example: with index 2 selected, deleting index 0 moves the selection to 1 so the
                // same card stays checked, while deleting index 4 leaves it at 2.
                if (removed < selectedPosition) selectedPosition--;
                else if (removed == selectedPosition) selectedPosition = -1;
                notifyDataSetChanged();
            }
        });

        viewHolder.imCardImage.setImageDrawable(drawable);
        if (!TextUtils.isEmpty(card.getCardMask())) {
            String cardLastNumber = card.getCardMask();
            // Corporate cards with a mask longer than four characters show the holder name and the
            // mask's last four characters, so holder "A" with a mask ending in 1234 gives "A
            // *1234"; all other masks are shown unchanged.
            if (card.getType() == 1 && cardLastNumber.length() > 4) {
                cardLastNumber = String.format(Locale.US, "%s *%s",
                        card.getCardHolder(),
                        cardLastNumber.substring(cardLastNumber.length() - 4, cardLastNumber.length()));
            }
            viewHolder.tvCardNumber.setVisibility(View.VISIBLE);
            viewHolder
                    .tvCardNumber
                    .setText(cardLastNumber);
        } else {
            // GONE rather than INVISIBLE frees the number line's space when the card has no mask.
            viewHolder.tvCardNumber.setVisibility(View.GONE);
        }

        // Set on every bind so a recycled row does not keep the check of the card it showed
        // before.
        viewHolder.cbDefault.setChecked(selectedPosition == position);

        return convertView;
    }

    /**
     * Returns the selected card, or null when the lookup throws, for instance while
     * selectedPosition is -1.
     */
    public CreditCard getItem() {
        CreditCard card = null;
        try {
            card = super.getItem(selectedPosition);
        } catch (Throwable th) {
        }
        return card;
    }

    /**
     * The index is stored as given; redrawing the list moves the checked radio button to it.
     */
    void setSelectedPosition(int index) {
        selectedPosition = index;
        notifyDataSetChanged();
    }

    private final class ViewHolder {

        TextView tvCardNumber;
        TextView tvCardHolder;
        RadioButton cbDefault;
        ImageView imCardImage;
        ImageView btnDelete;
    }
}
