/*
 * Six meter statuses, each with a fixed integer code from 0 to 5 returned by getValue.
 */
package ca.galsaren.meter.enums;

public enum MeterStatus {
    VACANT(0),
    HIRED(1),
    TIME_OFF(2),
    STATISTICS(3),
    MENU(4),
    PROGRAM(5);

    private final int value;

    MeterStatus(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
