/*
 * Adapts an IDTech UniMag reader to the swiper interface. onCreate builds the reader and loads its
 * XML configuration, onResume and onPause start and stop listening, and the reader's message
 * callbacks are mapped onto swiper statuses. Swiped bytes are wrapped in CardData and turned by
 * from into a card model, with encrypted swipes keeping their raw bytes as hex track data.
 * onCreate must run before the other lifecycle or swipe calls, since they all use the reader it
 * creates.
 */
package com.britebex.swiper;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.britebex.models.BillingAddress;
import com.britebex.models.BritebexCard;
import com.britebex.models.SwipedCard;
import com.britebex.swiper.unimag.CardData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UniMagSwiper extends BritebexSwiper implements uniMagReaderMsg
{
    private static final String CONFIG_NAME = "idt_unimagcfg_default";
    private static final String CONFIG_FILE_NAME = CONFIG_NAME + ".xml";
    /**
     * Main-looper handler used only for the delayed listen registration, so that pending work can
     * be dropped on pause or destroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private uniMagReader reader;

    UniMagSwiper()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        reader = new uniMagReader(this, context);
        loadConfig();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Listening starts 500 ms after resume rather than at once; onPause removes this pending
        // registration so it cannot run after unregisterListen.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                reader.registerListen();
            }
        }, 500);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        reader.unregisterListen();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // The reader is released and nulled, so the instance needs a new onCreate before it can be
        // used again.
        reader.release();
        reader = null;
    }

    /**
     * Looks for the configuration in the cache directory, copying the bundled raw resource there
     * on first use, then loads it on a new thread; if neither exists the status becomes ERROR.
     */
    private void loadConfig()
    {
        // idt_unimagcfg_default.xml
        File cache = context.getCacheDir();
        final File configFile = new File(cache, CONFIG_FILE_NAME);
        boolean configFound = configFile.exists();
        if(!configFound)
        {
            configFound = copyDefaultConfig(configFile);
        }
        if(configFound)
        {
            try
            {
                Log.d("UniMagSwiper", "Opening " + configFile.getCanonicalPath());
                final String path = configFile.getCanonicalPath();
                // The thread uses a local copy of the reader reference, so it keeps working on
                // this reader even if onDestroy nulls the field meanwhile.
                final uniMagReader configReader = reader;
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        configReader.setXMLFileNameWithPath(path);
                        configReader.loadingConfigurationXMLFile(true);
                    }
                }).start();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                Log.e("UniMagSwiper", "Couldn't locate a config.  Place the default at res/raw/" + CONFIG_FILE_NAME);
                setStatus(Status.ERROR);
            }
        }
        else
        {
            Log.e("UniMagSwiper", "Couldn't locate a config.  Place the default at res/raw/" + CONFIG_FILE_NAME);
            setStatus(Status.ERROR);
        }
    }

    /**
     * getIdentifier returns 0 when no raw resource of that name is packaged, in which case nothing
     * is copied and false is returned; any read or write failure also returns false.
     */
    private boolean copyDefaultConfig(File configFile)
    {
        boolean configFound = false;
        int defConfigID = context.getResources()
                .getIdentifier(CONFIG_NAME, "raw", context.getPackageName());
        if(defConfigID != 0)
        {
            try
            {
                InputStream rawResource = context.getResources().openRawResource(defConfigID);
                byte[] buffer = new byte[rawResource.available()];
                rawResource.read(buffer);
                rawResource.close();

                FileOutputStream outputStream = new FileOutputStream(configFile);
                outputStream.write(buffer);
                outputStream.close();
                configFound = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        return configFound;
    }

    /**
     * Encrypted data yields a SwipedCard whose track data is a fixed prefix followed by the
     * lowercase hex of every byte, other data a plain BritebexCard. In both cases number, name and
     * expiry come from ASCII track 1 when it is present.
     */
    public static BritebexCard from(CardData data)
    {
        BritebexCard card;
        if(data.isDataEncrypted())
        {
            SwipedCard swipedCard = new SwipedCard();
            StringBuffer buf = new StringBuffer();
            for(int i = 0; i < data.getByteData().length; i++)
            {
                buf.append(String.format("%02x", data.getByteData()[i]));
            }
            swipedCard.setTrackData("Shuttle:MagSwipe:" + buf.toString());
            card = swipedCard;
        }
        else
        {
            card = new BritebexCard();
        }
        String track1 = data.getT1DataAscii();
        if(track1 != null)
        {
            // Track 1 holds the card number, LAST/FIRST name and YYMM expiration, separated by '^'.
            int firstCarrot = track1.indexOf("^");
            // The number runs from index 2 up to the first caret, so the first two characters are
            // skipped.
            card.setCardNumber(track1.substring(2, firstCarrot));
            BillingAddress addy = new BillingAddress();
            int secondCarrot = track1.indexOf("^", firstCarrot + 1);
            int firstSlash = track1.indexOf("/", firstCarrot);
            // With no slash between the first two carets the slash position becomes the second
            // caret, so the whole name field is the last name and the first name is empty.
            if(firstSlash < 0 || firstSlash > secondCarrot)
            {
                firstSlash = secondCarrot;
            }
            addy.setLastName(track1.substring(firstCarrot + 1, firstSlash).trim());
            addy.setFirstName(track1.substring(Math.min(firstSlash + 1, secondCarrot), secondCarrot).trim());
            card.setAddress(addy);
            // Without an asterisk the expiry is the four characters after the second caret, or
            // fewer when the track ends sooner; only an exactly four-character value is used.
            int firstAsterisk = track1.indexOf("*", secondCarrot);
            if(firstAsterisk < 0)
            {
                firstAsterisk = Math.min(secondCarrot + 5, track1.length());
            }
            String cardExp = track1.substring(secondCarrot + 1, firstAsterisk);
            if(cardExp.length() == 4)
            {
                // YYMM is reordered to MMYY: 2709 becomes 0927.
                card.setCardExpiration(cardExp.substring(2) + cardExp.substring(0, 2));
            }
        }
        return card;
    }

    @Override
    public Type getType()
    {
        return Type.UNI_MAG;
    }

    @Override
    public void beginSwipe()
    {
        // Starting and stopping a swipe are left to the reader, whose messages then drive the
        // status.
        reader.startSwipeCard();
    }

    @Override
    public void endSwipe()
    {
        reader.stopSwipeCard();
    }

    @Override
    public void onReceiveMsgToConnect()
    {
        setStatus(Status.CONNECTING);
    }

    @Override
    public void onReceiveMsgConnected()
    {
        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgToCalibrateReader()
    {

    }

    @Override
    public void onReceiveMsgDisconnected()
    {
        setStatus(Status.DISCONNECTED);
    }

    @Override
    public boolean getUserGrant(int i, String s)
    {
        // Returns true for every request, so the reader library is never refused.
        return true;
    }

    @Override
    public void onReceiveMsgTimeout(String s)
    {
        // A swipe timeout goes back to CONNECTED rather than ERROR, so a timed-out wait is not
        // reported as a failure.
        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgToSwipeCard()
    {
        setStatus(Status.READY_FOR_CARD);
    }

    @Override
    public void onReceiveMsgCardData(byte swipeStatus, byte[] cardData)
    {
        // CONNECTED is set before the card is handed over; without callbacks the data is dropped
        // without being parsed.
        setStatus(Status.CONNECTED);

        if(callbacks != null)
        {
            CardData data = new CardData(cardData);
            callbacks.onCardData(from(data));
        }
    }

    @Override
    public void onReceiveMsgCommandResult(int commandID, byte[] b)
    {

    }

    @Override
    public void onReceiveMsgProcessingCardData()
    {
        setStatus(Status.PROCESSING);
    }

    @Override
    public void onReceiveMsgFailureInfo(int i, String s)
    {
        // Failures are logged with their code and always set ERROR.
        Log.e("UniMagSwiper", "Error(" + i + "): " + s);
        setStatus(Status.ERROR);
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int i)
    {

    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int i, double v, String s)
    {

    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters structConfigParameters)
    {

    }

    @Override
    public void onReceiveMsgSDCardDFailed(String s)
    {
        // This message also sets ERROR, like the failure info message.
        setStatus(Status.ERROR);
    }
}
