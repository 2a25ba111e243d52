/*
 * Builds an alert dialog that shows the QR name and image from the fragment's current receipt.
 * Complete shows a progress indicator and calls fragment.sendPayment(9), and Cancel re-enables the
 * fragment's QR code button. The views are bound and populated in the constructor, so the caller
 * only needs to create and show the dialog.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.model.Receipt;
import com.mivitra.taxidriver.client.core.utils.Messages;

public class QRCodeDialog extends AlertDialog.Builder {

    @BindView(R.id.tvQrName)
    TextView tvQrName;
    @BindView(R.id.imvQRcode)
    ImageView imvQRcode;
    @BindView(R.id.prg)
    View prg;

    /**
     * Kept so the button listeners can show progress on the host activity.
     */
    Activity activity;
    public QRCodeDialog(final PendingReceiptFragment fragment) {
        // getActivity must be non-null here, so the fragment has to be attached when the dialog is
        // built.
        super(fragment.getActivity(), R.style.AppCompat_AlertDialog);

        activity = fragment.getActivity();

        View view = activity.getLayoutInflater().inflate(R.layout.qrcode_dialog, null, false);
        // The binding must run before tvQrName and the other views are used below.
        ButterKnife.bind(this, view);

        ((DriverActivity) activity).inject(this);

        setView(view);

        Receipt receipt = fragment.getReceipt();

        // String concatenation turns a null QR name into the text "[null]".
        tvQrName.setText("[" + receipt.getQrName() + "]");

        setPositiveButton(R.string.text_complete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Messages.showProgress(activity);
                fragment.sendPayment(9);
            }
        });
        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                fragment.enableQRCodeButton();
            }
        });
        // Not cancelable, so back or an outside tap cannot dismiss the dialog; only Complete or
        // Cancel closes it, and Cancel is the path that re-enables the QR button.
        setCancelable(false);

        String qrImage = receipt.getQrImage();
        // The progress view is hidden only when there is no image URL; otherwise Glide loads the
        // URL into imvQRcode.
        if (!TextUtils.isEmpty(qrImage)) {
            Glide.with(activity).load(qrImage).into(imvQRcode);
        } else {
            prg.setVisibility(View.GONE);
        }
    }
}
