/*
 * Lets the driver capture a signature for a booking named by the "bookID" intent extra. onCreate
 * places a SignatureView inside llSignature and, if a cached PNG named after that booking id
 * exists in the cache directory, draws it back in. Save renders the view into a PNG, writes it to
 * the same cache file, sends it Base64-encoded in an "addSignature" socket request and shows
 * progress; onSocketResponse finishes the activity when the server's returnCode is 200. Cancel
 * finishes and Clear empties the drawing.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.control.SignatureView;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Base64;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.ServiceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays Signature Activity allowing the Driver
 * to get signature from client.
 *
 */
public class SignatureActivity extends DriverActivity {

    /**
     * Booking id from the intent, also used as the cache file name, so the file written on save is
     * the one read back in onCreate.
     */
    private String bookId;
    @BindView(R.id.llSignature) LinearLayout llSignature;
    @Inject ActionBar actionBar;
    /**
     * Created in code rather than from the layout, then added to llSignature filling it in both
     * directions.
     */
    public SignatureView viewSignature;
    @Override
    protected int getLayoutId() {
        return R.layout.signature_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setDisplayHomeAsUpEnabled(false);
        viewSignature = new SignatureView(this);
        llSignature.addView(viewSignature, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bookId = getIntent().getStringExtra("bookID");
        // With no cached file, FileInputStream throws FileNotFoundException, an IOException caught
        // below, so the view simply starts blank.
        try {
            byte[] sign = readBytesFromFile(bookId);
            if (sign != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(sign, 0, sign.length);
                viewSignature.setBitmap(bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btnCancel)
    void onCancelClick() {
        finish();
    }

    @OnClick(R.id.btnClear)
    void onClearClick() {
        viewSignature.clear();
    }

    @OnClick(R.id.btnSave)
    void onSaveClick() {
        // getSignature also writes the cache file, so the drawing is kept for the next open
        // whatever the server later answers.
        JSONObject params = ServiceUtils.getJSONAddSignature(getSignature(), bookId);
        callSocket(new RequestEvent(params, "addSignature", this));
        Messages.showProgress(this);
    }

    @Override
    public void onSocketResponse(String tag, AppResponse response) {
        // Any response closes the progress; only successful ones are handled further, the tag
        // telling which request this response answers.
        Messages.closeMessage();
        if (response.isSuccess()) {
            switch (tag) {
                case "addSignature":
                    JSONObject model = (JSONObject) response.getModel();
                    try {
                        int returnCode = model.getInt("returnCode");
                        // A returnCode of 200 finishes the screen through onCancelClick; any other
                        // code shows a connection error and leaves the drawing open for another
                        // save.
                        if (200 == returnCode) {
                            onCancelClick();
                        } else {
                            Messages.showToast(this, R.string.error_connection, true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public String getSignature() {
        // The bitmap takes the view's current size, so this needs the view laid out; a zero width
        // or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(viewSignature.getWidth(), viewSignature.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Laying the view out at its current bounds before draw makes it paint at the same size as
        // the bitmap.
        viewSignature.layout(viewSignature.getLeft(), viewSignature.getTop(), viewSignature.getRight(), viewSignature.getBottom());
        viewSignature.draw(canvas);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        saveSignatureFile(byteArray);
        return Base64.encodeBytes(byteArray);
    }

    /**
     * Write failures are only printed; the upload still goes ahead with the encoded bytes.
     */
    private void saveSignatureFile(byte[] byteArray) {
        File file = new File(getCacheDir(), bookId);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            try {
                fileOutputStream.write(byteArray);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public byte[] readBytesFromFile(String fileName) throws IOException {

        File file = new File(getCacheDir(), fileName);
        InputStream is = new FileInputStream(file);

        // The length is checked first because the buffer is indexed by int and cannot hold more
        // than Integer.MAX_VALUE bytes.
        long length = file.length();
        if (length > Integer.MAX_VALUE) {
            throw new IOException("Could not completely read file " + file.getName() + " as it is too long (" + length + " bytes, max supported " + Integer.MAX_VALUE + ")");
        }

        byte[] bytes = new byte[(int) length];

        int offset = 0;
        int numRead;
        // read may return fewer bytes than asked, so the loop repeats until the buffer is full or
        // read returns -1; for example a 10,000-byte file read as 4096, 4096 and 1808 ends with
        // offset 10,000.
        while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }

        // Reaching end of stream before the buffer is full, for instance if the file shrank after
        // its length was taken, is reported as an error instead of returning a partly filled
        // array.
        if (offset < bytes.length) {
            throw new IOException("Could not completely read file " + file.getName());
        }

        is.close();
        return bytes;
    }
}
