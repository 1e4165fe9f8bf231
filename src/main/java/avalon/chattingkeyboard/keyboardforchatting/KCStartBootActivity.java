/*
 * A screen that does startup work and finishes within onCreate. It reloads KeyboardSettings,
 * reapplies select-all if it was saved, and re-arms the notification alarm. It then adds words
 * from contact names and the user dictionary to KeyboardSettings.words and starts background tasks
 * for the current language's dictionary files. Exceptions from the word and dictionary steps are
 * swallowed, so finish always runs. Window transitions are turned off on pause and resume.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.util.Log;

import java.io.File;
import java.util.Calendar;

import avalon.chattingkeyboard.a.DictionaryCopyTask;
import avalon.chattingkeyboard.a.DictionaryInstallTask;

public class KCStartBootActivity extends Activity {

	/**
	 * Static reference to the latest instance, set at the start of onCreate.
	 */
	public static KCStartBootActivity instance;
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		KeyboardSettings.bootChecked = false;
		instance = this;
		// Must run before the KeyboardSettings fields below are read, since later steps depend on
		// them.
		KeyboardSettings.refreshSettings(this);

		SharedPreferences prefs = getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE + Context.MODE_MULTI_PROCESS);
		
		if (prefs.getBoolean("isSelectedAll", false))
		{

			KeyboardSettings.isSelectedAll = true;
			KeyboardSettings.applySelectAll(this);
		}
		
		setAlarms();
		

		try{
			loadWords();


			// The file base name is the text before the first "(" or, failing that, before the
			// first "." — "Name(1).ext" and "Name.ext" both become "Name". A name with neither
			// character makes substring throw; the outer catch takes it, and both tasks are
			// skipped.
			String fileName = KeyboardSettings.selectedLanguages.get(KeyboardSettings.selectedLang);

			try{

				if(fileName.contains("("))
					fileName = fileName.substring(0,fileName.indexOf("(",0));
				else
					fileName = fileName.substring(0, fileName.indexOf(".", 0));

				File readFile = new File(KeyboardSettings.storagePath+"/dictionaries/" + fileName + ".txt");
				
				Log.d("main", "file exist? "+readFile.exists()+"  FilePAth: "+readFile.getAbsolutePath());
				
				if(readFile.exists()){
		        	// useApply doubles as a Honeycomb-or-later marker. executeOnExecutor with the
		        	// thread pool lets this task run alongside the copy task below, while plain
		        	// execute is used otherwise.
		        	if (KeyboardSettings.useApply)
		        		new DictionaryInstallTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, readFile);
		        	else new DictionaryInstallTask(getApplicationContext()).execute(readFile);
		        }
				
				// The path is userDictionaryDir followed directly by the base name and .txt, with
				// no separator added.
				readFile = new File(KeyboardSettings.userDictionaryDir + fileName + ".txt");
				if(readFile.exists()){
		        	if (KeyboardSettings.useApply)
		        		new DictionaryCopyTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, readFile);
		        	else new DictionaryCopyTask(getApplicationContext()).execute(readFile);
		        }
			} catch(NumberFormatException e){  Log.d("main", "Numberformat exception");	}
			
		}catch(Exception e){}
		// The tasks get the application context, so they do not depend on this activity and it can
		// finish at once.
		finish();
		
	}

	private void setAlarms() 
	{
		{
			
		  Log.v("SetAlaram","Set notification");
		  // The alarm is touched only when notifications or the daily reminder are on; otherwise
		  // any existing alarm is left alone.
		  if (KeyboardSettings.notificationsEnabled
				  ||	
				  KeyboardSettings.dailyReminderEnabled)
		  {

			  if ( KeyboardSettings.fiveMinMode) {

				  KeyboardSettings.alarmReset = false;
				  Log.v("FiveMin","Set notification");
				  Intent intent = new Intent(getApplicationContext(), KCShowNotification.class);
				  // Same service intent and request code 0 as KCShowNotification, so cancel clears
				  // the alarm either class set before.
				  PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				  AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				  alarmManager.cancel(pendingIntent);

				  // nextNotificationMillis is passed both as the first trigger time and as the
				  // repeat interval.
				  alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, KeyboardSettings.nextNotificationMillis,
					KeyboardSettings.nextNotificationMillis, pendingIntent);

			  } else {

				  Log.v("SevenDay","Set notification");
				  KeyboardSettings.alarmReset = false;

				  Intent intent = new Intent(getApplicationContext(), KCShowNotification.class);
				  PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

				  AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
				  alarmManager.cancel(pendingIntent);

				  Calendar calendar = Calendar.getInstance();
				  // Takes the day that falls at baseTimeMillis + notificationDelay and moves it to
				  // alarmHour:alarmMinute:alarmSecond. For example, a sum that lands at 15:20 with
				  // an alarm of 9:00:00 gives 9:00:00 that same day. Milliseconds are not reset.
				  // If the result is already past, AlarmManager fires at once and then every day.
				  calendar.setTimeInMillis(KeyboardSettings.baseTimeMillis + KeyboardSettings.notificationDelay);
				  calendar.set(Calendar.HOUR_OF_DAY, KeyboardSettings.alarmHour);
				  calendar.set(Calendar.MINUTE, KeyboardSettings.alarmMinute);
				  calendar.set(Calendar.SECOND, KeyboardSettings.alarmSecond);

				  alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
					AlarmManager.INTERVAL_DAY, pendingIntent);

			  }
		  }
 
		}
	}

	/**
	 * Reads two sources, each in its own try, so a failure in one does not skip the other.
	 * Contacts come first, then the user dictionary. A value with spaces is split into tokens, so
	 * "first middle last" adds three words. Only tokens not already in KeyboardSettings.words are
	 * added. A null cursor or null value throws and ends that source silently.
	 */
	public void loadWords(){
		
		try{
	  		    ContentResolver cr =  getContentResolver(); 
	  			Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,null);

	  			
	  			
	  		    // With no contacts the loop is skipped and the cursor is closed at once.
	  		    if (cursor.getCount() > 0) 
	  		    {
	  		      
	  		      while (cursor.moveToNext()) 
	  		      {  			  
	  		       String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
	  		       
	  		       if(name.contains(" ")){
						  
						  String[] temp = name.split(" ");
						  for(int i=0;i<temp.length;i++){
							  if(!KeyboardSettings.words.contains(temp[i])){
								  KeyboardSettings.words.add(temp[i]);
								  
							  }
						  }
						  
					  }else{
						  if(!KeyboardSettings.words.contains(name)){
							  KeyboardSettings.words.add(name);
						  }
					  }
	  		       }
	      	 	}
	  		    // Not reached if the loop throws, since the catch does not close the cursor.
	  		    cursor.close();
			}catch(Exception e){}
			
	  		try{
	      	 	
				Uri userDictionaryUri = UserDictionary.Words.CONTENT_URI;
	  			ContentResolver cr =  getContentResolver();
	  			Cursor cursor = cr.query(userDictionaryUri, null, null, null,null);
	  		    
	  		    while(cursor.moveToNext()) 
	  		      {  			  
	  		       String name = cursor.getString(cursor.getColumnIndex(UserDictionary.Words.WORD));
	  		       
	  		       if(name.contains(" ")){
						  
						  String[] temp = name.split(" ");
						  for(int i=0;i<temp.length;i++){
							  if(!KeyboardSettings.words.contains(temp[i])){
								  KeyboardSettings.words.add(temp[i]);
								  
							  }
						  }
						  
					  }else{
						  if(!KeyboardSettings.words.contains(name)){
							  KeyboardSettings.words.add(name);
						  }
					  }
	  		       }
	  		    cursor.close();
	      	 	
	  		    
	      	}catch(Exception e){}
			
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Passing 0 for both animations turns off the transition, so this screen opens and closes
		// without a visible animation.
		overridePendingTransition(0, 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(0, 0);
	}
}
