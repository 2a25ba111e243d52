package com.mivitra.taxidriver.client.feature.request.event;

import com.mivitra.taxidriver.client.core.app.DriverActivity;

import java.util.List;

/**
 * Event that carries the activity classes to be finished.
 */
public class FinishEvent {

    /**
     * Stored as passed in, with no copy and no null check.
     */
    List<Class<? extends DriverActivity>> classList;

    public FinishEvent(List<Class<? extends DriverActivity>> classList) {
        this.classList = classList;
    }



    public List<Class<? extends DriverActivity>> getClassList() {
        return classList;
    }
}
