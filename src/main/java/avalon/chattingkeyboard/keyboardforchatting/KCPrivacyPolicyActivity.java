/*
 * Shows the privacy policy in a full-screen WebView. When NetworkChecker reports a connection it
 * loads the address returned by AppConstants.onServer for the policy page; otherwise it loads the
 * policy page bundled in the app's assets and shows a connect-to-internet toast. A progress dialog
 * is shown before either load and is dismissed when the page finishes or when loadUrl throws.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class KCPrivacyPolicyActivity extends Activity {

    WebView webView;
    ImageView backButton;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole activity; the keep-screen-on flag below stops the
        // display from sleeping while the policy is read.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.kcactivity_privacy_policy_animal);
        progressDialog = new ProgressDialog(KCPrivacyPolicyActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        progressDialog.setMessage("Please wait...");
        // Letting the user cancel, also by touching outside, means the dialog can be closed if
        // onPageFinished never fires.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);

        // The back image only delegates to the normal back handling, so tapping it is the same as
        // pressing the system back key.
        backButton=findViewById(R.id.fback);
        webView=findViewById(R.id.webView1);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               onBackPressed();
            }
        });

        // Set before either loadUrl call, so script in both the remote and the asset page runs.
        webView.getSettings().setJavaScriptEnabled(true);
        final Activity activity = this;
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            // Shows the WebView's own error text as a short toast; the progress dialog is left for
            // onPageFinished to dismiss.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }
        });




        if (avalon.chattingkeyboard.network.NetworkChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext()))
        {
            progressDialog.show();
            try {
                webView.loadUrl(AppConstants.onServer("http://policy.example/privacy-policy.html"));
            } catch (Exception e) {
                progressDialog.dismiss();
            }
        }
        else {
            // The dialog is shown here too, because loading the local asset still ends in
            // onPageFinished, which dismisses it.
            progressDialog.show();
            try{webView.loadUrl("file:///android_asset/Privacypolicy.html");}
            catch(Exception e)
            {progressDialog.dismiss();}
            // Shown whether or not the bundled page loads.
            Toast.makeText(getApplicationContext(),"Please connect to internet! ", Toast.LENGTH_LONG).show();
        }
    }
}
