/*
 * Lets the user crop an image with CropIwaView and returns the result to the caller. callingIntent
 * passes in the source Uri, the Done action saves a 96x96 PNG into a new cache file, and the save
 * listener hands the saved Uri back as the "data" extra with RESULT_OK. A crop error just finishes
 * the activity without setting a result.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.mivitra.taxidriver.R;
import com.steelkiwi.cropiwa.CropIwaView;
import com.steelkiwi.cropiwa.config.CropIwaSaveConfig;

import java.io.File;

public class CropActivity extends AppCompatActivity {

    /**
     * Used only as the intent extra key under which callingIntent stores the Uri and onCreate
     * reads it.
     */
    private static final String EXTRA_URI = "https://pp.vk.me/c637119/v637119751/248d1/6dd4IPXWwzI.jpg";

    public static Intent callingIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, CropActivity.class);
        intent.putExtra(EXTRA_URI, uri);
        return intent;
    }

    /**
     * Names the file after the current time in milliseconds, so two calls in the same millisecond
     * give the same path; this method does not create the file.
     */
    public static Uri createNewEmptyFile(Context context) {
        return Uri.fromFile(new File(context.getApplicationContext().getExternalCacheDir(), System.currentTimeMillis() + ".png"));
    }

    private CropIwaView cropView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crop_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.crop);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Uri uri = getIntent().getParcelableExtra(EXTRA_URI);
        cropView = (CropIwaView) findViewById(R.id.crop_view);
        cropView.setImageUri(uri);
        cropView.setCropSaveCompleteListener(uri1 -> {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("data", uri1);
            setResult(RESULT_OK, resultIntent);
            finish();
        });

        // With no result set, the caller receives RESULT_CANCELED.
        cropView.setErrorListener(e -> finish());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.action_done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionDone) {
            // Each save gets a fresh timestamped file, so earlier crops are not overwritten.
            final CropIwaSaveConfig cropIwaSaveConfig = new CropIwaSaveConfig.Builder(createNewEmptyFile(this))
                    .setCompressFormat(Bitmap.CompressFormat.PNG)
                    .setSize(96, 96)
                    .setQuality(100).build();

            cropView.crop(cropIwaSaveConfig);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
