package com.mivitra.taxidriver.client.core.app.event;

/**
 * Toolbar navigation change for the drawer host: 0 shows the up arrow, 1 the drawer toggle.
 */
public class ToolBarNavigationEvent {

    private final int action;

    public ToolBarNavigationEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
