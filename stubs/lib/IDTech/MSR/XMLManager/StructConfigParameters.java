// Stand-in for the IDTech uniMag SDK's StructConfigParameters: the audio profile that auto-config
// finds for a phone model. The stand-in reader needs none of these settings; the app keeps them
// per model (core.database.AutoConfigDB, table SwipeConfig).
package IDTech.MSR.XMLManager;

import java.io.Serializable;

public class StructConfigParameters implements Serializable {
    private static final long serialVersionUID = 1L;

    public int directionOutputWave, inputFrequency, outputFrequency, recordBufferSize, readBufferSize,
            waveDirection, highThreshold, lowThreshold, min, max, baudRate, preambleFactor, setDefault,
            shuttleChannel, headsetForcePlug, useVoiceRecognition, volumeLevelAdjust;
    public String model;
}
