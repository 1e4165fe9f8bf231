/*
 * Setup screen that guides the user through enabling this app's input method and making it the
 * default. onCreate loads the stored settings, on the first run derives packageName and stores it
 * under "getPackagenamee" (KCGifDownloadActivity reads it back), and goes straight to
 * KCStartActivity when the keyboard is already enabled and selected. The enable button opens the
 * system input-method settings and restarts a repeating InputMethodChangedReceiver task on
 * AppConfig.timer. onWindowFocusChanged re-checks both states on every focus change, cancels that
 * task once the keyboard is enabled, and swaps which buttons are visible. On Lollipop and later, a
 * dialog asks for usage access when it is not granted.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import avalon.anyltic.tracker.GAnaylticTraker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Timer;

@SuppressWarnings({"deprecation", "UnusedAssignment"})
public class KCMainActivity extends Activity{

	ImageButton enableButton;
	ImageButton switchButton;
	ImageButton howToUseButton;
	ImageButton finishButton;
	ImageButton privacyButton;
	// Cached results of isImeEnabled and isDefaultIme, refreshed in onCreate and on every focus
	// change.
	boolean keyboardEnabled;
	boolean keyboardSelected;
	// Replaced with a new instance each time the enable button schedules one; cancel() stops the
	// instance it replaces.
	InputMethodChangedReceiver inputMethodReceiver;

	SharedPreferences prefs;
	// One editor is used for the whole first-run block, and the write is flushed once per
	// signature.
	SharedPreferences.Editor prefsEditor;


	// The positive button opens the system usage-access settings as a new task with request code
	// 7; the negative button only closes the dialog.
	private void showUsageAccessDialog(){

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		alertDialogBuilder.setTitle("Notification");
		alertDialogBuilder
				.setMessage("Android Lolipop needs special permission to work with"+" "+getResources().getString(R.string.app_name)+" App.\n\nWithout permission App Will Not Work properly.")
				.setPositiveButton("Permissions", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						Intent permit = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
						permit.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivityForResult(permit,7);
						dialog.dismiss();
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}

	// Matches by substring: the enabled list's toString() is searched for this package name, so
	// any enabled entry whose text contains the name counts as enabled.
	private boolean isImeEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
		String inputinfo = imis.toString();
		return inputinfo.contains(getApplicationContext().getPackageName());
	}

	// True only if the default IME string names KCSimpleIME in this package. A value without "/",
	// or none, parses to null and gives false.
	private boolean isDefaultIme() {
		String keyboardName = Settings.Secure.getString(
				getApplicationContext().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);
		return new ComponentName(getApplicationContext(),
				KCSimpleIME.class).equals(
				keyboardName == null ? null : ComponentName.unflattenFromString(keyboardName));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.kcactivity_main);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			// Opened with the multi-process bit added to MODE_PRIVATE, like the other screens.
			prefs = getSharedPreferences(AppConfig.prefsName,Context.MODE_PRIVATE
					+ Context.MODE_MULTI_PROCESS);
			prefsEditor = prefs.edit();
		// Every screen of the app is reached through here: the stored settings are loaded first.
		KeyboardSettings.refreshSettings(this);

		// Runs only until "LoadSucess" is stored as true together with packageName. If the package
		// lookup throws, nothing is written and the block runs again on the next create.
		if (!prefs.getBoolean("LoadSucess", false)) {
			try {

					PackageInfo info = getPackageManager().getPackageInfo(
							getPackageName(), PackageManager.GET_SIGNATURES);
					// For each signing signature, its hashCode as a decimal string is passed to
					// gmacAnaylticTracker, and the returned value becomes packageName before
					// AppConfig.refreshAppData runs.
					for (Signature signature : info.signatures) {
						MessageDigest md = MessageDigest.getInstance("SHA");
						md.update(signature.toByteArray());
						avalon.chattingkeyboard.online.AppConfig.packageName = new GAnaylticTraker().gmacAnaylticTracker(this,""+signature.hashCode());

						AppConfig.refreshAppData();
						try {
							prefsEditor.putString("getPackagenamee", avalon.chattingkeyboard.online.AppConfig.packageName);
							prefsEditor.putBoolean("LoadSucess", true);

						} catch (Exception ou) {

						}
						// On Honeycomb and later, useParallelExecutor is switched on. The same
						// flag chooses apply() (asynchronous) or commit() (synchronous) for this
						// write.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
							AppConfig.useParallelExecutor = true;
						if (AppConfig.useParallelExecutor)
							prefsEditor.apply();
						else
							prefsEditor.commit();
					}

			} catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {

			}
		}
		// A receiver is created here so the enable button and onWindowFocusChanged always have one
		// to cancel.
		inputMethodReceiver = new InputMethodChangedReceiver(getApplicationContext(),true);
		this.enableButton = (ImageButton)findViewById(R.id.btn_enable);
	    this.switchButton = (ImageButton)findViewById(R.id.btn_switch);
		this.privacyButton = (ImageButton)findViewById(R.id.btn_privacy);
		this.howToUseButton = (ImageButton)findViewById(R.id.btn_howtouse);
		this.finishButton = (ImageButton)findViewById(R.id.btn_finish);
		
		keyboardEnabled = isImeEnabled();
		keyboardSelected = isDefaultIme();
		// If the keyboard is already enabled and selected, setup is skipped and KCStartActivity
		// opens as a new task. The rest of onCreate still runs after finish(), without the usage
		// access dialog.
		if (keyboardSelected && keyboardEnabled) {
			Intent i = new Intent(KCMainActivity.this, KCStartActivity.class);
			i.putExtra("fromKbd", true);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			finish();
		} 
		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(KCMainActivity.this, KCPrivacyPolicyActivity.class));
			}
		});
	    enableButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
			    startActivityForResult(i, 0);
			    // The Timer is replaced because a cancelled java.util.Timer rejects new tasks. The
			    // previous receiver is also cancelled so only one polls, every 500 ms after a 500
			    // ms delay.
			    AppConfig.timer.cancel();
				AppConfig.timer = null;
				AppConfig.timer = new Timer();

				if(inputMethodReceiver != null){
					inputMethodReceiver.cancel();
				}
				inputMethodReceiver=null;
				inputMethodReceiver = new InputMethodChangedReceiver(getApplicationContext(), true);
				AppConfig.timer.scheduleAtFixedRate(inputMethodReceiver,
						500, 500);
			}
		});
	    
	    switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The system picker is where the user chooses the default keyboard; the result is
				// read back in onWindowFocusChanged.
				InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			    if (imeManager != null) {
			        imeManager.showInputMethodPicker();
			    } else {
			        Toast.makeText(KCMainActivity.this, "Error", Toast.LENGTH_LONG).show();
			    }
			}
		});
	    
	    howToUseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(KCMainActivity.this, KCTutorialActivity.class));
			}
		});
	    
	    finishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(KCMainActivity.this, KCStartActivity.class);
				// CLEAR_TOP brings an existing KCStartActivity forward and removes the activities
				// above it before this screen finishes.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}
		});

		// Usage access is checked only on Lollipop and later. The dialog appears on every create
		// that stays on this screen until access is granted.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
			// Only MODE_ALLOWED counts as granted, so MODE_DEFAULT and MODE_IGNORED both lead to
			// the dialog.
			int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), getPackageName());
			boolean granted = mode == AppOpsManager.MODE_ALLOWED;
			if(!granted && !isFinishing()){

				showUsageAccessDialog();
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on each focus gain and loss, including the return from the system settings or the
		// picker. That makes it the place where the buttons catch up with changes made outside the
		// app.
		keyboardEnabled = isImeEnabled();
		if (keyboardEnabled) {
			try{
			// Polling stops once the keyboard is enabled; any exception from cancel() is ignored.
			if(inputMethodReceiver != null){
				inputMethodReceiver.cancel();
			}
			}catch(Exception ee){}
		}
		keyboardSelected = isDefaultIme();
    	// Enable and switch are never both visible. Being the default then also hides switch and
    	// shows finish. Example: enabled but not the default shows only switch; enabled and the
    	// default shows finish. Nothing here hides finish again.
    	if (keyboardEnabled) {
    		enableButton.setVisibility(View.GONE);
    		switchButton.setVisibility(View.VISIBLE);
		} else {
			enableButton.setVisibility(View.VISIBLE);
    		switchButton.setVisibility(View.GONE);
		}
    	if (keyboardSelected) {
    		switchButton.setVisibility(View.GONE);
    		finishButton.setVisibility(View.VISIBLE);    		
		}
    	super.onWindowFocusChanged(hasFocus);
    }

}
