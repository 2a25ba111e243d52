package ca.galsaren.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ca.galsaren.meter.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A simple bidirectional Bluetooth connection manager based on streams
 * A message shall follow the basic format:
 * STX Command Size Data[0] Data[1] ... Data[n] BCC ETX
 * STX - Start of TeXT: 0x02 (1 byte)
 * Command Code: 1 byte indicating the command
 * Size: number of data bytes (1 byte)
 * Data: A series of data bytes
 * BCC - XOR checksum of STX, command, size and data bytes
 * ETX - End of TeXT: 0x03 (1 byte)
 */
public class BtStreamManager implements Runnable {

    private static final boolean DEBUG_DISABLED = false;
    private static final int MAX_CHUNK_SIZE = 254;           // Max bytes of text sent in one block
    private static final int HEADER_SIZE = 5;
    private static final int ACK_TIMEOUT_MS = 2000;

    private static final String LOG_TAG = BtStreamManager.class.getSimpleName();

    // Our receive buffer
    protected LinkedList<Byte> rxBuffer;
    // Our receive state handling things
    enum ReceiveState {
        GOT_STX(1),
        GOT_CMD(2),
        GOT_SIZE(3),
        GOT_DATA(4),
        GOT_BCC(4),
        GOT_ETX(5);

        private int value;
        ReceiveState(int value) {
            this.value = value;
        }

        public final int getValue(){
            return value;
        }
    }

    protected volatile boolean running;

    private OutputStream output; // THE GENERAL DEVICE WHICH WE WILL WRITE TO
    private InputStream input; // THE GENERAL DEVICE WHICH WE WILL READ FROM
    private WeakReference<Context> contextRef;
    protected ExecutorService executor;
    protected LinkedBlockingQueue<byte[]> writeQueue;

    /**
     * These parser fields belong to each instance, so every manager starts with a fresh parse
     * state.
     */
    private byte command = 0;
    private byte dataSize = 0;
    private byte receivedBcc = 0;
    /**
     * The run loop only calls processBuffer once rxBuffer holds this many bytes, so a header is
     * parsed in one pass.
     */
    private int bytesNeeded = HEADER_SIZE;
    private int checksum = 0;

    private ReceiveState state = ReceiveState.GOT_STX;
    protected LinkedList<Byte> dataBuffer = null;

    protected final String ackLock = "ACK_LOCK";
    protected final String rptLock = "RPT_LOCK";
    private boolean ackReceived = false; // Guarded by ackLock

    public BtStreamManager(Context context, InputStream in, OutputStream out) {
        input = in;
        output = out;
        dataBuffer = new LinkedList<Byte>();
        rxBuffer = new LinkedList<Byte>();
        contextRef = new WeakReference<Context>(context);
        writeQueue = new LinkedBlockingQueue<byte[]>();
        executor = Executors.newSingleThreadExecutor();
    }

    public synchronized void doWrite(byte[] buffer) throws IOException {
            output.write(buffer);
            output.flush();
    }

