/*
 * Fetches one location fix and passes its latitude and longitude to a single registered callback.
 * startLocationUpdates moves to the UI thread. There, requestUpdates either asks for permission or
 * registers fresh listeners on the enabled network and GPS providers. The first fix reaches
 * handleLocation, which stores it, notifies the callback and removes both listeners. The shared
 * requesting flag stops a second start from registering again while a request is open.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

public class LocationHelper {
    public interface LocationCallback {
        void onLocationUpdate(double lat, double lng);
    }

    private static LocationCallback callback;

    private static double latitude, longitude;

    /**
     * Besides replacing the callback, this clears the stored fix and the requesting flag;
     * listeners already registered are not removed.
     */
    public static void setCallback(LocationCallback callback) {
        latitude  = 0.0;
        longitude = 0.0;
        requesting    = false;
        LocationHelper.callback = callback;
    }

    private static boolean requesting;

    public static void startLocationUpdates(Activity activity) {
        // Skips the call while listeners from an earlier request are still waiting for a fix.
        if (requesting) {
            return;
        }

        // requestLocationUpdates without a Looper argument needs a thread that has a looper, which
        // the UI thread has, and listener callbacks then arrive there.
        activity.runOnUiThread(() -> startOnMainThread(activity));
    }

    private static void startOnMainThread(Activity activity) {
        requestUpdates(activity);
    }

    private static LocationManager locationManager;
    private static LocationListener networkListener;
    private static LocationListener gpsListener;
    private static void requestUpdates(Activity activity) {
        // Without coarse location permission, the permission request is made instead of
        // registering listeners.
        if (Permissions.hasCoarseLocationPermission(activity)) {
            // Listeners of an earlier request are removed before new ones take their place.
            stopUpdates();
            requesting = true;

            if (locationManager == null) {
                locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            }

            networkListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LocationHelper.handleLocation(location);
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
            };

            gpsListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    LocationHelper.handleLocation(location);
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
            };

            // Each provider is asked for updates no more often than every 1000 ms or 10 m of
            // movement.
            final long minTime = 1000;
            final float minDistance = 10.0F;
            // Only enabled providers are listed. If neither network nor GPS is enabled, requesting
            // stays true with no listener, so later starts return early until stopUpdates or
            // setCallback clears the flag.
            List<String> providers = locationManager.getProviders(true);
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                        minTime, minDistance, networkListener);
            }
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                        minTime, minDistance, gpsListener);
            }
        } else {
            Permissions.requestLocationPermission(activity);
        }
    }

    private static void handleLocation(Location location) {
        latitude  = location.getLatitude();
        longitude = location.getLongitude();
        Log.d("setLocation", "latitude:" + latitude + " longitude:" + longitude);

        if (callback != null) {
            callback.onLocationUpdate(latitude, longitude);
        }

        // Stopping after the first fix makes each start a one-shot request and clears requesting,
        // so the next start registers again.
        stopUpdates();
    }

    public static void stopUpdates() {
        // requesting is cleared only once the manager exists, that is, after a permitted request.
        if (locationManager != null) {
            if (gpsListener != null) {
                locationManager.removeUpdates(gpsListener);
            }
            if (networkListener != null) {
                locationManager.removeUpdates(networkListener);
            }
            requesting = false;
        }
    }

}
