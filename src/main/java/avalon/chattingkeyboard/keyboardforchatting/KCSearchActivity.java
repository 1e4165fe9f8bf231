/*
 * Runs a web search for typed text in a WebView placed at the top of the screen, and offers back,
 * forward, refresh and close controls. Two panels take turns: the search panel shows until loadUrl
 * starts a load, then the navigation panel replaces it, and going back past the first page brings
 * the search panel back and hides the WebView. KeyboardSettings.searchOpen is set true in onCreate
 * and cleared on pause, destroy, close, done and the final back press. The static searchWebView
 * and currentActivity let other code reach the open search. Every load passes the NetworkChecker
 * test first and shows a progress dialog, which the WebViewClient hides when a page finishes or
 * fails.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class KCSearchActivity extends Activity {

    EditText searchInput;
    Button searchButton;
    /**
     * Static so code outside this activity can reach the WebView; each onCreate reassigns it.
     */
    public static WebView searchWebView;
    ProgressDialog progressDialog;

    ImageButton previousButton,nextButton,refreshButton,closeButton;
    RelativeLayout searchLayout;
    LinearLayout navigationLayout;
    /**
     * Set in onCreate and cleared only in the finishing branch of onBackPressed.
     */
    public static Activity currentActivity = null;

	@Override
	protected void onDestroy() {

		KeyboardSettings.searchOpen = false;
		super.onDestroy();
	}


    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown( keyCode, event );
    }

	@SuppressLint("NewApi")
	@Override

	protected void onPause() {
		// Pausing counts as closing the search, so the flag is false whenever this window leaves
		// the foreground.
		KeyboardSettings.searchOpen = false;
		super.onPause();
	}


    /**
     * Must run after setContentView so that findViewById finds these views. It starts with the
     * search panel shown and the navigation panel hidden.
     */
    private void bindViews()
    {
        previousButton=findViewById(R.id.btnprevious);
        nextButton=findViewById(R.id.btnnext);
        refreshButton=findViewById(R.id.btnrefresh);
        closeButton=findViewById(R.id.btnclose);

        searchLayout=findViewById(R.id.searchLay);
        navigationLayout=findViewById(R.id.navigationLay);

        searchLayout.setVisibility(View.VISIBLE);
        navigationLayout.setVisibility(View.GONE);

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no page history left, it returns to the search panel instead of finishing.
                // It clears the cache and history and hides the WebView so the next search starts
                // fresh.
                if(searchWebView.canGoBack())
                    searchWebView.goBack();
                else
                {
                    searchLayout.setVisibility(View.VISIBLE);
                    navigationLayout.setVisibility(View.GONE);

                    searchWebView.clearCache(true);
                    searchWebView.clearHistory();

                    searchWebView.setVisibility(View.GONE);

                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (searchWebView.canGoForward()) {
                    searchWebView.goForward();

                }
            }
        });


        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try{
                // Reloads through loadUrl so the network check and panel switch apply again.
                // Before any page has loaded, getUrl gives null, and the exception is swallowed so
                // the tap does nothing.
                final String url = searchWebView.getUrl().toString();

                loadUrl( url);
                } catch(Exception e){}


            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardSettings.searchOpen = false;
                finish();
                // Runs after finish() and forces the soft keyboard to toggle as this window
                // closes.
                InputMethodManager  inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }



	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("FINISH", "FOCUS = "+hasFocus);
		
		
	}

    @Override
    public void onBackPressed() {
        // Back steps through page history first; only when there is none does it clear the shared
        // state, hide the keyboard for searchInput and finish.
        if(searchWebView.canGoBack())
            searchWebView.goBack();
        else
        {
            KeyboardSettings.searchOpen = false;
            currentActivity = null;

            InputMethodManager  inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

            finish();
        }
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_search);

		try{

            AdRequest adRequest = new AdRequest.Builder().build();
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(adRequest);
		}
		catch(Exception e){}

		// Keeps the soft keyboard up. The window is then pinned to the top at full width, so the
		// keyboard below does not cover it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.gravity = Gravity.TOP;
		params.width=WindowManager.LayoutParams.MATCH_PARENT;

		KeyboardSettings.searchOpen = true;
		currentActivity = this;

		// Runs before searchInput and searchWebView are assigned; its listeners read those fields
		// only when clicked, by which time onCreate has set them.
		bindViews();

        searchInput = findViewById( R.id.editText1 );

		final Button pbDoneButton = (Button)findViewById(R.id.DoneBtn);
		pbDoneButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
                KeyboardSettings.searchOpen = false;
                finish();
                InputMethodManager  inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		});

		
		searchWebView = findViewById( R.id.webView );
		searchWebView.setWebViewClient( new LinkWebViewClient( getApplicationContext()) );

		
		searchButton= findViewById( R.id.button1 );
		searchButton.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick( View view )
			{

                // Uri.encode escapes the query, so typing red apple sends q=red%20apple.
                final String url = "http://www.google.co.in/search?hl=en&ie=UTF-8&q=" + Uri.encode(searchInput.getText().toString());

                loadUrl( url);
			}
		} );
		
		// A WebView holds one client, so this one takes the place of the LinkWebViewClient set
		// above. Its only job is to hide the progress dialog when a page finishes or fails.
		searchWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view,final String url){
				hideProgress();
			}

			@Override
			public void onReceivedError(WebView view,int errorCode,String description,String failingUrl){
				hideProgress();
			}
			
		});

        // Created last in onCreate. A showProgress call before this point would hit a null dialog,
        // and its try block swallows the exception.
        progressDialog = new ProgressDialog(KCSearchActivity.this,ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(true);
	}

    public void showProgress()
    {
        try{progressDialog.show();}catch(Exception e){}
    }

    /**
     * Offline, it only shows a toast, leaving the panels and the WebView as they were. Online, it
     * enables images and scripts on every call, starts the load, then swaps the search panel for
     * the navigation panel.
     */
    public void loadUrl(String url)
    {
        if(avalon.chattingkeyboard.network.NetworkChecker.getInstance(getApplicationContext()).isConnected(getApplicationContext()))
        {
            searchWebView.setVisibility(View.VISIBLE);

            showProgress();

            searchWebView.getSettings().setLoadsImagesAutomatically(true);
            searchWebView.getSettings().setJavaScriptEnabled(true);
            searchWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            searchWebView.loadUrl( url);

            searchLayout.setVisibility(View.GONE);
            navigationLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            Toast.makeText(getApplicationContext(),"Please Connect to Internet!", Toast.LENGTH_LONG).show();

        }
    }

	@Override
	protected void onStop()
	{
        // Leaving the screen goes through back handling. With page history this goes back one page
        // and the activity stays open; without history it finishes.
        onBackPressed();

		super.onStop();
	}

	public void hideProgress(){
		try
		{
			// The null and isShowing checks make this safe to call from both callbacks before the
			// dialog exists or after it is closed.
			if (progressDialog != null)
			{
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
		catch (Exception e){

		}
	}
}
