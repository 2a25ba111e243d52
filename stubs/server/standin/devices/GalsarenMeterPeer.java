// Stands in for the Galsaren Bluetooth taximeter, reached through Robolectric's Bluetooth shadows.
// It reads framed commands (STX, command, size, data, XOR checksum, ETX), acknowledges each, answers
// queries with report frames built from its own meter state, prints text blocks, and reports its
// state changes (hired, time off, vacant) as the meter does when the driver presses its keys.
package standin.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GalsarenMeterPeer extends BluetoothPeer {
    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    public static final int VACANT = 0;
    public static final int HIRED = 1;
    public static final int TIME_OFF = 2;
    private static final long REPLY_DELAY_MS = 30;

    private volatile boolean enabled;
    private int state = VACANT;
    private int rate = 1;
    private int fareCents;
    private int extrasCents;
    private int paidDistance;
    private final boolean narrowPrinter;
    private final StringBuilder paper = new StringBuilder();
    private final List<Integer> commands = new ArrayList<>();

    /** narrowPrinter: a 32-column printer instead of the 24-column one. */
    public GalsarenMeterPeer(String address, String name, boolean narrowPrinter) {
        super(address, name);
        this.narrowPrinter = narrowPrinter;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public synchronized String getPaper() {
        return paper.toString();
    }

    /** Command codes received, in order. */
    public synchronized List<Integer> getCommands() {
        return new ArrayList<>(commands);
    }

    /** The driver starts a trip on the meter; refused while the app has not enabled the meter. */
    public synchronized boolean hire() {
        if (!enabled || state == HIRED) {
            return false;
        }
        fareCents = 0;
        extrasCents = 0;
        paidDistance = 0;
        changeState(HIRED);
        return true;
    }

    /** The meter runs: fare and paid distance grow while hired. */
    public synchronized void run(int cents, int metres) {
        if (state == HIRED) {
            fareCents += cents;
            paidDistance += metres;
        }
    }

    public synchronized void addExtras(int cents) {
        extrasCents += cents;
    }

    public synchronized void timeOff() {
        changeState(TIME_OFF);
    }

    public synchronized void vacant() {
        changeState(VACANT);
    }

    /** Sends a frame with a wrong checksum, as line noise would. */
    public void sendCorrupt() {
        byte[] frame = frame('A', state());
        frame[frame.length - 2] ^= 0x55;
        send(frame);
    }

    private void changeState(int newState) {
        state = newState;
        send(frame('A', state()));
    }

    private byte[] state() {
        return String.format("%d%d%05d%04d%04d", state, rate, fareCents, extrasCents, 0).getBytes(StandardCharsets.US_ASCII);
    }

    @Override
    protected void serve(InputStream fromApp) {
        try {
            while (true) {
                int b = fromApp.read();
                if (b == -1) {
                    return;
                }
                if (b != STX) {
                    continue;
                }
                int command = fromApp.read();
                int size = fromApp.read();
                byte[] data = new byte[size];
                for (int i = 0; i < size; i++) {
                    data[i] = (byte) fromApp.read();
                }
                int bcc = fromApp.read();
                int etx = fromApp.read();
                int expected = STX ^ command ^ size;
                for (byte d : data) {
                    expected ^= d;
                }
                if (etx != ETX || (expected & 0xff) != bcc) {
                    send(frame('_', new byte[0]));
                    continue;
                }
                // the meter takes a moment to act on a command before it answers
                Thread.sleep(REPLY_DELAY_MS);
                answer(command, data);
            }
        } catch (IOException | InterruptedException e) {
            // link gone
        }
    }

    private synchronized void answer(int command, byte[] data) {
        commands.add(command);
        String text = new String(data, StandardCharsets.US_ASCII);
        switch (command) {
            case 'Z':
                // end of a report session: nothing to answer
                return;
            case 'G':
                enabled = text.equals("1");
                ack();
                return;
            case 'I':
                ack();
                send(frame('J', String.format("%d%d%d", state, 0, enabled ? 1 : 0).getBytes(StandardCharsets.US_ASCII)));
                return;
            case 'D':
                ack();
                send(frame('K', String.format("%08d%08d%04d%08d%08d", fareCents, 0, extrasCents, fareCents + extrasCents, paidDistance)
                        .getBytes(StandardCharsets.US_ASCII)));
                return;
            case 'a':
                ack();
                send(frame('b', String.valueOf(rate).getBytes(StandardCharsets.US_ASCII)));
                return;
            case 'c':
                ack();
                send(frame('c', String.format("0%-4s%-9s%5s%c%05d", "C0DE", "V2.10", "", narrowPrinter ? '2' : '1', 4711)
                        .getBytes(StandardCharsets.US_ASCII)));
                return;
            case 'd':
                // a text block starts with its block type, "2"
                paper.append(text.substring(1));
                ack();
                return;
            case 'E':
                paper.append(text).append('\n');
                ack();
                return;
            case 'v':
                ack();
                changeState(VACANT);
                return;
            default:
                ack();
        }
    }

    private void ack() {
        send(frame('Y', new byte[0]));
    }

    private static byte[] frame(int command, byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(STX);
        out.write(command);
        out.write(data.length);
        out.write(data, 0, data.length);
        int bcc = STX ^ command ^ data.length;
        for (byte d : data) {
            bcc ^= d;
        }
        out.write(bcc);
        out.write(ETX);
        return out.toByteArray();
    }
}
