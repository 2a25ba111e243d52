/*
 * Turns meter replies into local broadcasts. Each incoming intent carries a command byte under
 * "CMD" and a payload under "DATA", and onHandleIntent routes it by command to a parse method.
 * That method reads fixed-width fields at set offsets, converts them with Utils, and returns an
 * intent, or null when the payload is too short. Replies whose command
 * CommandCodes.isSetterCommand accepts also set reportReceived and wake threads waiting on the
 * "RPT_LOCK" monitor. BtMessageFactory sets the static meterConfigEnabled, printCommand and
 * printText before sending, and config replies rewrite printerColumns.
 */
package ca.galsaren.meter;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import ca.galsaren.meter.util.Utils;

public class BtEventHandler extends IntentService {
	public static final String TAG = BtEventHandler.class.getName();
	/**
	 * Set by BtMessageFactory before a config request or a print; when false, a meter config reply
	 * still updates printerColumns but no config intent is broadcast.
	 */
	protected static volatile boolean meterConfigEnabled = true;
	/**
	 * Written by BtMessageFactory before a print: 0x45 from printLine, 'd' from printLargeBlock.
	 */
	protected static int printCommand = 0;
	/**
	 * Stays 24 until a meter config reply of at least 20 bytes arrives; then byte 19 equal to '1'
	 * gives 24 and any other value gives 32.
	 */
	protected static int printerColumns = 24;
	protected static String printText = "";
	/**
	 * String literals are interned, so every "RPT_LOCK" in the program names the same monitor
	 * object; waiters must synchronize on that literal to see this flag and its notifyAll.
	 */
	protected static boolean reportReceived = false; // Guarded by "RPT_LOCK"
	
	public BtEventHandler(){
		super( "BtEventHandler service");
	}

	/**
	 * IntentService runs this on one worker thread, one intent at a time, so parsers never run
	 * concurrently. A missing "CMD" defaults to 0xff and lands in the else branch, like a missing
	 * payload.
	 */
	protected void onHandleIntent(Intent intent) {
		byte cmd = intent.getByteExtra("CMD", (byte)0xff);
		byte[] data = intent.getByteArrayExtra("DATA");
		Intent resp = null;
		
		if (cmd != (byte)0xff && data != null){
			// Command bytes compare as ints; 79 and 82 share parseStatistics and differ only in
			// the TYPE extra (1 and 0).
			switch(cmd){
			case 99:
				resp = parseMeterConfig(data);
				break;
			
			case 79:
				resp = parseStatistics(data, 1);
				break;
			
			case 82:
				resp = parseStatistics(data, 0);
				break;
			
			case 98:
				resp = parseCurrentRate(data);
				break;
				
			case 66:
				resp = parseFailureState(data);
				break;
				
			case 75:
				resp = parseTripInfo(data);
				break;
			
			case 104:
				resp = parseRunningFare(data);
				break;
			
			case 65:
				resp = parseMeterState(data);
				break;
				
			case 70:
				resp = parsePrinterStatus(data);
				break;
				
			case 74:
				resp = parseMeterStatus(data);
				break;
				
			case 101:
				resp = parseMeterInfo(data);
				break;
				
			case 67:
				resp = parseCreditCard(data);
				break;
				
			case 112:
				resp = parsePing(data);
				break;
				
			default:
				// Logs the command as two hex digits plus the payload; resp stays null, but the
				// setter check below still runs.
				Log.w(TAG, "Unknown Message!" + String.format("%02x", cmd) + " : " + Utils.convertToString(data));
				break;	
			}
			
			// Runs whatever the parser returned, so a setter reply with a too-short payload still
			// releases waiters even though nothing is broadcast.
			if (CommandCodes.isSetterCommand(cmd)){
				synchronized ("RPT_LOCK") {
					reportReceived = true;
					"RPT_LOCK".notifyAll();
				}
			}
			
			// Null means the payload was too short, the command was unknown, or a config reply
			// arrived while meterConfigEnabled was false.
			if (resp != null){
				LocalBroadcastManager.getInstance(this).sendBroadcast(resp);
			}
		} else {
			Log.w(TAG, "null data in onHandleIntent");
		}		
	}
	
