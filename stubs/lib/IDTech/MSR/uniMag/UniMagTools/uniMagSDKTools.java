// Stand-in for the IDTech uniMag SDK's uniMagSDKTools: links a reader to the owner of its tool
// messages. The stand-in reader runs no firmware or challenge commands, so none are sent.
package IDTech.MSR.uniMag.UniMagTools;

import android.content.Context;

import IDTech.MSR.uniMag.uniMagReader;

public class uniMagSDKTools {

    private final uniMagReaderToolsMsg listener;
    private uniMagReader reader;

    public uniMagSDKTools(uniMagReaderToolsMsg listener, Context context) {
        this.listener = listener;
    }

    public void setUniMagReader(uniMagReader reader) {
        this.reader = reader;
    }

    public uniMagReaderToolsMsg getSDKToolProxy() {
        return listener;
    }
}
