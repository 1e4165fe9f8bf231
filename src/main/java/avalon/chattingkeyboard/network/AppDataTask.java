/*
 * Calls a SOAP 1.1 web service to list app names. fetchApps builds a GetAppsData1 request with six
 * named parameters and posts it. It then turns each property of the response into a name with its
 * last extension stripped. doInBackground delegates to fetchApps, so the same call runs either on
 * a background thread via execute or directly, as AppDataFetcher does. Transport errors, faults
 * and parse errors give null. The service's invalid-arguments reply gives an empty array.
 */
package avalon.chattingkeyboard.network;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

import android.os.AsyncTask;
import android.os.StrictMode;

import avalon.chattingkeyboard.keyboardforchatting.AppConstants;
import avalon.chattingkeyboard.keyboardforchatting.UnzipTask;

import java.io.IOException;
import java.net.SocketTimeoutException;

class AppDataTask extends
        AsyncTask<Void, Void, String[]> {
    static StrictMode.ThreadPolicy threadPolicy = new StrictMode.ThreadPolicy.Builder()
            .permitAll().build();
    protected String[] fetchApps(Void... params) {
        // A permitAll policy on the calling thread stops StrictMode from rejecting the network
        // call when this runs on the main thread.
        StrictMode.setThreadPolicy(threadPolicy);
        String[] namesList = null;
        // Namespace GetAppsData and method GetAppsData1; the SOAP action below joins them with a
        // slash.
        SoapObject request = new SoapObject("GetAppsData","GetAppsData1");

        // Set all input params
        PropertyInfo paramUserId = new PropertyInfo();
        paramUserId.setName("UserId");
        paramUserId.setValue(AppConstants.supportEmail);
        request.addProperty(paramUserId);

        PropertyInfo paramPassword = new PropertyInfo();
        paramPassword.setName("Password");
        paramPassword.setValue(AppConstants.supportPassword);
        request.addProperty(paramPassword);

        PropertyInfo paramPackageId = new PropertyInfo();
        paramPackageId.setName("PackageId");
        paramPackageId.setValue(AppConstants.appPackageName);
        request.addProperty(paramPackageId);

        PropertyInfo paramFolderName = new PropertyInfo();
        paramFolderName.setName("FolderName");
        paramFolderName.setValue("AdData");
        request.addProperty(paramFolderName);

        PropertyInfo paramCallActionName = new PropertyInfo();
        paramCallActionName.setName("CallActionName");
        paramCallActionName.setValue("name");
        request.addProperty(paramCallActionName);

        PropertyInfo paramTokenId = new PropertyInfo();
        paramTokenId.setName("TokenId");
        paramTokenId.setValue(UnzipTask.defaultPath);
        request.addProperty(paramTokenId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);
        // Encodes the request in the form .NET ASMX services expect.
        envelope.dotNet = true;
        HttpTransportSE ht = new HttpTransportSE(AppConstants.onServer("http://service.example/AppDataAccessService.asmx?WSDL"));
        try {
            ht.call("GetAppsData/GetAppsData1", envelope);
        } catch (SocketTimeoutException e) {
            // namesList is still null here, so any transport failure returns null.
            return namesList;
        } catch (IOException | XmlPullParserException e) {
            return namesList;
        }
        try {
            SoapObject response = (SoapObject) envelope.getResponse();
            // Sized to the property count. The invalid-arguments check runs inside the loop, so a
            // match at any index discards names already filled in.
            namesList = new String[response.getPropertyCount()];
            for (int i = 0; i < response.getPropertyCount(); i++) {
                if (response.getProperty(i).toString().equals("Invalid Arguments !"))
                    return new String[0];
                // Drops everything from the last dot, e.g. "pack.zip" gives "pack" and "a.b.png"
                // gives "a.b". A value with no dot makes substring throw, which the catch below
                // turns into null.
                namesList[i] = response.getProperty(i).toString().substring(0, response.getProperty(i).toString().lastIndexOf("."));
            }
            return namesList;
        } catch (SoapFault e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Only forwards to the base implementation; this class never calls publishProgress.
     */
    protected void updateProgress(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected String[] doInBackground(Void... params) {
        return fetchApps(params);
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        updateProgress(progress);
    }

}
