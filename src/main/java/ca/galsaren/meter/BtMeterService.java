/*
 * Owns the Bluetooth serial link to the meter. onCreate registers local receivers for connect,
 * disconnect, disconnected and sendCommand broadcasts, turns the adapter on if needed, and starts
 * connect when the application is not yet connected. connect runs attemptConnection on its own
 * thread, which opens an RFCOMM socket to the stored address. On success it starts a
 * BtStreamManager thread over the socket's streams and broadcasts "galsaren.connected". setState
 * mirrors each state change into BtMeterApplication and broadcasts it; MYSOCKET is swapped and
 * closed only under this service's monitor.
 */
package ca.galsaren.meter;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BtMeterService extends Service {
	
    // Debugging
    private static final String logTag = "BtMeterService";
    // Name of the connected device
    public static final String DEVICE_NAME = "device_name";
    // Serial port profile UUID
    private static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    
    // Member fields
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice remoteDevice;
    /**
     * Replaced or cleared by attemptConnection, closeConnection and disconnect; attemptConnection
     * compares its local copy against this field to detect a teardown during a blocking connect.
     */
    private BluetoothSocket MYSOCKET = null;
    private BtStreamManager streamManager;
    private InputStream iStream = null;
    private OutputStream oStream = null;
    
	private Thread connectThread;
	private Thread streamThread;
	/**
	 * 0 idle, 1 connecting, 2 connected; written only by setState.
	 */
	private int connectionState;
    
	private final IBinder binder = new LocalBinder();
	private String meterAddress = "";

	/**
	 * Exposes no methods, so binding gives clients only a handle to the running service.
	 */
	public class LocalBinder extends Binder {
	}

	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerLocalReceiver(connectReceiver, new IntentFilter("galsaren.connect"));
		registerLocalReceiver(disconnectReceiver, new IntentFilter("galsaren.disconnect")); 
		registerLocalReceiver(disconnectedReceiver, new IntentFilter("galsaren.disconnected"));
		registerLocalReceiver(sendCommandReceiver, new IntentFilter("galsaren.sendCommand"));

        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available!", Toast.LENGTH_LONG).show();
        } else {
        	
        	// enable() returns before the radio is on, so the connect call below can still find
        	// the adapter disabled and report that Bluetooth could not be enabled.
        	if (!bluetoothAdapter.isEnabled()){
        		bluetoothAdapter.enable();
        	}
        	
        	if (!BtMeterApplication.getAppInstance().isMeterConnected()){
        		connect();
        	}
        }	    
	}

    // The BroadcastReceiver that listens for connect requests and
    // connects to the stored meter
    private final BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the bluetooth device object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Both branches call connect(), which always targets the stored meter address, not
            // this device; an unbonded device only adds a toast.
            int bondState = device.getBondState();
            
            // Attempt to connect to the device
            if (bondState == BluetoothDevice.BOND_BONDED){
            	connect();
            } else {
                Toast.makeText(context, "Initiating pairing request", Toast.LENGTH_LONG).show();
                connect();
            }

        }
    };
    
    // The BroadcastReceiver that listens for disconnect and tears down connection
    private final BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            disconnect();
        }
    };
    
    // The BroadcastReceiver that marks the connection as gone
    private final BroadcastReceiver disconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only resets the state to 0; the socket and stream thread are left as they are.
            setState(0);
        }
    };
    
    // Allows other components to send commands through the meter connection
    private final BroadcastReceiver sendCommandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            byte[] messageBytes = intent.getByteArrayExtra("MSG");
            // Bytes go to the stream manager created by the latest successful connection.
            writeBytes(messageBytes);
        }
    };
	
	public void onDestroy(){
		unregisterLocalReceiver(connectReceiver);
		unregisterLocalReceiver(disconnectReceiver);
		unregisterLocalReceiver(disconnectedReceiver);
		unregisterLocalReceiver(sendCommandReceiver);
		closeConnection();
		setState(0);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}
	
	public void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter intent){
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intent);
	}
	
	public void unregisterLocalReceiver(BroadcastReceiver receiver){
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}

	
	private void writeBytes(byte[] msg) {
		streamManager.write(msg);	
	}
	
    /**
     * Close errors are ignored and the field is cleared either way. The stream thread is only
     * interrupted; streamManager and the thread fields keep their references.
     */
    private synchronized void closeConnection() {
        if (MYSOCKET != null) {
            try {
                MYSOCKET.close();
            } catch (IOException e) {
            }
            MYSOCKET = null;
        }
        if (streamThread != null) {
            streamThread.interrupt();
        }
    }

    public void connect() {
        closeConnection();

        Log.i(logTag, "Attempting to connect...");
        setState(1);
        
        // Get a BluetoothDevice object
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
        	meterAddress = BtMeterApplication.getAppInstance().getStoredMeterAddress();
        	
        	if (meterAddress.length() <= 0){
        		Toast.makeText(this, "No Bluetooth Meter Chosen", Toast.LENGTH_LONG).show();
        	} else {
        		// checkBluetoothAddress accepts only the colon-separated form with uppercase hex
        		// digits.
        		if( BluetoothAdapter.checkBluetoothAddress(meterAddress)){
        			// The socket connect blocks, so it runs off the main thread. Failures that
        			// escape attemptConnection reset the state here.
        			connectThread = new Thread(new Runnable() {
	        			public void run() {
	        				try {
	        					attemptConnection();
		        			} catch (IOException e) {
		        				Log.e(logTag, "Connection attempt failed...", e);
		        				setState(0);
	        				} catch (InterruptedException e) {
	        				}
	        			}
	        		 });
	        		connectThread.start();
        		} else {
        			Toast.makeText(this, "Invalid Bluetooth Address!", Toast.LENGTH_LONG).show();
        		}
        	}
        } else {
            Toast.makeText(this, "Unable to enable Bluetooth!", Toast.LENGTH_LONG).show();
        }
    }
    
    
    private void attemptConnection() throws IOException, InterruptedException {
		if (!bluetoothAdapter.isEnabled()) {
	        Toast.makeText(this, "Bluetooth is not enabled!", Toast.LENGTH_LONG).show();
		}
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		remoteDevice = adapter.getRemoteDevice(meterAddress);
		
		if (!BtMeterApplication.getAppInstance().isMeterConnected()){
			// Discovery is cancelled because an ongoing scan slows a new RFCOMM connection.
			bluetoothAdapter.cancelDiscovery();
			
			final BluetoothSocket socket;
			// The socket is swapped under the lock, but the blocking connect below runs outside
			// it. This lets disconnect and closeConnection still enter and close the socket to
			// abort the attempt.
			synchronized (this) {
				if (MYSOCKET != null){
					MYSOCKET.close();
					MYSOCKET = null;
				}
				
				MYSOCKET = remoteDevice.createRfcommSocketToServiceRecord(sppUuid);
				socket = MYSOCKET;
			}
			
			try {
				socket.connect();
				synchronized (this) {
					// If MYSOCKET was replaced or cleared while connect blocked, the attempt
					// counts as failed instead of wiring up a stale socket.
					if (socket == MYSOCKET && socket.isConnected()){
						setState(2);
						setupStreams();
					} else {
						throw new IOException();
					}
				}
				
			} catch (IOException e) {
				Log.e(logTag, "Connection attempt failed...", e);
				// Pauses one second before the state drops back to 0.
				Thread.sleep(1000);
				setState(0);
			}
		}
	}

	private void setupStreams() throws IOException {
		Log.i(logTag, "Connected to meter");
		// Runs under the service lock right after setState(2), so listeners get
		// "galsaren.connectionChanged" with 2 before "galsaren.connected".
		iStream = MYSOCKET.getInputStream();
        oStream = MYSOCKET.getOutputStream();
        streamManager = new BtStreamManager(this, iStream, oStream);
        streamThread = new Thread(streamManager);
        streamThread.start();
        
        broadcast(new Intent("galsaren.connected"));
	}
	
	private void broadcast(Intent intent){
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
     * Set the current connection state
     * @param state  The new connection state
     */
	
	private void setState(int state){
		// Order: local field, then the application's copies, then the broadcast, so a listener
		// reacting to the broadcast already reads the new state from BtMeterApplication.
		connectionState = state;
		
		final BtMeterApplication app = BtMeterApplication.getAppInstance();
		app.setConnectionState(state);
		app.setMeterConnected((state == 2));
		
		// Broadcast the new state so listeners can update
		final Intent bcastIntent = new Intent("galsaren.connectionChanged");
		bcastIntent.putExtra("CONNECTION_STATE", state);
		broadcast(bcastIntent);
	}
	
	/**
     * Return the current connection state. */
    public synchronized int getState() {
        return connectionState;
    }

    /**
     * Close the meter connection
     */
	public synchronized void disconnect() {
		Log.i(logTag, "disconnect");

		// Acts only once a connect thread was started and a socket exists.
		if (connectThread != null && MYSOCKET != null) {
			// Not yet connected: closing the socket aborts a blocking connect in attemptConnection
			// and returns, keeping the stored meter; the loop repeats only while close throws.
			while (getState() != 2) {
				try {
					MYSOCKET.close();
					MYSOCKET = null;
					return;
				} catch (IOException e) {
				}
			}
			
			// When connected, the stored meter is forgotten, so a later connect reports no meter
			// chosen until a new address is stored; the state itself is not changed here.
			BtMeterApplication.getAppInstance().setStoredMeterAddress("");
			BtMeterApplication.getAppInstance().setStoredDeviceName("");
			
			try {
				MYSOCKET.close();
				MYSOCKET = null;
				streamThread.interrupt();
			} catch (IOException e) {
			}
		}
	}
}
