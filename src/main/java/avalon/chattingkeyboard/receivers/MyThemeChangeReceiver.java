/*
 * Applies or advances the keyboard theme when a theme-change broadcast arrives, and writes the
 * result both into KeyboardSettings statics and into the shared preferences file. An online
 * broadcast that is not from an alarm stores the theme package, number and colours it carries. An
 * online alarm steps to the next theme in that package and reads the new theme's colours from the
 * package's resources. An offline broadcast steps theme_no through the files of the chosen asset
 * folder and takes colours from the built-in tables. A broadcast that reaches the end commits the
 * editor once.
 */
package avalon.chattingkeyboard.receivers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;

import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;

import java.io.IOException;

public class MyThemeChangeReceiver extends BroadcastReceiver{

	/**
	 * An offset index into the built-in colour tables: folder 0 counts from 0, folder 1 from 7 and
	 * folder 2 from 14.
	 */
	int themeIndex;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	Context context;
	boolean isOnline, fromAlarm,staticTheme;
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
	public void onReceive(Context context, Intent intent) {
		// MODE_MULTI_PROCESS makes the file be reread, so values written by another process are
		// picked up.
		preferences = context.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		this.context = context;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		KeyboardSettings.screenWidth = metrics.widthPixels;
		KeyboardSettings.screenHeight = metrics.heightPixels;
		editor = preferences.edit();
		// Cleared on every broadcast that reaches the final commit; nothing in this method sets it
		// back to true.
		editor.putBoolean("isColorCodeChange", false);

		// Cancels any existing PendingIntent that matches this intent; the new one this call
		// returns is not kept.
		PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		isOnline = intent.getBooleanExtra("isOnline", false);
		fromAlarm = intent.getBooleanExtra("fromAlarm", false);
		
		// A missing isOnline extra counts as false and takes the offline path.
		if(isOnline)
		{
			KeyboardSettings.isOnlineTheme = true;
			// A direct selection carries the theme in its extras. Any missing colour falls back to
			// white and a missing theme number falls back to 0.
			if(!fromAlarm)
			{
				editor.putBoolean("onlineThemeSelected", true);
				editor.putBoolean("isSelectAll", intent.getBooleanExtra("isSelectAll",false));
				KeyboardSettings.onlinePackageName = intent.getStringExtra("onlineSelectedPackageName");


				KeyboardSettings.keyTextColor = intent.getIntExtra("textColorCode", Color.WHITE);
				KeyboardSettings.swipeColor = intent.getIntExtra("swipeColorCode", Color.WHITE);
				// The preview colour reuses textColorCode, so in this branch key text and preview
				// text always match.
				KeyboardSettings.previewTextColor = intent.getIntExtra("textColorCode", Color.WHITE);

				KeyboardSettings.onlineThemeNo = intent.getIntExtra("onlineSelectedThemeNo", 0);
				editor.putInt("swipeColorCode", KeyboardSettings.swipeColor);
				editor.putInt("textColorCode", KeyboardSettings.keyTextColor);
				editor.putInt("hintColorCode", KeyboardSettings.previewTextColor);
				editor.putInt("onlineSelectedThemeNo", KeyboardSettings.onlineThemeNo);
				// theme_no is written with the online number as well, keeping both keys equal.
				editor.putInt("theme_no", KeyboardSettings.onlineThemeNo);

				editor.putString("onlineSelectedThemePackageName", KeyboardSettings.onlinePackageName);
				// This value comes from preferences, not from the intent, and stays in the field
				// for the checks below.
				staticTheme = preferences.getBoolean("staticTheme",false);

				// Backgrounds change only when photochange or staticTheme is set. If neither
				// orientation has a user photo, all three setters run; a user photo in one
				// orientation leaves that side's background alone.
				if(preferences.getBoolean("photochange", false)){
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(this.context);
					}
					if(!KeyboardSettings.isLandscapePhotoSet)//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(this.context);
					if(!KeyboardSettings.isPhotoSet)//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(this.context);
				}else if(staticTheme){
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(this.context);
					}
					if(!KeyboardSettings.isLandscapePhotoSet)//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(this.context);
					if(!KeyboardSettings.isPhotoSet)//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(this.context);
				}
			}else{
				// advance to the next online theme, wrapping around
				KeyboardSettings.onlineThemeNo = KeyboardSettings.onlineThemeNo+1;
				// With totalOnlineThemes at 5 and a current number of 4, the number becomes 5 and
				// wraps to 0. A total of 0 or less keeps the number at 0.
				if(KeyboardSettings.onlineThemeNo >= KeyboardSettings.totalOnlineThemes)
					KeyboardSettings.onlineThemeNo = 0;

				// The backgrounds are set before the package lookup below, so they change even if
				// that lookup fails and returns.
				if(preferences.getBoolean("isAllRepeat", false)){
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(this.context);
					}
					if(!KeyboardSettings.isLandscapePhotoSet)//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(this.context);
					if(!KeyboardSettings.isPhotoSet)//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(this.context);
				}else{
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(this.context);
					}
					if(!KeyboardSettings.isLandscapePhotoSet)//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(this.context);
					if(!KeyboardSettings.isPhotoSet)//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(this.context);
				}

				editor.putInt("theme_no",KeyboardSettings.onlineThemeNo);
				editor.putInt("onlineSelectedThemeNo",KeyboardSettings.onlineThemeNo);

				// colors of the online theme are read from the theme package's resources
				Resources resources = null;
				// Returning early skips the final commit, so none of this broadcast's editor
				// writes are saved, although onlineThemeNo has already advanced.
				try {
					resources = context.getPackageManager().getResourcesForApplication(KeyboardSettings.onlinePackageName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					// the theme package was removed: no theme to move on to
					return;
				}
				// A missing colorCode entry throws, unlike the swipe color.
				KeyboardSettings.keyTextColor = KeyboardSettings.previewTextColor = resources.getInteger(resources.getIdentifier("colorCode" + KeyboardSettings.onlineThemeNo, "color", KeyboardSettings.onlinePackageName));
				try {
					// Resource names are built from the theme number, so theme 2 reads
					// swipeColorCode2. A missing entry falls back to white here.
					KeyboardSettings.swipeColor = resources.getInteger(resources.getIdentifier("swipeColorCode" + KeyboardSettings.onlineThemeNo, "color", KeyboardSettings.onlinePackageName));
				} catch (Exception e) {
					KeyboardSettings.swipeColor = Color.WHITE;
				}
				
				editor.putInt("swipeColorCode",KeyboardSettings.swipeColor);
				editor.putInt("textColorCode",KeyboardSettings.keyTextColor);
				editor.putInt("hintColorCode",KeyboardSettings.previewTextColor);

			}
		}
		else
		{

			int nextThemeNo;
			// Steps from the stored theme_no. A missing key gives 0, so the first step lands on 1.
			nextThemeNo = preferences.getInt("theme_no", 0)+1;


			int  folderPosition = preferences.getInt("folderPosition", 0);
			String name;
			// This folder name is the default when none has been stored.
			name = preferences.getString("folderName","1glass");
			// Read into both the static and the field, so the background choice below sees it.
			KeyboardSettings.isStaticTheme = staticTheme = preferences.getBoolean("staticTheme",false);
			int fileCount;
			try {
				// Each file in the folder counts as one theme. A failed listing leaves fileCount
				// at 0, which sends every step back to 0.
				fileCount = context.getAssets().list(name).length;
			} catch (IOException e) {
				e.printStackTrace();
				fileCount = 0;
			}

			// With 7 files and a stored theme_no of 6, the next number 7 wraps to 0.
			if(nextThemeNo >= fileCount)
			{
				nextThemeNo = 0;
			}
			editor.putInt("theme_no", nextThemeNo);

			// For example, folder 2 with theme 2 gives index 16. Any folder position other than 1
			// or 2 uses no offset.
			switch (folderPosition) {
			case 0:
				themeIndex = nextThemeNo;
				break;
			case 1:
				themeIndex = nextThemeNo +7;
				break;
			case 2:
				themeIndex = nextThemeNo +14;
				break;
			default:
				themeIndex = nextThemeNo;
				break;
			}
			// Indexes swipeColors, and later themeTextColors, without a check, so each folder's
			// file count must fit within its slice of those tables.
			KeyboardSettings.swipeColor = KeyboardSettings.swipeColors[themeIndex];
			editor.putInt("swipeColorCode",KeyboardSettings.swipeColor);
			editor.putInt("tmpPos",themeIndex);

			// With isAllRepeat set the backgrounds always change; otherwise only a static theme
			// changes them.
			if(preferences.getBoolean("isAllRepeat", false))
			{
				if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
					KeyboardSettings.setThemeBackgrounds(this.context,themeIndex);
				}
				if(!KeyboardSettings.isLandscapePhotoSet)//ISLANDSCAPEPHOTOSET
					KeyboardSettings.setLandscapeThemeBackground(this.context,themeIndex);
				if(!KeyboardSettings.isPhotoSet)//ISPOTRAITPHOTOSET
					KeyboardSettings.setPortraitThemeBackground(this.context,themeIndex);	

			}
			else
			{
				if(staticTheme)
				{
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setThemeBackgrounds(this.context,themeIndex);
					}
					if(!KeyboardSettings.isLandscapePhotoSet)//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setLandscapeThemeBackground(this.context,themeIndex);
					if(!KeyboardSettings.isPhotoSet)//ISPOTRAITPHOTOSET
						KeyboardSettings.setPortraitThemeBackground(this.context,themeIndex);
				}
			}



			KeyboardSettings.themeNo = nextThemeNo;
			// Key text and preview text share the built-in colour at the same offset index.
			KeyboardSettings.keyTextColor = KeyboardSettings.previewTextColor = KCSimpleIME.themeTextColors[themeIndex];
			editor.putBoolean("onlineThemeSelected",false);
			editor.putInt("textColorCode",KeyboardSettings.keyTextColor);
			editor.putInt("hintColorCode", KeyboardSettings.previewTextColor);
			KeyboardSettings.isOnlineTheme = false;

		}
		// useApply chooses between apply, which writes asynchronously, and commit, which blocks
		// until the write is done.
		if(KeyboardSettings.useApply)
			editor.apply();
		else
			editor.commit();
	}

}
