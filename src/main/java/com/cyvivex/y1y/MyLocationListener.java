/*
 * Acts as a one-shot location listener. The caller sets a LocationManager and an InterfaceOfJs,
 * then registers the listener, and the first update goes to InterfaceOfJs.GetLocationFinish as
 * longitude, then latitude, both as strings. Both setters must run before any update arrives,
 * because onLocationChanged dereferences both fields.
 */
package com.cyvivex.y1y;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Takes the first location, stops the updates and hands longitude and latitude to the page.
 */
public class MyLocationListener implements LocationListener
{
	private LocationManager _locationManager = null;
	private InterfaceOfJs _interfaceOfJs = null;

	public void setLocationManager(LocationManager locationManager)
	{
		_locationManager = locationManager;
	}

	public void setInterfaceOfJs(InterfaceOfJs interfaceOfJs)
	{
		_interfaceOfJs = interfaceOfJs;
	}

	@Override
	public void onLocationChanged(Location location)
	{
		// Unregistering first stops later updates, so each request gives the page one result.
		_locationManager.removeUpdates(this);
		_interfaceOfJs._getLocationSuccess = true;
		_interfaceOfJs.GetLocationFinish(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}

	@Override
	public void onProviderEnabled(String provider)
	{
	}

	@Override
	public void onProviderDisabled(String provider)
	{
	}
}
