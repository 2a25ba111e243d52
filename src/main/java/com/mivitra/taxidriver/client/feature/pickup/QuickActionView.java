/*
 * Compound LinearLayout that inflates the no-show/cancel layout into itself and binds its views.
 * It shows or hides the no-show container according to a flag, and forwards button clicks to a
 * Listener. Only the two-argument constructor sets the flag, so instances built from XML
 * attributes keep it false and hide no-show.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;

public class QuickActionView extends LinearLayout {

    @BindView(R.id.containNoShow)
    View containNoShow;

    private Listener listener;
    private boolean showNoShow;

    public QuickActionView(Context context, boolean showNoShow){
        super(context);
        // The flag is assigned before initView, which reads it to set the container's visibility.
        this.showNoShow = showNoShow;
        initView(context);
    }

    public QuickActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QuickActionView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private void initView(Context context){
        inflate(context, R.layout.noshow_cancel, this);
        // The view is both target and source, since the layout was just inflated into this view.
        ButterKnife.bind(this, this);
        containNoShow.setVisibility(showNoShow ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.btnNoShow)
    void onNoShowClick() {
        // setListener must have been called before either button is clicked, because the listener
        // is used without a check.
        listener.onNoShow();
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        listener.onCancel();
    }

    public interface Listener {
        void onNoShow();
        void onCancel();
    }
}
