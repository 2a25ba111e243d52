/*
 * Holds process-wide meter connection state, which BtMeterService writes through
 * setConnectionState and setMeterConnected and BtMessageFactory reads before sending. The chosen
 * meter's name and address persist in default SharedPreferences, with an empty string when none is
 * stored. getAppInstance returns null until onCreate runs. The meter service is started and
 * stopped from here.
 */
package ca.galsaren.meter;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BtMeterApplication extends Application {
	public static final String TAG = BtMeterApplication.class.getName();
	private static BtMeterApplication instance = null;
	/**
	 * 0 idle or lost, 1 connecting, 2 connected, as set by BtMeterService.setState.
	 */
	private int connectionState = 0; 
	/**
	 * BtMeterService sets this true exactly when it sets state 2; BtMessageFactory drops commands
	 * while it is false.
	 */
	private boolean meterConnected = false; 
	
	public static BtMeterApplication getAppInstance(){
		return instance;
	}
	
	public int getConnectionState(){
		return connectionState;
	}
	
	public String getStoredDeviceName(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		return preferences.getString("deviceName", "");
	}
	
	public String getStoredMeterAddress(){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty result makes BtMeterService.connect report that no meter is chosen.
		return preferences.getString("deviceAddress", "");
	}
	
	public boolean isMeterConnected(){
		return meterConnected;
	}

	@Override
    public void onCreate() {
        super.onCreate();
    	instance = this;
    }

    @Override
    public void onTerminate() {
    	// Android calls onTerminate only in emulated processes, so on real devices the service is
    	// not stopped from here.
    	stopMeterService();
    	super.onTerminate();
    }
    
    public void setConnectionState(int state){
    	connectionState = state;
    	
    }
    
    public void setMeterConnected(boolean meterConnected) {
		this.meterConnected = meterConnected;
	}
	
    public void setStoredDeviceName(String deviceName){
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	SharedPreferences.Editor editor = preferences.edit();
    	editor.putString("deviceName", deviceName);
    	// commit writes synchronously and blocks the calling thread until the preferences are
    	// saved.
    	editor.commit();
    }

	public void setStoredMeterAddress(String deviceAddress){
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
	SharedPreferences.Editor editor = preferences.edit();
	editor.putString("deviceAddress", deviceAddress);
	editor.commit();
    }
    
    public void startMeterService(){
    	Intent meterIntent = new Intent(this, BtMeterService.class);
    	startService(meterIntent);
    }
    
    public void stopMeterService(){
    	Intent meterIntent = new Intent(this, BtMeterService.class);
    	stopService(meterIntent);
    }
}
