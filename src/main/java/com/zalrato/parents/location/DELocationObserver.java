package com.zalrato.parents.location;

import android.location.Location;

/**
 * Recebe os eventos que o DELocationListener repassa do LocationManager.
 */
public interface DELocationObserver {
	void onStatusChanged(String provider, int status) throws Exception;

	void onProviderEnabled(String provider) throws Exception;

	void onProviderDisabled(String provider) throws Exception;

	void onLocationUpdated(Location location) throws Exception;
}
