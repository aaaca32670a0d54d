/*
 * Stand-in for GetGPS of the maker's monitor library (com.evrerel.monitorlibrary), which can't be
 * had: follows the GPS provider through LocationManager. No comma in what it returns, as the
 * reports are comma-separated.
 */
package com.evrerel.monitorlibrary.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Locale;

public class GetGPS implements LocationListener {

	private LocationManager locationManager;
	private Location location;

	public GetGPS(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Listens on the calling thread's looper. */
	public void registerGpsListener() {
		try {
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		} catch (RuntimeException e) {
			// no GPS provider, or no permission for it
		}
	}

	public void removeGpsListener() {
		locationManager.removeUpdates(this);
	}

	/** "longitude latitude" of the last fix, or "--". */
	public String getGpsCoordinate() {
		Location fix = location;
		return fix == null ? "--" : String.format(Locale.US, "%.6f %.6f", fix.getLongitude(), fix.getLatitude());
	}

	/** The speed of the last fix in km/h, or "--". */
	public String getGPSSpeedInfo() {
		Location fix = location;
		return fix == null || !fix.hasSpeed() ? "--" : String.format(Locale.US, "%.2f", fix.getSpeed() * 3.6);
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
