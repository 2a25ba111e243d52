package com.mivitra.taxidriver.client.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * A plain-text report mail with a fixed subject, handed to the device's mail app.
 */
public class Mail {
    private final String subject;

    public Mail(String subject) {
        this.subject = subject;
    }

    /**
     * Opens a mail to the recipient with the body filled in; does nothing when no mail app is
     * installed.
     */
    public void sendEmail(String body, String recipient, Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // Started from the service as well, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
