/*
 * Fetches a list of file names for a package and folder on an AsyncTask worker thread, then
 * reports the result to a FetchListener on the UI thread. The constructor stores the request and
 * samples connectivity. doInBackground hands off to runDownload, which calls
 * ThemeCatalog.fetchAppNamesDefault and keeps the array in the files field. onPostExecute casts
 * the result back to Boolean, and deliverResult then calls either onSuccess or onFailure. The
 * files field is written on the worker thread before the result is returned, so it is already set
 * when onSuccess reads it.
 */
package avalon.chattingkeyboard.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import avalon.chattingkeyboard.online.ThemeCatalog;

public class FileFetchTask extends AsyncTask {

    Context context;
    String callActionName;
    /**
     * Filled by runDownload on the worker thread and read by deliverResult; stays null when no
     * fetch is tried.
     */
    String[] files;
    String tokenId;
    String folderName;
    boolean connected;
    FetchListener listener;
    String packageName;

    public FileFetchTask(Context ctx, String pkgName, String folder, FetchListener fList, String actionName, String token) {
        context = ctx;
        folderName = folder;
        callActionName = actionName;
        tokenId = token;
        // Connectivity is checked once, when the task is created
        connected = isNetworkConnected();

        listener = fList;
        packageName = pkgName;
    }

    private boolean isNetworkConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Returns true when a connection was seen at construction and packageName is non-null, and the
     * catalog call returns without throwing; the array it gives back is passed on unchecked.
     */
    protected Boolean runDownload(Void... params) {
        boolean status = false;
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        // With no connection at construction time or a null package name, no fetch is tried and
        // the listener gets onFailure.
        if (connected) {
            if(packageName!=null) {
                // The catalog call runs on this worker thread, which gets a Looper above first if
                // it had none.
                ThemeCatalog catalog = new ThemeCatalog();
                files = catalog.fetchAppNamesDefault(packageName, folderName, tokenId, callActionName);
                status = true;
            }
        }
        return status;
    }

    /**
     * Runs on the UI thread through onPostExecute; listener is called without a null check, so it
     * must be set in the constructor.
     */
    protected void deliverResult(Boolean result) {
        super.onPostExecute(result);
        if (result) {
            listener.onSuccess(files);
        } else {
            listener.onFailure();
        }
    }

    public interface FetchListener {
        void onSuccess(String[] files);

        void onFailure();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The raw AsyncTask hands its parameters in as an Object[]; runDownload uses none.
        return runDownload();
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }
}
