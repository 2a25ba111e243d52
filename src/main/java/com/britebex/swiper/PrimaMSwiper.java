/*
 * Drives a Datecs audio-jack card reader. A headset-plug receiver, registered between onResume and
 * onPause, notices when a reader with a microphone line is plugged in and starts a background task
 * that powers it, reads its identity and stores it as an XML fragment. beginSwipe starts a read
 * only when that fragment exists; the read task powers the reader, waits for one swipe, builds an
 * XML document of device and encrypted card data, and hands the card to the callbacks on the main
 * thread. Both tasks share the deviceInfo field and report through setStatus.
 */
package com.britebex.swiper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.britebex.swiper.prima.PrimaCard;
import com.britebex.swiper.unimag.CardData;
import com.datecs.audioreader.AudioReader;
import com.datecs.audioreader.AudioReaderManager;

import java.io.IOException;
import java.util.Locale;

public class PrimaMSwiper extends BritebexSwiper
{
    private static final String TAG = PrimaMSwiper.class.getSimpleName();
    /**
     * The format strings nest: DATACS_FORMAT wraps the device element built from DEVICE_FORMAT and
     * the card element built from CARD_FORMAT, whose trailing %s takes the optional attributes
     * below.
     */
    private static final String DATACS_FORMAT = "<datacs Ver=\"1.0\">%s%s</datacs>";
    private static final String DEVICE_FORMAT = "<Dvc DvcType=\"%s\" DvcHV=\"%s\" DvcSN=\"%s\" DvcFV=\"%.2f\"></Dvc>";
    private static final String CARD_FORMAT = "<Card ECData=\"%s\" EFormat=\"%d\"%s></Card>";
    private static final String CARD_HOLDER_ATTR = " CHolder=\"%s\"";
    private static final String MASKED_PAN_ATTR = " MskPAN=\"%s\"";
    private static final String EXPIRATION_ATTR = " Exp=\"%s%s\"";

    private final HeadsetReceiver headsetReceiver = new HeadsetReceiver();
    /**
     * Device element set by PrimaInfoTask and cleared when the reader is unplugged; null means no
     * identified reader, which makes beginSwipe do nothing.
     */
    private String deviceInfo;
    /**
     * Current read task, nulled by deliverCard once the task finishes or is cancelled.
     */
    private PrimaReadTask readTask;

    PrimaMSwiper()
    {
    }

    @Override
    public Type getType()
    {
        return Type.PRIMA_M;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The headset plug broadcast is sticky, so registering here delivers the current plug
        // state at once and a reader plugged in before resume is still identified.
        context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // unregisterReceiver throws when the receiver is not registered, such as an onPause
        // without a matching onResume; that is logged and ignored.
        try
        {
            context.unregisterReceiver(headsetReceiver);
        }
        catch(Exception ignore)
        {
            Log.w(TAG, ignore.getMessage());
        }
    }

    @Override
    public void beginSwipe()
    {
        // Without identified device info the call does nothing and no status changes.
        if(deviceInfo != null)
        {
            readTask = new PrimaReadTask();
            readTask.execute();
        }
    }

    @Override
    public void endSwipe()
    {
        if(readTask != null)
        {
            // cancel(false) does not interrupt a blocked wait; the task finishes its read, then
            // onCancelled runs instead of onPostExecute.
            readTask.cancel(false);
        }
    }

    /**
     * Runs one card read off the main thread; statuses go through publishProgress so setStatus and
     * the callbacks run on the main thread.
     */
    private class PrimaReadTask extends AsyncTask<Void, BritebexSwiper.Status, PrimaCard>
    {
        private AudioReader reader;

        @Override
        protected PrimaCard doInBackground(Void... params)
        {
            return readCard(params);
        }

        @Override
        protected void onPostExecute(PrimaCard result)
        {
            deliverCard(result);
        }

        @Override
        protected void onCancelled()
        {
            // A cancelled task reports through deliverCard with no card, which leaves the status
            // CONNECTED rather than ERROR.
            deliverCard(null);
        }

        @Override
        protected void onProgressUpdate(BritebexSwiper.Status... values)
        {
            updateStatus(values);
        }

