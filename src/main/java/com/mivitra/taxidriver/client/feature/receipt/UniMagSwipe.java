/*
 * Wraps a UniMag card reader and turns its messages into Status changes and card data for one
 * Callbacks listener. onCreate builds the reader and hands it a config file copied out of a raw
 * resource. onResume and onPause register and unregister listening, and beginSwipe starts a swipe.
 * The reader reports back through the two implemented interfaces, and most of those messages go
 * through setStatus. When the reader reports failure code 2, a profile saved for this device model
 * is reused, or auto-config is started. A finished auto-config profile is saved, and both paths
 * run connectTask 500 ms later. onCreate must run first, because the other lifecycle methods use
 * reader without a null check.
 */
package com.mivitra.taxidriver.client.feature.receipt;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;
import IDTech.MSR.uniMag.uniMagReaderMsg;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.britebex.models.Tender;
import com.britebex.swiper.BritebexSwiper;
import com.britebex.swiper.UniMagSwiper;
import com.britebex.swiper.unimag.CardData;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UniMagSwipe implements uniMagReaderToolsMsg, uniMagReaderMsg {
    private static final String configFileName = "idt_unimagcfg_default.xml";

    uniMagReader reader;
    private Context context;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs this
     * object.
     */
    private Handler handler = new Handler();
    private StructConfigParameters configParameters;
    /**
     * Connects with whatever configParameters holds when the post fires. The null check skips the
     * connect if onDestroy cleared the reader in the meantime.
     */
    private Runnable connectTask = new Runnable() {
        @Override
        public void run() {
            if (reader != null) {
                reader.connectWithProfile(configParameters);
            }
        }
    };
    protected Callbacks callbacks;
    /**
     * Last value passed to setStatus; onReceiveMsgTimeout reads it to decide whether a timeout
     * reaches the listener.
     */
    protected Status status;

    UniMagSwipe(Context context) {
        this.context = context;
    }

    public static UniMagSwipe with(Context context) {
        return new UniMagSwipe(context);
    }

    public void onCreate() {
        reader = new uniMagReader(this, context, uniMagReader.ReaderType.UM_II);
        // Must come after the reader is created, because the background thread started here calls
        // methods on reader.
        loadConfiguration();

        uniMagSDKTools unimagSDKTools = new uniMagSDKTools(this, context);
        unimagSDKTools.setUniMagReader(reader);
        reader.setSDKToolProxy(unimagSDKTools.getSDKToolProxy());
    }

    public void onResume() {
        // Registration is delayed by 500 ms on the main looper. onPause removes it if it has not
        // fired yet.
        mainHandler.postDelayed(() -> reader.registerListen(), 500L);
    }

    public void onPause() {
        // A null token clears every pending post on mainHandler, not only the delayed
        // registerListen.
        mainHandler.removeCallbacksAndMessages(null);
        reader.unregisterListen();
    }

    /**
     * Stores the status before notifying, so a listener that reads status sees the new value; with
     * no listener set, the value is only stored.
     */
    protected void setStatus(Status status) {
        this.status = status;
        if (callbacks != null) {
            callbacks.onStatusChange(status);
        }
    }

    public void setCallbacks(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void onDestroy() {
        reader.stopSwipeCard();
        reader.release();
        reader = null;
    }

    /**
     * The path may be null if extraction failed; it is passed to the reader unchanged on a new
     * thread so that loading the XML stays off the caller's thread.
     */
    private void loadConfiguration() {
        String fileNameWithPath = extractConfigFile();

        try {
            new Thread(() -> {
                reader.setXMLFileNameWithPath(fileNameWithPath);
                reader.loadingConfigurationXMLFile(true);
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the raw resource into the app's private files directory, replacing any earlier copy,
     * and returns its absolute path. Returns null if any step throws or the file does not exist
     * afterwards.
     */
    private String extractConfigFile() {
        String fileNameWithPath = null;

        try {
            InputStream ins = context.getResources().openRawResource(R.raw.idt_unimagcfg_default);
            byte[] buffer = new byte[ins.available()];

            ins.read(buffer);
            ins.close();

            String fileName = configFileName;
            context.deleteFile(fileName);
            // Mode 0 is Context.MODE_PRIVATE.
            FileOutputStream fos = context.openFileOutput(fileName, 0);
            fos.write(buffer);
            fos.close();

            String strPackage = context.getFilesDir().getParent();
            String packageName = context.getFilesDir().getName();
            // The parent of the files directory joined with that directory's own name rebuilds the
            // files directory. With parent P and name N, the result is
            // P/N/idt_unimagcfg_default.xml.
            fileNameWithPath = strPackage + File.separator + packageName + File.separator + fileName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!fileExists(fileNameWithPath)) {
            fileNameWithPath = null;
        }

        return fileNameWithPath;
    }

    private boolean fileExists(String fileNameWithPath) {
        if (fileNameWithPath == null) {
            return false;
        }

        File readFile = new File(fileNameWithPath);
        return readFile.exists();
    }

    public BritebexSwiper.Type getType() {
        return BritebexSwiper.Type.UNI_MAG;
    }

    public void beginSwipe() {
        reader.startSwipeCard();
    }

    public enum Status {
        DISCONNECTED,
        DOWNLOAD,
        COMPLETED,
        CONNECTING,
        CONNECTED,
        READY_FOR_CARD,
        PROCESSING,
        ERROR
    }

    public interface Callbacks {
        void onStatusChange(Status status);

        void onCardData(Tender tender);

        void onDownloading(int progress);

        void onTimeOut(String message);
    }

    @Override
    public void onReceiveMsgToConnect() {
        setStatus(Status.CONNECTING);
    }

    @Override
    public void onReceiveMsgConnected() {
        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgToCalibrateReader() {

    }

    @Override
    public void onReceiveMsgDisconnected() {
        setStatus(Status.DISCONNECTED);
    }

    @Override
    public void onReceiveMsgTimeout(String message) {
        // A timeout reaches the listener only while a card is being processed; in every case the
        // status then falls back to CONNECTED.
        if (callbacks != null && status != null && status == Status.PROCESSING) {
            callbacks.onTimeOut(message);
        }

        setStatus(Status.CONNECTED);
    }

    @Override
    public void onReceiveMsgToSwipeCard() {
        setStatus(Status.READY_FOR_CARD);
    }

    @Override
    public void onReceiveMsgCommandResult(int commnadResultCode, byte[] bs) {

    }

    @Override
    public void onReceiveMsgCardData(byte cardDataResultCode, byte[] cardDataBuffer) {
        // Status returns to CONNECTED before the buffer is parsed and handed on.
        setStatus(Status.CONNECTED);

        if (callbacks != null) {
            // The raw buffer is wrapped in CardData and converted to a Tender before it reaches
            // the listener.
            callbacks.onCardData(UniMagSwiper.from(new CardData(cardDataBuffer)));
        }
    }

    @Override
    public void onReceiveMsgProcessingCardData() {
        setStatus(Status.PROCESSING);
    }

    @Override
    public void onReceiveMsgSDCardDFailed(String errorMessage) {
        setStatus(Status.ERROR);
    }

    @Override
    public void onReceiveMsgFailureInfo(int errorCode, String errorMessage) {
        // 2: the stored reader profile does not fit this device
        if (errorCode == 2) {
            // Profiles are keyed by Build.MODEL. With no saved profile, auto-config runs against a
            // freshly extracted config file; otherwise the saved profile is reused.
            StructConfigParameters configParameters = SqlPersistentStore.getInstance(context).geConfigParameters(Build.MODEL);
            if (configParameters == null) {
                if (reader != null) {
                    String fileNameWithPath = extractConfigFile();
                    reader.startAutoConfig(fileNameWithPath, true);
                }
            } else {
                this.configParameters = configParameters;
                handler.postDelayed(connectTask, 500);
            }
        } else {
            setStatus(Status.ERROR);
        }
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue) {
        if (callbacks != null) {
            // Progress is forwarded only while AudioManager reports a wired headset plugged in;
            // otherwise it is dropped.
            if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn()) {
                callbacks.onDownloading(progressValue);
            }
        }
    }

    @Override
    public void onReceiveMsgAutoConfigProgress(int progressValue, double totalReceivedBytes, String currentPhase) {

    }

    @Override
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
        // Saved under this model, so that a later failure code 2 finds the profile and reconnects
        // without running auto-config again.
        SqlPersistentStore.getInstance(context).addConfigParameter(Build.MODEL, profile);

        configParameters = profile;
        setStatus(Status.COMPLETED);
        handler.postDelayed(connectTask, 500);
    }

    @Override
    public boolean getUserGrant(int grantSlot, String messageStr) {
        switch (grantSlot) {
            case 0:
                return true;
            case 1:
                return true;
            case 4:
                return true;
            case 2:
                return true;
        }
        return false;
    }

    @Override
    public void onReceiveMsgUpdateFirmwareProgress(int progressValue) {

    }

    @Override
    public void onReceiveMsgUpdateFirmwareResult(int firwareType) {

    }

    @Override
    public void onReceiveMsgChallengeResult(int commnadResultCode, byte[] bs) {

    }
}
