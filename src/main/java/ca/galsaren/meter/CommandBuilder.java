/*
 * Builds complete command frames for the meter, each by handing a command code and a data array to
 * Utils.buildCommand. Requests without arguments pass an empty array, while setters encode their
 * arguments as ASCII characters, clamping numbers to a fixed range first. The returned arrays are
 * queued through BtStreamManager.write, whose pending-event handling calls buildTextCommand and
 * buildTextBlockCommand.
 */
package ca.galsaren.meter;

import android.annotation.SuppressLint;

import ca.galsaren.meter.util.Utils;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Holds a bunch of simple helper functions for building commands
 */

class CommandBuilder {

    /**
     * The empty data array gives a frame with a size byte of zero and no data bytes, and the other
     * argument-free requests below build theirs the same way.
     */
    public static byte[] buildEndSession () {
        return Utils.buildCommand(CommandCodes.END_SESSION, new byte[]{});
    }

    public static byte[] buildStatusRequest () {
        return Utils.buildCommand(CommandCodes.STATUS, new byte[]{});
    }

    public static byte[] buildFlagOffCommand () {
        // The flag state travels as one ASCII digit, '0' here and '1' in buildFlagOnCommand.
        return Utils.buildCommand(CommandCodes.FLAG_SET, new byte[]{'0'});
    }

    public static byte[] buildFlagOnCommand () {

        return Utils.buildCommand(CommandCodes.FLAG_SET, new byte[]{'1'});
    }

    public static byte[] buildAlarmQuery () {

        return Utils.buildCommand(CommandCodes.ALARM, new byte[]{});
    }

    public static byte[] buildReadRequest () {
        return Utils.buildCommand(CommandCodes.READ, new byte[]{});
    }

    public static byte[] buildClearCommand () {
        return Utils.buildCommand(CommandCodes.CLEAR, new byte[]{});
    }

    public static byte[] buildEraseCommand () {
        return Utils.buildCommand(CommandCodes.ERASE, new byte[]{});
    }

    public static byte[] buildInfoRequest () {
        return Utils.buildCommand(CommandCodes.INFO, new byte[]{});
    }

    public static byte[] buildHistoryRequest () {
        return Utils.buildCommand(CommandCodes.HISTORY, new byte[]{});
    }

    public static byte[] buildNameRequest () {
        return Utils.buildCommand(CommandCodes.NAME, new byte[]{});
    }

    public static byte[] buildDataRequest () {
        return Utils.buildCommand(CommandCodes.DATA_REQUEST, new byte[]{});
    }

    public static byte[] buildVersionRequest () {
        return Utils.buildCommand(CommandCodes.VERSION, new byte[]{});
    }

    public static byte[] buildTextCommand (String text) {

        // Encoding with US-ASCII turns each character Java cannot map into '?', so the data length
        // always equals the string length.
        return Utils.buildCommand(CommandCodes.TEXT, text.getBytes(Charset.forName("US-ASCII")));
    }

    public static byte[] buildTextBlockCommand (String text) {

        // The text is passed through Utils.getTextBlock before encoding; the caller in
        // BtStreamManager sends chunks whose length is a whole number of printer columns.
        text = Utils.getTextBlock(text);
        return Utils.buildCommand(CommandCodes.TEXT_BLOCK, text.getBytes(Charset.forName("US-ASCII")));
    }

    @SuppressLint("DefaultLocale")
    public static byte[] buildDateTimeCommand (Date date) {

        Calendar myCalendar = Calendar.getInstance();
        myCalendar.setTime(date);

        // Fields run from seconds up to the year, two digits each except a four-digit year, giving
        // 14 digits; Calendar months count from zero, hence the +1.
        String dateStr = String.format(Locale.ENGLISH, "%02d%02d%02d%02d%02d%04d",
                myCalendar.get(Calendar.SECOND),
                myCalendar.get(Calendar.MINUTE),
                myCalendar.get(Calendar.HOUR_OF_DAY),
                myCalendar.get(Calendar.DAY_OF_MONTH),
                myCalendar.get(Calendar.MONTH)+1,
                myCalendar.get(Calendar.YEAR)
        );

        return Utils.buildCommand(CommandCodes.DATE_TIME, dateStr.getBytes());
    }

    public static byte[] buildSerialCommand (int serial) {

        // Max out at 9999 and 0
        if (serial < 0) {
            serial = 0;
        } else if (serial > 9999) {
            serial = 9999;
        }
        // A literal '0' leads the four padded digits, so 42 becomes "00042" and 12345, clamped to
        // 9999, becomes "09999".
        String dateStr = String.format(Locale.ENGLISH, "0%04d",
                serial
        );

        return Utils.buildCommand(CommandCodes.SERIAL, dateStr.getBytes());
    }

    public static byte[] buildConfigCommand (boolean outputEn, boolean decomposePhaseEn, boolean BCDCount, int autoResetDay) {

        // Each flag becomes the character '1' or '0'; autoResetDay is added to '0' without
        // clamping, so only 0 to 9 map to a digit.
        byte[] data = new byte[] {
                (byte) (outputEn ? '1' : '0'),          // Output on 49, off 48
                (byte) (decomposePhaseEn ? '1' : '0'),  // Decompose 49, straight 48
                (byte) (BCDCount ? '1' : '0'),          // BCD 49, straight 48
                (byte) ('0' + autoResetDay)             // Auto reset date
        };

        return Utils.buildCommand(CommandCodes.CONFIG, data);
    }

    public static byte[] buildLimitCommand (int limit) {

        // Max out at 99 and 1
        if (limit < 1) {
            limit = 1;
        } else if (limit > 99) {
            limit = 99;
        }

        String limitText = String.format(Locale.ENGLISH, "%02d",limit);
        // For limit 5 the bytes are '5','0','0','5'; for limit 20 they are '0','0','2','0',
        // because anything above 16 sends '0' first.
        byte[] data = new byte[] {
                (byte) (limit > 16 ? '0' : '0' + limit),  // Limit as one digit, '0' above 16
                (byte) ('0'),                             // Always set CT to 0
                (byte) limitText.charAt(0),               // Two decimal digits of limit
                (byte) limitText.charAt(1)
        };

        return Utils.buildCommand(CommandCodes.LIMIT, data);
    }

    public static byte[] buildApCommand (int apValue) {

        // The fourth and fifth bytes are the raw value 1, not the character '1'; apValue is added
        // to '0' without clamping.
        byte[] data = new byte[] {
                (byte) ('A'),
                (byte) ('P'),
                (byte) (' '),               // Space
                (byte) 1,
                (byte) 1,
                (byte) ('0'+apValue)        // AP value as a digit
        };

        return Utils.buildCommand(CommandCodes.AP, data);
    }

    public static byte[] buildValueCommand (int value) {

        // Max out at 99999 and 0
        if (value < 0) {
            value = 0;
        } else if (value > 99999) {
            value = 99999;
        }
        // After clamping, the value is zero-padded to five digits, so -3 becomes "00000" and 123
        // becomes "00123".
        String dateStr = String.format(Locale.ENGLISH, "%05d",
                value
        );

        return Utils.buildCommand(CommandCodes.VALUE, dateStr.getBytes());
    }

}
