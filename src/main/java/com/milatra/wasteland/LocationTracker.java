/*
 * Keeps the latest GPS fix in the public location field. start registers this object for GPS
 * updates only if the provider is enabled, and each update overwrites location. stop unregisters
 * it, and is also called when the provider is disabled. isRunning mirrors whether updates are
 * registered.
 */
package com.milatra.wasteland;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class LocationTracker extends Service implements LocationListener {

    public Location location;
    private Context context;
    private LocationManager locationManager;
    public boolean isRunning = false;

    public LocationTracker(Context context) {
        super();
        this.context = context;
    }

    public boolean isGpsEnabled() {
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        if (locationManager == null) return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public void start() {
        locationManager = (LocationManager) context.getSystemService(LOCATION_SERVICE);
        if (locationManager != null && isGpsEnabled()) {
            // Zero minimum time and zero distance ask for every update the provider delivers.
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, this);
            isRunning=true;
        }
    }

    /**
     * Relies on locationManager having been fetched by start or isGpsEnabled beforehand.
     */
    public void stop() {
        locationManager.removeUpdates(this);
        isRunning=false;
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
        stop();
    }

    /**
     * Returning null means clients cannot bind to this service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
