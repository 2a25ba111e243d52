package com.mivitra.taxidriver.client.core.app.event;

import java.io.Serializable;

/**
 * Asks QUpMainActivity to show a screen: posted on the bus, or put in an intent as the "event"
 * extra. The action picks the screen (1 current job, 2 inbox, 3 booking, 4 trips, 5 hailing, 6
 * pick-up by meter, 7 drop-off by meter, 8 hardware meter, 9 report, 10 credit); the model, if
 * any, is what that screen opens with.
 */
public class FragmentEvent implements Serializable {

    private final int action;

    private final Object model;

    public FragmentEvent(int action) {
        this(action, null);
    }

    public FragmentEvent(int action, Object model) {
        this.action = action;
        this.model = model;
    }

    public int getAction() {
        return action;
    }

    public Object getModel() {
        return model;
    }
}
