package com.britebex.swiper.unimag;

import java.nio.charset.Charset;

/**
 * The bytes a card reader hands over for one swipe. A reader with encryption sends a framed
 * block (STX, length, header, masked tracks, encrypted tracks, ..., ETX) whose masked track 1 is
 * readable; one without sends the tracks as ASCII text.
 */
public class CardData {

    private static final byte STX = 0x02;
    private static final byte ETX = 0x03;
    private static final int HEADER = 10;
    private static final Charset ASCII = Charset.forName("US-ASCII");

    private final byte[] data;

    public CardData(byte[] data) {
        this.data = data == null ? new byte[0] : data;
    }

    public byte[] getByteData() {
        return data;
    }

    /**
     * A framed block whose card encode type has the encryption bit set.
     */
    public boolean isDataEncrypted() {
        return data.length > HEADER && data[0] == STX && data[data.length - 1] == ETX && (data[3] & 0x80) != 0;
    }

    /**
     * Track 1 as text, starting at its '%' sentinel, or null when the swipe has none.
     */
    public String getT1DataAscii() {
        String track;
        if (isDataEncrypted()) {
            int length = data[5] & 0xff;
            // Bit 0 of the clear/masked status byte tells whether masked track 1 is present.
            if ((data[8] & 0x01) == 0 || length == 0 || HEADER + length > data.length) return null;
            track = new String(data, HEADER, length, ASCII);
        } else {
            track = new String(data, ASCII);
        }
        int start = track.indexOf('%');
        if (start < 0) return null;
        int end = track.indexOf('?', start);
        return end < 0 ? track.substring(start) : track.substring(start, end + 1);
    }

    /**
     * The bytes as lower-case hex.
     */
    public String getStringData() {
        StringBuilder buf = new StringBuilder(data.length * 2);
        for (byte b : data) {
            buf.append(String.format("%02x", b));
        }
        return buf.toString();
    }
}
