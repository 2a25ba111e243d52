package com.mivitra.taximeter;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * UART link over a USB serial adapter (CDC ACM) through the USB host API: the first attached
 * device with a bulk IN/OUT pair is opened, its line coding set, and a read thread hands each
 * received line to onDataReceived.
 */
public abstract class UartDeviceBase {

	protected static final Charset ASCII = Charset.forName("US-ASCII");
	private static final int SET_LINE_CODING = 0x20;
	private static final int SET_CONTROL_LINE_STATE = 0x22;
	private static final int WRITE_TIMEOUT_MS = 1000;

	protected int baudRate;
	protected byte stopBits;
	protected byte dataBits;
	protected byte parity;
	protected byte flowControl;
	protected int options;
	protected Context context;
	protected ILogger logger;

	protected UsbManager usbManager;
	protected UsbDeviceConnection connection;
	protected UsbInterface dataInterface;
	protected UsbEndpoint endpointIn;
	protected UsbEndpoint endpointOut;
	protected ReadThread readThread;

	public UartDeviceBase(int baudRate, byte stopBits, byte dataBits, byte parity, byte flowControl, int options, Context context, ILogger logger) {
		this.baudRate = baudRate;
		this.stopBits = stopBits;
		this.dataBits = dataBits;
		this.parity = parity;
		this.flowControl = flowControl;
		this.options = options;
		this.context = context;
		this.logger = logger;
		this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
	}

	/**
	 * Called on the read thread with each line received, its line ending included.
	 */
	protected abstract void onDataReceived(String data);

	/**
	 * Opens the first attached serial device this app may use; does nothing while a link is open.
	 */
	protected synchronized void startUartConnection() {
		if (connection != null || usbManager == null) {
			return;
		}
		for (UsbDevice device : usbManager.getDeviceList().values()) {
			if (!usbManager.hasPermission(device) || !findEndpoints(device)) {
				continue;
			}
			UsbDeviceConnection opened = usbManager.openDevice(device);
			if (opened == null) {
				continue;
			}
			if (!opened.claimInterface(dataInterface, true)) {
				opened.close();
				continue;
			}
			connection = opened;
			configure(device);
			readThread = new ReadThread(connection, endpointIn);
			readThread.start();
			log("UART", "opened " + device.getDeviceName());
			return;
		}
		log("UART", "no serial device");
	}

	protected void resumeUartConnection() {
		startUartConnection();
	}

	protected synchronized void destroyUartConnection() {
		if (readThread != null) {
			readThread.cancel();
			readThread = null;
		}
		if (connection != null) {
			connection.releaseInterface(dataInterface);
			connection.close();
			connection = null;
			log("UART", "closed");
		}
	}

	/**
	 * Sends the text as ASCII; false when no link is open or the transfer fails.
	 */
	protected boolean writeData(String data) {
		UsbDeviceConnection current;
		UsbEndpoint out;
		synchronized (this) {
			current = connection;
			out = endpointOut;
		}
		if (current == null || data == null) {
			return false;
		}
		byte[] bytes = data.getBytes(ASCII);
		return current.bulkTransfer(out, bytes, bytes.length, WRITE_TIMEOUT_MS) == bytes.length;
	}

	private boolean findEndpoints(UsbDevice device) {
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			UsbInterface usbInterface = device.getInterface(i);
			UsbEndpoint in = null;
			UsbEndpoint out = null;
			for (int j = 0; j < usbInterface.getEndpointCount(); j++) {
				UsbEndpoint endpoint = usbInterface.getEndpoint(j);
				if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
					continue;
				}
				if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
					in = endpoint;
				} else {
					out = endpoint;
				}
			}
			if (in != null && out != null) {
				dataInterface = usbInterface;
				endpointIn = in;
				endpointOut = out;
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the CDC line coding (rate, stop bits, parity, data bits) on the control interface and
	 * raises DTR, and RTS when flow control is on.
	 */
	private void configure(UsbDevice device) {
		int controlIndex = 0;
		for (int i = 0; i < device.getInterfaceCount(); i++) {
			if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
				controlIndex = device.getInterface(i).getId();
			}
		}
		byte[] lineCoding = new byte[] {
				(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
				(byte) (stopBits == 2 ? 2 : 0), parity, dataBits };
		int requestType = UsbConstants.USB_TYPE_CLASS | 0x01;
		connection.controlTransfer(requestType, SET_LINE_CODING, 0, controlIndex, lineCoding, lineCoding.length, WRITE_TIMEOUT_MS);
		connection.controlTransfer(requestType, SET_CONTROL_LINE_STATE, flowControl != 0 ? 0x03 : 0x01, controlIndex, null, 0, WRITE_TIMEOUT_MS);
	}

	protected void log(String subject, String content) {
		if (logger != null) {
			logger.log(subject, content);
		}
	}

	/**
	 * Queues one packet-sized read at a time and splits what arrives into lines.
	 */
	protected class ReadThread extends Thread {
		private final UsbDeviceConnection readConnection;
		private final UsbEndpoint endpoint;
		private volatile boolean running = true;
		private UsbRequest request;

		ReadThread(UsbDeviceConnection readConnection, UsbEndpoint endpoint) {
			this.readConnection = readConnection;
			this.endpoint = endpoint;
			request = new UsbRequest();
			request.initialize(readConnection, endpoint);
		}

		void cancel() {
			running = false;
			request.close();
			interrupt();
		}

		@Override
		public void run() {
			StringBuilder line = new StringBuilder();
			ByteBuffer buffer = ByteBuffer.allocate(Math.max(endpoint.getMaxPacketSize(), 1));
			while (running) {
				buffer.clear();
				try {
					if (!request.queue(buffer, buffer.capacity()) || readConnection.requestWait() != request) {
						break;
					}
				} catch (RuntimeException e) {
					// the request was closed under the wait
					break;
				}
				for (int i = 0; i < buffer.position(); i++) {
					char c = (char) (buffer.get(i) & 0xff);
					line.append(c);
					if (c == '\n') {
						if (running) {
							onDataReceived(line.toString());
						}
						line.setLength(0);
					}
				}
			}
		}
	}
}
