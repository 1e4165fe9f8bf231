/*
 * Applies the theme the user picked, as described by the broadcast's extras, to KeyboardSettings
 * statics and to the shared preferences. An offline pick is first checked against the built-in
 * colour tables, then stores the theme number, folder and colours taken from those tables. An
 * online pick stores the package name and the colours carried in the intent. A single pick calls
 * onSingleThemeSelected, and a select-all pick stores theme 0 and calls onAllThemesSelected. At
 * most one background setter runs, chosen by which orientations lack a user photo, and the editor
 * is committed inside each branch and again at the end.
 */
package avalon.chattingkeyboard.receivers;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import avalon.chattingkeyboard.keyboardforchatting.KCSimpleIME;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;

public class OutThemeChangeReceiver extends BroadcastReceiver{

	boolean staticTheme,isOnline;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Once the offline branch has computed it, the offset index into the built-in tables is held
	 * in both fields.
	 */
	int themeSlot, themeIndex ;
	Context context, appContext;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		preferences = context.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		editor = preferences.edit();

		// The photo flags come only from the intent and overwrite the statics; a missing extra
		// means no user photo for that orientation.
		KeyboardSettings.isPhotoSet =  intent.getBooleanExtra("isPhotoSet", false);
		KeyboardSettings.isLandscapePhotoSet =  intent.getBooleanExtra("isLandScapePhotoSet", false);

		// Cleared on every broadcast that gets past the slot check below.
		editor.putBoolean("isColorCodeChange", false);

		appContext = context;


		// Cancels any existing PendingIntent that matches this intent; the new one this call
		// returns is discarded.
		PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		isOnline = intent.getBooleanExtra("isOnline", false);
		staticTheme = intent.getBooleanExtra("staticTheme", false);

		boolean isSelectAll = intent.getBooleanExtra("isSelectAll", false);
		int position = intent.getIntExtra("position", 0);
		String packageName = intent.getStringExtra("selectedTheme");
		String name = intent.getStringExtra("folderName");
		// folderPosition chooses the built-in slice: 1 adds 7 to position, 2 adds 14, and any
		// other value adds nothing.
		int  folderPosition = intent.getIntExtra("folderPosition", 0);

		// An offline slot outside swipeColors ends the broadcast here, before anything is
		// committed. Online picks skip this check.
		if(!isOnline && !isValidThemeSlot(position, folderPosition))
			return;

		// Stored for both online and offline picks; MyThemeChangeReceiver later reads staticTheme
		// from preferences.
		editor.putBoolean("staticTheme", staticTheme);
		KeyboardSettings.isStaticTheme = staticTheme;

