/*
 * Six meter states, each holding a fixed integer code from 0 to 5 that getValue returns.
 */
package ca.galsaren.meter.enums;

public enum MeterState {
    VACANT(0),
    HIRED(1),
    TIME_OFF(2),
    TIME_OFF_PAYMENTS(3),
    OFF_DUTY(4),
    DISABLED(5);

    private final int value;

    MeterState(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
