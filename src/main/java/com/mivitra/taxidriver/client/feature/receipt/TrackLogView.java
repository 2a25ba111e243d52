/*
 * A LinearLayout that inflates track_log_view into itself and passes taps on btnTrackLog to the
 * registered Listener's onTrackLog. All three constructors go through init, so the content is
 * inflated whether the view is built in code or from XML.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;

/**
 * Displays View Track Log
 *
 */
public class TrackLogView extends LinearLayout {

    public interface Listener {
        void onTrackLog();
    }

    /**
     * Must be set through setListener before the button can be tapped, since onTrackLogClick calls
     * it without a null check.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public TrackLogView(Context context) {
        super(context);
        init(context);
    }

    public TrackLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrackLogView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.track_log_view, this);
        // The view is both the binding target and the source searched, because the inflated
        // children were attached to this view itself.
        ButterKnife.bind(this, this);
    }

    @OnClick(R.id.btnTrackLog)
    void onTrackLogClick() {
        listener.onTrackLog();
    }
}
