/*
 * connect() stops any earlier threads, looks up the device and starts a ConnectThread. That thread
 * blocks on the socket connect and then hands the socket to connected(), which starts a
 * ConnectedThread to read replies and carry writes. Every state change runs in a method
 * synchronized on the connector. Each thread passes itself into these methods, so a callback from
 * a thread that has since been cancelled or replaced is dropped. All events go out through
 * MessageHandlerImpl.
 */
package com.mivitra.taxidriver.client.feature.hardwaremeter;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * RFCOMM (serial port profile) client for the hardware meter with printer. Commands are ASCII
 * strings of a "|" and a two-letter code, with any text after it, ended by a carriage return;
 * the meter answers with "|" and a two-letter code, each handed on as one reply.
 */
public class BluetoothDeviceConnector {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset ASCII = Charset.forName("US-ASCII");
    private static final char COMMAND_START = '|';
    private static final char COMMAND_END = '\r';
    /**
     * A reply is the "|" plus its two-letter code, so 3 characters in all.
     */
    private static final int REPLY_LENGTH = 3;

    private final MessageHandlerImpl messageHandler;
    private final String address;
    private String name;
    private int state = STATE_NONE;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;

    public BluetoothDeviceConnector(MessageHandlerImpl messageHandler, String address) {
        this.messageHandler = messageHandler;
        this.address = address;
    }

    public synchronized int getState() {
        return state;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public synchronized void connect() {
        // Cancelling first means there is only ever one connect attempt or one open connection at
        // a time.
        stopThreads();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        name = device.getName();
        state = STATE_CONNECTING;
        messageHandler.onConnecting(name);
        connectThread = new ConnectThread(adapter, device);
        connectThread.start();
    }

    public synchronized void disconnect() {
        // onDisconnected is sent only if something was active, so calling disconnect twice reports
        // it once.
        boolean wasActive = state != STATE_NONE;
        stopThreads();
        state = STATE_NONE;
        if (wasActive) {
            messageHandler.onDisconnected();
        }
    }

    /**
     * Writes the command with its terminator; nothing is sent unless connected.
     */
    public void sendAsciiMessage(String message) {
        ConnectedThread connected;
        // The state check and the capture of the thread happen under the lock, but the blocking
        // write runs outside it. If disconnect cancels the thread in between, the write fails and
        // connectionLost sees that the thread is no longer current.
        synchronized (this) {
            if (state != STATE_CONNECTED) {
                return;
            }
            connected = connectedThread;
        }
        // For example, "|AB" goes out as the bytes of "|AB\r".
        connected.write((message + COMMAND_END).getBytes(ASCII));
    }

    /**
     * This is called only from synchronized methods. Closing each socket is what unblocks a
     * pending connect or read.
     */
    private void stopThreads() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private synchronized void connected(ConnectThread from, BluetoothSocket socket) {
        // This attempt was cancelled or replaced while it was connecting, so its socket is closed
        // and nothing is reported.
        if (connectThread != from) {
            close(socket);
            return;
        }
        connectThread = null;
        try {
            connectedThread = new ConnectedThread(socket);
        } catch (IOException e) {
            close(socket);
            connectionFailed(null);
            return;
        }
        state = STATE_CONNECTED;
        connectedThread.start();
        messageHandler.onConnected(name);
    }

    private synchronized void connectionFailed(ConnectThread from) {
        // Only a null caller, coming from connected(), or the current attempt may report a
        // failure.
        if (from != null && connectThread != from) {
            return;
        }
        connectThread = null;
        state = STATE_NONE;
        messageHandler.onDisconnected();
    }

    private synchronized void connectionLost(ConnectedThread from) {
        // The socket is closed even for a stale thread, before the check.
        close(from.socket);
        if (connectedThread != from) {
            return;
        }
        connectedThread = null;
        state = STATE_NONE;
        messageHandler.onConnectionLost();
    }

    private class ConnectThread extends Thread {
        private final BluetoothAdapter adapter;
        private final BluetoothDevice device;
        private BluetoothSocket socket;

        ConnectThread(BluetoothAdapter adapter, BluetoothDevice device) {
            this.adapter = adapter;
            this.device = device;
        }

        @Override
        public void run() {
            // A running discovery scan slows the connect attempt, so it is stopped first.
            adapter.cancelDiscovery();
            try {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // This blocks until the link is up or fails. cancel() closing the socket from
                // another thread makes it throw.
                socket.connect();
            } catch (IOException e) {
                // The socket is still null if createRfcommSocketToServiceRecord threw; close
                // accepts null.
                close(socket);
                connectionFailed(this);
                return;
            }
            connected(this, socket);
        }

        void cancel() {
            // Interrupting does not wake blocking Bluetooth I/O, but closing the socket does.
            interrupt();
            close(socket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;
        private final InputStream input;
        private final OutputStream output;

        ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            input = socket.getInputStream();
            output = socket.getOutputStream();
        }

        @Override
        public void run() {
            StringBuilder reply = new StringBuilder();
            try {
                int b;
                // Bytes are read one at a time; -1 means end of stream.
                while ((b = input.read()) != -1) {
                    char c = (char) b;
                    // A "|" always starts a new reply and drops any partial one. Bytes seen before
                    // a "|" are skipped. For example, "x|AB|CD\r" gives "|AB" and "|CD", while "x"
                    // and "\r" are ignored.
                    if (c == COMMAND_START) {
                        reply.setLength(0);
                    } else if (reply.length() == 0) {
                        continue;
                    }
                    reply.append(c);
                    if (reply.length() == REPLY_LENGTH) {
                        messageHandler.onRead(reply.toString());
                        reply.setLength(0);
                    }
                }
            } catch (IOException e) {
                // closed or dropped
            }
            // Both end of stream and a read error end up here. For a stale thread, only the socket
            // gets closed.
            connectionLost(this);
        }

        /**
         * The method is synchronized on the thread object, so writes from several callers never
         * interleave their bytes.
         */
        synchronized void write(byte[] bytes) {
            try {
                output.write(bytes);
                output.flush();
                messageHandler.onWrite(bytes);
            } catch (IOException e) {
                connectionLost(this);
            }
        }

        void cancel() {
            interrupt();
            close(socket);
        }
    }

    /**
     * The helper accepts null and ignores close errors, so cancel paths can call it more than
     * once.
     */
    private static void close(BluetoothSocket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
