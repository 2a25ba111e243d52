/*
 * Builds a card-picking dialog for TopUpActivity. The given cards fill a selectable list, and
 * tapping a row moves the selection. The positive button hands the selected card back to the
 * activity. The add-new-card link forwards to the activity's addNewCard, and each row's delete
 * action forwards to deleteCard. show keeps the created AlertDialog so that cancelDialog can close
 * it later; before show runs, cancelDialog does nothing.
 */
package com.mivitra.taxidriver.client.feature.credit;

import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.model.user.CreditCard;

import java.util.List;

class AddNewCardDialog extends AlertDialog.Builder implements SelectionCardAdapter.Listener {

    @BindView(R.id.lvCards) ListView lvCards;
    private TopUpActivity activity;
    private AlertDialog alertDialog;

    AddNewCardDialog(TopUpActivity activity, List<CreditCard> creditCards) {
        super(activity, R.style.AppCompat_AlertDialog);
        this.activity = activity;

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_card_management, null, false);
        ButterKnife.bind(this, view);
        setView(view);

        SelectionCardAdapter adapter = new SelectionCardAdapter(activity, this);
        adapter.addAll(creditCards);
        // With an empty list nothing is preselected, so the positive button's null check then
        // skips setSelectedCard.
        if (!creditCards.isEmpty()) adapter.setSelectedPosition(0);
        lvCards.setAdapter(adapter);

        // implement the item click listener
        lvCards.setOnItemClickListener((parent, view1, position, id)
                -> adapter.setSelectedPosition(position));

        setPositiveButton(R.string.yes, (dialog, which) -> {
            CreditCard card = adapter.getItem();
            if (card != null) {
                activity.setSelectedCard(card);
            }
            dialog.cancel();
        });
        setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
    }

    @Override
    public AlertDialog show() {
        alertDialog = super.show();
        // getWindow can return null, hence the check; clearing these two flags lets the dialog
        // window take focus and bring up the soft keyboard.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        return alertDialog;
    }

    /**
     * Cancels only a dialog that show has stored and that is still on screen, so calling this
     * before show, or twice, has no effect.
     */
    void cancelDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.cancel();
        }
    }

    @OnClick(R.id.tvAddNewCard) void onAddCardClick() {
        activity.addNewCard();
    }

    @Override public void onDeleteClick(CreditCard card) {
        activity.deleteCard(card);
    }

}