	private Intent parseCreditCard(byte[] data) {
		Intent resp = null;
		
		// Layout: 19-byte account at 0, 33-byte additional data at 19–51, 8-byte fare at 52–59,
		// optional 10-byte distance at 60–69. new String uses the platform default charset.
		if (data.length >= 60){
			byte[] account = Utils.copyRange(data, 0, 19);
			byte[] additionalData = Utils.copyRange(data, 19, 33);
			byte[] tripFare = Utils.copyRange(data, 52, 8);
			int distance = 0;
						
			resp = new Intent("galsaren.receivedCreditCardData");
			resp.putExtra("ACCOUNT_NUMBER", new String(account));
			resp.putExtra("ADDITIONAL_DATA_FIELDS", new String(additionalData));
			resp.putExtra("TOTAL_FARE", Utils.byteArrayToInt(tripFare));
		
			// Payloads of 60 to 69 bytes still get TOTAL_DISTANCE, set to 0, so receivers always
			// find the key.
			if (data.length >= 70){
				distance = Utils.byteArrayToInt(Utils.copyRange(data, 60, 10));
				resp.putExtra("TOTAL_DISTANCE", distance);
			} else {
				resp.putExtra("TOTAL_DISTANCE", 0);
			}
		}
				
		return resp;
	}
	
	private Intent parseCurrentRate(byte[] data) {
		Intent resp = null;
		int rate = 0;
		
		if (data.length >= 1){
			// Subtracting 0x30 turns an ASCII digit into its value, e.g. '3' (0x33) gives 3.
			rate = data[0] - 0x30;

			// With four or more bytes, bytes 2–3 replace the digit form and byte 1 is never read;
			// a 1- to 3-byte payload keeps the digit value.
			if (data.length >= 4){
				rate = Utils.byteArrayToInt(Utils.copyRange(data, 2, 2));
			}
			
			resp = new Intent("galsaren.receivedCurrentRate");
			resp.putExtra("RATE", rate);
		}
		
		return resp;
	}
	
	/**
	 * An empty payload returns null, so nothing is broadcast.
	 */
	private Intent parseFailureState(byte[] data) {
		if (data.length < 1){
			return null;
		}
		Intent resp = new Intent("galsaren.receivedFailureState");
		resp.putExtra("FAILURE_STATE", data[0] - 0x30);		
		return resp;
	}
	
	private Intent parseMeterConfig(byte[] data) {
		Intent resp = null;
		
		// Needs 20 bytes: 4-byte checksum at 1–4, 9-byte version at 5–13 and the printer flag at
		// 19; bytes 0 and 14–18 are not read.
		if (data.length >= 20){
			byte[] Checksum = Utils.copyRange(data, 1, 4);
			byte[] Version = Utils.copyRange(data, 5, 9);
			byte[] SerialNumber = null;
	
			// Runs before the meterConfigEnabled check, so column width follows every long-enough
			// config reply, including ones sent for a print.
			printerColumns = (data[19] == '1' ? 24 : 32);
			
			if (meterConfigEnabled) {
				resp = new Intent("galsaren.receivedMeterConfig");
				resp.putExtra("FIRMWARE_CHECKSUM", new String(Checksum));
				resp.putExtra("FIRMWARE_VERSION", new String(Version));
				resp.putExtra("PRINTER_COLUMNS", printerColumns);
	
				// 5-byte serial number at 20–24; shorter replies report 0.
				if (data.length >= 25){
					SerialNumber = Utils.copyRange(data, 20, 5);
					resp.putExtra("SERIAL_NUMBER", Utils.byteArrayToInt(SerialNumber));
				} else {
					resp.putExtra("SERIAL_NUMBER", 0);
				}
			}
		}
		
		return resp;
	}
	
