/*
 * A disabled or enabled flag, with getValue returning 0 or 1 respectively.
 */
package ca.galsaren.meter.enums;

public enum  WorkingState {
    DISABLED(0),
    ENABLED(1);

    private final int value;

    WorkingState(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