    /*
    Processes the receive buffer rxBuffer and removes the processed bytes
     */
    private void processBuffer() throws IOException {

        // The switch order is the frame order; a failed BCC or ETX check drops the frame silently
        // and hunts for the next STX.
        while (!rxBuffer.isEmpty()) {
            byte datum = rxBuffer.pollFirst();   // Get first element in list and remove it
            switch (state) {
                case GOT_STX:
                    if (datum == CommandCodes.STX) {
                        state = ReceiveState.GOT_CMD;
                    }
                    break;

                case GOT_CMD:
                    command = datum;
                    state = ReceiveState.GOT_SIZE;
                    break;

                case GOT_SIZE:
                    // Size is a signed byte, so it is read as unsigned wherever it is counted; the
                    // header limits data to 255.
                    dataSize = datum;
                    // The BCC covers STX, command, size and data, so it is seeded here with the
                    // header bytes before any data arrives.
                    checksum = command ^ (int)CommandCodes.STX;
                    checksum = checksum ^ (int)dataSize;
                    if (dataSize == 0) {
                        state = ReceiveState.GOT_BCC;
                    } else {
                        // Bytes needed is size plus BCC and ETX
                        bytesNeeded = (dataSize & 0xFF) + 2;
                        state = ReceiveState.GOT_DATA;
                        dataBuffer.clear();
                        // Returning makes run() wait for bytesNeeded bytes, so the data, BCC and
                        // ETX are then parsed in one pass.
                        return; // Wait until the rest of the message has arrived
                    }
                    break;

                case GOT_DATA:
                    checksum ^= (int) datum;
                    dataBuffer.add(datum);
                    if (dataBuffer.size() == (dataSize & 0xFF)) {
                        state = ReceiveState.GOT_BCC;
                    };
                    break;

                case GOT_BCC:
                    receivedBcc = datum;
                    state = ReceiveState.GOT_ETX;
                    break;

                case GOT_ETX:
                    // The byte cast keeps only the low 8 bits of the int XOR, matching the
                    // one-byte BCC on the wire.
                    if ((receivedBcc == (byte) checksum) && (datum == CommandCodes.ETX)) {
                        byte[] data = null;
                        if (dataSize != 0) {
                            data = Utils.convertToByteArray(dataBuffer);
                        };
                        // Acks and pass-through replies only wake the sender; every other complete
                        // frame is answered with END_SESSION and handed to BtEventHandler.
                        if ((command == CommandCodes.PASSTHROUGH) || CommandCodes.isSpecialCommand(command, data)) {
                            synchronized (ackLock) {
                                ackReceived = true;
                                ackLock.notifyAll(); // Advance the write process
                            };
                        } else {
                            sendReset(); // Answer a complete message with an end-session command

                            Context ctx = contextRef.get();
                            if (ctx != null) {
                                Intent btMsgIntent = new Intent(ctx, BtEventHandler.class);
                                btMsgIntent.putExtra("CMD", command);
                                btMsgIntent.putExtra("DATA", data);
                                ctx.startService(btMsgIntent);
                            }
                        }

                    }

                    // Reset after every frame, valid or not, so the next pass needs a full header
                    // again.
                    bytesNeeded = HEADER_SIZE;
                    state = ReceiveState.GOT_STX;
            }
        }
    }

    public void run() {

        Log.i(LOG_TAG, "Start run");
        // One byte per read keeps framing simple; the parser alone decides frame boundaries.
        byte[] buffer = new byte[1];

        running = true;

        startSending(); // Start a thread to send whatever is in the queue

        while (running) {
            try {

                // End of stream is treated like a read failure so both take the same disconnect
                // path.
                if (input.read(buffer) == -1) {    // End of stream
                    throw new IOException();
                }
                // Add to buffer and then see if it's enough yet
                rxBuffer.add(buffer[0]);

                if (rxBuffer.size() >= bytesNeeded) {
                    processBuffer();    // Got enough to do something with, so process the buffer and see what we have
                };

            } catch (IOException e) {
                Log.e(LOG_TAG, "disconnected", e);
                executor.shutdownNow();
                broadcastIntent(new Intent("galsaren.disconnected"));
                running = false;
                // Wakes a sender blocked waiting for an ack so it sees running is false and leaves
                // its loop.
                synchronized (ackLock) {
                    ackLock.notifyAll(); // Unblock writes, we have a device failure
                }
                return;
            }


        }
    }

    /**
     * Builds and sends an end-session command to the meter.
     *
     * @throws IOException if write fails
     */
    protected void sendReset() throws IOException {

        final byte[] command = Utils.buildCommand(CommandCodes.END_SESSION, new byte[]{});
        doWrite(command);

    }

    /**
     * Send an intent
     *
     * @param intent Intent to broadcast locally
     * @return always false
     */
    protected boolean broadcastIntent(final Intent intent) {
        Context ctx = contextRef.get();
        if (ctx != null) {
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(intent);
        }
        return false;
    }

