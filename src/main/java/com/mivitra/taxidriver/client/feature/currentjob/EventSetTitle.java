package com.mivitra.taxidriver.client.feature.currentjob;

/**
 * Event asking to set the title from the current [pick up, drop off, receipt] fragment
 */
public class EventSetTitle {
    /**
     * Carries no data. Subscribers read the title from the page currently shown.
     */
    public EventSetTitle(){

    }
}
