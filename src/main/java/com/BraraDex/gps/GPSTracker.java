/*
 * Keeps the most recent location reported by the GPS and network providers. The constructor
 * registers this object for updates from each enabled provider and seeds it with that provider's
 * last known location. All of these go through onLocationChanged, which keeps a location only if
 * its time is not older than the one held. Latitude and longitude read as 0 until any location
 * arrives.
 */
package com.BraraDex.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/** The guest's position: the newest known location, kept current by the GPS and network providers. */
public class GPSTracker implements LocationListener {

    /**
     * Updates come at most about once a minute, and only after a move of at least 10 metres.
     */
    private static final long MIN_TIME_MS = 60 * 1000;
    private static final float MIN_DISTANCE_M = 10;

    private final LocationManager locationManager;
    private Location location;

    @SuppressLint("MissingPermission")
    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
                // getLastKnownLocation can return null, and onLocationChanged ignores it.
                onLocationChanged(locationManager.getLastKnownLocation(provider));
            }
        }
    }

    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    @Override
    public void onLocationChanged(Location newLocation) {
        // Equal times go to the later call, so when the times match, the network provider's last
        // location replaces the GPS one.
        if (newLocation != null && (location == null || newLocation.getTime() >= location.getTime())) {
            location = newLocation;
        }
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