		if(!isOnline)
		{

			if(!isSelectAll)
			{
				// A single offline pick stores the exact position as theme_no.
				editor.putInt("theme_no", position);
				editor.putBoolean("isSelectedAll", isSelectAll);
				editor.putBoolean("isOnline", isOnline);
				editor.putString("selectedTheme", packageName);

				editor.putString("folderName", name);
				editor.putInt("folderPosition", folderPosition);

				editor.putBoolean("onlineThemeSelected",false);
				// For built-in themes this app's own package name is stored under packName; online
				// picks store the theme package there instead.
				editor.putString("packName",context.getPackageName());
				KeyboardSettings.onSingleThemeSelected(appContext);
			}else{
				// Select-all stores theme_no 0, while themeIndex below is still computed from
				// position.
				editor.putInt("theme_no", 0);
				editor.putBoolean("isSelectedAll", true);
				editor.putBoolean("isOnline", isOnline);

				editor.putString("selectedTheme", packageName);

				editor.putString("folderName", name);
				editor.putInt("folderPosition", folderPosition);

				editor.putBoolean("onlineThemeSelected",false);
				KeyboardSettings.onAllThemesSelected(appContext);
			}
			KeyboardSettings.isOnlineTheme = false;

			// Position 3 in folder 1 gives index 10, which isValidThemeSlot has already confirmed
			// is below swipeColors.length.
			themeIndex = position;

			switch (folderPosition) {
			case 1:
				themeIndex = themeIndex+7;
				break;
			case 2:
				themeIndex = themeIndex+14;
				break;
			default:
				break;
			}
			// themeTextColors may be null or shorter than swipeColors. The text colour changes
			// only when the index fits; otherwise the earlier colours stay.
			if(KCSimpleIME.themeTextColors != null)
				if(themeIndex >= 0 && themeIndex < KCSimpleIME.themeTextColors.length){
					KeyboardSettings.keyTextColor = KeyboardSettings.previewTextColor = KCSimpleIME.themeTextColors[themeIndex];
					editor.putInt("textColorCode", KCSimpleIME.themeTextColors[themeIndex]);
					editor.putInt("hintColorCode", KCSimpleIME.themeTextColors[themeIndex]);
				}
			// No check is made here because isValidThemeSlot bounded themeIndex by
			// swipeColors.length at entry.
			KeyboardSettings.swipeColor = KeyboardSettings.swipeColors[themeIndex];
			editor.putInt("swipeColorCode",KeyboardSettings.swipeColor);
			editor.putInt("tmpPos",themeIndex);

			themeSlot = themeIndex;

			boolean isPhotoChange = intent.getBooleanExtra("photochange", false);
			editor.putBoolean("photochange", isPhotoChange);
			boolean isPhotoChange1 = intent.getBooleanExtra("photochange1", false);
			editor.putBoolean("photochange", isPhotoChange);
			// The else-if chain resets only orientations without a user photo. With neither photo
			// set, both backgrounds are reset and all four photo and colour flags are cleared. A
			// portrait photo alone leads to a landscape reset, a landscape photo alone leads to a
			// portrait reset, and with both set nothing changes.
			if(isPhotoChange || isPhotoChange1)
			{

				if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
					KeyboardSettings.setThemeBackgrounds(appContext,themeSlot);

					editor.putBoolean("isPhotoSet", false);
					editor.putBoolean("isLandScapePhotoSet", false);
					KeyboardSettings.isPortraitBgColorChanged = false;
					editor.putBoolean("ispotraitbgcolorchange", false);
					KeyboardSettings.isLandscapeBgColorChanged = false;
					editor.putBoolean("islandscapebgcolorchange", false);

				}
				else if(!KeyboardSettings.isLandscapePhotoSet){//ISLANDSCAPEPHOTOSET
					KeyboardSettings.setLandscapeThemeBackground(appContext,themeSlot);
					editor.putBoolean("isLandScapePhotoSet", false);
					KeyboardSettings.isLandscapeBgColorChanged = false;
					editor.putBoolean("islandscapebgcolorchange", false);

				}
				else if(!KeyboardSettings.isPhotoSet){//ISPOTRAITPHOTOSET
					KeyboardSettings.setPortraitThemeBackground(appContext,themeSlot);
					editor.putBoolean("isPhotoSet", false);
					KeyboardSettings.isPortraitBgColorChanged = false;
					editor.putBoolean("ispotraitbgcolorchange", false);

				}
				if(KeyboardSettings.useApply)
					editor.apply();
				else
					editor.commit();
			}
			else
			{
				if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
					KeyboardSettings.setThemeBackgrounds(appContext,themeSlot);

					editor.putBoolean("isPhotoSet", false);
					editor.putBoolean("isLandScapePhotoSet", false);
					KeyboardSettings.isPortraitBgColorChanged = false;
					editor.putBoolean("ispotraitbgcolorchange", false);
					KeyboardSettings.isLandscapeBgColorChanged = false;
					editor.putBoolean("islandscapebgcolorchange", false);

				}else if(!KeyboardSettings.isLandscapePhotoSet){//ISLANDSCAPEPHOTOSET
					KeyboardSettings.setLandscapeThemeBackground(appContext,themeSlot);
					editor.putBoolean("isLandScapePhotoSet", false);
					KeyboardSettings.isLandscapeBgColorChanged = false;
					editor.putBoolean("islandscapebgcolorchange", false);

				}else if(!KeyboardSettings.isPhotoSet){//ISPOTRAITPHOTOSET
					KeyboardSettings.setPortraitThemeBackground(appContext,themeSlot);
					editor.putBoolean("isPhotoSet", false);
					KeyboardSettings.isPortraitBgColorChanged = false;
					editor.putBoolean("ispotraitbgcolorchange", false);

				}
				if(KeyboardSettings.useApply)
					editor.apply();
				else
					editor.commit();
			}
			// The static keeps position even after a select-all pick has stored theme_no 0.
			KeyboardSettings.themeNo = position;
		}
		else
		{
			if(!isSelectAll)
			{
				editor.putBoolean("onlineThemeSelected",true);
				editor.putBoolean("isSelectAll", isSelectAll);
				editor.putBoolean("isSelectedAll", isSelectAll);
				// For online picks folderName carries the theme package name, which is stored
				// under packName, folderName and onlinePackageName.
				editor.putString("packName", name);
				editor.putString("folderName", name);
				KeyboardSettings.onlinePackageName = name;
				editor.putString("selectedTheme", packageName);

				KeyboardSettings.swipeColor = intent.getIntExtra("swipeColorCode", Color.WHITE);
				KeyboardSettings.keyTextColor = KeyboardSettings.previewTextColor = intent.getIntExtra("textColorCode", 0xFFFFFF);
				KeyboardSettings.isOnlineTheme = true;
				// position is the theme number inside the online package, and it is also written
				// as theme_no.
				KeyboardSettings.onlineThemeNo = position;
				editor.putInt("swipeColorCode", KeyboardSettings.swipeColor);
				editor.putInt("textColorCode", KeyboardSettings.keyTextColor);
				editor.putInt("hintColorCode", KeyboardSettings.keyTextColor);
				editor.putInt("onlineSelectedThemeNo", KeyboardSettings.onlineThemeNo);
				editor.putInt("theme_no", KeyboardSettings.onlineThemeNo);

				editor.putString("onlineSelectedThemePackageName", KeyboardSettings.onlinePackageName);

				// Here only photochange is read; the backgrounds follow the same else-if rule as
				// in the offline branch.
				boolean isPhotoChange = intent.getBooleanExtra("photochange", false);
				editor.putBoolean("photochange", isPhotoChange);



				if(isPhotoChange)
				{
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(appContext);

						editor.putBoolean("isPhotoSet", false);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}
					else if(!KeyboardSettings.isLandscapePhotoSet){//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(appContext);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}
					else if(!KeyboardSettings.isPhotoSet){//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(appContext);
						editor.putBoolean("isPhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);

					}
					if(KeyboardSettings.useApply)
						editor.apply();
					else
						editor.commit();
				}
				else
				{
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(appContext);

						editor.putBoolean("isPhotoSet", false);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}else if(!KeyboardSettings.isLandscapePhotoSet){//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(appContext);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}else if(!KeyboardSettings.isPhotoSet){//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(appContext);
						editor.putBoolean("isPhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);

					}
					if(KeyboardSettings.useApply)
						editor.apply();
					else
						editor.commit();
				}

				// Called after the backgrounds are set, unlike the offline single pick, which
				// calls it before them.
				KeyboardSettings.onSingleThemeSelected(appContext);
			}else{
				KeyboardSettings.swipeColor = intent.getIntExtra("swipeColorCode", Color.WHITE);
				KeyboardSettings.keyTextColor = KeyboardSettings.previewTextColor = intent.getIntExtra("textColorCode", Color.WHITE);
				editor.putInt("swipeColorCode", KeyboardSettings.swipeColor);
				editor.putInt("textColorCode", KeyboardSettings.keyTextColor);
				editor.putInt("hintColorCode", KeyboardSettings.previewTextColor);

				editor.putBoolean("isSelectedAll", true);
				editor.putBoolean("onlineThemeSelected", true);
				editor.putString("packName",name);
				editor.putString("selectedTheme",packageName);
				editor.putString("folderName",name);

				// In this branch the package comes from selectedTheme, not from folderName as in
				// the single pick.
				editor.putString("onlineSelectedThemePackageName",packageName);
				// Defaults to 5 when absent. Through totalOnlineThemes, MyThemeChangeReceiver
				// wraps its alarm step at this count.
				int count = intent.getIntExtra("totalOnlineThemes",5);

				editor.putInt("totalOnlineThemes",count);
				KeyboardSettings.onlinePackageName = packageName;


				// Select-all restarts the static theme number at 0.
				KeyboardSettings.themeNo = 0;
				KeyboardSettings.totalOnlineThemes = count;
				KeyboardSettings.isOnlineTheme = true;

				// The built-in theme's colours at themeIndex stand in only for colours the intent
				// doesn't carry.
				if(KCSimpleIME.themeTextColors != null && !intent.hasExtra("textColorCode"))
					if(themeIndex >= 0 && themeIndex < KCSimpleIME.themeTextColors.length){
						KeyboardSettings.keyTextColor = KeyboardSettings.previewTextColor = KCSimpleIME.themeTextColors[themeIndex];
						editor.putInt("textColorCode", KCSimpleIME.themeTextColors[themeIndex]);
						editor.putInt("hintColorCode", KCSimpleIME.themeTextColors[themeIndex]);
					}
				// The same rule holds for the swipe colour: swipeColors[themeIndex] is read only
				// when the intent has no swipeColorCode.
				if(!intent.hasExtra("swipeColorCode")) {
					KeyboardSettings.swipeColor = KeyboardSettings.swipeColors[themeIndex];
					editor.putInt("swipeColorCode",KeyboardSettings.swipeColor);
				}
				// This branch does not assign themeIndex, so tmpPos, themeSlot and the fallback
				// colours use the field's current value, which is 0 on a new receiver instance.
				editor.putInt("tmpPos",themeIndex);

				themeSlot = themeIndex;


				boolean isAll = intent.getBooleanExtra("isAllRepeat",false);

				// Stored because MyThemeChangeReceiver reads isAllRepeat from preferences to
				// decide whether an alarm step also changes the backgrounds.
				editor.putBoolean("isAllRepeat", isAll);


				if(isAll)
				{
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(appContext);

						editor.putBoolean("isPhotoSet", false);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}
					else if(!KeyboardSettings.isLandscapePhotoSet){//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(appContext);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}
					else if(!KeyboardSettings.isPhotoSet){//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(appContext);
						editor.putBoolean("isPhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);

					}

					if(KeyboardSettings.useApply)
						editor.apply();
					else
						editor.commit();
				}
				else
				{
					if(!KeyboardSettings.isPhotoSet && !KeyboardSettings.isLandscapePhotoSet){//ISPOTRAITPHOTOSET && ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineThemeBackgrounds(appContext);

						editor.putBoolean("isPhotoSet", false);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}else if(!KeyboardSettings.isLandscapePhotoSet){//ISLANDSCAPEPHOTOSET
						KeyboardSettings.setOnlineLandscapeBackground(appContext);
						editor.putBoolean("isLandScapePhotoSet", false);
						KeyboardSettings.isLandscapeBgColorChanged = false;
						editor.putBoolean("islandscapebgcolorchange", false);

					}else if(!KeyboardSettings.isPhotoSet){//ISPOTRAITPHOTOSET
						KeyboardSettings.setOnlinePortraitBackground(appContext);
						editor.putBoolean("isPhotoSet", false);
						KeyboardSettings.isPortraitBgColorChanged = false;
						editor.putBoolean("ispotraitbgcolorchange", false);

					}
					if(KeyboardSettings.useApply)
						editor.apply();
					else
						editor.commit();
				}
				// Called only after the backgrounds have been set and the editor committed.
				KeyboardSettings.onAllThemesSelected(appContext);
			}

		}
		if(KeyboardSettings.useApply)
			editor.apply();
		else
			editor.commit();
	}

	/**
	 * Checks that the offset index stays inside swipeColors. For example, position 5 in folder 2
	 * gives 19, which is valid only if swipeColors has at least 20 entries; a negative position
	 * always fails.
	 */
	private static boolean isValidThemeSlot(int position, int folderPosition) {
		int offset = folderPosition == 1 ? 7 : (folderPosition == 2 ? 14 : 0);
		return position >= 0 && position + offset < KeyboardSettings.swipeColors.length;
	}

}
