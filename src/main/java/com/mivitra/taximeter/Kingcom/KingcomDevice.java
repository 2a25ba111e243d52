/*
 * Polls a taximeter over UART. A WriteThread sends the car-info command every interval, or the
 * ride-info command while state is 1, and the listener installed in initialize parses framed
 * replies into CarInfo or RideInfo for the IKingcomListener. A car status of STOP_TRIP or END_TRIP
 * requests ride info and sets state to 1; a parsed ride reply sets it back to 0. After more than
 * TIMEOUT_MS without a framed reply, the thread reports STATUS_NOT_CONNETED, rebuilds the
 * connection and exits.
 */
package com.mivitra.taximeter.Kingcom;

import android.app.Activity;
import android.content.Context;

import com.mivitra.taximeter.ILogger;
import com.mivitra.taximeter.IUartDeviceListener;
import com.mivitra.taximeter.UartDevice;

public class KingcomDevice extends UartDevice {

	protected static final String TAG = "KingcomDevice";

	protected volatile boolean running = true;

	/**
	 * Replies without this start and end mark are dropped before lastReceiveTime is updated, so
	 * they do not hold off the timeout.
	 */
	protected static final String PREFIX = "$";
	protected static final String SUFFIX = "#";
	protected static final String CMD_GET_CAR_INFO = "TXG01#"; // Command
																// lay
																// thong
																// tin
																// tren
																// xe
	protected static final String CMD_GET_RIDE_INFO = "TXG02#"; // Command
																 // lay
																 // thong
																 // tin
																 // ket
																 // thuc
																 // cuoc

	protected CarInfo carInfo;
	protected RideInfo rideInfo;

	protected IKingcomListener listener2;

	public static final String STATUS_CONNECTED = "txghw_c";
	public static final String STATUS_NOT_CONNETED = "txghw_not_c";

	/**
	 * 0: get car info
	 * 1: get ride info
	 */
	protected int state = 0;
	/**
	 * A WriteThread keeps looping only while this field still points to it, so nulling it in
	 * destroyConnection retires the thread, and an old thread stops once it sees a replacement.
	 */
	protected volatile WriteThread writeThread;
	protected long interval = 1500;

	/**
	 * Khoi tao
	 * 
	 * @param context
	 *            Context
	 */
	public KingcomDevice(Activity context) {
		super(context);
		listener2 = null;
		initialize();
	}

	/**
	 * Khoi tao
	 * 
	 * @param context
	 *            Context
	 * @param listener
	 *            IKingcomListener
	 */
	public KingcomDevice(Context context, IKingcomListener listener) {
		super(context);
		this.listener2 = listener;
		initialize();
	}

	/**
	 * Khoi tao
	 * 
	 * @param context
	 *            Context
	 * @param listener
	 *            IKingcomListener
	 */
	public KingcomDevice(Context context, IKingcomListener listener, ILogger logger) {
		super(context);
		this.logger = logger;
		this.listener2 = listener;
		initialize();
	}

