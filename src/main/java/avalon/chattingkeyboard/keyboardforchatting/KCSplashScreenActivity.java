/*
 * A splash screen that opens KCMainActivity in a fresh task five seconds after the launch is
 * scheduled. On Android M and later the launch waits until storage read and write permissions are
 * granted. The first launch on those versions shows an explanation dialog and sets isFirsttime to
 * false. Its Permissions button checks or requests the permissions. Later launches check directly.
 * A granted request schedules the launch; a denied one shows a toast and finishes. Pressing back
 * removes a pending launch.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;
import android.widget.Toast;

public class KCSplashScreenActivity extends Activity
{
	Runnable launchMainRunnable;
	Handler handler;
	boolean backPressed;

	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	/**
	 * 1000 * 5 gives a delay of 5000 ms before launchMainRunnable runs.
	 */
	private void scheduleLaunch()
	{
		handler.postDelayed(launchMainRunnable, (1000 * 5));
	}
	
	private void showPermissionDialog()
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(this);



		builder.setTitle("Permission");

		builder.setMessage("Android device needs permission to work with "+getResources().getString(R.string.app_name)+" App. Without permission App Will Not Work properly.So allow permission for better app performance.\n\nWE ENSURE THAT WE ARE NOT SHARED YOUR PERSONAL INFORMATION WITH ANY ONE ELSE." );

		builder.setPositiveButton( "Permissions", new DialogInterface.OnClickListener() {



			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();

				// If both permissions are already held, the launch is scheduled here. Otherwise
				// the system request is shown, and onRequestPermissionsResult schedules it.
				if (checkPermissions())
					scheduleLaunch();

			}

		} );



		builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener()
		{



			// Cancel only closes the dialog; nothing is scheduled, so the splash stays until the
			// user presses back.
			public void onClick(DialogInterface dialog, int which) {

				dialog.dismiss();



			}

		} );

		AlertDialog alertDialog = builder.create();

		alertDialog.show();


	}

	/**
	 * perm1 and perm2 are true when the permission is missing. Below M it returns true without
	 * asking. On M and later it returns true only if both are held; otherwise it starts request
	 * 201 and returns false.
	 */
	boolean checkPermissions() {

		boolean status=false;

		boolean perm1 = (ContextCompat.checkSelfPermission( this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED);

		boolean perm2 = (ContextCompat.checkSelfPermission( this, android.Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED);

		final int UPDATE_PERMISION = 201;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )

		{

			if (perm1

					|| perm2

					) {

				ActivityCompat.requestPermissions( this, new String[] {

						android.Manifest.permission.WRITE_EXTERNAL_STORAGE,

						android.Manifest.permission.READ_EXTERNAL_STORAGE,



				}, UPDATE_PERMISION );

                status = false;

			} else {

				status = true;
			}
		}
		else
		{
			status = true;
		}
		return status;
	}



	@Override
	public void onRequestPermissionsResult(
			final int requestCode, final String[] permissions, final int[] grantResults) {

		switch (requestCode) {

			// 201 is the request code sent by checkPermissions. grantResults[0] and [1] follow the
			// write-then-read order of that request.
			case 201: {

				// If request is cancelled, the result arrays are empty.

				if (grantResults.length > 0

						&& grantResults[0] == PackageManager.PERMISSION_GRANTED

						&& grantResults[1] == PackageManager.PERMISSION_GRANTED

						) {

					scheduleLaunch();

				} else {

					Toast.makeText( this, "Premission not granted!", Toast.LENGTH_SHORT ).show();

					finish();

				}

			}



		}

	}



	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);


	    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	setContentView(R.layout.kcactivity_splash_screen);
    	
    	preferences = getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		preferencesEditor = preferences.edit();
		
		handler = new Handler();
		launchMainRunnable = new Runnable(){

			@Override
			public void run()
			{

				Intent intent = new Intent(KCSplashScreenActivity.this, KCMainActivity.class);
				intent.putExtra("fromKbd", true);
				// The two flags are separate bits, so adding them equals OR-ing them. The new task
				// replaces this one, and the fromKbd extra is set to true.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		};
		
		// isFirsttime defaults to true, so this branch runs on the first launch on M and later,
		// until the flag is saved as false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && preferences.getBoolean("isFirsttime", true))
		{
			showPermissionDialog();

			// This is the only place in this class that sets useApply, the flag that picks apply
			// over commit below.
			if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.HONEYCOMB)
				KeyboardSettings.useApply = true;
			
			// Saved before the user answers the dialog, so the next launch skips the dialog and
			// goes straight to checkPermissions.
			preferencesEditor.putBoolean("isFirsttime", false);
			
			if (KeyboardSettings.useApply)
		        preferencesEditor.apply();
		    else preferencesEditor.commit();
		}
        else if (checkPermissions())
		{
			scheduleLaunch();
		}
    	
    }

	@Override
	public void onBackPressed() {
		try
		{
			// Removing the runnable stops the main screen from opening after the user has backed
			// out.
			handler.removeCallbacks(launchMainRunnable);
		}
		catch (Exception ex)
		{}
		backPressed = true;
		super.onBackPressed();
	}
}
