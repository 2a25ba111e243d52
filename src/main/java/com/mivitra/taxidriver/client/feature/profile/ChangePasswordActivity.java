/*
 * Screen for changing the driver's password. The save action checks the three fields locally,
 * compares the old password with the one stored in DeviceDB, and then sends a changePassword
 * request over the socket. onSocketResponse receives the reply; on code "1" it stores the new
 * password in DeviceDB and closes the screen once the user dismisses a message.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends DriverActivity {

    @BindView(R.id.edtOldPass)
    EditText edtOldPass;
    @BindView(R.id.edtNewPass)
    EditText edtNewPass;
    @BindView(R.id.edtConfirmPass)
    EditText edtConfirmPass;
    /**
     * The injection adapter assigns this field directly before onCreate uses it, so the field
     * cannot be private.
     */
    @Inject
    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.change_pass_activity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.action_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any other item, including the up arrow enabled in onCreate, closes the screen with the
        // slide animation.
        if (id == R.id.actionSave){
            updateStatusViews();
        } else {
            finish();
            overridePendingTransition(R.anim.from_right_to_left, 0);
        }
        return true;
    }

    /**
     * Checks run in order and stop at the first one that fails, showing only its toast. For
     * example, with all fields filled but the confirmation differing from the new password, only
     * confirm_not_match is shown.
     */
    private void updateStatusViews() {
        if (TextUtils.isEmpty(edtOldPass.getText())) {
            Messages.showToast(this, getString(R.string.null_old_pass), true);
        } else if (TextUtils.isEmpty(edtNewPass.getText())) {
            Messages.showToast(this, getString(R.string.null_new_pass), true);
        } else if (TextUtils.isEmpty(edtConfirmPass.getText())) {
            Messages.showToast(this, getString(R.string.null_confirm_pass), true);
        } else if (!edtConfirmPass.getText().toString().equals(edtNewPass.getText().toString())) {
            Messages.showToast(this, getString(R.string.confirm_not_match), true);
        } else if (edtConfirmPass.getText().toString().equals(edtOldPass.getText().toString())) {
            Messages.showToast(this, getString(R.string.newP_match_oldP), true);
        } else {
            // Compares the stored password with the trimmed old entry before any network call, so
            // a wrong current password is never sent to the server.
            if (!DeviceDB.getInstance(this).getPass().equals(edtOldPass.getText().toString().trim())) {
                Messages.showToast(this, getString(R.string.current_pass_incorrect), false);
                return;
            }
            Messages.showProgress(this);
            // Sends the confirmation text, which the earlier check has already made equal to the
            // new password.
            JSONObject jsonChangePass = ServiceUtils.getJSONChangePass(edtOldPass.getText().toString().trim(), edtConfirmPass.getText().toString().trim());
            callSocket(new RequestEvent(jsonChangePass, "changePassword", this));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // Closes the progress shown before the request whatever the outcome; a failed response
        // shows nothing further.
        Messages.closeMessage();
        if (response.isSuccess()){
            JSONObject jsonObject = (JSONObject) response.getModel();
            try {
                // Any code other than "1" counts as a failure; a missing "code" key throws
                // JSONException, which is only logged.
                if ("1".equals(jsonObject.getString("code"))) {
                    // Updates the stored password only after the server confirms it, so the local
                    // check stays in step with the server.
                    DeviceDB.getInstance(this).editPassword(edtConfirmPass.getText().toString().trim());
                    //show msg
                    Messages.showMessage(this, getString(R.string.change_pass_ok), () -> {
                        finish();
                        overridePendingTransition(R.anim.from_right_to_left, 0);
                    });
                } else {
                    Messages.showToast(this, getString(R.string.change_pass_failed), true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
