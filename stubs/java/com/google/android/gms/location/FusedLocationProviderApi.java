// Stand-in for Google Play services (not on these devices): only the members the app calls.
// Locations come from the device's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderApi {
    /** The device listeners standing for each app listener, until its updates are removed. */
    private final Map<LocationListener, List<android.location.LocationListener>> requests = new HashMap<>();

    /** The newest last known fix of the device's providers, or null when none has one. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** Low power asks the network provider, otherwise GPS; stops after the request's number of updates. */
    public void requestLocationUpdates(GoogleApiClient client, final LocationRequest request, final LocationListener listener) {
        // There is no check that the client is connected, unlike Play services, which throws
        // IllegalStateException when it is not; the same holds for removing updates.
        final LocationManager manager = locationManager(client);
        String provider = request.getPriority() == LocationRequest.PRIORITY_LOW_POWER
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        android.location.LocationListener deviceListener = new android.location.LocationListener() {
            private int updates;

            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
                if (++updates >= request.getNumUpdates()) {
                    manager.removeUpdates(this);
                }
            }
        };
        if (!requests.containsKey(listener)) {
            requests.put(listener, new ArrayList<android.location.LocationListener>());
        }
        requests.get(listener).add(deviceListener);
        // A minimum distance of 0 means every fix the device provider reports is passed on, with
        // no fusing of providers.
        manager.requestLocationUpdates(provider, request.getInterval(), 0, deviceListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        List<android.location.LocationListener> deviceListeners = requests.remove(listener);
        if (deviceListeners != null) {
            for (android.location.LocationListener deviceListener : deviceListeners) {
                locationManager(client).removeUpdates(deviceListener);
            }
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
