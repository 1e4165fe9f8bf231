/*
 * A service that polls every two seconds, starting two seconds after it is created, until this
 * app's keyboard is both enabled and the default input method. Until then each tick returns at
 * once. On the first tick that passes, it posts a notification that opens KCChoosePhotoActivity
 * and vibrates. It then re-arms a daily AlarmManager alarm that restarts this same service, saves
 * the next due time to preferences, reloads KeyboardSettings, and stops both itself and the timer.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import java.util.Timer;
import java.util.TimerTask;

public class KCShowNotification extends Service {
	
	private Timer timer;
	/**
	 * Runs on the Timer's own background thread, not the main thread.
	 */
	TimerTask timerTask = new TimerTask() {

		@Override
		public void run() {
			showNotification();
			Log.e("Log", "Running");
		}
	};
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		timer = new Timer();
		// First run after 2000 ms, then every 2000 ms until showNotification cancels the timer.
		timer.schedule(timerTask, 2000, 2000);
	}
	
	/**
	 * Matches by substring: it is true if the package name appears anywhere in the string form of
	 * the enabled input-method list.
	 */
	private boolean isInputMethodEnabled()
	{
		 InputMethodManager  manager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		 String mString = manager.getEnabledInputMethodList().toString();
		 String packageName = getApplicationContext().getPackageName(); 
		 return (mString.contains(packageName));
	}
	
	private boolean isDefaultInputMethod()
	{
		// If no default input method is stored, there is no component and the comparison returns
		// false.
		String defaultInputMethod = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
		ComponentName defaultInputMethodComponentName = defaultInputMethod == null ? null : ComponentName.unflattenFromString(defaultInputMethod);
		ComponentName currentInputmethodComponentName = new ComponentName(getApplicationContext(), KCSimpleIME.class);
		
		// True only when the stored default names the KCSimpleIME component in this package.
		return currentInputmethodComponentName.equals(defaultInputMethodComponentName);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void showNotification() {
		
		// Both checks must pass, otherwise this tick does nothing and polling continues.
		if (!isInputMethodEnabled()
				||
			!isDefaultInputMethod()
			)
		return;
		
		Intent photoIntent = new Intent(this, KCChoosePhotoActivity.class);
		// The NotificationFlg extra lets the photo activity know it was opened from this
		// notification.
		photoIntent.putExtra("NotificationFlg", true);
		NotificationManager notificationManager = (NotificationManager) 
				getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new NotificationCompat.Builder(this)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(this, 0, photoIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setContentTitle(getResources().getString(R.string.app_name))
				.setContentText(getResources().getString(R.string.photosetNotificationText))
				.setDefaults(Notification.DEFAULT_ALL)
				.setSmallIcon(R.drawable.icon)
				.setTicker(getResources().getString(R.string.app_name))
				.setWhen(System.currentTimeMillis())
				.build();
		
		
		// Reusing KeyboardSettings.notificationId replaces any earlier notification from this app,
		// so there is never more than one.
		notificationManager.notify(KeyboardSettings.notificationId, notification);
		final Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(400);
		
		Intent intent = new Intent(getApplicationContext(), KCShowNotification.class);
        // Built from the same service intent and request code 0 that KCStartBootActivity uses, so
        // cancel removes any alarm armed there.
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        SharedPreferences.Editor prefEditor = getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE+Context.MODE_MULTI_PROCESS).edit();
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        
			// The next trigger is now plus notificationIntervalMillis; after that the alarm
			// repeats every AlarmManager.INTERVAL_DAY.
			KeyboardSettings.nextNotificationMillis = System.currentTimeMillis() + KeyboardSettings.notificationIntervalMillis; 
			
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, KeyboardSettings.nextNotificationMillis, AlarmManager.INTERVAL_DAY, pendingIntent); 
			
			prefEditor.putLong("tomorrowMili", System.currentTimeMillis() + KeyboardSettings.notificationIntervalMillis);
			prefEditor.putBoolean("fiveMinNoti", true);

			if (KeyboardSettings.useApply)
		        prefEditor.apply();
		    // commit always runs; when useApply is set, apply runs first as well.
		    prefEditor.commit();
			
			KeyboardSettings.refreshSettings(getApplicationContext());
	        
	        Intent serviceIntent = new Intent(getApplicationContext(), KCShowNotification.class);
	        // The service is stopped and the timer cancelled from inside the timer task, so no
	        // further ticks run.
	        stopService(serviceIntent);
	        timer.cancel();
	        
		
		Log.i("ShowNotification", "Notification created");
	}

	

}
