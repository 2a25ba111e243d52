package com.mivitra.taxidriver.client.core.service.event;

/**
 * A change of the dispatch connection that QUPService posts on the bus: the status is the socket
 * event or server action ("reconnect", "reconnecting", "duplicatedAccount", "serverMsg",
 * "doAnything"...), with a return code or a message when the server sent one.
 */
public class SocketEvent {

    public final String status;

    public final int code;

    public final String message;

    public SocketEvent(String status) {
        this(status, 0, null);
    }

    public SocketEvent(String status, int code) {
        this(status, code, null);
    }

    public SocketEvent(String status, String message) {
        this(status, 0, message);
    }

    private SocketEvent(String status, int code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }
}
