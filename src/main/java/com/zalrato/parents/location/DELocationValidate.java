/*
 * Checks that location can be used and, when an activity is given, asks the user to fix what is
 * missing. validate runs the permission check and then, only if it passes, the provider check.
 * isAuthorized and checkGPS(Context) take no activity, so they report without any prompt and suit
 * the service. Prompts do not block: each check returns false at once, and the outcome reaches the
 * activity later under the request codes in DELocationConstants.
 */
package com.zalrato.parents.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.zalrato.common.views.DEWindowHelper;
import com.zalrato.parents.R;

public class DELocationValidate {
	public static boolean validate(final Context pContext, final Activity pActivity){
		
		boolean okToProceed = checkPermission(pContext, pActivity);
		
		if(okToProceed)
			okToProceed = checkGPS(pContext, pActivity);
		
		return okToProceed;
	}
	
	public static boolean isAuthorized(final Context pContext){
		return checkPermission(pContext, null);
	}
	
	private static boolean checkPermission(final Context pContext, final Activity pActivity){
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// Fails only when both fine and coarse location are denied; either one is enough.
			if (ActivityCompat.checkSelfPermission(pContext,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(pContext,
							Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

				// Requests both permissions, and the answer arrives in the activity's
				// onRequestPermissionsResult.
				if(null != pActivity)
				ActivityCompat.requestPermissions(pActivity, DELocationConstants.PERMISSIONS_LOCATION,
						DELocationConstants.REQUEST_CODE_FOR_GPS_AUTHORIZATION_ACTIVATION);				
				
				return false;
			}
		} else { 
			
			//user has hardware
			boolean hasGps = pContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
			
			// Before API 23 permissions are granted at install, so only the presence of location
			// hardware is checked.
			if(!hasGps && null != pActivity){
				Toast.makeText(pActivity, pContext.getString(R.string.gps_not_atcivated), Toast.LENGTH_SHORT).show();
			}
			
			return hasGps;

	   }
	   
	   return true;
   }

	public static boolean checkGPS(final Context pContext){
		return checkGPS(pContext, null);
	}
	public static boolean checkGPS(final Context pContext, final Activity pActivity){
		
		LocationManager locationManager = null;
		locationManager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE ) ;
		
		// Without a LocationManager the check is skipped and passes.
		if(null == locationManager){
			return true;
		}
		
		boolean isGpsProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER ) ;
		boolean isNetworkProviderEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER ) ;
		
		// Fails only when GPS and network are both off.
		if (!isGpsProviderEnabled && ! isNetworkProviderEnabled ){

			// no location provider is enabled
			if(null != pActivity){
				
				// ### BUILD ALERT 
				
				DEWindowHelper.showDialogConfirm(
						pContext,
						pContext.getString(R.string.msg_gps_required),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
					        	Intent intent = new Intent
					                    ( Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								// The user's return from the location settings screen arrives
								// under REQUEST_CODE_FOR_GPS_SETTINGS_ACTIVATION.
								pActivity.startActivityForResult(intent,DELocationConstants.REQUEST_CODE_FOR_GPS_SETTINGS_ACTIVATION );
							}
					    },

					    new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Toast.makeText(pActivity, pContext.getString(R.string.gps_not_atcivated), Toast.LENGTH_SHORT).show();
							}
					    }
				);
			}
			// Returns false at once; whatever the user picks in the dialog does not change this
			// result.
			return false;
		}
		
		return true;
	}
}
