/*
 * Shows an app-update prompt whose mode comes from the "from" intent extra: 0, which is also the
 * default, hides the remind and no-thanks buttons and shows the forced-update text, while any
 * other value lets the user skip. "Update now" opens the app's store listing. Both skip buttons
 * lead to the same next step, and "no thanks" also records the refusal in DeviceDB first. The next
 * screen depends on whether SqlPersistentStore holds a plate number.
 */
package com.mivitra.taxidriver.client.feature.update;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;

public class UpdateActivity extends DriverActivity {
    @BindView(R.id.btn_remind)
    Button btnRemind;
    @BindView(R.id.btn_no)
    Button btnNo;
    @BindView(R.id.txtUpdate)
    TextView txtUpdate;
    /**
     * 0 means forced mode. Any other value keeps the remind and no-thanks buttons visible and the
     * default layout text.
     */
    public int type = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.update_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A launch without the "from" extra gets 0, so it falls into forced mode.
            type = intent.getIntExtra("from", 0);
        }
        if (type == 0) {
            btnRemind.setVisibility(View.GONE);
            btnNo.setVisibility(View.GONE);
            txtUpdate.setText(R.string.inform_force_update);
        }
        // hide back button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    protected void onSocketResponse(String event, AppResponse message) {
        // do nothing
    }

    /*
    * Redirect to Play Store
     */
    @OnClick(R.id.btn_update_now)
    void onUpdateClick() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        try {
            // The market scheme is handled by an installed store app. If none can take it,
            // ActivityNotFoundException sends the same package id to the web listing instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @OnClick(R.id.btn_remind)
    void onRemindClick() {
        // go next step
        updateStatusViews();
    }

    @OnClick(R.id.btn_no)
    void onNoThanksClick() {
        // remember that the user declined the update
        DeviceDB.getInstance(UpdateActivity.this).setAppUpdateReminded();
        // go next step
        updateStatusViews();
    }

    /**
     * Picks the screen after a skipped update. A null or empty plate number means no car was
     * chosen before, so it opens SelectCarActivity. Otherwise it opens QUpMainActivity with
     * FragmentEvent(1).
     */
    private void updateStatusViews() {
        // get last car from database
        String last_car = SqlPersistentStore.getInstance(UpdateActivity.this).getPlateNumber();
        if (TextUtils.isEmpty(last_car)) {
            // Redirect to Select car
            openActivity(SelectCarActivity.class);
            // Only this branch finishes the activity, so Back from car selection does not return
            // to the prompt. The main-screen branch leaves it on the stack.
            finish();
        } else {
            // Redirect to main
            openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(1));
        }
    }

    /**
     * Back only closes the screen. It neither records a refusal nor opens the next screen, so in
     * forced mode the user can leave without updating.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
