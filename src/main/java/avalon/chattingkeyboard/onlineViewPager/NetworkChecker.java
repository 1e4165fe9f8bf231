/*
 * A shared singleton that reports whether the device currently has an active network that is both
 * available and connected.
 */
package avalon.chattingkeyboard.onlineViewPager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChecker {
	
	private static NetworkChecker sharedInstance = new NetworkChecker();
    ConnectivityManager connectivityManager;
    boolean connected = false;
    static Context appContext;

    /**
     * Each call stores the given context and returns the same shared instance.
     */
    public static NetworkChecker getInstance(Context ctx) {
        appContext = ctx;
        return sharedInstance;
    }
  
    /**
     * Caches the answer in connected. If the lookup throws, the exception is logged and the
     * previous answer is returned unchanged, which is false before any successful check.
     */
    public boolean isConnected(Context ctx){
        try{
            connectivityManager = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);            
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected())
                connected = true;
            else 
            	connected = false; 
        }
        catch(Exception e){
            System.out.println("CheckConnectivity Exception: " + e.getMessage());
            Log.v("connectivity", e.toString());
        }
        return connected;
    }
}
