/*
 * Shared values for the location package: the broadcast action, update pacing, thresholds for
 * comparing fixes, the status codes sent in broadcasts, and the activity request codes.
 */
package com.zalrato.parents.location;

import android.Manifest;

public abstract class DELocationConstants {

	/**
	 * DELocationHandler sends every status broadcast with this action, limited to the app's own
	 * package.
	 */
	public static final String ACTION_FOR_BROADCAST_UPDATES = "com.zalrato.parents.location.DE_LOCATION_UPDATE";
	
	
	//The minimum distance to change Updates in meters
	public static final long DISTANCE_CHANGE_IN_METERS_FOR_UPDATES = 0;
	//The minimum time between updates in milliseconds
	public static final long TIME_IN_MILLISECONDS_BW_UPDATES = 1000 * 30; //30 seconds

	/**
	 * isBetterLocation uses this as an accuracy gap in meters: a newer fix that is worse by more
	 * than this is rejected.
	 */
	public static final long DISTANCE_IN_FOR_DELTA_LOCATIONS = 200;
	public static final int TIME_IN_MILLISECONDS_FOR_DELTA_LOCATIONS = 1000 * 60 * 3; //3 minutes 
	
	public static final int DISTANCE_IN_METERS_TO_ARRIVE = 250;
	
	/**
	 * Sent as the int extra "status". Receivers tell trip events apart from provider events by
	 * this value.
	 */
	public static final int STATUS_ERROR = 99;
	public static final int STATUS_TRIP_STARTED = 1;
	public static final int STATUS_TRIP_FINISHED = 2;
	public static final int STATUS_TRIP_GOAL = 3;
	public static final int STATUS_LOCATION_UPDATED = 4;
	public static final int STATUS_PROVIDER_NOT_AVAILABLE = 5;
	public static final int STATUS_NOT_AUTHORIZED = 6;
	public static final int STATUS_PROVIDER_CHANGED = 7;
	public static final int STATUS_PROVIDER_ENABLED = 8;
	public static final int STATUS_PROVIDER_DISABLED = 9;
	
	 
	/**
	 * The activity gets these back in onRequestPermissionsResult and onActivityResult, so it can
	 * tell the permission prompt from the settings screen.
	 */
	public static final int REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION = 53153;
	public static final int REQUEST_CODE_FOR_GPS_SETTINGS_ACTIVATION = 53154;
	public static final String[] PERMISSIONS_LOCATION = 
			new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	
}