	protected void initialize() {
		carInfo = new CarInfo();
		rideInfo = new RideInfo();
		this.listener = new IUartDeviceListener() {

			@Override
			public void onReceiveData(String data) {
				try {
					data = data.trim();
					if (!data.startsWith(PREFIX) || !data.endsWith(SUFFIX)) {
						return;
					}
					// Any framed reply refreshes the timeout clock, even one matching neither
					// prefix or failing to parse.
					lastReceiveTime = System.currentTimeMillis();
					if (data.startsWith(rideInfo.getDataPrefix())) {
						// Ride data

						if (rideInfo.updateData(data)) {
							if (listener2 != null) {
								// State changes only when listener2 is set, so without a listener
								// polling stays on car info.
								state = 0;
								listener2.onRideChanged(rideInfo);
							}
						}

					} else if (data.startsWith(carInfo.getDataPrefix())) {
						if (carInfo.updateData(data)) {
							if (listener2 != null) {
								if (carInfo.getCarStatus() == CarInfo.STOP_TRIP
										|| carInfo.getCarStatus() == CarInfo.END_TRIP) {
									// A stopped or ended trip is not passed to onCarChanged;
									// getRideInfo replaces rideInfo and sends one ride command,
									// and state 1 keeps polling for it.
									getRideInfo();
									state = 1;
								} else{
									listener2.onCarChanged(carInfo,
											STATUS_CONNECTED);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	long elapsedMs;

	/**
	 * Runs on WriteThread after a timeout: destroyConnection nulls writeThread so startConnection
	 * can start a fresh thread, and resumeConnection then finds it present and starts none. If a
	 * step throws, later steps are skipped and the error is only logged.
	 */
	private void resetConnection(){
		try{
			destroyConnection();
			if (logger != null) {logger.log("Trace", "KC destroyConnection");}
			startConnection();
			if (logger != null) {logger.log("Trace", "KC startConnection");}
			resumeConnection();
			if (logger != null) {logger.log("Trace", "KC resumeConnection");}
		} catch(Exception e){
			if (logger != null) {logger.log("Trace", "KC Loi : " + e.getMessage());}
			e.printStackTrace();
		}
	}

	/**
	 * Thay doi khoang cach giua 2 lan gui command
	 * 
	 * @param interval
	 *            Khoang cach giua 2 lan gui command (milisecond)
	 */
	public void setInterval(long interval) {
		// Values below 1 fall back to 1500, so 0 gives 1500 while 500 stays 500.
		this.interval = interval < 1 ? 1500 : interval;
	}

	protected static final int DEFAULT_INTERVAL_MS = 1500;
	protected static final int TIMEOUT_MS = 20000;
	private long lastReceiveTime;

	protected void startWriteThread() {
		if (writeThread == null) {
			lastReceiveTime = System.currentTimeMillis();
			writeThread = new WriteThread();
			writeThread.start();
		}
	}
	class WriteThread extends Thread {
		@Override
		public void run() {
			while (running && writeThread == this) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (!running || writeThread != this) {
					break;
				}
				elapsedMs = System.currentTimeMillis() - lastReceiveTime;
				// With the default 1500 ms interval and no replies, elapsed time first exceeds
				// 20000 on the 14th wake, at about 21000 ms.
				if (elapsedMs > TIMEOUT_MS) {
					// listener2 is only notified when it is set, as in the receive handler.
					if (listener2 != null)
						listener2.onCarChanged(null, STATUS_NOT_CONNETED);
					if (logger != null) {logger.log("reset", elapsedMs+"");}
					resetConnection();
					break;
				}
				if (state == 0) {
					// A failed write reports not connected but does not reset; only the silence
					// timeout rebuilds the connection.
					if (!writeData(CMD_GET_CAR_INFO) && listener2 != null)
						listener2.onCarChanged(null, STATUS_NOT_CONNETED);
				} else if (state == 1) {
					if (!writeData(CMD_GET_RIDE_INFO) && listener2 != null)
						listener2.onCarChanged(null, STATUS_NOT_CONNETED);
				}
			}
		}
	}

	@Override
	public void startConnection() {
		if (logger != null) {logger.log("Trace", "startConnection startUartConnection");}
		super.startConnection();
		running = true;
		startWriteThread();
	}

	@Override
	public void resumeConnection() {
		if (logger != null) {logger.log("Trace", "resumeConnection startUartConnection");}
		super.startConnection();
		running = true;
		startWriteThread();
	}

	@Override
	public void destroyConnection() {
		super.destroyConnection();
		running = false;
		writeThread = null;
	}

	public void getCarInfo() {
		carInfo = new CarInfo();
		writeData(CMD_GET_CAR_INFO);
	}

	public void getRideInfo() {
		rideInfo = new RideInfo();
		writeData(CMD_GET_RIDE_INFO);
	}
}
