/*
 * Adapts the platform LocationListener callbacks to DELocationObserver, with one instance per
 * provider. Each callback forwards to the observer and catches any exception it throws by printing
 * it, so nothing propagates back into the LocationManager callback. The Bundle given to
 * onStatusChanged is dropped.
 */
package com.zalrato.parents.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

public class DELocationListener implements LocationListener {
    private DELocationObserver mLocationObserver = null;

    private Location mLastLocation;

    public DELocationListener(String provider, DELocationObserver pLocationObserver){
        mLocationObserver = pLocationObserver;

        // Starts as an empty fix that carries only the provider name, and each new fix overwrites
        // it.
        mLastLocation = new Location(provider);
    }

    @Override
    public void onLocationChanged(Location location)
    {
        try {
            // set copies the fields into the kept object, while the observer receives the original
            // location.
            mLastLocation.set(location);

            if (null != mLocationObserver){
                mLocationObserver.onLocationUpdated(location);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
     * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
     */
    @Override
    public void onProviderDisabled(String provider) {
        try {
            if (null != mLocationObserver){
                mLocationObserver.onProviderDisabled(provider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
     */
    @Override
    public void onProviderEnabled(String provider) {
        try {
            if (null != mLocationObserver){
                mLocationObserver.onProviderEnabled(provider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        try {
            if (null != mLocationObserver){
                mLocationObserver.onStatusChanged(provider, status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
