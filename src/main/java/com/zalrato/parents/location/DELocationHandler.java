/*
 * Tracks the device toward a destination gate for DELocationService and reports each step as a
 * broadcast. Two DELocationListener instances, one for GPS and one for the network provider, call
 * back into this observer. Every fix goes through setLocation, which keeps it only if
 * isBetterLocation prefers it over mCurrentLocation. A kept fix either ends the trip through
 * DELocationEnd when it is inside the gate's perimeter, or is uploaded through DELocationSend.
 * startLocation must run first, because it sets mDestinationGate, which checkArrived reads for
 * every kept fix.
 */
package com.zalrato.parents.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.zalrato.common.error.DEServiceError;
import com.zalrato.common.logger.DELogger;
import com.zalrato.common.services.DEServiceResponse;
import com.zalrato.common.volley.DEVolleyCallback;
import com.zalrato.parents.models.DEGateData;
import com.zalrato.parents.volley.DELocationEnd;
import com.zalrato.parents.volley.DELocationSend;

import org.json.JSONObject;

public class DELocationHandler implements DELocationObserver {

	/**
	 * Positions in mLocationListeners; these must match the order in which the constructor builds
	 * the array.
	 */
	private final int INDEX_GPS_PROVIDER = 0;
	private final int INDEX_NETWORK_PROVIDER = 1;

	private Service mService;
	private DEGateData mDestinationGate;

	private LocationManager mLocationManager;
	private DELocationListener[] mLocationListeners;

	/**
	 * The best fix so far. It stays null until a fix is kept, and it is attached to every
	 * broadcast, so receivers may get a null location.
	 */
	private Location mCurrentLocation;

	public DELocationHandler(Service pService){
		mService = pService;
		mLocationManager = (LocationManager) mService.getSystemService(Context.LOCATION_SERVICE);

		// Both listeners report to this handler. They are registered with the LocationManager only
		// in startLocation.
		mLocationListeners = new DELocationListener[] {
				new DELocationListener(LocationManager.GPS_PROVIDER, this),
				new DELocationListener(LocationManager.NETWORK_PROVIDER, this) };
	}

