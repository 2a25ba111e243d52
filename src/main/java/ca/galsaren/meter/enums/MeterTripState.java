/*
 * Four trip transitions coded 1 to 4, so getValue is always ordinal() plus one.
 */
package ca.galsaren.meter.enums;

public enum MeterTripState {
    GO_HIRED(1),
    GO_TIME_OFF(2),
    GO_VACANT(3),
    GO_TIME_ON(4);

    private final int value;

    MeterTripState(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
