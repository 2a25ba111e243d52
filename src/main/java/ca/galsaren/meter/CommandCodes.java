package ca.galsaren.meter;

/**
 * Utility class holding command codes for readability
 */

final class CommandCodes {

    public final static byte ACK = 0x41;  // 'A'
    public final static byte BANG = 0x21;  // '!'
    public final static byte CARET = 0x5E;  // '^'
    public final static byte ETX = 0x03;
    public final static byte STX = 0x02;
    public final static byte PASSTHROUGH = 0x70;  // 'p'
    public final static byte UNDERSCORE = 0x5F;  // '_'
    public final static byte YES = 0x59;  // 'Y'

    // The following messages are replies from the device (TX)
    public final static byte BLOCK = 0x42;  // 'B'
    public final static byte CONFIRM = 0x43;  // 'C'
    public final static byte FLUSH = 0x46;  // 'F'
    public final static byte JUMP = 0x4A;  // 'J'
    public final static byte KEEP = 0x4B;  // 'K'
    public final static byte OPEN = 0x4F;  // 'O'
    public final static byte REPORT = 0x52;  // 'R'
    public final static byte LIMIT_REPLY = 0x62;  // 'b'
    public final static byte CLEAR_REPLY = 0x63;  // 'c'
    public final static byte ERASE_REPLY = 0x65;  // 'e'

    // The following messages handle remote control interaction
    public final static byte CLEAR = 0x63;  // 'c'
    public final static byte HEARTBEAT = 0x68;

    // The following messages are used to query the device
    public final static byte END_SESSION = 0x5A;  // 'Z'

    public final static byte FLAG_SET = 0x47;      //'G'
    public final static byte STATUS = 0x53;  // 'S'
    public final static byte WRITE = 0x57;  // 'W'
    public final static byte LIMIT = 0x62;  // 'b'
    public final static byte TEXT_BLOCK = 0x64;  // 'd'
    public final static byte CONFIG = 0x67;  // 'g'
    public final static byte VALUE = 0x69;  // 'i'

    public final static byte TEXT = 0x45;  // 'E'
    public final static byte SERIAL = (byte) 0xC4;
    public final static byte DATE_TIME = (byte) 0xF4;
    public final static byte AP = (byte) 0xFD;

    // The following messages are requests sent to the device
    public final static byte DATA_REQUEST = 0x44;  // 'D'
    public final static byte HISTORY = 0x48;  // 'H'
    public final static byte INFO = 0x49;  // 'I'
    public final static byte NAME = 0x4E;  // 'N'
    public final static byte READ = 0x52;  // 'R'
    public final static byte VERSION = 0x76;  // 'v'
    public final static byte ALARM = 0x61;  // 'a'
    public final static byte ERASE = 0x65;  // 'e'

    /**
     * Taking int lets a byte be passed directly; negative codes such as SERIAL sign-extend and
     * still match their byte constants.
     */
    static boolean isQueryCommand(int command) {
        switch(command) {
            case INFO:
            case HISTORY:
            case NAME:
            case READ:
            case DATA_REQUEST:
            case ALARM:
            case ERASE:
            // CLEAR equals CLEAR_REPLY and ERASE equals ERASE_REPLY, so replies with those codes
            // also match.
            case CLEAR:
                return (true);
            default:
                return(false);
        }
    };

    // Returns true for setter-type commands
    static boolean isSetterCommand(int command) {
        switch(command) {
            case FLUSH:
            case JUMP:
            case KEEP:
            case OPEN:
            // LIMIT shares its value with LIMIT_REPLY, so that reply also counts as a setter.
            case LIMIT:
            case CLEAR:
            case ERASE:
            case READ:
                return (true);
            default:
                return(false);
        }
    };

    // Returns true for commands that only advance the write process;
    // '!' counts only when it carries no data
    static boolean isSpecialCommand(int command, byte[] data) {

        switch(command) {
            case BANG:
                // A '!' with data is a real message and goes to the event handler rather than only
                // releasing the sender.
                if (((data == null) || (data.length==0))) {
                    return(true);
                }
                return(false);
            case END_SESSION:
            case YES:
            case CARET:
            case UNDERSCORE:
                return(true);
            default:
                return(false);
        }
    }

}
