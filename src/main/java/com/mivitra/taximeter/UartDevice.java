/*
 * Configures a serial device at 115200 baud, 8 data bits, 1 stop bit, parity 0 and flow control 0
 * through UartDeviceBase. Each string the base passes to onDataReceived goes to one replaceable
 * IUartDeviceListener. Start, resume, destroy and write are thin calls into the base methods.
 */
package com.mivitra.taximeter;

import android.app.Activity;
import android.content.Context;

public class UartDevice extends UartDeviceBase {

	protected static final int baudRate = 115200;
	protected static final byte stopBits = 1;
	protected static final byte dataBits = 8;
	protected static final byte parity = 0;
	protected static final byte flowControl = 0;

	protected IUartDeviceListener listener;

	/**
	 * Explicit settings and options replace the class defaults.
	 */
	public UartDevice(int baudRate, byte stopBits, byte dataBits, byte parity, byte flowControl, int options, Activity context, IUartDeviceListener listener,ILogger logger) {
		super(baudRate, stopBits, dataBits, parity, flowControl, options, context,logger);
		this.listener = listener;
	}


	public UartDevice(Activity context, IUartDeviceListener listener,ILogger logger) {
		super(baudRate, stopBits, dataBits, parity, flowControl, 0, context,logger);
		this.listener = listener;
	}

	public UartDevice(Activity context, IUartDeviceListener listener) {
		super(baudRate, stopBits, dataBits, parity, flowControl, 0, context, null);
		this.listener = listener;
	}

	/**
	 * Leaves listener null; subclasses such as KingcomDevice install one afterwards, and until
	 * then received data is dropped.
	 */
	public UartDevice(Context context) {
		super(baudRate, stopBits, dataBits, parity, flowControl, 0, context, null);
		this.listener = null;
	}

	public void setLogger(ILogger logger) {
		this.logger = logger;
	}

	public void setUartListener(IUartDeviceListener listener) {
		this.listener = listener;
	}

	public void startConnection() {
		startUartConnection();
	}

	public void resumeConnection() {
		resumeUartConnection();
	}

	public void destroyConnection() {
		destroyUartConnection();
	}

	@Override
	protected void onDataReceived(String data)
	{
		if (listener != null)
			listener.onReceiveData(data);
	}

	public void write(String data)
	{
		writeData(data);
	}
}
