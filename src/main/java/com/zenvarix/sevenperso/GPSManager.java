/*
 * Keeps one GPS location listener for the whole app in static fields and stores the last reported
 * position as latitude and longitude strings. initialisationGPS must run first, because testGPS
 * and setAlertDialogGPS read the stored activity and location manager. The getters return null
 * until a first fix arrives. Every caller shares the same state, and a new initialisation
 * unregisters the previous listener before registering its own.
 */
package com.zenvarix.sevenperso;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

public final class GPSManager
{
	private static LocationManager mObjgps;
	private static LocationListener mObjlistener;
	private static Activity mActivity;
	private static String mLatitude;
	private static String mLongitude;
	
	/**
	 * Initialise la gestion du GPS.
	 * @param pActivity
	 */
	public static void initialisationGPS(Activity pActivity)
	{
		mActivity = pActivity;
		
		// Retire l'ecouteur d'une initialisation precedente
		if (mObjlistener != null)
		{
			// Unregisters the earlier listener so that it stops receiving updates before a new one
			// is created.
			mObjgps.removeUpdates(mObjlistener);
			mObjlistener = null;
		}
		
		// Cas ou le gps n'est pas en marche
		if (!testGPS())
		{
			setAlertDialogGPS().show();
		}
		
		// Objet GPS
		try
		{
			mObjgps = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
			mObjlistener = new GPSListener();
			
			// A minimum time of 0 and a minimum distance of 0 ask for every GPS update the
			// provider sends.
			mObjgps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mObjlistener);
		}
		catch(Exception ex)
		{
			// Clearing the listener makes testGPS report true afterwards, so the GPS dialog is not
			// shown after this toast.
			mObjlistener = null;
			Toast.makeText(mActivity, "Seven ne détecte aucun système de géolocalisation fiable sur cet appareil !" , Toast.LENGTH_LONG).show();
		}
		
		// Cas ou le gps n'est pas en marche
		if (!testGPS())
		{
			setAlertDialogGPS().show();
		}
	}
	
	/**
	 * Test coordonnees GPS disponibles
	 * @return
	 */
	public static boolean testGPS()
	{
		boolean res = true;
		// The result is false only when a listener is registered and the GPS provider is disabled;
		// with no listener it is true.
		if ((mObjlistener != null)&&(!mObjgps.isProviderEnabled(LocationManager.GPS_PROVIDER)))
		{
			res = false;
		}
		return res;
	}
	
	/**
	 * AlertDialog pour le GPS
	 * @return
	 */
	public static AlertDialog setAlertDialogGPS()
	{		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		AlertDialog alert;
		
		builder.setTitle("GPS");
		builder.setMessage("Vous devez mettre le GPS en marche !");
		
		builder.setPositiveButton("Valider", new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int id) 
			{
				// Opens the system location settings screen so the user can turn GPS on.
				Intent myIntent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);  
				mActivity.startActivity(myIntent);  
			}
		});
		
		alert = builder.create();

		return alert;
	}

	public static String getmLatitude()
	{
		return mLatitude;
	}

	public static String getmLongitude()
	{
		return mLongitude;
	}
	
	/** Listener pour gerer le GPS, inner classe*/
	private static class GPSListener implements LocationListener 
	{
		public void onLocationChanged(Location location) 
		{
			
			// Stores the coordinates as decimal-degree strings, for example 48.8566 becomes
			// "48.8566".
			mLatitude = String.valueOf(location.getLatitude());
			mLongitude = String.valueOf(location.getLongitude());
		
		}
		@Override
		public void onProviderDisabled(String provider) 
		{
		}
		@Override
		public void onProviderEnabled(String provider) 
		{
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) 
		{
		}
	}
}
