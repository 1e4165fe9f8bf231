/*
 * Lets the user pick keyboard themes from one asset folder, either one row at a time or, through
 * the toggle, the whole folder in rotation, and records the choice for the keyboard. onCreate
 * builds the rows from the folder named in the launching intent and restores the toggle.
 * onItemClick and onCheckedChanged then write the choice into shared preferences and the static
 * KeyboardUtils fields. Both turn the row index plus a folder offset into an index into the text
 * and swipe color tables. They may ask whether a custom photo or background color should be
 * replaced before background tasks reset backgrounds and redraw the theme. One Editor is shared by
 * the UI thread and those tasks, so staged edits from either side wait until the next apply or
 * commit writes them.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import avalon.chattingkeyboard.adapter.StringPair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as both the row-click and toggle listener, so the two selection modes share the fields
 * below and undo each other: a row click turns the toggle off, and turning the toggle off selects
 * row 0.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class KCSubThemeActivity extends Activity implements AdapterView.OnItemClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Vertical list of theme rows, fed from themeItems through adapter.
	 */
	ListView gridView;
	ToggleButton keyboardSettingToggle;
	ArrayList<StringPair> themeItems = new ArrayList<StringPair>();
	ThemeAdapter adapter;
	SharedPreferences prefs;
	/**
	 * Single editor reused for every write in this activity, including writes from background
	 * tasks; putX calls only stage values until apply or commit runs.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * Asset folder of the shown themes, from the intent with .png removed; it is also saved under
	 * folderName so onCreate can tell whether a saved select-all belongs to this folder.
	 */
	String folderName;
	String keyboardImagePath = null;
	Bitmap keyboardImage = null;
	String[] themeFiles, backgroundFiles;
	/**
	 * True while the whole folder is in rotation; mirrors the toggle and the isSelectedAll
	 * preference.
	 */
	boolean selectedAll;
	/**
	 * From the intent. Static rows get a background image each, and row clicks on static themes
	 * never prompt.
	 */
	boolean staticTheme;
	PopupWindow popupWindow = null;
	/**
	 * Set in onCreate and used as the owner of the toggle-off and row-click confirmation dialogs.
	 */
	static Activity currentActivity;
	/**
	 * Index into KCSimpleIME.textColors and KeyboardUtils.swipeColors: the row index plus 7 for
	 * folder 1 or 14 for folder 2; the reset tasks also receive it.
	 */
	int tempPosition;
	/**
	 * From the intent, default 0; only the values 1 and 2 shift the color index.
	 */
	int folderPosition;
	/**
	 * Set by onItemClick around its setChecked call so that unticking the toggle there does not
	 * run the toggle-off path.
	 */
	boolean suppressCheckEvents;
	/**
	 * Stays null if creation in onCreate threw; onBackPressed catches the resulting exception.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Shows the hint popup at the top right of the window holding the toggle, lowered by the
	 * checkbox_popup_y dimension. It does not take focus and closes on an outside touch or on its
	 * imageButton1. onCreate's 10 second timer and the Back key also close it.
	 */
	private void showPopup() {
		LayoutInflater layoutinflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		View popupView = layoutinflater.inflate(R.layout.kcpopupwindowscreen,
				null);
		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PausePopupAnimation);
		popupView.findViewById(R.id.imageButton1)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		popupWindow.showAtLocation(keyboardSettingToggle, Gravity.TOP
				| Gravity.RIGHT, 0, (int) getResources().getDimension(
				R.dimen.checkbox_popup_y));

	}

	/**
	 * Returns entry names relative to the given assets folder, so callers prefix them with the
	 * folder path themselves.
	 */
	private String[] listAssets(String folderName) throws IOException {
		return getAssets().list(folderName);
	}

	/**
	 * Always leaves with result code 125. If the interstitial is null or showing it throws, the
	 * catch still sets the result and finishes, so a failed ad never keeps the user on this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		// Errors while closing the popup are ignored so they cannot stop the exit.
		try {
			if (popupWindow != null)
				popupWindow.dismiss();
		} catch (Exception e) {
		}
		try {
			if (interstitialAd.isLoaded())
				interstitialAd.show();
			setResult(125);
			finish();
		} catch (Exception e) {
			setResult(125);
			finish();
		}
	}

	/**
	 * Handles the select-all toggle. Turned on, it stores row 0 with isSelectedAll, resets or
	 * keeps customized backgrounds, saves the colors for the folder's first slot and broadcasts
	 * KEYBOARD_THEME_CHANGED. Turned off, it makes row 0 a plain single selection and sends no
	 * broadcast.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Runs even for calls suppressed by onItemClick, since it sits before the guard.
		KeyboardUtils.isOnlineTheme = false;
		if (!suppressCheckEvents) {

			prefsEditor.putBoolean("isColorCodeChange", false);
			selectedAll = isChecked;
			prefsEditor.putBoolean("staticTheme", staticTheme);
			KeyboardUtils.isStaticTheme = staticTheme;
			if (isChecked) {
				prefsEditor.putBoolean("isSelectedAll", true);
				prefsEditor.putString("selectedTheme", themeItems.get(0).first);
				prefsEditor.putString("folderName", folderName);
				prefsEditor.putInt("folderPosition", folderPosition);
				KeyboardUtils.themeNo = 0;
				// Row 0's slot, as the theme stored above; offset into the folder's block below.
				tempPosition = 0;
				// The broadcast below advances the rotation once, so it starts on row 0.
				prefsEditor.putInt("theme_no", -1);
				// Shows the adapter's per-row checkboxes while the folder rotates.
				adapter.setShowCheckboxes(true);

				// Asks before replacing customizations: for dynamic themes when a portrait or
				// landscape photo is set, and for any theme when a portrait or landscape
				// background color was changed. Example: a static theme with only a photo set
				// skips the dialog and takes the else branch.
				if (((!staticTheme)
						&& ((KeyboardUtils.isPhotoSet) || (KeyboardUtils.isLandscapePhotoSet)))
						|| (KeyboardUtils.isPortraitBgColorChanged)
						|| (KeyboardUtils.isLandscapeBgColorChanged)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							KCSubThemeActivity.this);
					// Not cancelable, so Back or an outside touch cannot close it; the user must
					// choose, and either choice starts a task.
					builder.setCancelable(false);
					builder.setMessage(R.string.Alert_string)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											class ThemeTask extends
													AsyncTask<Void, Void, Void> {
												@Override
												protected Void doInBackground(
														Void... params) {
													// Yes: restore full key and top-bar opacity, reset
													// both orientations' backgrounds, and clear every
													// photo and color flag in memory and in preferences.
													KeyboardUtils.keyTransparency = 255;
													KeyboardUtils.topBgTransparency = 255;
													prefsEditor.putInt("KeyTrans",
															KeyboardUtils.keyTransparency);
													prefsEditor.putInt(
															"transparentTopbg",
															KeyboardUtils.topBgTransparency);
													KeyboardUtils.resetBackgrounds(
															getApplicationContext(),
															tempPosition);
													KeyboardUtils.isPhotoSet = false;
													KeyboardUtils.isLandscapePhotoSet = false;
													prefsEditor
															.putBoolean(
																	"isPhotoSet",
																	KeyboardUtils.isPhotoSet);
													prefsEditor
															.putBoolean(
																	"isLandScapePhotoSet",
																	KeyboardUtils.isLandscapePhotoSet);
													// isAllRepeat is written true on Yes and false on
													// No.
													prefsEditor
															.putBoolean(
																	"isAllRepeat",
																	true);
													KeyboardUtils.isPortraitBgColorChanged = false;
													prefsEditor
															.putBoolean(
																	"ispotraitbgcolorchange",
																	KeyboardUtils.isPortraitBgColorChanged);
													KeyboardUtils.isLandscapeBgColorChanged = false;
													prefsEditor
															.putBoolean(
																	"islandscapebgcolorchange",
																	KeyboardUtils.isLandscapeBgColorChanged);
													// apply writes in the background and commit blocks
													// until written. Either one saves everything staged
													// on the shared editor so far, including the values
													// staged on the UI thread.
													if (KeyboardUtils.useNewApi)
														prefsEditor.apply();
													else
														prefsEditor.commit();
													// Select-all paths redraw through applyTheme with
													// the activity; single selections use refreshTheme
													// with the application context.
													KeyboardUtils.applyTheme(KCSubThemeActivity.this);
													return null;
												}

											}
											// The thread pool lets this task run alongside other
											// AsyncTasks; plain execute is used when useNewApi is
											// false.
											if (KeyboardUtils.useNewApi) {
												new ThemeTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new ThemeTask()
														.execute();
											}
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											class ThemeTask extends
													AsyncTask<Void, Void, Void> {
												@Override
												protected Void doInBackground(
														Void... params) {
													// No: keep the opacities and keep each orientation
													// that has a photo or changed color; only an
													// orientation with neither is reset.
													prefsEditor.putBoolean(
															"isAllRepeat",
															false);
													// Exactly one branch runs: all four flags clear
													// resets both; only portrait customized resets
													// landscape; only landscape customized resets
													// portrait; both customized resets nothing. Example:
													// a portrait photo alone leads to
													// resetLandscapeBackground.
													if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
															&& !KeyboardUtils.isPortraitBgColorChanged
															&& !KeyboardUtils.isLandscapeBgColorChanged) {
														KeyboardUtils.resetBackgrounds(
																getApplicationContext(),
																tempPosition);
														KeyboardUtils.isPhotoSet = false;
														KeyboardUtils.isLandscapePhotoSet = false;
														prefsEditor
																.putBoolean(
																		"isPhotoSet",
																		KeyboardUtils.isPhotoSet);
														prefsEditor
																.putBoolean(
																		"isLandScapePhotoSet",
																		KeyboardUtils.isLandscapePhotoSet);
														KeyboardUtils.isPortraitBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"ispotraitbgcolorchange",
																		KeyboardUtils.isPortraitBgColorChanged);
														KeyboardUtils.isLandscapeBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"islandscapebgcolorchange",
																		KeyboardUtils.isLandscapeBgColorChanged);
													} else if ((!KeyboardUtils.isLandscapePhotoSet)
															&& (!KeyboardUtils.isLandscapeBgColorChanged)) {
														KeyboardUtils.isLandscapePhotoSet = false;
														prefsEditor
																.putBoolean(
																		"isLandScapePhotoSet",
																		KeyboardUtils.isLandscapePhotoSet);
														KeyboardUtils.resetLandscapeBackground(
																getApplicationContext(),
																tempPosition);
														KeyboardUtils.isLandscapeBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"islandscapebgcolorchange",
																		KeyboardUtils.isLandscapeBgColorChanged);
													} else if ((!KeyboardUtils.isPhotoSet)
															&& (!KeyboardUtils.isPortraitBgColorChanged)) {
														KeyboardUtils.isPhotoSet = false;
														prefsEditor
																.putBoolean(
																		"isPhotoSet",
																		KeyboardUtils.isPhotoSet);
														KeyboardUtils.isPortraitBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"ispotraitbgcolorchange",
																		KeyboardUtils.isPortraitBgColorChanged);
														KeyboardUtils.resetPortraitBackground(
																getApplicationContext(),
																tempPosition);
													}
													if (KeyboardUtils.useNewApi)
														prefsEditor.apply();
													else
														prefsEditor.commit();
													KeyboardUtils.applyTheme(KCSubThemeActivity.this);
													return null;

												}
											}
											if (KeyboardUtils.useNewApi) {
												new ThemeTask()
														.executeOnExecutor(
																AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new ThemeTask()
														.execute();
											}
										}
									}).show();
				} else {
					// No prompt is needed here. Dynamic themes restore opacity and reset
					// backgrounds; static themes only mark isAllRepeat, save and redraw.
					class ThemeTask extends AsyncTask<Void, Void, Void> {
						@Override
						protected Void doInBackground(Void... params) {
							if (!staticTheme) {
								KeyboardUtils.keyTransparency = 255;
								KeyboardUtils.topBgTransparency = 255;
								prefsEditor.putInt("KeyTrans", KeyboardUtils.keyTransparency);
								prefsEditor.putInt("transparentTopbg",
										KeyboardUtils.topBgTransparency);
								// By the dialog condition above, a dynamic theme arrives here with
								// all four flags clear at the time of that check, so this first
								// branch is the one taken then.
								if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
										&& !KeyboardUtils.isPortraitBgColorChanged
										&& !KeyboardUtils.isLandscapeBgColorChanged) {
									KeyboardUtils.resetBackgrounds(
											getApplicationContext(),
											tempPosition);
									KeyboardUtils.isPhotoSet = false;
									KeyboardUtils.isLandscapePhotoSet = false;
									prefsEditor.putBoolean(
											"isPhotoSet", KeyboardUtils.isPhotoSet);
									prefsEditor.putBoolean(
											"isLandScapePhotoSet",
											KeyboardUtils.isLandscapePhotoSet);
									KeyboardUtils.isPortraitBgColorChanged = false;
									prefsEditor
											.putBoolean(
													"ispotraitbgcolorchange",
													KeyboardUtils.isPortraitBgColorChanged);
									KeyboardUtils.isLandscapeBgColorChanged = false;
									prefsEditor
											.putBoolean(
													"islandscapebgcolorchange",
													KeyboardUtils.isLandscapeBgColorChanged);
								} else if (!KeyboardUtils.isLandscapePhotoSet) {
									KeyboardUtils.isLandscapePhotoSet = false;
									prefsEditor
											.putBoolean(
													"isLandScapePhotoSet",
													KeyboardUtils.isLandscapePhotoSet);
									KeyboardUtils.resetLandscapeBackground(getApplicationContext(),
											tempPosition);
									KeyboardUtils.isLandscapeBgColorChanged = false;
									prefsEditor
											.putBoolean(
													"islandscapebgcolorchange",
													KeyboardUtils.isLandscapeBgColorChanged);
								} else {
									KeyboardUtils.isPhotoSet = false;
									prefsEditor.putBoolean(
											"isPhotoSet", KeyboardUtils.isPhotoSet);
									KeyboardUtils.resetPortraitBackground(getApplicationContext(),
											tempPosition);
									KeyboardUtils.isPortraitBgColorChanged = false;
									prefsEditor
											.putBoolean(
													"ispotraitbgcolorchange",
													KeyboardUtils.isPortraitBgColorChanged);
								}
								prefsEditor
										.putBoolean("isAllRepeat", true);
								if (KeyboardUtils.useNewApi)
									prefsEditor.apply();
								else
									prefsEditor.commit();
								KeyboardUtils.applyTheme(KCSubThemeActivity.this);
							} else {
								prefsEditor.putBoolean("isAllRepeat", true);
								if (KeyboardUtils.useNewApi)
									prefsEditor.apply();
								else
									prefsEditor.commit();
								KeyboardUtils.applyTheme(KCSubThemeActivity.this);

							}

							return null;
						}
					}
					if (KeyboardUtils.useNewApi)
						new ThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					else
						new ThemeTask().execute();

				}
				// Offsets tempPosition into this folder's block of 7 color entries.
				switch (folderPosition) {
				// tempPosition is 0 at this point, so folder 1 gives 7 and folder 2 gives 14; any
				// other folderPosition keeps 0.
				case 1:
					if (tempPosition < 7)
						tempPosition += 7;
					break;
				case 2:
					if (tempPosition < 14)
						tempPosition += 7 * 2;
					break;
				}

				// Written after the switch so the saved index includes the folder offset.
				prefsEditor.putInt("tmpPos", tempPosition);

				// Text and hint colors fall back to black when the IME's color table is absent or
				// too short for the index. swipeColors is read without that check, so it needs an
				// entry for every index reached here.
				if ((KCSimpleIME.textColors != null)
						&& (KCSimpleIME.textColors.length > tempPosition)) {
					prefsEditor.putInt("textColorCode",
							KCSimpleIME.textColors[tempPosition]);
					prefsEditor.putInt("hintColorCode",
							KCSimpleIME.textColors[tempPosition]);
				} else {
					prefsEditor.putInt("textColorCode", Color.BLACK);
					prefsEditor.putInt("hintColorCode", Color.BLACK);
				}
				KeyboardUtils.swipeColor = KeyboardUtils.swipeColors[tempPosition];
				prefsEditor.putInt("swipeColorCode", KeyboardUtils.swipeColor);
				prefsEditor.putBoolean("onlineThemeSelected", false);
				prefsEditor.putString("packName", getPackageName());
				if (KeyboardUtils.useNewApi)
					prefsEditor.apply();
				else
					prefsEditor.commit();
				KeyboardUtils.themeChanged = true;
				// Only the toggle-on path broadcasts. fromAlarm is true, and isOnline carries
				// isOnlineTheme, which was cleared at the top of this method.
				Intent i = new Intent("KEYBOARD_THEME_CHANGED");
				i.putExtra("fromAlarm", true);
				i.putExtra("isOnline", KeyboardUtils.isOnlineTheme);
				sendBroadcast(i);
			} else {
				// Toggle off: make row 0 the single selection, store its name with the asset URL
				// prefix removed, and reset backgrounds, asking first only if a photo or color
				// customization exists.
				selectedAll = false;
				adapter.setSelectedName(themeItems.get(0).first);
				prefsEditor.putInt("theme_no", 0);
				prefsEditor.putBoolean("isSelectedAll", false);
				prefsEditor.putString("selectedTheme", themeItems.get(0).first
						.replace("file:///android_asset/", ""));
				prefsEditor.putString("folderName", folderName);
				prefsEditor.putInt("folderPosition", folderPosition);
				prefsEditor.putBoolean("onlineThemeSelected", false);
				prefsEditor.putString("packName", getPackageName());
				KeyboardUtils.isOnlineTheme = false;
				// Here the offset is added without a bound check: 0 becomes 7 for folder 1 and 14
				// for folder 2.
				tempPosition = 0;
				switch (folderPosition) {
				case 1:
					tempPosition += 7;
					break;
				case 2:
					tempPosition += 7 * 2;
					break;
				}
				// Key and preview text colors are updated here as well. If the table is too short,
				// nothing is written and the earlier colors stay.
				if ((KCSimpleIME.textColors != null)
						&& (KCSimpleIME.textColors.length > tempPosition)) {
					KeyboardUtils.keyTextColor = KeyboardUtils.previewTextColor = KCSimpleIME.textColors[tempPosition];
					prefsEditor.putInt("textColorCode",
							KCSimpleIME.textColors[tempPosition]);
					prefsEditor.putInt("hintColorCode",
							KCSimpleIME.textColors[tempPosition]);
				}
				KeyboardUtils.swipeColor = KeyboardUtils.swipeColors[tempPosition];
				prefsEditor.putInt("swipeColorCode", KeyboardUtils.swipeColor);
				// With no customization there is nothing to ask about, so the reset runs straight
				// away.
				if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
						&& !KeyboardUtils.isPortraitBgColorChanged
						&& !KeyboardUtils.isLandscapeBgColorChanged) {

					class DefaultThemeTask extends
							AsyncTask<Void, Void, Void> {
						@Override
						protected Void doInBackground(Void... params) {
							// Opacity is restored before the ladder. The ladder repeats the outer
							// check, so it takes its first branch unless a flag changed in
							// between.
							KeyboardUtils.keyTransparency = 255;
							KeyboardUtils.topBgTransparency = 255;
							prefsEditor.putInt("KeyTrans",
									KeyboardUtils.keyTransparency);
							prefsEditor.putInt("transparentTopbg",
									KeyboardUtils.topBgTransparency);
							if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
									&& !KeyboardUtils.isPortraitBgColorChanged
									&& !KeyboardUtils.isLandscapeBgColorChanged) {
								KeyboardUtils.resetBackgrounds(getApplicationContext(),
										tempPosition);
								KeyboardUtils.isPhotoSet = false;
								KeyboardUtils.isLandscapePhotoSet = false;
								prefsEditor
										.putBoolean(
												"isPhotoSet",
												KeyboardUtils.isPhotoSet);
								prefsEditor
										.putBoolean(
												"isLandScapePhotoSet",
												KeyboardUtils.isLandscapePhotoSet);
								KeyboardUtils.isPortraitBgColorChanged = false;
								prefsEditor
										.putBoolean(
												"ispotraitbgcolorchange",
												KeyboardUtils.isPortraitBgColorChanged);
								KeyboardUtils.isLandscapeBgColorChanged = false;
								prefsEditor
										.putBoolean(
												"islandscapebgcolorchange",
												KeyboardUtils.isLandscapeBgColorChanged);
							} else if ((!KeyboardUtils.isLandscapePhotoSet)
									&& (!KeyboardUtils.isLandscapeBgColorChanged)) {
								KeyboardUtils.isLandscapePhotoSet = false;
								prefsEditor
										.putBoolean(
												"isLandScapePhotoSet",
												KeyboardUtils.isLandscapePhotoSet);
								KeyboardUtils.resetLandscapeBackground(
										getApplicationContext(),
										tempPosition);
								KeyboardUtils.isLandscapeBgColorChanged = false;
								prefsEditor
										.putBoolean(
												"islandscapebgcolorchange",
												KeyboardUtils.isLandscapeBgColorChanged);
							} else if ((!KeyboardUtils.isPhotoSet)
									&& (!KeyboardUtils.isPortraitBgColorChanged)) {
								KeyboardUtils.isPhotoSet = false;
								prefsEditor
										.putBoolean(
												"isPhotoSet",
												KeyboardUtils.isPhotoSet);
								KeyboardUtils.resetPortraitBackground(
										getApplicationContext(),
										tempPosition);
								KeyboardUtils.isPortraitBgColorChanged = false;
								prefsEditor
										.putBoolean(
												"ispotraitbgcolorchange",
												KeyboardUtils.isPortraitBgColorChanged);
							}
							if (KeyboardUtils.useNewApi)
								prefsEditor.apply();
							else
								prefsEditor.commit();
							KeyboardUtils.refreshTheme(
											getApplicationContext());

							return null;
						}
					}
					if (KeyboardUtils.useNewApi) {
						new DefaultThemeTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new DefaultThemeTask().execute();
					}
				} else {
					// Same Yes and No choices as the toggle-on dialog, except that every task ends
					// in refreshTheme and No does not write isAllRepeat.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							currentActivity);
					builder.setCancelable(false);
					builder.setMessage(R.string.Alert_string)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											class ThemeTask extends
													AsyncTask<Void, Void, Void> {
												@Override
												protected Void doInBackground(
														Void... params) {
													KeyboardUtils.keyTransparency = 255;
													KeyboardUtils.topBgTransparency = 255;
													prefsEditor.putInt("KeyTrans",
															KeyboardUtils.keyTransparency);
													prefsEditor.putInt(
															"transparentTopbg",
															KeyboardUtils.topBgTransparency);

													KeyboardUtils.resetBackgrounds(getApplicationContext(),
															tempPosition);

													KeyboardUtils.isPhotoSet = false;
													KeyboardUtils.isLandscapePhotoSet = false;
													prefsEditor.putBoolean(
															"isPhotoSet", KeyboardUtils.isPhotoSet);
													prefsEditor
															.putBoolean(
																	"isLandScapePhotoSet",
																	KeyboardUtils.isLandscapePhotoSet);
													KeyboardUtils.isPortraitBgColorChanged = false;
													prefsEditor
															.putBoolean(
																	"ispotraitbgcolorchange",
																	KeyboardUtils.isPortraitBgColorChanged);
													KeyboardUtils.isLandscapeBgColorChanged = false;
													prefsEditor
															.putBoolean(
																	"islandscapebgcolorchange",
																	KeyboardUtils.isLandscapeBgColorChanged);
													if (KeyboardUtils.useNewApi)
														prefsEditor.apply();
													else
														prefsEditor.commit();
													KeyboardUtils.refreshTheme(getApplicationContext());
													return null;
												}
											}
											if (KeyboardUtils.useNewApi) {
												new ThemeTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new ThemeTask()
														.execute();
											}
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											class ThemeTask extends
													AsyncTask<Void, Void, Void> {
												@Override
												protected Void doInBackground(
														Void... params) {
													if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
															&& !KeyboardUtils.isPortraitBgColorChanged
															&& !KeyboardUtils.isLandscapeBgColorChanged) {

														KeyboardUtils.resetBackgrounds(getApplicationContext(),
																tempPosition);
														KeyboardUtils.isPhotoSet = false;
														KeyboardUtils.isLandscapePhotoSet = false;
														prefsEditor
																.putBoolean(
																		"isPhotoSet",
																		KeyboardUtils.isPhotoSet);
														prefsEditor
																.putBoolean(
																		"isLandScapePhotoSet",
																		KeyboardUtils.isLandscapePhotoSet);
														KeyboardUtils.isPortraitBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"ispotraitbgcolorchange",
																		KeyboardUtils.isPortraitBgColorChanged);
														KeyboardUtils.isLandscapeBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"islandscapebgcolorchange",
																		KeyboardUtils.isLandscapeBgColorChanged);
													} else if ((!KeyboardUtils.isLandscapePhotoSet)
															&& (!KeyboardUtils.isLandscapeBgColorChanged)) {

														KeyboardUtils.isLandscapePhotoSet = false;
														prefsEditor
																.putBoolean(
																		"isLandScapePhotoSet",
																		KeyboardUtils.isLandscapePhotoSet);

														KeyboardUtils.resetLandscapeBackground(getApplicationContext(),
																tempPosition);
														KeyboardUtils.isLandscapeBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"islandscapebgcolorchange",
																		KeyboardUtils.isLandscapeBgColorChanged);
													} else if ((!KeyboardUtils.isPhotoSet)
															&& (!KeyboardUtils.isPortraitBgColorChanged)) {

														KeyboardUtils.isPhotoSet = false;
														prefsEditor
																.putBoolean(
																		"isPhotoSet",
																		KeyboardUtils.isPhotoSet);

														KeyboardUtils.resetPortraitBackground(getApplicationContext(),
																tempPosition);
														KeyboardUtils.isPortraitBgColorChanged = false;
														prefsEditor
																.putBoolean(
																		"ispotraitbgcolorchange",
																		KeyboardUtils.isPortraitBgColorChanged);
													}
													if (KeyboardUtils.useNewApi)
														prefsEditor.apply();
													else
														prefsEditor.commit();
													KeyboardUtils.refreshTheme(getApplicationContext());
													return null;
												}

											}
											if (KeyboardUtils.useNewApi) {
												new ThemeTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new ThemeTask()
														.execute();
											}
										}
									}).show();
				}

				// Runs right after the task or dialog is started. These values are staged on the
				// shared editor and saved by the apply below or by a task's own write, whichever
				// comes first.
				KeyboardUtils.swipeColor = KeyboardUtils.swipeColors[tempPosition];
				prefsEditor.putInt("swipeColorCode", KeyboardUtils.swipeColor);
				prefsEditor.putInt("tmpPos", tempPosition);
				// Matches the theme_no value of 0 staged above.
				KeyboardUtils.themeNo = 0;
				if (KeyboardUtils.useNewApi)
					prefsEditor.apply();
				else
					prefsEditor.commit();

			}
		}
	}

	/**
	 * Builds the screen: loads ads, reads the folder, static flag and folder position from the
	 * intent, restores the toggle, lists the folder's files into rows and schedules the hint
	 * popup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake while this screen is open; onDestroy clears the flag.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_sub_theme);

		// Ad failures are swallowed so the theme list still loads without ads.
		try {
		    AdRequest adRequest = new AdRequest.Builder().build();

			AdView mAdView = (AdView) findViewById(R.id.adView);
			mAdView.loadAd(adRequest);
		} catch (Exception e2) {
		}
		
		
		try {
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
	        AdRequest adRequest = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e) {
		}
		
		
		
		// Must be set before any row click or toggle-off, since those dialogs are built on it.
		currentActivity = this;

		findViewById(R.id.BackButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
		keyboardSettingToggle = (ToggleButton) findViewById(R.id.btnkeyboardSetting);
		// MODE_MULTI_PROCESS makes other processes reading this file reload it, so the keyboard
		// sees the values written here.
		prefs = getSharedPreferences(KeyboardUtils.prefsName,
				Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		selectedAll = prefs.getBoolean("isSelectedAll", false);
		String storedFolderName = prefs.getString("folderName", "1galaxy");
		// Example: an extra of abc.png gives the folder abc; without the extra this line throws.
		folderName = getIntent().getStringExtra("folderName")
				.replace(".png", "");
		staticTheme = getIntent().getBooleanExtra("staticTheme", false);
		// A saved select-all counts only for the folder it was saved with. Example: a saved
		// folderName of 1galaxy while another folder is shown starts the toggle off.
		if (selectedAll && (!folderName.equals(storedFolderName))) {
			selectedAll = false;
		}
		// setChecked runs before the listener is attached, so restoring the saved state does not
		// fire onCheckedChanged.
		keyboardSettingToggle.setChecked(selectedAll);
		keyboardSettingToggle.setOnCheckedChangeListener(this);
		folderPosition = getIntent().getIntExtra("folderPosition", 0);
		try {
			// Theme rows come from the intent's folder, and static backgrounds come from the
			// common background folder, paired by index.
			themeFiles = listAssets(folderName);
			backgroundFiles = listAssets("background");
		} catch (IOException e) {

			e.printStackTrace();
		}
		File keyboardFile = new File(getFilesDir().getAbsolutePath()
				+ "/keyboard_image.png");
		// Rows keep the asset listing order, so a row's index is also its theme_no and the base of
		// its color index.
		for (int i = 0; i < themeFiles.length; i++) {
			StringPair each = new StringPair();
			each.first = "file:///android_asset/" + folderName + "/"
					+ themeFiles[i];
			// Static row i shows background i, so the background folder needs at least as many
			// files as the theme folder. Once a portrait photo is set, every row shows
			// keyboard_image.png instead.
			if (staticTheme) {
				if (!KeyboardUtils.isPhotoSet)
					each.second = "file:///android_asset/background/"
							+ backgroundFiles[i];
				else
					each.second = keyboardFile.getAbsolutePath();
			}
			themeItems.add(each);
		}
		gridView = (ListView) findViewById(R.id.gridView1);
		// Saved names are kept without the asset prefix, so it is added back to match the row
		// URLs; with nothing saved, the static 1 theme is marked.
		String selectedName = "file:///android_asset/"
				+ prefs.getString("selectedTheme", "staticTheme/static 1.png");
		adapter = new ThemeAdapter(KCSubThemeActivity.this, themeItems,
				selectedName, selectedAll, staticTheme);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);

		// Decoded at 32-bit ARGB only when a saved keyboard photo exists; otherwise keyboardImage
		// stays null.
		if (keyboardFile.exists()) {
			keyboardImagePath = getFilesDir().getAbsolutePath()
					+ "/keyboard_image.png";
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			keyboardImage = BitmapFactory.decodeFile(keyboardImagePath, opt);

		}

		// Delayed by 100 ms so the toggle is attached to a window before the popup anchors to it.
		// popupflg is committed even if showing fails.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					showPopup();
				} catch (Exception e) {
				}
				prefsEditor.putBoolean("popupflg", true);
				prefsEditor.commit();
			}
		}, 100);
		// Closes the hint after 10 seconds. Errors, such as a popup that was never created, are
		// ignored.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					popupWindow.dismiss();
				} catch (Exception e) {
				}
			}
		}, 10000);
	}

	@Override
	protected void onDestroy() {
		// Undoes the keep-awake flag set in onCreate; System.gc only asks the runtime to collect.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		System.gc();
		super.onDestroy();
	}

	/**
	 * Makes the clicked row the single selection. It turns select-all off without running that
	 * handler, stores the row under theme_no and selectedTheme, and derives the color index. It
	 * then resets backgrounds in a task, either at once or after a Yes/No prompt, and refreshTheme
	 * at the end runs at once on the UI thread.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		selectedAll = false;
		prefsEditor.putBoolean("isColorCodeChange", false);
		// setChecked calls onCheckedChanged at once when the state flips; the flag makes that call
		// skip its body.
		suppressCheckEvents = true;
		keyboardSettingToggle.setChecked(selectedAll);
		suppressCheckEvents = false;
		KeyboardUtils.isStaticTheme = staticTheme;
		adapter.setSelectedName(themeItems.get(position).first);
		prefsEditor.putInt("theme_no", position);
		prefsEditor.putBoolean("isSelectedAll", false);
		prefsEditor.putBoolean("staticTheme", staticTheme);
		prefsEditor.putString("selectedTheme", themeItems.get(position).first
				.replace("file:///android_asset/", ""));
		prefsEditor.putString("folderName", folderName);
		prefsEditor.putInt("folderPosition", folderPosition);
		prefsEditor.putBoolean("onlineThemeSelected", false);
		prefsEditor.putString("packName", getPackageName());
		KeyboardUtils.isOnlineTheme = false;
		// Example: row 3 in folder 2 gives 3 + 14 = 17; in folder 0 it stays 3.
		tempPosition = position;
		switch (folderPosition) {
		case 1:
			tempPosition += 7;
			break;
		case 2:
			tempPosition += 7 * 2;
			break;
		}

		// Text, preview, hint and swipe colors change together, and only when the index fits the
		// text color table; otherwise the previous colors stay.
		if ((KCSimpleIME.textColors != null)
				&& (KCSimpleIME.textColors.length > tempPosition)) {
			KeyboardUtils.keyTextColor = KeyboardUtils.previewTextColor = KCSimpleIME.textColors[tempPosition];
			KeyboardUtils.swipeColor = KeyboardUtils.swipeColors[tempPosition];
			prefsEditor.putInt("textColorCode",
					KCSimpleIME.textColors[tempPosition]);
			prefsEditor.putInt("hintColorCode",
					KCSimpleIME.textColors[tempPosition]);
			prefsEditor.putInt("swipeColorCode", KeyboardUtils.swipeColor);
		}
		// Prompts only for dynamic themes with a photo or changed color in either orientation;
		// static themes never prompt here.
		if ((!staticTheme)
				&& ((KeyboardUtils.isPhotoSet) || (KeyboardUtils.isLandscapePhotoSet)
						|| (KeyboardUtils.isPortraitBgColorChanged)
						|| (KeyboardUtils.isLandscapeBgColorChanged))) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					currentActivity);
			builder.setCancelable(false);
			builder.setMessage(R.string.Alert_string)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									class ThemeTask extends
											AsyncTask<Void, Void, Void> {
										@Override
										protected Void doInBackground(
												Void... params) {
											// Yes: full opacity, both orientations reset, and all
											// four flags cleared and saved.
											KeyboardUtils.keyTransparency = 255;
											KeyboardUtils.topBgTransparency = 255;
											prefsEditor.putInt("KeyTrans",
													KeyboardUtils.keyTransparency);
											prefsEditor.putInt(
													"transparentTopbg",
													KeyboardUtils.topBgTransparency);

											KeyboardUtils.resetBackgrounds(
													getApplicationContext(),
													tempPosition);
											KeyboardUtils.isPhotoSet = false;
											KeyboardUtils.isLandscapePhotoSet = false;
											prefsEditor
													.putBoolean("isPhotoSet",
															KeyboardUtils.isPhotoSet);
											prefsEditor
													.putBoolean(
															"isLandScapePhotoSet",
															KeyboardUtils.isLandscapePhotoSet);
											KeyboardUtils.isPortraitBgColorChanged = false;
											prefsEditor
													.putBoolean(
															"ispotraitbgcolorchange",
															KeyboardUtils.isPortraitBgColorChanged);
											KeyboardUtils.isLandscapeBgColorChanged = false;
											prefsEditor
													.putBoolean(
															"islandscapebgcolorchange",
															KeyboardUtils.isLandscapeBgColorChanged);
											if (KeyboardUtils.useNewApi)
												prefsEditor.apply();
											else
												prefsEditor.commit();
											// The refreshTheme at the end of the method ran before
											// this reset, so it is refreshed again.
											KeyboardUtils.refreshTheme(getApplicationContext());
											return null;
										}

									}
									if (KeyboardUtils.useNewApi) {
										new ThemeTask()
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ThemeTask().execute();
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									class ThemeTask extends
											AsyncTask<Void, Void, Void> {
										@Override
										protected Void doInBackground(
												Void... params) {
											// Same keep-what-is-customized ladder as the toggle-on
											// No path; the opacities are left as they are.
											if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
													&& !KeyboardUtils.isPortraitBgColorChanged
													&& !KeyboardUtils.isLandscapeBgColorChanged) {
												KeyboardUtils.resetBackgrounds(
														getApplicationContext(),
														tempPosition);
												KeyboardUtils.isPhotoSet = false;
												KeyboardUtils.isLandscapePhotoSet = false;
												prefsEditor
														.putBoolean(
																"isPhotoSet",
																KeyboardUtils.isPhotoSet);
												prefsEditor
														.putBoolean(
																"isLandScapePhotoSet",
																KeyboardUtils.isLandscapePhotoSet);
												KeyboardUtils.isPortraitBgColorChanged = false;
												prefsEditor
														.putBoolean(
																"ispotraitbgcolorchange",
																KeyboardUtils.isPortraitBgColorChanged);
												KeyboardUtils.isLandscapeBgColorChanged = false;
												prefsEditor
														.putBoolean(
																"islandscapebgcolorchange",
																KeyboardUtils.isLandscapeBgColorChanged);
											} else if ((!KeyboardUtils.isLandscapePhotoSet)
													&& (!KeyboardUtils.isLandscapeBgColorChanged)) {
												KeyboardUtils.isLandscapePhotoSet = false;
												prefsEditor
														.putBoolean(
																"isLandScapePhotoSet",
																KeyboardUtils.isLandscapePhotoSet);
												KeyboardUtils.resetLandscapeBackground(
														getApplicationContext(),
														tempPosition);
												KeyboardUtils.isLandscapeBgColorChanged = false;
												prefsEditor
														.putBoolean(
																"islandscapebgcolorchange",
																KeyboardUtils.isLandscapeBgColorChanged);
											} else if ((!KeyboardUtils.isPhotoSet)
													&& (!KeyboardUtils.isPortraitBgColorChanged)) {
												KeyboardUtils.isPhotoSet = false;
												prefsEditor
														.putBoolean(
																"isPhotoSet",
																KeyboardUtils.isPhotoSet);
												KeyboardUtils.resetPortraitBackground(
														getApplicationContext(),
														tempPosition);
												KeyboardUtils.isPortraitBgColorChanged = false;
												prefsEditor
														.putBoolean(
																"ispotraitbgcolorchange",
																KeyboardUtils.isPortraitBgColorChanged);
											}
											if (KeyboardUtils.useNewApi)
												prefsEditor.apply();
											else
												prefsEditor.commit();
											KeyboardUtils.refreshTheme(getApplicationContext());
											return null;
										}

									}
									if (KeyboardUtils.useNewApi) {
										new ThemeTask()
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ThemeTask().execute();
									}
								}
							}).show();
		} else {

			// Runs without a prompt. Dynamic themes restore opacity, reset backgrounds with the
			// same ladder, and save at the end of the task.
			class ItemThemeTask extends AsyncTask<Void, Void, Void> {
				@Override
				protected Void doInBackground(Void... params) {
					
					if (!staticTheme) {
						KeyboardUtils.keyTransparency = 255;
						KeyboardUtils.topBgTransparency = 255;
						prefsEditor.putInt("KeyTrans", KeyboardUtils.keyTransparency);
						prefsEditor.putInt("transparentTopbg", KeyboardUtils.topBgTransparency);
						if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
								&& !KeyboardUtils.isPortraitBgColorChanged
								&& !KeyboardUtils.isLandscapeBgColorChanged) {
							KeyboardUtils.resetBackgrounds(getApplicationContext(),
									tempPosition);
							KeyboardUtils.isPhotoSet = false;
							KeyboardUtils.isLandscapePhotoSet = false;
							prefsEditor.putBoolean(
									"isPhotoSet", KeyboardUtils.isPhotoSet);
							prefsEditor.putBoolean(
									"isLandScapePhotoSet", KeyboardUtils.isLandscapePhotoSet);
							KeyboardUtils.isPortraitBgColorChanged = false;
							prefsEditor.putBoolean(
									"ispotraitbgcolorchange", KeyboardUtils.isPortraitBgColorChanged);
							KeyboardUtils.isLandscapeBgColorChanged = false;
							prefsEditor.putBoolean(
									"islandscapebgcolorchange", KeyboardUtils.isLandscapeBgColorChanged);

						} else if ((!KeyboardUtils.isLandscapePhotoSet)
								&& (!KeyboardUtils.isLandscapeBgColorChanged)) {
							KeyboardUtils.isLandscapePhotoSet = false;
							prefsEditor.putBoolean(
									"isLandScapePhotoSet", KeyboardUtils.isLandscapePhotoSet);
							KeyboardUtils.resetLandscapeBackground(getApplicationContext(),
									tempPosition);
							KeyboardUtils.isLandscapeBgColorChanged = false;
							prefsEditor.putBoolean(
									"islandscapebgcolorchange", KeyboardUtils.isLandscapeBgColorChanged);
						} else if ((!KeyboardUtils.isPhotoSet)
								&& (!KeyboardUtils.isPortraitBgColorChanged)) {
							KeyboardUtils.isPhotoSet = false;
							prefsEditor.putBoolean(
									"isPhotoSet", KeyboardUtils.isPhotoSet);
							KeyboardUtils.resetPortraitBackground(getApplicationContext(),
									tempPosition);
							KeyboardUtils.isPortraitBgColorChanged = false;
							prefsEditor.putBoolean(
									"ispotraitbgcolorchange", KeyboardUtils.isPortraitBgColorChanged);
						}
						if (KeyboardUtils.useNewApi)
							prefsEditor.apply();
						else
							prefsEditor.commit();
					} else {
						// Static themes reset opacity and backgrounds the same way, but write only
						// the color-changed flags and do not save. Their staged values are written
						// by the next apply or commit on the shared editor.
						KeyboardUtils.keyTransparency = 255;
						KeyboardUtils.topBgTransparency = 255;
						prefsEditor.putInt("KeyTrans", KeyboardUtils.keyTransparency);
						prefsEditor.putInt("transparentTopbg", KeyboardUtils.topBgTransparency);
						if (!KeyboardUtils.isPhotoSet && !KeyboardUtils.isLandscapePhotoSet
								&& !KeyboardUtils.isPortraitBgColorChanged
								&& !KeyboardUtils.isLandscapeBgColorChanged) {
							KeyboardUtils.resetBackgrounds(getApplicationContext(),
									tempPosition);
							KeyboardUtils.isPortraitBgColorChanged = false;
							prefsEditor.putBoolean(
									"ispotraitbgcolorchange", KeyboardUtils.isPortraitBgColorChanged);
							KeyboardUtils.isLandscapeBgColorChanged = false;
							prefsEditor.putBoolean(
									"islandscapebgcolorchange", KeyboardUtils.isLandscapeBgColorChanged);
						} else if ((!KeyboardUtils.isLandscapePhotoSet)
								&& (!KeyboardUtils.isLandscapeBgColorChanged)) {
							KeyboardUtils.isLandscapePhotoSet = false;
							KeyboardUtils.isLandscapeBgColorChanged = false;
							prefsEditor.putBoolean(
									"islandscapebgcolorchange", KeyboardUtils.isLandscapeBgColorChanged);
							KeyboardUtils.resetLandscapeBackground(getApplicationContext(),
									tempPosition);
						} else if ((!KeyboardUtils.isPhotoSet)
								&& (!KeyboardUtils.isPortraitBgColorChanged)) {
							KeyboardUtils.isPortraitBgColorChanged = false;
							prefsEditor.putBoolean(
									"ispotraitbgcolorchange", KeyboardUtils.isPortraitBgColorChanged);
							KeyboardUtils.resetPortraitBackground(getApplicationContext(),
									tempPosition);
						}
					}

					return null;
				}

			}
			if (KeyboardUtils.useNewApi) {
				new ItemThemeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new ItemThemeTask().execute();
			}
		}
		// tempPosition was set above, so a task that runs after a dialog answer still reads this
		// row's index.
		prefsEditor.putInt("tmpPos", tempPosition);
		// Matches the theme_no value staged above, so memory and preferences name the same row.
		KeyboardUtils.themeNo = position;
		KeyboardUtils.refreshTheme(getApplicationContext());
		if (KeyboardUtils.useNewApi)
			prefsEditor.apply();
		else
			prefsEditor.commit();
	}
}
