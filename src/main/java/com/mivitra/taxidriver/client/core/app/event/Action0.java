package com.mivitra.taxidriver.client.core.app.event;

/**
 * A piece of work with no argument and no result, run later by DriverActivity.runAction or
 * DriverFragment.subscribeAction.
 */
public interface Action0 {
    void call();
}
