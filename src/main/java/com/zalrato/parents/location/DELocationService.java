/*
 * A background service that restores trip data from the start intent and runs a DELocationHandler
 * toward the default gate. The handler is created once and reused across start commands. Tracking
 * starts only when a defaultGate extra parses. START_STICKY lets the system restart the service
 * with a null intent, which creates the handler but starts no tracking.
 */
package com.zalrato.parents.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrato.common.preferences.DEUserPreferences;
import com.zalrato.parents.models.DECarData;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.models.DELogin;

import org.json.JSONObject;

public class DELocationService extends Service {
	
    private DELocationHandler mLocationHandler = null;
	
	@Override
	public int onStartCommand(Intent intent, int mode, int startId) {
		
		if(null == mLocationHandler)
			mLocationHandler = new DELocationHandler(this);
		
		if(intent != null ){
			if(intent.hasExtra("tripId"))
				DELogin.setTripId(this, intent.getIntExtra("tripId", 0));
			
			if(intent.hasExtra(DEUserPreferences.PREF_REGISTER_CODE))
				DEUserPreferences.setRegisterCode(this, intent.getStringExtra(DEUserPreferences.PREF_REGISTER_CODE));
			
			if(intent.hasExtra("defaultCar")){
				try{
					DECarData local = new DECarData();
					local.load(new JSONObject(intent.getStringExtra("defaultCar")));
					DELogin.setDefaultCar(this,local);
				} catch(Exception e){
					DELogin.setDefaultCar(this,new DECarData());
				}
			}
			
			if(intent.hasExtra("defaultGate")){
				try{
					DEGateData local = new DEGateData();
					local.load(new JSONObject(intent.getStringExtra("defaultGate")));
					DELogin.setDefaultGate(this,local);
					
					// Tracking starts only after the gate is stored. If parsing throws, an empty
					// gate is stored instead and tracking does not start.
					mLocationHandler.startLocation(local);
				} catch(Exception e){
					DELogin.setDefaultGate(this,new DEGateData());
				}
			}
		}
		
		super.onStartCommand(intent, mode, startId);
		return START_STICKY;
	}

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service that cannot be bound.
        return null;
    }
    
    @Override
    public void onDestroy() {
    	// The handler is null when no start command ever reached the service.
    	if(null != mLocationHandler){
    		mLocationHandler.finishLocation();
    	}
    	
    	DELogin.setTripId(this, 0);
    	
        super.onDestroy();
    }
}
