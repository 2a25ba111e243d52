// Stand-in for the IDTech uniMag SDK's uniMagReader: a card reader plugged into the headset jack.
// Once listening it connects; after startSwipeCard, swipe(raw) (called by a test, in the place of a
// card going through the reader) hands the raw card bytes to the owner's onReceiveMsgCardData.
package IDTech.MSR.uniMag;

import android.content.Context;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagReaderToolsMsg;

import java.io.File;

public class uniMagReader {

    public enum ReaderType {
        UM_II
    }

    private static uniMagReader plugged;

    private final uniMagReaderMsg owner;
    private String xmlPath;
    private uniMagReaderToolsMsg toolProxy;
    private boolean listening;
    private boolean connected;
    private boolean swiping;

    public uniMagReader(uniMagReaderMsg owner, Context context) {
        this(owner, context, ReaderType.UM_II);
    }

    public uniMagReader(uniMagReaderMsg owner, Context context, ReaderType type) {
        this.owner = owner;
        synchronized (uniMagReader.class) {
            plugged = this;
        }
    }

    /** A card swiped through the reader last made; false when it is not waiting for a card. */
    public static boolean swipe(byte[] raw) {
        uniMagReader reader;
        synchronized (uniMagReader.class) {
            reader = plugged;
        }
        if (reader == null || !reader.swiping) {
            return false;
        }
        reader.swiping = false;
        reader.owner.onReceiveMsgProcessingCardData();
        reader.owner.onReceiveMsgCardData((byte) 0, raw.clone());
        return true;
    }

    public void setXMLFileNameWithPath(String path) {
        xmlPath = path;
    }

    public boolean loadingConfigurationXMLFile(boolean update) {
        return xmlPath != null && new File(xmlPath).exists();
    }

    public void setSDKToolProxy(uniMagReaderToolsMsg proxy) {
        toolProxy = proxy;
    }

    public void registerListen() {
        listening = true;
        connect();
    }

    public void unregisterListen() {
        listening = false;
        connected = false;
        swiping = false;
    }

    public void connectWithProfile(StructConfigParameters profile) {
        if (listening) {
            connect();
        }
    }

    /** The stand-in's audio needs no tuning: auto-config completes at once with a profile. */
    public boolean startAutoConfig(String xmlPath, boolean update) {
        owner.onReceiveMsgAutoConfigProgress(100);
        owner.onReceiveMsgAutoConfigCompleted(new StructConfigParameters());
        return true;
    }

    public boolean startSwipeCard() {
        if (!connected) {
            return false;
        }
        swiping = true;
        owner.onReceiveMsgToSwipeCard();
        return true;
    }

    public void stopSwipeCard() {
        swiping = false;
    }

    public void release() {
        unregisterListen();
        synchronized (uniMagReader.class) {
            if (plugged == this) {
                plugged = null;
            }
        }
    }

    private void connect() {
        if (!connected) {
            owner.onReceiveMsgToConnect();
            connected = true;
            owner.onReceiveMsgConnected();
        }
    }
}