	/**
	 * Relays the provider's status code as the extra providerStatus under STATUS_PROVIDER_CHANGED.
	 */
	public void onStatusChanged(String provider, int status) throws Exception {
		DELogger.info(this.getClass().getSimpleName(), "onStatusChanged", "provider", provider);
		DELogger.info(this.getClass().getSimpleName(), "onStatusChanged", "status", String.valueOf(status));

		Intent intent = new Intent();
		intent.putExtra("provider", provider);
		intent.putExtra("providerStatus", status);

		broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_CHANGED, intent);
	}

	public void onProviderEnabled(String provider) throws Exception {
		DELogger.info(this.getClass().getSimpleName(), "onProviderEnabled", "provider", provider);

		Intent intent = new Intent();
		intent.putExtra("provider", provider);

		broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_ENABLED, intent);
	}

	public void onProviderDisabled(String provider) throws Exception {
		DELogger.info(this.getClass().getSimpleName(), "onProviderDisabled", "provider", provider);

		Intent intent = new Intent();
		intent.putExtra("provider", provider);

		broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_DISABLED, intent);
	}

	public void onLocationUpdated(Location location) throws Exception {
		DELogger.infoBegin(this.getClass().getSimpleName(), "onLocationUpdated");
		setLocation(location);
	}

	private boolean checkArrived() throws Exception {
		// distanceTo gives meters, which are compared with the gate's perimeter; for example, 180
		// m away with a perimeter of 250 counts as arrived. Returns true as soon as the end
		// request is posted, before any reply, so setLocation skips the upload for this fix.
		if (mCurrentLocation.distanceTo(mDestinationGate.getLocation()) <= mDestinationGate.getPerimeter()) {
			new DELocationEnd().post(mService, new DEVolleyCallback() {

				@Override
				public void onRequestError(Exception error) throws Exception {
					// Even when the end request fails, the trip is reported as reached and the
					// service stops. Only the success path also posts the arrival notification.
					broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_GOAL);
					// stopSelf leads to the service's onDestroy, which calls finishLocation and
					// clears the trip id.
					mService.stopSelf();
				}

				@Override
				public void onRequestResponse(DEServiceResponse response,
						JSONObject jsonResult) throws Exception {
					DELocation.notifyIsArriving(mService);
					broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_GOAL);
					mService.stopSelf();
				}

			});
			return true;
		}
		return false;
	}

	/**
	 * Equality that accepts null: two null providers count as the same.
	 */
	private boolean isSameProvider(String provider1, String provider2) {
		if (provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}

	/**
	 * Decides by age first, then by accuracy. Fixes more than three minutes apart win or lose on
	 * age alone. Otherwise a more accurate fix wins, a newer fix wins if it is no less accurate,
	 * and a newer fix worse by at most 200 m wins only from the same provider. Example: a fix one
	 * minute newer with accuracy 50 against 20 gives accuracyDelta 30, so it wins only if both
	 * came from the same provider.
	 */
	private boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
		if (currentBestLocation == null) {
			// A new location is always better than no location
			return true;
		}

		// Check whether the new location fix is newer or older
		long timeDelta = newLocation.getTime() - currentBestLocation.getTime();
		boolean isSignificantlyNewer = timeDelta > DELocationConstants.TIME_IN_MILLISECONDS_FOR_DELTA_LOCATIONS;
		boolean isSignificantlyOlder = timeDelta < -DELocationConstants.TIME_IN_MILLISECONDS_FOR_DELTA_LOCATIONS;
		boolean isNewer = timeDelta > 0;

		// If it's been more than three minutes since the current location, use the new
		// location because the user has likely moved
		if (isSignificantlyNewer) {
			return true;
			// If the new location is more than three minutes older, it must be worse
		} else if (isSignificantlyOlder) {
			return false;
		}

		// Check whether the new location fix is more or less accurate
		int accuracyDelta = (int) (newLocation.getAccuracy() - currentBestLocation.getAccuracy());
		boolean isLessAccurate = accuracyDelta > 0;
		boolean isMoreAccurate = accuracyDelta < 0;
		boolean isSignificantlyLessAccurate = accuracyDelta > DELocationConstants.DISTANCE_IN_FOR_DELTA_LOCATIONS;

		// Check if the old and new location are from the same provider
		boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
				currentBestLocation.getProvider());

		// Determine location quality using a combination of timeliness and accuracy
		if (isMoreAccurate) {
			return true;
		} else if (isNewer && !isLessAccurate) {
			return true;
		} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
			return true;
		}
		return false;
	}

	/**
	 * Seeds tracking with cached fixes from the enabled providers. When GPS has none but network
	 * has one, isBetterLocation(network, null) returns true, so the network fix is returned.
	 */
	private Location getLastBestLocation() {

		Location locationGPS = null;
		if(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
			locationGPS = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		}

		Location locationNetwork = null;
		if(mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
			locationNetwork = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if(null == locationGPS && null == locationNetwork)
			return null;

		if(null == locationNetwork)
			return locationGPS;

		if(isBetterLocation(locationNetwork, locationGPS))
			return locationNetwork;

		return locationGPS;
	}

	private void requestLocationUpdates(String provider, LocationListener listener){
		DELogger.info(this.getClass().getSimpleName(), "requestLocationUpdates", "provider", provider);
		// The minimum time is 30 seconds and the minimum distance is 0, so updates are paced by
		// time alone.
		mLocationManager.requestLocationUpdates(provider, DELocationConstants.TIME_IN_MILLISECONDS_BW_UPDATES,
				DELocationConstants.DISTANCE_CHANGE_IN_METERS_FOR_UPDATES, listener);
	}

	private void setLocation(final Location currentLocation) throws Exception {
		// getLastBestLocation returns null when no provider has a cached fix, and that case is
		// skipped here.
		if (null == currentLocation)
			return;

		logLocation(currentLocation);

		if(isBetterLocation(currentLocation, mCurrentLocation)) {
			DELogger.info(this.getClass().getSimpleName(), "setLocation", "isBetterLocation");

			mCurrentLocation = currentLocation;

			// When checkArrived returns true, it has already posted the end request.
			if (checkArrived()) {
				//Arriving is handled in checkArrived();
			} else {

				// PUT UPDATE LOCATION
				new DELocationSend().post(mService, mCurrentLocation, new DEVolleyCallback() {

					@Override
					public void onRequestError(Exception error) throws Exception {
					}

					@Override
					public void onRequestResponse(DEServiceResponse response, JSONObject jsonResult) throws Exception {
						if (response.isResponseOk()) {
							// Only a successful upload is broadcast, as STATUS_LOCATION_UPDATED.
							broadCastLocationStatusChange(DELocationConstants.STATUS_LOCATION_UPDATED);
						} else {
							DEServiceError error = response.getServiceError();
							if (null != error && null != error.getCode()) {
								switch (error.getCode()) {
								// These server error codes stop tracking. finishLocation removes
								// both listeners and broadcasts STATUS_TRIP_FINISHED, and it does
								// not call stopSelf.
								case "ER57":
								case "ER55":
								case "ER33":
									finishLocation();
									break;
								}
							}
						}
					}

				});

			}
		}
	}

	/**
	 * True when either provider is on; at least one is needed to get any fix.
	 */
	private boolean isProviderEnabled(){
		return mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER); 
	}

	/**
	 * The failed authorization check and the provider check each broadcast a status and return
	 * early. Otherwise TRIP_STARTED is sent, the gate is stored and a cached fix is applied, and
	 * only then are live updates requested. Any exception is printed and swallowed, so callers see
	 * no failure.
	 */
	public void startLocation(DEGateData pLocal){
		DELogger.infoBegin(this.getClass().getSimpleName(), "startLocation");
		try {
			if(!DELocationValidate.isAuthorized(mService)){
				DELogger.info(this.getClass().getSimpleName(), "startLocation", "not authorized");

				broadCastLocationStatusChange(DELocationConstants.STATUS_NOT_AUTHORIZED);
				return;
			}

			if(!isProviderEnabled()){
				DELogger.info(this.getClass().getSimpleName(), "startLocation", "no provider enabled");

				broadCastLocationStatusChange(DELocationConstants.STATUS_PROVIDER_NOT_AVAILABLE);
				return;
			}

			broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_STARTED);
			// Must be set before setLocation, since checkArrived reads the gate's location and
			// perimeter.
			mDestinationGate = pLocal;
			// A cached fix that is close enough can end the trip here, before any listener is
			// registered.
			setLocation(getLastBestLocation());

			requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mLocationListeners[INDEX_NETWORK_PROVIDER]);
			requestLocationUpdates(LocationManager.GPS_PROVIDER, mLocationListeners[INDEX_GPS_PROVIDER]);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		DELogger.info(this.getClass().getSimpleName(), "startLocation", "end");
	}


	/**
	 * Removes both listeners so updates stop, then broadcasts TRIP_FINISHED. It runs from the
	 * service's onDestroy and on the server error codes handled in setLocation.
	 */
	public void finishLocation(){
		try {
			for (LocationListener mLocationListener : mLocationListeners) {
				mLocationManager.removeUpdates(mLocationListener);
			}
			broadCastLocationStatusChange(DELocationConstants.STATUS_TRIP_FINISHED);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void logLocation(Location pLocation){
		if(null == pLocation)
			return;

		DELogger.info(this.getClass().getSimpleName(), "logLocation", "Provider", pLocation.getProvider());
		DELogger.info(this.getClass().getSimpleName(), "logLocation", "Accuracy", String.valueOf(pLocation.getAccuracy()));
		DELogger.info(this.getClass().getSimpleName(), "logLocation", "Altitude", String.valueOf(pLocation.getAltitude()));
		DELogger.info(this.getClass().getSimpleName(), "logLocation", "Latitude", String.valueOf(pLocation.getLatitude()));
		DELogger.info(this.getClass().getSimpleName(), "logLocation", "Longitude", String.valueOf(pLocation.getLongitude()));
	}

	private void broadCastLocationStatusChange(int status, Intent intent) throws Exception {
		Intent broadcastLocation = new Intent();
		broadcastLocation.setAction(DELocationConstants.ACTION_FOR_BROADCAST_UPDATES);
		// setPackage limits delivery to receivers inside this app.
		broadcastLocation.setPackage(mService.getPackageName());
		broadcastLocation.putExtra("status", status);
		broadcastLocation.putExtra("location", mCurrentLocation);
		if (null != intent){
			// Copies the caller's extras, such as provider, providerStatus or error, next to
			// status and location.
			broadcastLocation.putExtras(intent);
		}
		mService.sendBroadcast(broadcastLocation);
	}

	private void broadCastLocationStatusChange(int status) throws Exception {
		broadCastLocationStatusChange(status, null);
	}

	private void broadCastLocationError(DEServiceError error) throws Exception {
		Intent intent = new Intent();
		intent.putExtra("error", error.save().toString());
		broadCastLocationStatusChange(DELocationConstants.STATUS_ERROR, intent);
	}

}