        protected PrimaCard readCard(Void... params)
        {
            publishProgress(BritebexSwiper.Status.CONNECTED);
            try
            {
                reader = AudioReaderManager.getReader(context);
                log("Power on swiper…");
                reader.powerOn();
                reader.setMagneticCardMode(3, 1, 1, 1);
                reader.setMagneticCardMaskMode(true, 4, 4);
                log("Wait for card swipe…");
                publishProgress(BritebexSwiper.Status.READY_FOR_CARD);
                // Blocks this background thread until a card is swiped or the wait ends; the
                // status moves to PROCESSING either way before the result is checked.
                AudioReader.CardInfo info = reader.waitForCard(10000);
                publishProgress(BritebexSwiper.Status.PROCESSING);
                // Only cardType 0 goes on to financial data; any other type returns null, which
                // deliverCard reports as ERROR unless the task was cancelled.
                if(info.cardType != 0)
                {
                    return null;
                }
                AudioReader.FinancialCard financial = reader.getFinancialCardData();
                PrimaCard card = new PrimaCard();

                StringBuilder cardFields = new StringBuilder();
                if(financial.holder != null)
                {
                    String holder = financial.holder;
                    String[] parts = financial.holder.split("/");
                    // Name is usually given LASTNAME/FIRSTNAME, we want FIRSTNAME LASTNAME.
                    if(parts.length > 1)
                    {
                        // For LAST/FIRST this yields FIRST LAST; parts after a second slash are
                        // dropped, and a name without a slash is used as is.
                        holder = String.format("%s %s", parts[1], parts[0]);
                    }
                    // Values are HTML-encoded so quotes or ampersands in them cannot break the XML
                    // attribute.
                    cardFields.append(String.format(CARD_HOLDER_ATTR, TextUtils.htmlEncode(holder)));
                    log("  Holder: " + holder);
                }
                if(financial.number != null)
                {
                    cardFields.append(String.format(MASKED_PAN_ATTR, TextUtils.htmlEncode(financial.number)));
                    card.setCardNumber(financial.number);
                    log("  PAN: " + financial.number);
                }
                // Expiry is added only when both month and year are non-zero. The attribute puts
                // the year before the zero-padded month while the card gets month first: month 3
                // and year 27 give Exp="273" style ordering reversed, that is Exp="2703" and
                // expiration 0327.
                if(financial.month != 0 && financial.year != 0)
                {
                    cardFields.append(String.format(EXPIRATION_ATTR, financial.year, String.format(Locale.US, "%02d", financial.month)));
                    card.setCardExpiration(String.format(Locale.US, "%02d%s", financial.month, financial.year));
                    log("  Expiry: " + financial.month + "/" + financial.year);
                }

                // The first data byte is a header whose top five bits are the format number, e.g.
                // 0x4A (74) gives 74 >>> 3 = 9; only the remaining bytes are sent as hex card
                // data.
                int format = (financial.data[0] & 0xFF) >>> 3;
                byte[] cardData = new byte[financial.data.length - 1];
                System.arraycopy(financial.data, 1, cardData, 0, cardData.length);
                String cardString = String.format(CARD_FORMAT, byteStringFromData(cardData), format,
                                                  cardFields.toString());

                // Compare the hex conversion above with the one of the CardData class used by the UniMag reader.
                CardData newData = new CardData(cardData);
                String cData = newData.getStringData();
                // This comparison only logs whether the two hex encodings agree; it does not
                // change what is returned.
                if(cData.equals(byteStringFromData(cardData)))
                {
                    Log.i(TAG, "Conversion methods result the same.");
                }
                else
                {
                    Log.w(TAG, "Conversion methods result in DIFFERENT strings!");
                    Log.d(TAG, "A: " + byteStringFromData(cardData));
                    Log.d(TAG, "B: " + newData.getStringData());
                }

                // With no callbacks registered the read is discarded as null, which deliverCard
                // then reports as ERROR.
                if(callbacks != null)
                {
                    card.setTrackData(String.format(DATACS_FORMAT, deviceInfo, cardString));
                    Log.d(TAG, card.toString());
                    // A cancel that arrived during the read drops the card here too, so nothing is
                    // delivered after endSwipe.
                    if(isCancelled())
                    {
                        card = null;
                    }
                    return card;
                }
                else
                {
                    return null;
                }
            }
            catch(IOException e)
            {
                // Reader I/O failures end the read with null, so the status becomes ERROR.
                e.printStackTrace();
                return null;
            }
            finally
            {
                // The reader is powered off and closed whether the read succeeded, failed or
                // returned early, so each read starts again from powerOn.
                if(reader != null)
                {
                    try
                    {
                        Log.d(TAG, "Power off reader");
                        reader.powerOff();
                        reader.close();
                        reader = null;
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        protected void updateStatus(BritebexSwiper.Status... values)
        {
            if(values != null)
            {
                // Only the newest of the published statuses is applied; earlier ones in the same
                // batch are skipped.
                setStatus(values[values.length - 1]);
            }
        }

        /**
         * Runs on the main thread after the read; a card sets CONNECTED before it reaches the
         * callbacks, and readTask is cleared in every case.
         */
        protected void deliverCard(PrimaCard card)
        {
            if(card != null)
            {
                setStatus(BritebexSwiper.Status.CONNECTED);
                if(callbacks != null)
                {
                    callbacks.onCardData(card);
                }
            }
            else
            {
                setStatus(isCancelled() ? BritebexSwiper.Status.CONNECTED : BritebexSwiper.Status.ERROR);
            }
            readTask = null;
        }
    }

    private void log(String text)
    {
        Log.d(TAG, text);
    }

    /**
     * Two lowercase hex digits per byte, negative bytes included: {0x0A, (byte) 0xFF} gives
     * "0aff"; empty input gives an empty string.
     */
    public static final String byteStringFromData(byte[] data)
    {
        StringBuilder buf = new StringBuilder();
        for(final byte b : data)
        {
            buf.append(String.format("%02x", b));
        }
        return buf.toString();
    }

    private class HeadsetReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The reader counts as connected only when the event reports state 1 and a microphone;
            // a headset without a mic, or an unplug, reports DISCONNECTED and clears the device
            // info.
            boolean state = intent.getIntExtra("state", 0) == 1;
            boolean microphone = intent.getIntExtra("microphone", 0) == 1;
            boolean connected = state && microphone;
            setStatus(connected ? Status.CONNECTING : Status.DISCONNECTED);
            Log.d(TAG, "Swiper Status: " + status);
            if(connected)
            {
                // Each connect event starts a fresh identification; the status stays CONNECTING
                // until that task delivers.
                new PrimaInfoTask().execute();
            }
            else
            {
                deviceInfo = null;
            }
        }
    }

    /**
     * Identifies the plugged-in reader in the background and turns its identity into the device
     * element used by later reads.
     */
    private class PrimaInfoTask extends AsyncTask<Void, Void, String>
    {
        private AudioReader reader;

        @Override
        protected String doInBackground(Void... params)
        {
            return readDeviceInfo(params);
        }

        @Override
        protected void onPostExecute(String result)
        {
            deliverInfo(result);
        }

        protected String readDeviceInfo(Void... params)
        {
            try
            {
                reader = AudioReaderManager.getReader(context);
                log("Power on swiper…");
                reader.powerOn();
                AudioReader.Identification ident = reader.getIdent();
                log("device.name: '" + ident.name + "'");
                log("device.version: " + ident.version);

                String serial = reader.getSerialNumber();
                log("device.serial: " + serial);

                AudioReader.EMSRInformation info = reader.emsrGetInformation();
                log("info.name: " + info.name);
                log("info.serial: " + info.serial);
                log("info.version: " + info.version);
                // The version string is parsed as a number so DEVICE_FORMAT can print it with two
                // decimals.
                float install = Float.parseFloat(info.version);
                return String.format(DEVICE_FORMAT, ident.name.trim(), ident.version, serial, install);
            }
            catch(IOException e)
            {
                // On I/O failure null is returned, which deliverInfo reports as ERROR and which
                // keeps beginSwipe from reading.
                e.printStackTrace();
                return null;
            }
            finally
            {
                if(reader != null)
                {
                    try
                    {
                        Log.d(TAG, "Power off reader");
                        reader.powerOff();
                        reader.close();
                        reader = null;
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        /**
         * Runs on the main thread; the result replaces any earlier value, so a failed
         * identification also clears a previous one.
         */
        protected void deliverInfo(String result)
        {
            log("Device: " + result);
            deviceInfo = result;
            setStatus(deviceInfo != null ? BritebexSwiper.Status.CONNECTED : BritebexSwiper.Status.ERROR);
        }
    }
}
