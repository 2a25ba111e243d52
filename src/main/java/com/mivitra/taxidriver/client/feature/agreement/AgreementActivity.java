package com.mivitra.taxidriver.client.feature.agreement;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.service.QUPService;
import com.mivitra.taxidriver.client.core.utils.EmailValidator;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.signin.SignInActivity;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreementActivity extends DriverActivity {

    @Inject
    ActionBar actionBar;


    String email;

    @Override
    protected int getLayoutId() {
        return R.layout.agreement_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgreementWebView agreementWebView = findById(R.id.wvAgreement);
        TextView tvSendEmail = findById(R.id.tvSendEmail);
        tvSendEmail.setText(Html.fromHtml(getString(R.string.agreement_send_mail)));
        agreementWebView.getSettings().setSupportZoom(false);
        agreementWebView.setVerticalScrollBarEnabled(false);
        agreementWebView.setHorizontalScrollBarEnabled(false);
        agreementWebView.setTag(findViewById(R.id.layoutAgreement));
        agreementWebView.loadUrl("file:///android_asset/Android_MOTOZONE_Licensing_Agreement.html");
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public void onBackPressed() {

    }

    @OnClick(R.id.btnAgree)
    void onAgreeClick() {
        Messages.showProgress(this);
        callSocket(new RequestEvent("agree", 10, this));
    }

    private void updateStatusViews() {
        callSocket(new RequestEvent("disconnect", 5, this));
    }


    @OnClick(R.id.tvSendEmail)
    void onSendMail() {
        View view = getLayoutInflater().inflate(R.layout.dialog_send_email, null, false);
        final EditText edtEmailTo = (EditText) view.findViewById(R.id.edtEmailTo);

        Messages.showMessageConfirm(this, view, R.string.cancel, R.string.send, new Messages.Listener() {
            @Override
            public void onClick() {
                email = edtEmailTo.getText().toString().trim();
                if(!TextUtils.isEmpty(email)){
                    if(EmailValidator.validate(email)){
                        Messages.showProgress(AgreementActivity.this);
                        JSONObject json = ServiceUtils.getJSONSendAgree(email);
                        RequestEvent requestEvent = new RequestEvent(json, "sendMailApp", AgreementActivity.this);
                        requestEvent.setMode(2);
                        callSocket(requestEvent);
                    } else {
                        Messages.showToast(AgreementActivity.this, getString(R.string.invalidate_email), false);
                    }
                }else{
                    Messages.showToast(AgreementActivity.this, getString(R.string.null_email), false);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onSocketResponse(String event, AppResponse response) {
        if (response.isSuccess()) {
            switch (event) {
                case "getDriverInfo":
                    callSocket(new RequestEvent("bookIn", this));
                    break;
                case "bookIn":
                    Messages.closeMessage();
                    int status = Integer.parseInt(response.getModel().toString());
                    if (status == 1){
                        SqlPersistentStore.getInstance(this).updateStatusDriver(1);
                    }
                    String planeNumber = SqlPersistentStore.getInstance(this).getPlateNumber();
                    if(TextUtils.isEmpty(planeNumber)){
                        openActivity(SelectCarActivity.class);
                        finish();
                    }else{
                        openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(1));
                    }
                    break;
                case "sendMailApp":
                    Messages.closeMessage();
                    try {
                        JSONObject result = (JSONObject) response.getModel();
                        if ("200".equals(result.getString("returnCode"))) {
                            Messages.showToast(AgreementActivity.this, String.format(getString(R.string.send_agree_ok), email), false);
                        } else {
                            Messages.showToast(AgreementActivity.this, getString(R.string.send_agree_error), false);
                        }
                    } catch (JSONException e) {
                        Messages.showToast(AgreementActivity.this, getString(R.string.send_agree_error), false);
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @OnClick(R.id.btnDecline)
    void onDeclineClick() {
        updateStatusViews();
        QUPService.clearAllUserInfo(this);
        openActivity(SignInActivity.class);
        finish();
    }
}
