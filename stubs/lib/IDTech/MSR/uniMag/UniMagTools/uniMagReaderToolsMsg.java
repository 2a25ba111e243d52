// Stand-in for the IDTech uniMag SDK's uniMagReaderToolsMsg: firmware and challenge results.
package IDTech.MSR.uniMag.UniMagTools;

public interface uniMagReaderToolsMsg {
    void onReceiveMsgUpdateFirmwareProgress(int percent);

    void onReceiveMsgUpdateFirmwareResult(int result);

    void onReceiveMsgChallengeResult(int resultCode, byte[] data);
}
