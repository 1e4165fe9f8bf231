/*
 * Fetches app names by calling AppDataTask.fetchApps directly on the calling thread, not through
 * AsyncTask execute.
 */
package avalon.chattingkeyboard.network;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.StrictMode;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class AppDataFetcher {
    static StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();

    public String[] fetchAppNames() {
        return new AppDataTask().fetchApps();
    }

}
