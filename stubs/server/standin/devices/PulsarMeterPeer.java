// Stands in for the Bluetooth hardware meter with printer (the app's "Pulsar" meter), reached
// through Robolectric's Bluetooth shadows. It reads ASCII commands ("|" + two letters + text, ended
// by CR) and answers each with a "|" + two-letter reply built from its own meter and printer state.
package standin.devices;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PulsarMeterPeer extends BluetoothPeer {
    private volatile boolean enabled;
    private volatile boolean paperOut;
    private volatile boolean printerPresent = true;
    private boolean jobRequested;
    private boolean jobConfirmed;
    private StringBuilder page;
    private final List<String> printed = new ArrayList<>();
    private final List<String> received = new ArrayList<>();

    public PulsarMeterPeer(String address, String name) {
        super(address, name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setPaperOut(boolean paperOut) {
        this.paperOut = paperOut;
    }

    public void setPrinterPresent(boolean printerPresent) {
        this.printerPresent = printerPresent;
    }

    /** Receipts the printer has finished, in order. */
    public synchronized List<String> getPrinted() {
        return new ArrayList<>(printed);
    }

    /** Every command received, as sent. */
    public synchronized List<String> getReceived() {
        return new ArrayList<>(received);
    }

    @Override
    protected void serve(InputStream fromApp) {
        StringBuilder command = new StringBuilder();
        try {
            int b;
            while ((b = fromApp.read()) != -1) {
                if (b == '\r') {
                    String reply = answer(command.toString());
                    if (reply != null) {
                        send(reply.getBytes(StandardCharsets.US_ASCII));
                    }
                    command.setLength(0);
                } else {
                    command.append((char) b);
                }
            }
        } catch (IOException e) {
            // link gone
        }
    }

    private synchronized String answer(String command) {
        received.add(command);
        if (command.length() < 3 || command.charAt(0) != '|') {
            return "|NK";
        }
        String code = command.substring(0, 3);
        switch (code) {
            case "|CE":
                enabled = true;
                return "|AK";
            case "|CD":
                enabled = false;
                return "|AK";
            case "|RP":
                if (!printerPresent) {
                    return "|PX";
                }
                if (paperOut) {
                    return "|PB";
                }
                if (jobRequested) {
                    return "|PP";
                }
                jobRequested = true;
                jobConfirmed = false;
                page = new StringBuilder();
                return "|PA";
            case "|CK":
                if (!jobRequested) {
                    return "|NB";
                }
                jobConfirmed = true;
                return "|AK";
            case "|CP":
                if (!jobConfirmed) {
                    return "|NB";
                }
                page.append(command.substring(3));
                return "|AK";
            case "|CL":
                if (!jobConfirmed) {
                    return "|NB";
                }
                printed.add(page.toString());
                jobRequested = false;
                jobConfirmed = false;
                return "|AK";
            default:
                return "|NK";
        }
    }
}
