/*
 * Reports whether the active network has internet access that the system has validated, using
 * ConnectivityManager. A single eager instance keeps the last answer in connected. Each
 * getInstance call overwrites the static appContext with the caller's application context.
 */
package app.map;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.util.Log;

public class ConnectivityChecker {

    static Context appContext;
    private static ConnectivityChecker instance = new ConnectivityChecker();
    boolean connected = false;

    public static ConnectivityChecker getInstance(Context ctx) {
        appContext = ctx.getApplicationContext();
        return instance;
    }

    /**
     * Returns true only when there is an active network whose capabilities include both INTERNET
     * and VALIDATED. If any step throws, the exception is logged and the value from the previous
     * call is returned, which is false if no call has succeeded yet.
     */
    public Boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network nw = cm.getActiveNetwork();
            if (nw == null) {
                connected = false;
                return connected;
            }
            NetworkCapabilities actNw = cm.getNetworkCapabilities(nw);
            connected = (actNw != null) && (actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) &&
                    actNw.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Exception e) {
            System.out.println("CheckConnectivity s Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
