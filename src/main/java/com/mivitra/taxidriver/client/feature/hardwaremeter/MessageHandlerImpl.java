package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.os.Handler;

/**
 * Turns the connector's callbacks into messages for the hardware Handler: 11 connecting, 12
 * connected, 13 connect failed or disconnected, 14 connection lost (each with the device name
 * where there is one), 21 a reply read, 22 bytes written.
 */
public class MessageHandlerImpl {
    public static final int MESSAGE_CONNECTING = 11;
    public static final int MESSAGE_CONNECTED = 12;
    public static final int MESSAGE_DISCONNECTED = 13;
    public static final int MESSAGE_CONNECTION_LOST = 14;
    public static final int MESSAGE_READ = 21;
    public static final int MESSAGE_WRITE = 22;

    private final Handler handler;

    public MessageHandlerImpl(Handler handler) {
        this.handler = handler;
    }

    public void onConnecting(String deviceName) {
        handler.obtainMessage(MESSAGE_CONNECTING, deviceName).sendToTarget();
    }

    public void onConnected(String deviceName) {
        handler.obtainMessage(MESSAGE_CONNECTED, deviceName).sendToTarget();
    }

    public void onDisconnected() {
        handler.obtainMessage(MESSAGE_DISCONNECTED).sendToTarget();
    }

    public void onConnectionLost() {
        handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
    }

    public void onRead(String response) {
        handler.obtainMessage(MESSAGE_READ, response).sendToTarget();
    }

    public void onWrite(byte[] written) {
        handler.obtainMessage(MESSAGE_WRITE, written).sendToTarget();
    }
}
