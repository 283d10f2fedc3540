/*
 * Probes the package manager for Google Play services and turns the result into a map type: a
 * successful lookup returns 0, and only a NameNotFoundException leads to 1. Flags 0 ask for no
 * extra package details.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells which map and geocoder the device can use. 0 means Google Play services
 * (com.google.android.gms) is installed, so the Google map and the platform Geocoder are used;
 * 1 means they are not, so the osmdroid map and the OfflineGeocoder are used.
 */
public abstract class DeviceHelper {

    public static int getMapType(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
