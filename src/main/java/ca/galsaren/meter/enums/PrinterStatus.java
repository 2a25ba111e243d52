/*
 * Three printer statuses whose getValue codes 0 to 2 equal their ordinals.
 */
package ca.galsaren.meter.enums;

public enum PrinterStatus {
    UNAVAILABLE(0),
    BUSY(1),
    READY(2);

    private final int value;

    PrinterStatus(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
