package com.mivitra.taxidriver.client.core.app.event;

import com.mivitra.taxidriver.client.core.service.QUpListener;

import io.socket.client.Ack;

import org.json.JSONObject;

/**
 * One request to QUPService: the socket action, its payload and the listener that gets the reply
 * (null when nobody waits for one). The mode tells the service how to send it (0 plain call, 1
 * without a reply handler, 2 before authentication, 3 without error report, 4 connect, 5
 * disconnect, 6 register, 7 log out, 10 accept licence, 11 location ready, 12 leave queue, 13
 * connect meter, 14 disconnect meter, 15 meter command, 16 start location, 17 cancel timers).
 * A request whose reply times out is sent once more after a short wait, then fails.
 */
public class RequestEvent implements Ack {

    private static final int MAX_RETRY = 1;

    private static final long TIME_RETRY = 5000L;

    private final Object object;

    private final String action;

    private final QUpListener listener;

    private int mode;

    private int retry;

    public RequestEvent(Object object, String action, QUpListener listener) {
        this.object = object;
        this.action = action;
        this.listener = listener;
    }

    /**
     * A request with an empty payload.
     */
    public RequestEvent(String action, QUpListener listener) {
        this(new JSONObject(), action, listener);
    }

    public RequestEvent(String action, int mode, QUpListener listener) {
        this(action, listener);
        this.mode = mode;
    }

    public Object getObject() {
        return object;
    }

    public String getAction() {
        return action;
    }

    public QUpListener getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * True once the request has been sent again after a timeout.
     */
    public boolean hasRetry() {
        return retry > 0;
    }

    public long getTimeRetry() {
        return TIME_RETRY;
    }

    public boolean isOverRetry() {
        return retry >= MAX_RETRY;
    }

    public void setRetry() {
        retry++;
    }

    /**
     * The server's acknowledgement of the emit. Replies come as an event of the same name, which
     * QUPService listens for and hands to the listener, so the acknowledgement itself is not read.
     */
    @Override
    public void call(Object... args) {
    }
}
