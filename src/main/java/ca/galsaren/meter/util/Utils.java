/*
 * Stateless byte and string helpers. buildCommand relies on generateBcc to checksum the frame it
 * assembles, and the other methods convert between bytes, hex text, integers, lists and string
 * chunks.
 */
package ca.galsaren.meter.util;

import java.util.LinkedList;

public class Utils {
    public final static boolean D = false;

    /**
     * Parses the bytes as decimal text; unparsable input, including an empty array, returns 0.
     */
    public static int byteArrayToInt(byte[] b) {
        int retval = 0;
        try {
            retval = Integer.parseInt(new String(b));
        }
        catch (NumberFormatException nfe) { }
        return retval;
    }

    final protected static char[] HEX_DIGITS = "0123456789abcdef".toCharArray();
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking stops sign extension, so the byte -1 is written as "ff".
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * The frame is 0x02, CommandID, a length byte, Data, an XOR checksum and 0x03, so it is always
     * Data.length + 5 bytes long.
     */
    public static byte[] buildCommand(byte CommandID, byte[] Data) {
        int i = 0;
        byte [] newCommand = new byte [Data.length + 5];

        newCommand[0] = 0x02;
        newCommand[1] = CommandID;
        newCommand[2] = (byte)Data.length; // LNG
        if (Data.length > 0) {
            for (byte b : Data) {
                newCommand[3 + i] = b;
                i++;
            }
        }
        // With 2 data bytes, i becomes 5, so the checksum covers indexes 0 to 4 and sits at index
        // 5, with 0x03 at index 6.
        i += 3;

        newCommand[i + 0] = Utils.generateBcc(newCommand, i);
        newCommand[i + 1] = 0x03;

        return newCommand;
    }

    public static byte[] convertToByteArray(LinkedList<Byte> buffer) {
        byte[] data = new byte[buffer.size()];
        for (int j = 0; j < buffer.size(); ++j) {
            data[j] = (byte)buffer.get(j);
        }

        return data;
    }

    /**
     * Gives the same lowercase two-digit hex as bytesToHex, but null gives an empty string.
     */
    public static String convertToString(byte[] myByteArray)
    {
        if (myByteArray != null) {
            StringBuffer data = new StringBuffer();
            for (int i = 0; i < myByteArray.length; i++) {
                data.append(String.format("%02x", myByteArray[i]));
            }
            return data.substring(0).trim();
        }
        else {
            return "";
        }
    }

    /**
     * The third argument is a length: copyRange(a, 1, 2) returns a[1] and a[2]; a negative length
     * or a range past the end returns an empty array.
     */
    public static byte [] copyRange(byte[] original, int from, int offset) {
        if (offset < 0) return new byte[0];
        if (original.length < from + offset) return new byte[0];
        byte[] result = new byte[offset];
        System.arraycopy(original, from, result, 0, offset);

        return result;
    }

    public static byte generateBcc(byte[] Data, int Length) {
        int bcc = 0x00;

        for (int i = 0; i < Length; i++) {
            bcc ^= Data[i];
        }

        return (byte)bcc;
    }

    public static String getTextBlock(String text) {
        StringBuilder builder =  new StringBuilder(text.length() + 1).append("2").append(text);
        return builder.toString();
    }

    /**
     * Splits into ceil(length / aChunkSize) pieces, where only the last can be shorter: "abcdefg"
     * split by 3 gives "abc", "def" and "g".
     */
    public static String[] SplitIntoChunks(String aString, int aChunkSize) {
        int length = aString.length();
        int size = length/aChunkSize;
        if (length % aChunkSize != 0){
            size++;
        }
        final String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            final int chunkSize = Math.min(length, aChunkSize);
            result[i] = aString.substring(aChunkSize * i, aChunkSize * i + chunkSize);
            length -= chunkSize;
        }
        return result;
    }

}
