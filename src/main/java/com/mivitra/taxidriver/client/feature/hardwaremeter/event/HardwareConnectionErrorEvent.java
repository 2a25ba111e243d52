/*
 * Holds a single boolean flag that is set at construction and can be changed later through
 * setIsPulsar, describing a connection error.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter.event;

public class HardwareConnectionErrorEvent {
    boolean isPulsar;


    public HardwareConnectionErrorEvent(boolean isPulsar) {
        this.isPulsar = isPulsar;
    }

    public boolean isPulsar() {
        return isPulsar;
    }

    public void setIsPulsar(boolean isPulsar) {
        this.isPulsar = isPulsar;
    }
}
