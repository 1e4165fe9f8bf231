/*
 * A single shared instance reports whether ConnectivityManager's active network exists, is
 * available and is connected.
 */
package avalon.chattingkeyboard.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
    private static NetworkChecker instance = new NetworkChecker();
    static Context appContext;

    /**
     * Result of the last check, shared by all callers because the instance is shared.
     */
    boolean connected = false;
    ConnectivityManager connectivityManager;

    /**
     * Always returns the same instance; each call overwrites the stored context.
     */
    public static NetworkChecker getInstance(Context ctx) {
        appContext = ctx;
        return instance;
    }

    public boolean isConnected(Context context) {
        try {

            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()
                    && networkInfo.isConnected()) {
                connected = true;
            } else {
                connected = false;
            }
        } catch (Exception e) {
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        // If the lookup threw, this returns the previous call's result, which is false if no check
        // has succeeded yet.
        return connected;
    }
}
