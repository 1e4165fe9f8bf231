package avalon.chattingkeyboard.network;

import a.a.a.g;
import a.a.a.h;
import a.a.a.j;
import a.a.b.a_2;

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
        StrictMode.setThreadPolicy(threadPolicy);
        String[] namesList = null;
        h request = new h("GetAppsData","GetAppsData1");

        // Set all input params
        g paramUserId = new g();
        paramUserId.a("UserId");
        paramUserId.b(AppConstants.supportEmail);
        request.a(paramUserId);

        g paramPassword = new g();
        paramPassword.a("Password");
        paramPassword.b(AppConstants.supportPassword);
        request.a(paramPassword);

        g paramTokenId = new g();
        paramTokenId.a("PackageId");
        paramTokenId.b(AppConstants.appPackageName);
        request.a(paramTokenId);

        g paramFolderName = new g();
        paramFolderName.a("FolderName");
        paramFolderName.b("AdData");
        request.a(paramFolderName);

        g paramAppName = new g();
        paramAppName.a("CallActionName");
        paramAppName.b("name");
        request.a(paramAppName);

        g paramPackageName = new g();
        paramPackageName.a("TokenId");
        paramPackageName.b(UnzipTask.defaultPath);
        request.a(paramPackageName);

        j envelope = new j(
                110);
        envelope.a(request);
        envelope.p = true;
        a_2 ht = new a_2("http://service.example/AppDataAccessService.asmx?WSDL");
        try {
            ht.a("GetAppsData/GetAppsData1", envelope);
        } catch (SocketTimeoutException e) {
            return namesList;
        } catch (IOException | a.c.a.b e) {
            return namesList;
        }
        try {
            h response = (h) envelope.a();
            namesList = new String[response.n_()];
            for (int i = 0; i < response.n_(); i++) {
                if (response.b_(i).toString().equals("Invalid Arguments !"))
                    return new String[0];
                namesList[i] = response.b_(i).toString().substring(0, response.b_(i).toString().lastIndexOf("."));
            }
            return namesList;
        } catch (a.a.c e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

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
