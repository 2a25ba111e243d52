/*
 * Builds meter commands through CommandBuilder and hands them to BtMeterService as a
 * "galsaren.sendCommand" local broadcast with the bytes under "MSG". Every public method maps to
 * exactly one builder call. init must supply a Context first. Until then, and whenever
 * BtMeterApplication reports the meter not connected, commands are dropped without error. Some
 * senders first set static fields on BtEventHandler that control how the reply is handled.
 */
package ca.galsaren.meter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Date;

public class BtMessageFactory {
	/**
	 * Applies to printLine only; printLargeBlock sends its text uncut.
	 */
	private final static int maxPrintLength = 64;
	private static Context context = null;
	
	public static void init(Context ctx){
		context = ctx;
	}
	
	private static void sendMessage(byte[] msg){
		Intent bcastIntent = new Intent("galsaren.sendCommand");
		bcastIntent.putExtra("MSG", msg);
		broadcastCommand(bcastIntent);
	}
		
	/**
	 * The flag is static and keeps its last value, so replies to commands sent through plain
	 * sendMessage see whatever the latest call here set.
	 */
	private static void sendMessageWithConfig(byte[] msg, boolean config) {
		BtEventHandler.meterConfigEnabled = config;
		sendMessage(msg);
	}
	
	/**
	 * Dropped commands are not queued, and callers get no signal that nothing was sent.
	 */
	private static void broadcastCommand(Intent bcastIntent){
		if( context != null){
		final BtMeterApplication app = BtMeterApplication.getAppInstance();
			if (app.isMeterConnected()){
				LocalBroadcastManager.getInstance(context).sendBroadcast(bcastIntent);
			}
		}	
	}
	
	public static void ackIt(){
		sendMessage(CommandBuilder.buildEndSession());
	}
	
	public static void clearDailyStats(){
		sendMessage(CommandBuilder.buildStatusRequest());
	}
	
	public static void disableMeter(){
		sendMessage(CommandBuilder.buildFlagOffCommand());
	}
	
	public static void enableMeter(){
		sendMessage(CommandBuilder.buildFlagOnCommand());
	}
	
	public static void getCurrentRate(){
		sendMessage(CommandBuilder.buildAlarmQuery());
	}
	
	public static void getDailyStats(){
		sendMessage(CommandBuilder.buildReadRequest());
	}
	
	public static void getMeterConfig(){
		sendMessageWithConfig(CommandBuilder.buildClearCommand(), true);
	}
	
	public static void getMeterInfo(){
		sendMessage(CommandBuilder.buildEraseCommand());
	}
	
	public static void getMeterStatus(){
		sendMessage(CommandBuilder.buildInfoRequest());
	}
	
	public static void getPrinterStatus(){
		sendMessage(CommandBuilder.buildHistoryRequest());
	}
	
	public static void getTotalStats(){
		sendMessage(CommandBuilder.buildNameRequest());
	}
	
	public static void getTripInfo(){
		sendMessage(CommandBuilder.buildDataRequest());
	}
	
	public static void goVacant(){
		sendMessage(CommandBuilder.buildVersionRequest());
	}
	
	public static void printLine(String line){
		
		// E.g. an 80-character line keeps its first 64 characters.
		if (line.length() > maxPrintLength){
			line = line.substring(0, maxPrintLength);
		}
		// The print fields are written before the command is sent. Config is disabled so the reply
		// updates printerColumns without a config broadcast.
		BtEventHandler.printCommand = 0x45;
		BtEventHandler.printText = line;
		
		sendMessageWithConfig(CommandBuilder.buildClearCommand(), false);
	}
	
	public static void printLargeBlock(String block){
		BtEventHandler.printCommand = 'd';
		BtEventHandler.printText = block;
		sendMessageWithConfig(CommandBuilder.buildClearCommand(), false);
	}
	
	public static void setDateTime(Date date){
		sendMessage(CommandBuilder.buildDateTimeCommand(date));
	}
	
	public static void setExtras(int extras){
		sendMessage(CommandBuilder.buildSerialCommand(extras));
	}
	
	public static void setMeterConfiguration(boolean extraCharge, boolean keyoffInit, boolean autoOff, int taxMTA){
		sendMessageWithConfig(CommandBuilder.buildConfigCommand(extraCharge, keyoffInit, autoOff, taxMTA), true);
	}
	
	public static void setMeterRate(int rate){
		sendMessage(CommandBuilder.buildLimitCommand(rate));
	}
	
	public static void setMeterState(int state){
		sendMessage(CommandBuilder.buildApCommand(state));
	}
	
	public static void setNegotiatedFare(int amount){
		sendMessage(CommandBuilder.buildValueCommand(amount));
	}
}
