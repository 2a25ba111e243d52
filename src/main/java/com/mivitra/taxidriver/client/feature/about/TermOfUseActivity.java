package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;

public class TermOfUseActivity extends DriverActivity {
    @BindView(R.id.wvTermOfUse)
    WebView wvTerm;

    @Override
    protected int getLayoutId() {
        return R.layout.term_of_use_activity;
    }

    @Override
    protected void onSocketResponse(String event, AppResponse response) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wvTerm.setWebViewClient(new WebViewClient(){ // WebView with page loader
            public void onPageFinished(WebView view, String url) {
                Messages.closeMessage();
            }
        });
        Messages.showProgress(this);
        wvTerm.getSettings().setJavaScriptEnabled(true);

        Intent callingActivity = getIntent();
        if(callingActivity != null){
            int fromAction = callingActivity.getIntExtra("fromAction", 0);
            if(fromAction == 1){ // from term of use
                if("brandalpha".equalsIgnoreCase("brandepsilon")){ // this build is an exception
                    wvTerm.loadUrl("http://docs.google.com/gview?embedded=true&url=" + getString(R.string.link_term)); // solution is g view
                }else{
                    wvTerm.loadUrl(getString(R.string.link_term)); // for other apps
                }
            }else{ // privacy
                setTitle(getString(R.string.privacy));
                wvTerm.loadUrl(getString(R.string.link_privacy));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }
}