    /**
     * Process an event that has been set to send
     */
    private void sendPendingEvent() {

        if (BtEventHandler.printCommand != 0) {
            int columns;
            String textBlock;

            switch (BtEventHandler.printCommand) {
                case CommandCodes.TEXT:
                    textBlock = BtEventHandler.printText;
                    if (textBlock.length() > BtEventHandler.printerColumns) {
                        // Cap the text at the printer's column count
                        textBlock = textBlock.substring(0, BtEventHandler.printerColumns);
                    }
                    write(CommandBuilder.buildTextCommand(textBlock));
                    break;

                case CommandCodes.TEXT_BLOCK:
                    // Rounds the chunk down to whole printer lines; e.g. 32 columns gives
                    // 254/32*32 = 224 characters per block. A column count of zero would divide by
                    // zero.
                    columns = MAX_CHUNK_SIZE / BtEventHandler.printerColumns * BtEventHandler.printerColumns;
                    String [] blocks = Utils.SplitIntoChunks(BtEventHandler.printText, columns);
                    for(int i=0;i<blocks.length;i++) {
                        write(CommandBuilder.buildTextBlockCommand(blocks[i]));
                    }
                    break;

                default:
            }

            // Cleared after sending so each pending print job is queued only once.
            BtEventHandler.printCommand = 0;
            BtEventHandler.printText = "";
        }

    }

    /**
     * Start a new thread to send outgoing messages
     */
    public void startSending() {

        // Stops any earlier sender before starting a new one, so only one thread drains
        // writeQueue.
        executor.shutdownNow();
        executor = Executors.newSingleThreadExecutor();
        Runnable sender = new Runnable() {
            public void run() {
                {
                    while (running) {
                        byte[] data;
                        try {
                            data = writeQueue.take(); // Wait until anything exists in the queue

                            if (data == null) {
                                continue; // Weird, spurious return
                            }

                            synchronized (ackLock) {
                                ackReceived = false;
                            }
                            synchronized (rptLock) {
                                BtEventHandler.reportReceived = false;
                            }
                            try {
                                doWrite(data);
                            } catch (IOException e) {
                                continue;
                            };

                            try {
                                synchronized (ackLock) {
                                    // Sends are paced: the next queued command waits for an ack or
                                    // the timeout, whichever comes first.
                                    if (!ackReceived) ackLock.wait(ACK_TIMEOUT_MS); // This is sent by the message processing for ack/nak-type responses
                                }

                                if (!BtMeterApplication.getAppInstance().isMeterConnected()) {
                                    continue; // Meter not connected, so no point in waiting
                                }

                                // data[1] is the command byte, as index 0 is STX.
                                if (CommandCodes.isQueryCommand(data[1])) {

                                    // Query commands also wait for a report reply before queued
                                    // print text may go out, so print text never interleaves with
                                    // a report.
                                    synchronized (rptLock) {
                                        if (!BtEventHandler.reportReceived) rptLock.wait(ACK_TIMEOUT_MS); // Wait for the report response
                                    }

                                    if (BtMeterApplication.getAppInstance().isMeterConnected()) { // Check just in case

                                        if (!BtEventHandler.meterConfigEnabled) {
                                            sendPendingEvent(); // Send pending events unless meter config is enabled
                                        }
                                    }
                                } else if (data[1] == CommandCodes.TEXT_BLOCK){
                                        try {
                                            // A short pause gives the device time to process a
                                            // text block before the next send.
                                            Thread.sleep(250); // Pause after a text block
                                        } catch (InterruptedException e1) {
                                        }
                                }



                            } catch (InterruptedException e) {
                                continue;   // Interrupted while waiting
                            }

                        } catch (InterruptedException e) {
                            continue;
                        }

                    }   // End while (running)
                }
            }
        };

        executor.execute(sender);

    }

    /**
     * Writes a command to the queue for non-blocking transmission
     * @param command the complete command bytes to send
     */
    public void write (byte[] command) {
        // Returns at once; the sender thread writes it later in queue order.
        writeQueue.add(command); // Should never block, as queue is basically unlimited
    }
}
