// Stand-in for the IDTech uniMag SDK's uniMagReaderMsg: the messages a uniMag reader sends its owner.
package IDTech.MSR.uniMag;

import IDTech.MSR.XMLManager.StructConfigParameters;

/**
 * The stub reader reports no disconnect, timeout or failure; card data carries result code 0.
 */
public interface uniMagReaderMsg {
    void onReceiveMsgToConnect();

    void onReceiveMsgConnected();

    void onReceiveMsgToCalibrateReader();

    void onReceiveMsgDisconnected();

    boolean getUserGrant(int grantSlot, String message);

    void onReceiveMsgTimeout(String message);

    void onReceiveMsgToSwipeCard();

    void onReceiveMsgCardData(byte resultCode, byte[] cardData);

    void onReceiveMsgCommandResult(int commandId, byte[] data);

    void onReceiveMsgProcessingCardData();

    void onReceiveMsgFailureInfo(int errorCode, String message);

    void onReceiveMsgAutoConfigProgress(int percent);

    void onReceiveMsgAutoConfigProgress(int percent, double receivedBytes, String phase);

    void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile);

    void onReceiveMsgSDCardDFailed(String message);
}
