package com.mivitra.taxidriver.client.feature.receipt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivitra.taxidriver.R;

/**
 * Shows the gateway's card verification page (3-D Secure) from the payment reply. The page ends
 * by going to an address that carries the outcome in its "data3ds" query parameter; that value is
 * handed to the listener, which sends the payment again with it, and the dialog closes. Cancel
 * closes it without an answer.
 */
public class CardDialog {

    public interface OnResultListener {
        void onResult(Object response);
    }

    static final String RESULT_PARAM = "data3ds";

    private final AlertDialog dialog;
    private final OnResultListener listener;
    private boolean answered;

    @SuppressLint("SetJavaScriptEnabled")
    public CardDialog(Context context, String url, OnResultListener listener) {
        this.listener = listener;
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onAddress(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                onAddress(url);
            }
        });
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.card_verification)
                .setView(webView)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        webView.loadUrl(url);
    }

    public void show() {
        dialog.show();
    }

    /**
     * True when the address carried the outcome, which is then handed on once.
     */
    boolean onAddress(String url) {
        String result = resultOf(url);
        if (result == null) {
            return false;
        }
        if (!answered) {
            answered = true;
            dialog.dismiss();
            listener.onResult(result);
        }
        return true;
    }

    static String resultOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.isHierarchical() ? uri.getQueryParameter(RESULT_PARAM) : null;
    }
}
