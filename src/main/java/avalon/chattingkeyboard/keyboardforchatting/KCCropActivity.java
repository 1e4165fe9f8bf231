/*
 * Lets the user crop a stored photo to the keyboard's shape and saves it as the keyboard
 * background for one orientation. onCreate picks the source file, decodes it and fixes the crop
 * frame's aspect ratio from the "flg" extra. The save button passes the cropped bitmap to
 * SaveImageTask, which scales it and writes it as a PNG in the app's files directory off the UI
 * thread. Back on the UI thread, the task records the photo flags in shared preferences, deletes
 * the temporary photo, schedules a daily notification alarm and closes the screen with a result
 * code. The portrait field, set in onCreate, selects the aspect ratio, output size, file name and
 * flags.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.edmodo.cropper.CropImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class KCCropActivity extends Activity implements View.OnClickListener {

	/**
	 * Decoded source photo shown in the crop view; onDestroy recycles it.
	 */
	Bitmap sourceBitmap;
	CropImageView cropView;
	SharedPreferences.Editor prefsEditor;
	/**
	 * False only when the "flg" extra is true, which means the landscape background is being set.
	 */
	boolean portrait = true;

	/**
	 * Saves a cropped bitmap behind a dialog that can't be cancelled; the bitmap field is replaced
	 * by its scaled copy before writing.
	 */
	class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog progressDialog;
		Bitmap bitmap;

		public SaveImageTask(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		protected Boolean saveBitmap(Void... params) {

			File path = new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png");
			File landscapePath = new File(getFilesDir().getAbsolutePath() + "/keyboard_image_land.png");
			FileOutputStream out;
			try {
				if (portrait) {
					// Stretched to exactly portraitKeyboardWidth by keyboardHeight pixels with
					// filtering off, so a crop of another shape is distorted to fit.
					bitmap = Bitmap.createScaledBitmap(bitmap, AppConfig.portraitKeyboardWidth, AppConfig.keyboardHeight, false);
					out = new FileOutputStream(path);
					// PNG is lossless, so the quality value 100 has no effect.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} else {
					bitmap = Bitmap.createScaledBitmap(bitmap, AppConfig.landscapeKeyboardWidth, AppConfig.keyboardHeightLand, false);
					out = new FileOutputStream(landscapePath);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				out.close();

			} catch (FileNotFoundException e) {
				// A file that cannot be opened fails quietly, and onSaveResult then cancels and
				// closes.
				return false;
			} catch (Exception e) {
				// Toasts and leaving the screen must run on the UI thread, so the error path posts
				// them there from this worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							Toast.makeText(getApplicationContext(), "Image Set failed. try again", Toast.LENGTH_LONG).show();
						} catch (Exception e) {

						}
						onBackPressed();
					}
				});
				return false;
			}

			// Evicts Picasso's cached copy of the portrait file path, so the next load reads the
			// new image.
			Picasso.with(getApplicationContext()).invalidate(path);

			return true;

		}

		/**
		 * Runs on the UI thread through onPostExecute.
		 */
		protected void onSaveResult(Boolean result) {

			if (result) {
				// The source photo is deleted only after a successful save; a failed attempt
				// leaves it in place.
				if (KCStartActivity.tempPhotoFile.exists()) {
					KCStartActivity.tempPhotoFile.delete();
				}

				if (portrait) {
					// Marks a photo as set and clears the colour-changed flag for the same
					// orientation, both in AppConfig and in preferences.
					AppConfig.isPhotoSet = true;
					prefsEditor.putBoolean("isPhotoSet", true);
					AppConfig.isPortraitBgColorChanged = false;
					prefsEditor.putBoolean("ispotraitbgcolorchange", false);
				} else {
					AppConfig.isLandscapePhotoSet = true;
					prefsEditor.putBoolean("isLandScapePhotoSet", true);
					AppConfig.isLandscapeBgColorChanged = false;
					prefsEditor.putBoolean("islandscapebgcolorchange", false);
				}

				if (AppConfig.isHoneycombOrLater) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}

				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}

				scheduleNotification();
				setResult(RESULT_OK);
			} else {
				progressDialog.dismiss();
				setResult(RESULT_CANCELED);
			}

			// Both outcomes end the screen after the result code is set, so the caller receives
			// it.
			onBackPressed();
			super.onPostExecute(result);

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return saveBitmap(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onSaveResult(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(KCCropActivity.this);
			progressDialog.setMessage("Saving...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			super.onPreExecute();
		}

	}

	/**
	 * Replaces any earlier KCShowNotification alarm with a daily repeating one. The date comes
	 * from now plus notificationDelay, and the time of day is then forced to
	 * alarmHour:alarmMinute:alarmSecond. For example, a one-day delay and 9:00:00 give 9:00
	 * tomorrow, then every 24 hours.
	 */
	private void scheduleNotification() {

		Intent intent = new Intent(getApplicationContext(), KCShowNotification.class);
		PendingIntent pintent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
		// cancel matches an equal service intent, removing an alarm set by an earlier save.
		alarm.cancel(pintent);

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis() + AppConfig.notificationDelay);

		prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());

		cal.set(Calendar.HOUR_OF_DAY, AppConfig.alarmHour);
		cal.set(Calendar.MINUTE, AppConfig.alarmMinute);
		cal.set(Calendar.SECOND, AppConfig.alarmSecond);

		// RTC_WAKEUP uses wall-clock time and wakes the device to fire.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pintent);

	}

	@Override
	public void onBackPressed() {
		// The interstitial shows only if it has finished loading. If setup failed and left it
		// null, the exception is swallowed and the screen still finishes.
		try {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		} catch (Exception e) {
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.save_btn:
				Bitmap cropBitmap = null;
				try {
					// A crop failure leaves cropBitmap null, which takes the error branch below.
					cropBitmap = cropView.getCroppedImage();
				} catch (Exception e) {
				}
				if (cropBitmap != null) {
					// Saving happens off the UI thread; the task finishes the screen itself.
					new SaveImageTask(cropBitmap).execute();
				} else {
					Toast.makeText(getApplicationContext(), "error cropping image", Toast.LENGTH_LONG).show();
					onBackPressed();
				}
				break;
		}
	}

	/**
	 * Loaded in onCreate and shown, if ready, when the screen is left.
	 */
	private InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.kcactivity_crop);

		try {
			AdRequest request = new AdRequest.Builder().build();
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(request);
		} catch (Exception e) {

		}

		try {

			// load the interstitial ad shown when leaving

			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);

		} catch (Exception e) {

		}

		SharedPreferences prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();

		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		// Defaults for heights still at -1, the unset marker: a third of the screen height for
		// portrait and half the width for landscape. A 1080 by 1920 screen held upright gives 640
		// px and 540 px, measured in the current orientation.
		int height = (int) (metrics.heightPixels / 3.0);
		int width = metrics.widthPixels / 2;

		if (AppConfig.keyboardHeight == -1) {
			AppConfig.keyboardHeight = height;
		}

		if (AppConfig.keyboardHeightLand == -1) {
			AppConfig.keyboardHeightLand = width;
		}

		// Source file fallback order: the file chosen in KCChoosePhotoActivity, then
		// temp_photo.jpeg on external storage if it is mounted, otherwise in the app's files
		// directory.
		if (KCStartActivity.tempPhotoFile == null) {
			if (KCChoosePhotoActivity.photoFile != null) {
				KCStartActivity.tempPhotoFile = KCChoosePhotoActivity.photoFile;
			} else {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					KCStartActivity.tempPhotoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
				} else {
					KCStartActivity.tempPhotoFile = new File(getFilesDir(), "temp_photo.jpeg");
				}
			}
		}

		// decodeFile returns null for a missing or unreadable file, which is handled further down.
		sourceBitmap = BitmapFactory.decodeFile(KCStartActivity.tempPhotoFile.getAbsolutePath());

		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		portrait = !getIntent().getExtras().getBoolean("flg");
		cropView = (CropImageView) findViewById(R.id.imageView1);
		cropView.setFixedAspectRatio(true);

		if (portrait) {
			// Fixed width-to-height frame: 10:6 for portrait and 10:4 for landscape.
			cropView.setAspectRatio(10, 6);
		} else {
			cropView.setAspectRatio(10, 4);
		}

		if (sourceBitmap != null) {
			cropView.setImageBitmap(sourceBitmap);
		} else {
			Toast.makeText(getApplicationContext(), "Error crop image or Permission not Granted!", Toast.LENGTH_LONG).show();
			onBackPressed();
		}

		findViewById(R.id.save_btn).setOnClickListener(this);

	}

	@Override
	protected void onDestroy() {

		if (sourceBitmap != null) {
			// Recycling frees the pixel memory at once instead of waiting for collection; the gc
			// call is only a hint.
			sourceBitmap.recycle();
			sourceBitmap = null;
			System.gc();
		}

		super.onDestroy();
	}
}