	private Intent parseMeterInfo(byte[] data){
		Intent resp = null;
		
		// Needs 27 bytes: 5-byte serial at 0, 10-byte customer ID at 5, 4-byte run number at 15.
		// Bytes 19 and 20 are compared against the raw value 1, not the digit '1' the other
		// parsers use.
		if (data.length >= 27) {
			byte[] serialNumber = Utils.copyRange(data, 0, 5);
			byte[] customerID = Utils.copyRange(data, 5, 10);
			byte[] runNumber = Utils.copyRange(data, 15, 4);
			
			resp = new Intent("galsaren.receivedMeterInfo");
			resp.putExtra("EE_SIZE", (data[20] == 1 ? 64 : 256));
			resp.putExtra("FRAM_SIZE", 2);
			// Stored as a byte extra, so receivers must read it with getByteExtra.
			resp.putExtra("HARDWARE_REVISION", data[22]);
			resp.putExtra("MICRO_SIZE", (data[19] == 1 ? 128 : 256));
			resp.putExtra("RUN_NUMBER", Utils.byteArrayToInt(runNumber));
			resp.putExtra("SERIAL_NUMBER", Utils.byteArrayToInt(serialNumber));
			resp.putExtra("CUSTOMER_ID", new String(customerID));
			// Bytes 25 and 26 are formatted as raw numbers, e.g. {3, 7} gives "3.7".
			resp.putExtra("SPM_VERSION", String.format( "%d.%d", data[25], data[26]));
		}
		
		return resp;	
	}
	
	private Intent parseMeterState(byte[] data){
		if (data.length < 1){
			return null;
		}
		Intent resp = new Intent("galsaren.receivedMeterState");
		resp.putExtra("ACTIVE_STATE", data[0] - 0x30);
		
		// Payloads of 1 to 14 bytes broadcast only ACTIVE_STATE. Longer ones carry a rate digit at
		// 1, a 5-byte fare at 2–6, 4-byte extras at 7–10 and a 4-byte tax at 11–14.
		if (data.length >= 15) {
			int rate = data[1] - 0x30;
			byte[] fare = Utils.copyRange(data, 2, 5);
			byte[] extras = Utils.copyRange(data, 7, 4);
			byte[] mtaTax = Utils.copyRange(data, 11, 4);

			// As in parseCurrentRate, a two-byte rate at 15–16 replaces the single digit when
			// present.
			if (data.length >= 17){
				rate = Utils.byteArrayToInt(Utils.copyRange(data, 15, 2));
			}
			
			resp.putExtra("RATE", rate);
			resp.putExtra("TOTAL_FARE", Utils.byteArrayToInt(fare));
			resp.putExtra("EXTRAS", Utils.byteArrayToInt(extras));
			resp.putExtra("MTA_TAX", Utils.byteArrayToInt(mtaTax));
		}
		
		return resp;
	}
	
	private Intent parseStatistics(byte[] data, int type) {
		Intent resp = null;
		
	    // Byte 0 is the distance unit digit, followed by six 10-byte counters starting at 1, 11,
	    // 21, 31, 41 and 51; an optional 10-byte MTA tax sits at 61–70.
	    if (data.length >= 61) {
	    	byte[] totalFare = Utils.copyRange(data, 1, 10);
	    	byte[] totalExtras = Utils.copyRange(data, 11, 10);
	    	byte[] totalTax = Utils.copyRange(data, 21, 10);
	    	byte[] totalDistance = Utils.copyRange(data, 31, 10);
	    	byte[] totalPaidDistance = Utils.copyRange(data, 41, 10);
	    	byte[] totalTrips = Utils.copyRange(data, 51, 10);
	    	int totalMTATax = 0;
	    	
	    	resp = new Intent("galsaren.receivedMeterStatistics");
	    	resp.putExtra("TYPE", type);
	    	resp.putExtra("DISTANCE_UNIT", data[0] - 0x30);
	    	resp.putExtra("TOTAL_FARE", Utils.byteArrayToInt(totalFare));
	    	resp.putExtra("TOTAL_EXTRAS", Utils.byteArrayToInt(totalExtras));
	    	resp.putExtra("TOTAL_TAX", Utils.byteArrayToInt(totalTax));
	    	resp.putExtra("TOTAL_DISTANCE", Utils.byteArrayToInt(totalDistance));
	    	resp.putExtra("TOTAL_PAID_DISTANCE", Utils.byteArrayToInt(totalPaidDistance));
	    	resp.putExtra("TOTAL_TRIPS", Utils.byteArrayToInt(totalTrips));
	    	if (data.length >= 71) {
	    		totalMTATax = Utils.byteArrayToInt(Utils.copyRange(data, 61, 10));
	    		resp.putExtra("TOTAL_MTA_TAX", totalMTATax);
	    	} else {
	    		resp.putExtra("TOTAL_MTA_TAX", 0);
	    	}
	    } 
       
        return resp;
	}
	
