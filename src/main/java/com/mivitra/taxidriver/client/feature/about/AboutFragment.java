package com.mivitra.taxidriver.client.feature.about;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.JustifiedTextView;
import com.mivitra.taxidriver.client.core.utils.Messages;

public class AboutFragment extends DriverFragment {

    @BindView(R.id.app_version)
    TextView mAppVersion;

    @BindView(R.id.tvIfYou)
    TextView tvIfYou;
    @BindView(R.id.tvEmailSupport)
    TextView tvEmailSupport;

    @BindView(R.id.txtTermsOfUsea)
    TextView txtTermsOfUse;

    @BindView(R.id.firstText)
    JustifiedTextView textView;
    @BindView(R.id.txtWebsite)
    TextView txtWebsite;

    @BindView(R.id.wvAbout)
    WebView wvAbout;
    @BindView(R.id.rlOldFlow)
    RelativeLayout rlOldFlow;

    int linkColor;
    String supportEmail;

    @Override
    protected int getLayoutId() {
        return R.layout.about_activity;
    }

    @Override
    protected void onSocketResponse(String event, AppResponse response) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleRes(R.string.about);

        FragmentActivity activity = getActivity();
        FleetInfo.AboutSetting aboutSetting = SqlPersistentStore.getInstance(activity).getAboutSetting();
        if (aboutSetting != null && !aboutSetting.getDrvApp().isDefaultContent()) {
            wvAbout.setVisibility(View.VISIBLE);
            rlOldFlow.setVisibility(View.GONE);

            wvAbout.setWebViewClient(new WebViewClient(){ // WebView with page loader
                public void onPageFinished(WebView view, String url) {
                    Messages.closeMessage();
                }
            });

            Messages.showProgress(getActivity());
            wvAbout.getSettings().setJavaScriptEnabled(true);

            String imageUrl = DeviceDB.getInstance(activity).getImageUrl();
            String url = imageUrl + aboutSetting.getDrvApp().getUrl();
            wvAbout.loadUrl(url);
        }
        String email = getString(R.string.email_support_santa);
        supportEmail = email.substring(21, email.length() - 15);

        String appVersion = getString(R.string.app_version) + " " + BuildConfig.VERSION_NAME + " (R30030)";
        mAppVersion.setText(appVersion);

        linkColor = getColorOf(R.color.link_color);
        tvEmailSupport.setText(Html.fromHtml(getString(R.string.email_support_santa, String.valueOf(this.linkColor))));

        textView.setText(getString(R.string.app_textRule));
        if (!"brandalpha".equalsIgnoreCase("brandbeta") || !"brandalpha".equalsIgnoreCase("brandgamma")) {
            txtWebsite.setMovementMethod(LinkMovementMethod.getInstance()); // make link in text clickable
        }

        if(TextUtils.isEmpty(supportEmail)){
            tvIfYou.setVisibility(View.GONE);
        }
        setupTermsText(txtTermsOfUse);
    }

    private void setupTermsText(TextView textview) {
        //Terms of Use & Privacy
        int colorValue = "brandalpha".equalsIgnoreCase("branddelta") ? Color.BLACK
                : Color.WHITE;
        SpannableStringBuilder tvText = new SpannableStringBuilder(getString(R.string.app_textRule1));
        tvText.append(getString(R.string.term_under));
        tvText.setSpan(new ClickableSpan() {
                           @Override
                           public void onClick(View widget) {
                               openTermOfUse();
                           }
                       }, tvText.length() - getString(R.string.term_under).length(), tvText.length(),
                0);
        tvText.append(getString(R.string.and_text));
        tvText.setSpan(new ForegroundColorSpan(colorValue),
                getString(R.string.term_under).length() + getString(R.string.app_textRule1).length(), tvText.length(),
                0); //controll color
        tvText.append(getString(R.string.privacy));
        tvText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openPrivacyPolicy();
            }
        }, tvText.length() - getString(R.string.privacy).length(), tvText.length(),
                0);
        tvText.append(getString(R.string.app_textRule2));

        textview.setMovementMethod(LinkMovementMethod.getInstance());
        textview.setText(tvText, TextView.BufferType.SPANNABLE);
    }

    protected void openTermOfUse() {
        if (!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 1);
            startActivity(intent);
        }
    }

    protected void openPrivacyPolicy() {
        if (!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent intent = new Intent(getActivity(), TermOfUseActivity.class);
            intent.putExtra("fromAction", 2);
            startActivity(intent);
        }
    }

    @OnClick(R.id.tvEmailSupport)
    protected void onEmailSupportClick() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{supportEmail});
        email.putExtra(Intent.EXTRA_SUBJECT, "");
        email.putExtra(Intent.EXTRA_TEXT, "");
        email.setType("message/rfc822");

        startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }
}
