/*
 * Names failure conditions, each carrying a fixed integer code from getValue; the codes jump from
 * 6 to 9, so they differ from ordinal().
 */
package ca.galsaren.meter.enums;

public enum FailureState {
    NO_FAILURE(0),
    INTERNAL_NVRAM_FAILURE1(1),
    INTERNAL_NVRAM_FAILURE2(2),
    EXTERNAL_NVRAM_FAILURE1(3),
    PRINTER_FAILURE(4),
    ROM_CHECKSUM_ERROR(5),
    EXTERNAL_NVRAM_FAILURE2(6),
    UNDETERMINED_ERROR(9);

    private final int value;

    FailureState(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
