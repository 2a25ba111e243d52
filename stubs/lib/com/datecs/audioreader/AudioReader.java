// Stand-in for the Datecs audio reader SDK's AudioReader: a magnetic-stripe reader on the headset
// jack. swipe(raw) (called by a test, in the place of a card going through the reader) hands it the
// raw track 1 bytes ("%B<number>^<LAST/FIRST>^<YYMM>...?"); waitForCard returns with that card and
// getFinancialCardData gives the fields the reader reads from it, the number masked as set.
package com.datecs.audioreader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioReader {

    public static class CardInfo {
        /** 0: a financial card. */
        public int cardType;
    }

    public static class FinancialCard {
        public String holder;
        public String number;
        public int month;
        public int year;
        /** A format byte (the format in its upper five bits; 0: plain track data), then the track. */
        public byte[] data;
    }

    public static class Identification {
        public String name;
        public String version;
    }

    public static class EMSRInformation {
        public String name;
        public String serial;
        public String version;
    }

    private static final String SERIAL = "STANDIN0001";
    private static final BlockingQueue<byte[]> SWIPES = new LinkedBlockingQueue<>();

    private boolean powered;
    private boolean mask;
    private int maskFirst;
    private int maskLast;
    private byte[] track;

    AudioReader() {
    }

    public static void swipe(byte[] raw) {
        SWIPES.add(raw.clone());
    }

    public void powerOn() throws IOException {
        powered = true;
    }

    public void powerOff() throws IOException {
        powered = false;
    }

    public void close() throws IOException {
        powered = false;
    }

    /**
     * The track arguments are ignored in this stub; it only checks power, unlike the Datecs
     * reader, which sets its track reading.
     */
    public void setMagneticCardMode(int tracks, int track1, int track2, int track3) throws IOException {
        checkPowered();
    }

    public void setMagneticCardMaskMode(boolean mask, int first, int last) throws IOException {
        checkPowered();
        this.mask = mask;
        this.maskFirst = first;
        this.maskLast = last;
    }

    public CardInfo waitForCard(int timeoutMs) throws IOException {
        checkPowered();
        try {
            // Cards come from a queue shared by all readers and filled by swipe, not from the
            // headset jack. A timeout leaves track null, and the IOException follows.
            track = SWIPES.poll(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (track == null) {
            throw new IOException("no card swiped");
        }
        CardInfo info = new CardInfo();
        String text = new String(track, StandardCharsets.US_ASCII);
        // Only the %B prefix is examined to decide the card type.
        info.cardType = text.startsWith("%B") ? 0 : 1;
        return info;
    }

    public FinancialCard getFinancialCardData() throws IOException {
        checkPowered();
        if (track == null) {
            throw new IOException("no card");
        }
        String text = new String(track, StandardCharsets.US_ASCII);
        String[] fields = text.substring(2).split("\\^");
        if (fields.length < 3 || fields[2].length() < 4) {
            throw new IOException("unreadable track");
        }
        FinancialCard card = new FinancialCard();
        card.number = masked(fields[0]);
        card.holder = fields[1].trim();
        try {
            card.year = Integer.parseInt(fields[2].substring(0, 2));
            card.month = Integer.parseInt(fields[2].substring(2, 4));
        } catch (NumberFormatException e) {
            throw new IOException("unreadable expiry");
        }
        card.data = new byte[track.length + 1];
        System.arraycopy(track, 0, card.data, 1, track.length);
        return card;
    }

    public Identification getIdent() throws IOException {
        checkPowered();
        Identification ident = new Identification();
        // Fixed in this stub, unlike a real Datecs reader, which reports its own name and version.
        ident.name = "Stand-in audio reader";
        ident.version = "1.0";
        return ident;
    }

    public String getSerialNumber() throws IOException {
        checkPowered();
        return SERIAL;
    }

    public EMSRInformation emsrGetInformation() throws IOException {
        checkPowered();
        EMSRInformation info = new EMSRInformation();
        info.name = "Stand-in EMSR";
        info.serial = SERIAL;
        info.version = "1.00";
        return info;
    }

    private String masked(String number) {
        if (!mask || number.length() <= maskFirst + maskLast) {
            return number;
        }
        StringBuilder out = new StringBuilder(number.substring(0, maskFirst));
        for (int i = maskFirst; i < number.length() - maskLast; i++) {
            out.append('*');
        }
        return out.append(number.substring(number.length() - maskLast)).toString();
    }

    private void checkPowered() throws IOException {
        if (!powered) {
            throw new IOException("reader is off");
        }
    }
}