	private Intent parseMeterStatus(byte[] data) {
		Intent resp = null;
		
		// Three ASCII digits at bytes 0–2; fewer bytes return null.
		if (data.length >= 3){
			resp = new Intent("galsaren.receivedMeterStatus");
			resp.putExtra("ACTIVE_STATE", data[0] - 0x30);
			resp.putExtra("FAILURE_STATE", data[1] - 0x30);
			resp.putExtra("WORKING_STATE", data[2] - 0x30);
		}
		
		return resp;
	}
	
	private Intent parsePing(byte[] data){
		Intent resp = null;
		// Unlike the other parsers this always returns an intent, so every ping reply is
		// broadcast; an empty payload reports ACTIVE_STATE 0.
		resp = new Intent("galsaren.receivedPing");
		
		if (data.length >= 1){
			resp.putExtra("ACTIVE_STATE", data[0] - 0x30);
		} else {
			resp.putExtra("ACTIVE_STATE", 0);
		}

		return resp;
	}
	
	/**
	 * An empty payload returns null, so nothing is broadcast.
	 */
	private Intent parsePrinterStatus(byte[] data){
		if (data.length < 1){
			return null;
		}
		Intent resp = new Intent("galsaren.receivedPrinterStatus");
		resp.putExtra("PRINTER_STATUS", data[0] - 0x30);
		return resp;
	}
	
	private Intent parseRunningFare(byte[] data){
		Intent resp = null;
		
		// 8-byte fare at 0–7 and 8-byte extras at 8–15; a 4-byte MTA tax at 16–19 is read only
		// when present, else 0.
		if (data.length >= 16){
			byte[] tripFare = Utils.copyRange(data, 0, 8);
			byte[] extras = Utils.copyRange(data, 8, 8);
			byte[] mtaTax = null;
			int tax = 0;
			
			resp = new Intent("galsaren.receivedRunningFare");
			resp.putExtra("TOTAL_FARE", Utils.byteArrayToInt(tripFare));
			resp.putExtra("EXTRAS", Utils.byteArrayToInt(extras));
			
			if (data.length >= 20){
				mtaTax = Utils.copyRange(data, 16, 4);
				tax = Utils.byteArrayToInt(mtaTax);
				resp.putExtra("MTA_TAX", tax);
			} else {
				resp.putExtra("MTA_TAX", 0);
			}
		}
		
		return resp;
	}

	private Intent parseTripInfo(byte[] data) {
		Intent resp = null;
		
		// Layout: fare 0–7, tax 8–15, extras 16–19, net total 20–27, paid distance 28–35, then
		// optional MTA tax 36–39 and time delay 40–45.
		if (data.length >= 36){
			byte[] tripFare = Utils.copyRange(data, 0, 8);
			byte[] tripTax = Utils.copyRange(data, 8, 8);
			byte[] tripExtras = Utils.copyRange(data, 16, 4);
			byte[] tripTotal = Utils.copyRange(data, 20, 8);
			byte[] paidDistance = Utils.copyRange(data, 28, 8);
			byte[] mtaTax = null;
			byte[] timeDelay = null;
			
			resp = new Intent("galsaren.receivedTripInfo");
			resp.putExtra("TOTAL_FARE", Utils.byteArrayToInt(tripFare));
			resp.putExtra("TOTAL_TAX", Utils.byteArrayToInt(tripTax));
			resp.putExtra("EXTRAS", Utils.byteArrayToInt(tripExtras));
			resp.putExtra("NET_TOTAL", Utils.byteArrayToInt(tripTotal));
			resp.putExtra("PAID_DISTANCE", Utils.byteArrayToInt(paidDistance));
			
			// Nested so the time delay is read only after the MTA tax; both keys are always set,
			// with 0 for whatever is missing.
			if (data.length >= 40){
				mtaTax = Utils.copyRange(data, 36, 4);
				resp.putExtra("MTA_TAX", Utils.byteArrayToInt(mtaTax));
				
				if (data.length >= 46){
					timeDelay = Utils.copyRange(data, 40, 6);
					resp.putExtra("TIME_DELAY", Utils.byteArrayToInt(timeDelay));
				} else {
					resp.putExtra("TIME_DELAY", 0);
				}
			} else {
				resp.putExtra("MTA_TAX", 0);
				resp.putExtra("TIME_DELAY", 0);
			}
		}

		return resp;
	}
}
