// Stand-in for the IDTech uniMag SDK's StructConfigParameters: the audio profile that auto-config
// finds for a phone model. The stand-in reader needs no settings in it; it is Serializable so
// the app can keep it per model.
package IDTech.MSR.XMLManager;

import java.io.Serializable;

public class StructConfigParameters implements Serializable {
    private static final long serialVersionUID = 1L;
}
