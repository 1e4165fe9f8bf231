/*
 * Shows the themes found under the "themes" asset folder of another installed app, the theme pack,
 * and lets the user pick one theme or switch on a toggle that rotates through all of them. Each
 * choice is staged into one shared preferences editor, mirrored into static fields of
 * KeyboardSettings and announced with a "KEYBOARD_THEME_CHANGED" broadcast. When a custom photo or
 * background color is set for either orientation, an alert first asks whether to reset it. Each
 * answer starts a local AsyncTask that clears or keeps those backgrounds, flushes the editor and
 * then calls a KeyboardSettings apply method. The same editor and the static KeyboardSettings
 * flags are written from both the UI thread and these background tasks.
 */
package avalon.chattingkeyboard.online;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Resources;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import avalon.chattingkeyboard.keyboardforchatting.R;
import avalon.chattingkeyboard.keyboardforchatting.KeyboardSettings;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Serves as the listener for its own list and toggle: list taps go to onItemClick, toggle changes
 * go to onCheckedChanged.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class KCOnlineSubThemeActivity extends Activity implements OnItemClickListener,
		OnCheckedChangeListener {

	ListView themeListView;
	/**
	 * Asset folder names under "themes" in the pack; null when the pack's resources cannot be
	 * loaded.
	 */
	String[] themeFolders;
	/**
	 * One entry per folder, in the same order, so a list position is also the theme number N used
	 * for the pack's colorCodeN and swipeColorCodeN resources.
	 */
	ArrayList<String> themePaths = new ArrayList<String>();
	SharedPreferences prefs;
	/**
	 * The single editor used by every handler and background task here; each apply or commit
	 * writes all values staged on it so far, including those staged by other paths.
	 */
	Editor prefsEditor;
	ThemeAdapter themeAdapter;
	/**
	 * Set to the most recently created screen in onCreate.
	 */
	public static KCOnlineSubThemeActivity instance;
	boolean fromDialog;
	ToggleButton keyboardSettingToggle;
	/**
	 * Raised around the toggle change made in onItemClick so that onCheckedChanged ignores that
	 * change.
	 */
	boolean ignoreCheckChange;
	/**
	 * True while the toggle is set to rotate every theme of this pack.
	 */
	boolean selectedAll;
	/**
	 * Stays null until showPopupWindow builds it, which is why onBackPressed checks it before
	 * dismissing.
	 */
	PopupWindow popupWindow = null;
	/**
	 * Package name of the theme pack, taken from the launch intent; every resource and asset
	 * lookup here goes through it.
	 */
	String packName;
	/**
	 * Set together with keyboardImage only when keyboard_image.png exists in the app's files
	 * directory.
	 */
	String keyboardImagePath = null;
	Bitmap keyboardImage = null;

	/**
	 * Inflates the info layout and shows it at the top right of the window, anchored to the
	 * toggle. Showing it needs the toggle's window to be attached, which is why onCreate posts
	 * this call after a delay and wraps it in a try/catch.
	 */
	private void showPopupWindow() {// For Info pop-up window
		LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.kcpopupwindowscreen,
				null);
		popupWindow = new PopupWindow(popupView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		// Overrides the true passed to the constructor, so the popup does not take focus and the
		// activity keeps key input while it shows.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setAnimationStyle(R.style.PausePopupAnimation);
		ImageButton infoBtn = (ImageButton) popupView
				.findViewById(R.id.imageButton1);
		infoBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The y offset comes from the checkbox_popup_y dimension, so it scales with screen
		// density; x stays 0 from the right edge.
		popupWindow.showAtLocation(keyboardSettingToggle, Gravity.RIGHT
				| Gravity.TOP, 0,
				(int) getResources().getDimension(R.dimen.checkbox_popup_y));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen awake while this screen is open; onDestroy clears the flag again.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_sub_theme);

		// Any ad failure is swallowed so that the theme list still opens without a banner.
		try { // Load the banner ad
			AdRequest adRequest = new AdRequest.Builder().build(); // Create ad request.
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);
		} catch (Exception e) {
		}

		// The launch intent must carry "packName": the toggle check below calls equals on it, and
		// every resource lookup needs it.
		packName = getIntent().getStringExtra("packName");
		findViewById(R.id.BackButton).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		instance = this;
		fromDialog = getIntent().getBooleanExtra("fromDialog", false);

		keyboardSettingToggle = (ToggleButton) findViewById(R.id.btnkeyboardSetting);
		// MODE_MULTI_PROCESS makes the framework reload the file if another process has changed
		// it.
		prefs = getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_MULTI_PROCESS
						| Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// The toggle starts checked only when the stored flag is on, the stored folderName is this
		// pack and selection is not disabled. Example: isSelectedAll true but folderName "1galaxy"
		// for a different pack gives an unchecked toggle.
		selectedAll = prefs.getBoolean("isSelectedAll", false);
		String selectedKeyboardFolderName = prefs.getString("folderName",
				"1galaxy");
		if (selectedAll == false
				|| packName.equals(selectedKeyboardFolderName) == false
				|| KeyboardSettings.selectionDisabled)
			selectedAll = false;
		// The checked state is set before the listener is registered, so the initial state does
		// not run onCheckedChanged.
		keyboardSettingToggle.setChecked(selectedAll);
		keyboardSettingToggle.setOnCheckedChangeListener(this);
		try {
			themeFolders = listAssets("themes");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// themeFolders stays null if listAssets found no package: the pack is gone, so the screen
		// closes.
		if (themeFolders == null) {
			finish();
			return;
		}
		// Builds asset-relative paths; a folder "t1" becomes "themes/t1", the value stored as
		// "selectedTheme".
		for (int i = 0; i < themeFolders.length; i++) {
			themePaths.add("themes/" + themeFolders[i]);
		}

		themeListView = (ListView) findViewById(R.id.gridView1);

		// The adapter marks the entry whose path equals the stored "selectedTheme"; an empty
		// default matches no entry.
		String selectedThemePath = prefs.getString("selectedTheme", "");
		themeAdapter = new ThemeAdapter(this, themePaths, selectedThemePath,
				selectedAll, packName);
		themeListView.setAdapter(themeAdapter);
		themeListView.setOnItemClickListener(this);

		// Decoded as ARGB_8888 so that the image keeps its alpha channel.
		if (new File(getFilesDir().getAbsolutePath() + "/keyboard_image.png")
				.exists()) {
			keyboardImagePath = getFilesDir().getAbsolutePath()
					+ "/keyboard_image.png";
			BitmapFactory.Options backgroundoptions = new BitmapFactory.Options();
			backgroundoptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			keyboardImage = BitmapFactory.decodeFile(keyboardImagePath,
					backgroundoptions);
		}

		// After 100 ms the info popup is shown and "popupflg" is committed as true, even if
		// showing failed, because the catch swallows the failure.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					showPopupWindow(); // Show info popup window
				} catch (Exception e) {
				}

				prefsEditor.putBoolean("popupflg", true); // Mark the info popup as shown
				prefsEditor.commit();

			}
		}, 100);

		// Closes the popup after 10 seconds; the catch also covers popupWindow still being null
		// because showing never got that far.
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

	/**
	 * Loads the Resources of the installed app named by packName and lists the given asset
	 * directory there. A missing package is caught and logged, so the result is null; an
	 * IOException from listing is passed on to the caller.
	 */
	private String[] listAssets(String path) throws IOException {
		String[] list = null;
		try {
			Resources res2 = getPackageManager().getResourcesForApplication(
					packName);
			AssetManager asset = res2.getAssets();
			list = asset.list(path);

		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return list;
	}

	@Override
	protected void onDestroy() {
		// Undoes the keep-screen-on flag set in onCreate before the window goes away.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		System.gc();
		super.onDestroy();

	}

	/**
	 * Selects a single theme of the pack. It turns off rotation, stages the choice, builds the
	 * broadcast on the UI thread, then either asks about custom backgrounds or starts a task
	 * straight away; the task flushes the editor, sends the broadcast and applies the theme.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// The pack's resources are resolved first; if the pack is no longer installed the method
		// returns before any preference or UI change.
		Resources res = null;
		try {
			res = getPackageManager().getResourcesForApplication(packName);

		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
		selectedAll = false;
		// The guard stops onCheckedChanged from staging select-all values and starting its own
		// tasks for this programmatic uncheck.
		ignoreCheckChange = true;
		keyboardSettingToggle.setChecked(selectedAll);
		ignoreCheckChange = false;

		// Staged only here; they are written by the flush below, together with anything else
		// pending on the editor.
		prefsEditor.putBoolean("isColorCodeChange", false);
		prefsEditor.putBoolean("isSelectedAll", selectedAll);
		prefsEditor.putBoolean("staticTheme", false);
		prefsEditor.putString("packName", packName);
		prefsEditor.putString("folderName", packName);
		prefsEditor.putString("selectedTheme", themePaths.get(position));
		
		if (KeyboardSettings.supportsApply) {
			prefsEditor.apply();
		} else {
			prefsEditor.commit();
		}

		// Final because the background tasks send this intent later; its extras are complete
		// before any task starts.
		final Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
		intent.putExtra("isOnline", true);
		intent.putExtra("isSelectAll", selectedAll);
		intent.putExtra("onlineSelectedPackageName", packName);
		intent.putExtra("packName", packName);
		intent.putExtra("folderName", packName);
		intent.putExtra("onlineSelectedThemeNo", position);

		// The pack must define colorCodeN for every theme, e.g. position 2 reads "colorCode2";
		// unlike the swipe color below, this lookup has no fallback.
		intent.putExtra(
				"textColorCode",
				res.getColor(res.getIdentifier("colorCode" + position,
						"color", packName)));
		// A pack without swipeColorCodeN falls back to white, and the static value is replaced in
		// either case.
		try {
			KeyboardSettings.swipeColor = res.getColor(res.getIdentifier("swipeColorCode"
					+ position, "color", packName));
		} catch (Exception e) {
			KeyboardSettings.swipeColor = Color.WHITE;
		}
		intent.putExtra("swipeColorCode", KeyboardSettings.swipeColor);

		
		// A photo or changed background color in either orientation makes the user choose between
		// resetting it to the theme's own background or keeping it.
		if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet || KeyboardSettings.isPortraitBgColorChanged || KeyboardSettings.isLandscapeBgColorChanged) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false)
					.setMessage(R.string.Alert_string)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									// On Yes, full key and top-bar opacity (255) is set and staged
									// on the UI thread; the task then clears every photo and color
									// flag and stores "photochange" as true.
									KeyboardSettings.keyTransparency = 255; // Default alpha value in
															// reset mode
									KeyboardSettings.topBgTransparency = 255;
									prefsEditor.putInt("KeyTrans",
											KeyboardSettings.keyTransparency);
									prefsEditor.putInt("transparentTopbg", 255);

									// The preference flush, the broadcast and applySelectedTheme
									// all run in doInBackground, off the UI thread.
									class ItemResetTask extends
											AsyncTask<Void, Void, Void> {

										@Override
										protected Void doInBackground(
												Void... params) {

											KeyboardSettings.isPhotoSet = false;
											KeyboardSettings.isLandscapePhotoSet = false;
											prefsEditor.putBoolean(
													"isPhotoSet",
													KeyboardSettings.isPhotoSet);
											prefsEditor.putBoolean(
													"isLandScapePhotoSet",
													KeyboardSettings.isLandscapePhotoSet);
											prefsEditor.putBoolean(
													"photochange", true);
											KeyboardSettings.isPortraitBgColorChanged = false;
											prefsEditor.putBoolean("ispotraitbgcolorchange", false);
											KeyboardSettings.isLandscapeBgColorChanged = false;
											prefsEditor.putBoolean("islandscapebgcolorchange", false);
												
											if (KeyboardSettings.supportsApply) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}

											sendBroadcast(intent);
											KeyboardSettings.applySelectedTheme(getApplicationContext());

											return null;
										}
									}
									// With supportsApply the task runs on the shared thread pool,
									// so it can run alongside other tasks instead of queuing on
									// the default serial executor.
									if (KeyboardSettings.supportsApply) {
										new ItemResetTask()
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ItemResetTask().execute();
									}
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									// On No, the user's custom backgrounds are kept and
									// "photochange" is stored as false; only an orientation with
									// neither a photo nor a changed color gets its background
									// reset.
									class ItemKeepTask extends
											AsyncTask<Void, Void, Void> {

										@Override
										protected Void doInBackground(
												Void... params) {

											prefsEditor.putBoolean(
													"photochange", false);
											// The branches are checked in order. Example: portrait
											// photo set, landscape photo and color unset gives the
											// second branch, so only the landscape background is
											// reset. When both orientations still have something
											// custom, no branch runs.
											if (KeyboardSettings.isPhotoSet == false
													&& KeyboardSettings.isLandscapePhotoSet == false && KeyboardSettings.isPortraitBgColorChanged == false && KeyboardSettings.isLandscapeBgColorChanged == false) {
												KeyboardSettings.resetBackgrounds(getApplicationContext());
												KeyboardSettings.isPortraitBgColorChanged = false;
												prefsEditor.putBoolean("ispotraitbgcolorchange", false);
												
												KeyboardSettings.isLandscapeBgColorChanged = false;
												prefsEditor.putBoolean("islandscapebgcolorchange", false);
												
											} else if (KeyboardSettings.isLandscapePhotoSet == false
													&& KeyboardSettings.isLandscapeBgColorChanged == false) {
												KeyboardSettings.resetLandscapeBackground(getApplicationContext());
												KeyboardSettings.isLandscapeBgColorChanged = false;
												prefsEditor.putBoolean("islandscapebgcolorchange", false);
											} else if (KeyboardSettings.isPhotoSet == false
													&& KeyboardSettings.isPortraitBgColorChanged == false) {
												KeyboardSettings.isPortraitBgColorChanged = false;
												prefsEditor.putBoolean(
														"ispotraitbgcolorchange",
														false);
												KeyboardSettings.resetPortraitBackground(getApplicationContext());
											}
											if (KeyboardSettings.supportsApply) {
												prefsEditor.apply();
											} else {
												prefsEditor.commit();
											}
											sendBroadcast(intent);
											KeyboardSettings.applySelectedTheme(getApplicationContext());

											return null;
										}
									}
									if (KeyboardSettings.supportsApply) {
										new ItemKeepTask()
												.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
									} else {
										new ItemKeepTask().execute();
									}
								}
							}).show();
		} else {
			// This branch is reached only when all four flags were false when checked, so unless
			// another thread sets one first, the first if runs and rewrites them all as false.
			class ItemClickTask extends AsyncTask<Void, Void, Void> {

				@Override
				protected Void doInBackground(Void... params) {
					KeyboardSettings.keyTransparency = 255;// Default alpha value for keyboard
					KeyboardSettings.topBgTransparency = 255;
					prefsEditor.putInt("KeyTrans", KeyboardSettings.keyTransparency);
					prefsEditor.putInt("transparentTopbg", 255);
					if (KeyboardSettings.isPhotoSet == false
							&& KeyboardSettings.isLandscapePhotoSet == false
							&& KeyboardSettings.isPortraitBgColorChanged == false
							&& KeyboardSettings.isLandscapeBgColorChanged == false) {
						KeyboardSettings.isPhotoSet = false;
						KeyboardSettings.isLandscapePhotoSet = false;
						prefsEditor.putBoolean("isPhotoSet",
								KeyboardSettings.isPhotoSet);
						prefsEditor.putBoolean("isLandScapePhotoSet",
								KeyboardSettings.isLandscapePhotoSet);
						
						KeyboardSettings.isPortraitBgColorChanged = false;
						prefsEditor.putBoolean("ispotraitbgcolorchange", false);
						
						KeyboardSettings.isLandscapeBgColorChanged = false;
						prefsEditor.putBoolean("islandscapebgcolorchange", false);
					} else if (KeyboardSettings.isLandscapePhotoSet == false
							&& KeyboardSettings.isLandscapeBgColorChanged == false) {
						KeyboardSettings.isLandscapePhotoSet = false;
						prefsEditor.putBoolean("isLandScapePhotoSet",
								KeyboardSettings.isLandscapePhotoSet);
						
						KeyboardSettings.isLandscapeBgColorChanged = false;
						prefsEditor.putBoolean("islandscapebgcolorchange", false);
					} else if (KeyboardSettings.isPhotoSet == false
							&& KeyboardSettings.isPortraitBgColorChanged == false) {
						KeyboardSettings.isPhotoSet = false;
						prefsEditor.putBoolean("isPhotoSet",
								KeyboardSettings.isPhotoSet);
						
						KeyboardSettings.isPortraitBgColorChanged = false;
						prefsEditor.putBoolean("ispotraitbgcolorchange", false);
					}

					// Unlike the No path of the dialog, this path always stores "photochange" as
					// true.
					prefsEditor.putBoolean("photochange", true);

					if (KeyboardSettings.supportsApply) {
						prefsEditor.apply();
					} else {
						prefsEditor.commit();
					}
					sendBroadcast(intent);

					KeyboardSettings.applySelectedTheme(getApplicationContext());
					return null;
				}
			}
			if (KeyboardSettings.supportsApply) {
				new ItemClickTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new ItemClickTask().execute();
			}

		}
		// Updated at once on the UI thread, while the stored choice and the broadcast follow later
		// from the task or after the dialog answer.
		KeyboardSettings.onlineThemeNo = position;
		themeAdapter.setSelectedItem(themePaths.get(position));
	}

	@Override
	public void onBackPressed() {
		if (popupWindow != null)
			popupWindow.dismiss();
		// Result code 125 is returned to whichever screen started this one.
		setResult(125);
		finish();
	}

	/**
	 * Handles the user flipping the toggle. Checked rotates through all of this pack's themes
	 * starting at theme 0; unchecked selects only theme 0. Both cases first stage the pack as the
	 * online theme source with theme 0 as the current theme.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		Resources res = null;
		// False except during the programmatic uncheck in onItemClick.
		if (ignoreCheckChange == false) {

			prefsEditor.putBoolean("isColorCodeChange", false);
			selectedAll = isChecked;
			prefsEditor.putBoolean("isSelectedAll", selectedAll);
			prefsEditor.putBoolean("staticTheme", false);
			prefsEditor.putBoolean("onlineThemeSelected", true);
			// Requires the pack to hold at least one theme, as does every index-0 lookup below.
			prefsEditor.putString("selectedTheme", themePaths.get(0));
			themeAdapter.setSelectAll(selectedAll);
			prefsEditor.putString("folderName", packName);
			prefsEditor.putString("packName", packName);
			prefsEditor.putString("onlineSelectedThemePackageName", packName);
			// Example: a pack with 5 theme folders stores 5 here and in
			// KeyboardSettings.totalOnlineThemes, with onlineThemeNo starting at 0.
			prefsEditor.putInt("totalOnlineThemes", themePaths.size());
			KeyboardSettings.onlinePackageName = packName;
			KeyboardSettings.onlineThemeNo = 0;
			KeyboardSettings.totalOnlineThemes = themePaths.size();
			KeyboardSettings.isOnlineTheme = true;
			if (KeyboardSettings.supportsApply) {
				prefsEditor.apply();
			} else {
				prefsEditor.commit();
			}
			// Select-all path: the dialog or task is started first, and the color and broadcast
			// work after it runs on the UI thread at once, without waiting for the answer.
			if (selectedAll) {
				if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet
						|| KeyboardSettings.isPortraitBgColorChanged || KeyboardSettings.isLandscapeBgColorChanged) {

					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setCancelable(false)
							.setMessage(R.string.Alert_string)
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

											// Yes in select-all mode: restores full opacity,
											// clears every photo and color flag, stores
											// "isAllRepeat" as true, flushes, resets both
											// backgrounds and then applies the theme to all.
											class SelectAllResetTask extends
													AsyncTask<Void, Void, Void> {

												@Override
												protected Void doInBackground(
														Void... params) {
													KeyboardSettings.keyTransparency = 255; // Default
																			// alpha
																			// value
																			// in
																			// reset
																			// mode
													KeyboardSettings.topBgTransparency = 255;
													prefsEditor
															.putInt(
																	"KeyTrans",
																	KeyboardSettings.keyTransparency);
													
													prefsEditor
													.putInt("transparentTopbg", 255);

													KeyboardSettings.isPhotoSet = false;
													KeyboardSettings.isLandscapePhotoSet = false;
													prefsEditor
															.putBoolean(
																	"isPhotoSet",
																	KeyboardSettings.isPhotoSet);
													prefsEditor
															.putBoolean(
																	"isLandScapePhotoSet",
																	KeyboardSettings.isLandscapePhotoSet);
													prefsEditor
													.putBoolean(
															"isAllRepeat",
															true);
													
													KeyboardSettings.isPortraitBgColorChanged = false;
													prefsEditor.putBoolean("ispotraitbgcolorchange", false);
													KeyboardSettings.isLandscapeBgColorChanged = false;
													prefsEditor.putBoolean("islandscapebgcolorchange", false);
													
													if (KeyboardSettings.supportsApply) {
														prefsEditor
																.apply();
													} else {
														prefsEditor
																.commit();
													}
												
													KeyboardSettings.resetBackgrounds(getApplicationContext());
													
													KeyboardSettings.applyThemeToAll(getApplicationContext());
													
													return null;
												}
											}
											if (KeyboardSettings.supportsApply) {
												new SelectAllResetTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new SelectAllResetTask()
														.execute();
											}
										}

									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// No in select-all mode: keeps custom backgrounds,
											// resetting only an orientation with no photo and no
											// changed color, and stores "isAllRepeat" as false
											// before applying to all.
											class SelectAllKeepTask extends
													AsyncTask<Void, Void, Void> {

												@Override
												protected Void doInBackground(
														Void... params) {
													// Same order as in onItemClick: both orientations
													// clear, then landscape only, then portrait only.
													if (KeyboardSettings.isPhotoSet == false
															&& KeyboardSettings.isLandscapePhotoSet == false && KeyboardSettings.isPortraitBgColorChanged == false && KeyboardSettings.isLandscapeBgColorChanged == false) {
														
														KeyboardSettings.resetBackgrounds(getApplicationContext());
														KeyboardSettings.isPortraitBgColorChanged = false;
														prefsEditor.putBoolean("ispotraitbgcolorchange", false);
														KeyboardSettings.isLandscapeBgColorChanged = false;
														prefsEditor.putBoolean("islandscapebgcolorchange", false);
													} else if (KeyboardSettings.isLandscapePhotoSet == false
															&& KeyboardSettings.isLandscapeBgColorChanged == false) {
														
														KeyboardSettings.resetLandscapeBackground(getApplicationContext());
														KeyboardSettings.isLandscapeBgColorChanged = false;
														prefsEditor.putBoolean("islandscapebgcolorchange", false);
													} else if (KeyboardSettings.isPhotoSet == false
															&& KeyboardSettings.isPortraitBgColorChanged == false) {
														
														KeyboardSettings.resetPortraitBackground(getApplicationContext());
														KeyboardSettings.isPortraitBgColorChanged = false;
														prefsEditor.putBoolean("ispotraitbgcolorchange", false);
													}
													
													
													prefsEditor
													.putBoolean(
															"isAllRepeat",
															false);
													
													if (KeyboardSettings.supportsApply) {
														prefsEditor
																.apply();
													} else {
														prefsEditor
																.commit();
													}
													KeyboardSettings.applyThemeToAll(getApplicationContext());

													return null;
												}
											}
											if (KeyboardSettings.supportsApply) {
												new SelectAllKeepTask()
														.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
											} else {
												new SelectAllKeepTask()
														.execute();
											}
										}
									}).show();
				} else {
					// No custom backgrounds were set: restores opacity, stores "isAllRepeat" as
					// true, then resets both backgrounds before applying to all.
					class SelectAllTask extends AsyncTask<Void, Void, Void> {

						@Override
						protected Void doInBackground(Void... params) {
							KeyboardSettings.keyTransparency = 255;// Default alpha value for
													// keyboard
							KeyboardSettings.topBgTransparency = 255;
							prefsEditor.putInt("KeyTrans", KeyboardSettings.keyTransparency);
							
							prefsEditor.putInt("transparentTopbg", 255);
							
							if (KeyboardSettings.isPhotoSet == false
									&& KeyboardSettings.isLandscapePhotoSet == false
									&& KeyboardSettings.isPortraitBgColorChanged == false
									&& KeyboardSettings.isLandscapeBgColorChanged == false) {
								KeyboardSettings.isPhotoSet = false;
								KeyboardSettings.isLandscapePhotoSet = false;
								prefsEditor.putBoolean("isPhotoSet",
										KeyboardSettings.isPhotoSet);
								prefsEditor.putBoolean("isLandScapePhotoSet",
										KeyboardSettings.isLandscapePhotoSet);
								
								KeyboardSettings.isPortraitBgColorChanged = false;
								prefsEditor.putBoolean("ispotraitbgcolorchange", false);
								
								KeyboardSettings.isLandscapeBgColorChanged = false;
								prefsEditor.putBoolean("islandscapebgcolorchange", false);
							} else if (KeyboardSettings.isLandscapePhotoSet == false
									&& KeyboardSettings.isLandscapeBgColorChanged == false) {
								KeyboardSettings.isLandscapePhotoSet = false;
								prefsEditor.putBoolean("isLandScapePhotoSet",
										KeyboardSettings.isLandscapePhotoSet);
								
								KeyboardSettings.isLandscapeBgColorChanged = false;
								prefsEditor.putBoolean("islandscapebgcolorchange", false);
							} else if (KeyboardSettings.isPhotoSet == false
									&& KeyboardSettings.isPortraitBgColorChanged == false) {
								KeyboardSettings.isPhotoSet = false;
								prefsEditor.putBoolean("isPhotoSet",
										KeyboardSettings.isPhotoSet);
								
								KeyboardSettings.isPortraitBgColorChanged = false;
								prefsEditor.putBoolean("ispotraitbgcolorchange", false);
							}
							
							prefsEditor.putBoolean(
									"isAllRepeat", true);

							if (KeyboardSettings.supportsApply) {
								prefsEditor.apply();
							} else {
								prefsEditor.commit();
							}
							
							KeyboardSettings.resetBackgrounds(getApplicationContext());
							KeyboardSettings.applyThemeToAll(getApplicationContext());
							
							return null;
						}
					}
					if (KeyboardSettings.supportsApply) {
						new SelectAllTask()
								.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new SelectAllTask().execute();
					}
				}
				// Runs on the UI thread right after the task or dialog above has been started, so
				// the pack is resolved again here.
				try {
					res = getPackageManager().getResourcesForApplication(
							packName);

				} catch (NameNotFoundException e) {
					e.printStackTrace();
					return;
				}
				// Key text and preview text both take the pack's colorCode0, i.e. the first
				// theme's color.
				KeyboardSettings.keyTextColor = KeyboardSettings.previewTextColor = res.getColor(res.getIdentifier("colorCode"
						+ 0, "color", packName));
				try {
					KeyboardSettings.swipeColor = res.getColor(res.getIdentifier(
							"swipeColorCode" + 0, "color", packName));
				} catch (Exception e) {
					KeyboardSettings.swipeColor = Color.WHITE;
				}
				// These colors are staged now but written by the flush after the broadcast.
				prefsEditor.putInt("swipeColorCode", KeyboardSettings.swipeColor);
				prefsEditor.putInt("textColorCode", KeyboardSettings.keyTextColor);
				prefsEditor.putInt("hintColorCode", KeyboardSettings.previewTextColor);
				KeyboardSettings.themeChanged = true;
				// Carries only "fromAlarm" and "isOnline"; the rest is read from the values staged
				// above.
				Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
				intent.putExtra("fromAlarm", true);
				intent.putExtra("isOnline", KeyboardSettings.isOnlineTheme);
				// The receiver advances the rotation once, so it starts on theme 0.
				KeyboardSettings.onlineThemeNo = -1;
				sendBroadcast(intent);
				if (KeyboardSettings.supportsApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}

			} else {

				// Unchecked path: the first theme becomes the single selection and is highlighted
				// at once.
				themeAdapter.setSelectedItem(themePaths.get(0));
	
				try {
					res = getPackageManager().getResourcesForApplication(
							packName);

				} catch (NameNotFoundException e) {
					e.printStackTrace();
					return;
				}
				selectedAll = false;
				// Staged and flushed before the broadcast is built, so a task that later flushes
				// again does not turn select-all back on.
				prefsEditor.putBoolean("isSelectedAll", selectedAll);
				if (KeyboardSettings.supportsApply) {
					prefsEditor.apply();
				} else {
					prefsEditor.commit();
				}
				// Final so the tasks below can send it; unlike onItemClick it fixes the theme
				// number to 0 and also sets "hintColorCode".
				final Intent intent = new Intent("KEYBOARD_THEME_CHANGED");
				intent.putExtra("isOnline", true);
				intent.putExtra("isSelectAll", selectedAll);
				intent.putExtra("onlineSelectedPackageName", packName);
				intent.putExtra("onlineSelectedThemeNo", 0);
				intent.putExtra("textColorCode", res.getColor(res.getIdentifier(
						"colorCode" + 0, "color", packName)));
				intent.putExtra("hintColorCode", res.getColor(res.getIdentifier(
						"colorCode" + 0, "color", packName)));
				try {
					KeyboardSettings.swipeColor = res.getColor(res.getIdentifier("swipeColorCode"
							+ 0, "color", packName));
				} catch (Exception e) {
					KeyboardSettings.swipeColor = Color.WHITE;
				}
				intent.putExtra("swipeColorCode", KeyboardSettings.swipeColor);
				
				// Same reset-or-keep choice as in onItemClick, but for theme 0.
				if (KeyboardSettings.isPhotoSet || KeyboardSettings.isLandscapePhotoSet || KeyboardSettings.isPortraitBgColorChanged || KeyboardSettings.isLandscapeBgColorChanged) {

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setCancelable(false)
						.setMessage(R.string.Alert_string)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Yes: restores full opacity, clears every photo and color
										// flag, stores "photochange" as true and sets
										// onlineThemeNo to 0 after the broadcast.
										class ThemeSelectResetTask extends
												AsyncTask<Void, Void, Void> {

											@Override
											protected Void doInBackground(
													Void... params) {
												KeyboardSettings.keyTransparency = 255;// Default
																		// alpha
																		// value
																		// in
																		// reset
																		// mode
												KeyboardSettings.topBgTransparency = 255;
												prefsEditor
														.putInt("KeyTrans",
																KeyboardSettings.keyTransparency);
												
												prefsEditor
												.putInt("transparentTopbg", 255);

												KeyboardSettings.isPhotoSet = false;
												KeyboardSettings.isLandscapePhotoSet = false;
												prefsEditor
														.putBoolean(
																"isPhotoSet",
																KeyboardSettings.isPhotoSet);
												prefsEditor
														.putBoolean(
																"isLandScapePhotoSet",
																KeyboardSettings.isLandscapePhotoSet);
												prefsEditor.putBoolean(
														"photochange", true);
												
												KeyboardSettings.isPortraitBgColorChanged = false;
												prefsEditor.putBoolean("ispotraitbgcolorchange", false);
												KeyboardSettings.isLandscapeBgColorChanged = false;
												prefsEditor.putBoolean("islandscapebgcolorchange", false);
												
												if (KeyboardSettings.supportsApply) {
													prefsEditor.apply();
												} else {
													prefsEditor.commit();
												}

												sendBroadcast(intent);
												KeyboardSettings.onlineThemeNo = 0;
												KeyboardSettings.applySelectedTheme(getApplicationContext());
												return null;
											}
										}
										if (KeyboardSettings.supportsApply) {
											new ThemeSelectResetTask()
													.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} else {
											new ThemeSelectResetTask()
													.execute();
										}
									}

								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// No: keeps custom backgrounds, resetting only an
										// orientation without a photo or changed color, and stores
										// "photochange" as false.
										class ThemeSelectKeepTask extends
												AsyncTask<Void, Void, Void> {

											@Override
											protected Void doInBackground(
													Void... params) {
												// Example: landscape photo set, portrait photo and
												// color unset skips the first two branches, so only
												// the portrait background is reset.
												if (KeyboardSettings.isPhotoSet == false
														&& KeyboardSettings.isLandscapePhotoSet == false && KeyboardSettings.isPortraitBgColorChanged == false && KeyboardSettings.isLandscapeBgColorChanged == false) {
													KeyboardSettings.resetBackgrounds(getApplicationContext());
													KeyboardSettings.isPortraitBgColorChanged = false;
													prefsEditor.putBoolean("ispotraitbgcolorchange", false);
													KeyboardSettings.isLandscapeBgColorChanged = false;
													prefsEditor.putBoolean("islandscapebgcolorchange", false);
												} else if (KeyboardSettings.isLandscapePhotoSet == false
														&& KeyboardSettings.isLandscapeBgColorChanged == false) {
													KeyboardSettings.resetLandscapeBackground(getApplicationContext());
													KeyboardSettings.isLandscapeBgColorChanged = false;
													prefsEditor.putBoolean("islandscapebgcolorchange", false);
												} else if (KeyboardSettings.isPhotoSet == false
														&& KeyboardSettings.isPortraitBgColorChanged == false) {
													KeyboardSettings.resetPortraitBackground(getApplicationContext());
													KeyboardSettings.isPortraitBgColorChanged = false;
													prefsEditor.putBoolean("ispotraitbgcolorchange", false);
												}
												prefsEditor.putBoolean(
														"photochange", false);
														
												if (KeyboardSettings.supportsApply) {
													prefsEditor.apply();
												} else {
													prefsEditor.commit();
												}

												sendBroadcast(intent);
												KeyboardSettings.onlineThemeNo = 0;
												KeyboardSettings.applySelectedTheme(getApplicationContext());
												return null;
											}
										}
										if (KeyboardSettings.supportsApply) {
											new ThemeSelectKeepTask()
													.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										} else {
											new ThemeSelectKeepTask().execute();
										}
									}
								}).show();

			} else {
				// No custom backgrounds were set: restores full opacity, rewrites the flags as
				// false, stores "photochange" as true, then broadcasts and applies theme 0.
				class ThemeSelectTask extends AsyncTask<Void, Void, Void> {

					@Override
					protected Void doInBackground(Void... params) {
						KeyboardSettings.keyTransparency = 255;// Default alpha value for
												// keyboard
						KeyboardSettings.topBgTransparency = 255;
						prefsEditor.putInt("KeyTrans", KeyboardSettings.keyTransparency);
						
						prefsEditor.putInt("transparentTopbg", 255);
						
						if (KeyboardSettings.isPhotoSet == false
								&& KeyboardSettings.isLandscapePhotoSet == false
								&& KeyboardSettings.isPortraitBgColorChanged == false
								&& KeyboardSettings.isLandscapeBgColorChanged == false) {
							KeyboardSettings.isPhotoSet = false;
							KeyboardSettings.isLandscapePhotoSet = false;
							prefsEditor.putBoolean("isPhotoSet",
									KeyboardSettings.isPhotoSet);
							prefsEditor.putBoolean("isLandScapePhotoSet",
									KeyboardSettings.isLandscapePhotoSet);
							KeyboardSettings.isPortraitBgColorChanged = false;
							prefsEditor.putBoolean("ispotraitbgcolorchange", false);
							KeyboardSettings.isLandscapeBgColorChanged = false;
							prefsEditor.putBoolean("islandscapebgcolorchange", false);
						} else if (KeyboardSettings.isLandscapePhotoSet == false
								&& KeyboardSettings.isLandscapeBgColorChanged == false) {
							KeyboardSettings.isLandscapePhotoSet = false;
							prefsEditor.putBoolean("isLandScapePhotoSet",
									KeyboardSettings.isLandscapePhotoSet);
							KeyboardSettings.isLandscapeBgColorChanged = false;
							prefsEditor.putBoolean("islandscapebgcolorchange", false);
						} else if (KeyboardSettings.isPhotoSet == false
								&& KeyboardSettings.isPortraitBgColorChanged == false) {
							KeyboardSettings.isPhotoSet = false;
							prefsEditor.putBoolean("isPhotoSet",
									KeyboardSettings.isPhotoSet);
							KeyboardSettings.isPortraitBgColorChanged = false;
							prefsEditor.putBoolean("ispotraitbgcolorchange", false);
						}
						
						prefsEditor.putBoolean("photochange", true);

						if (KeyboardSettings.supportsApply) {
							prefsEditor.apply();
						} else {
							prefsEditor.commit();
						}
						sendBroadcast(intent);

						// Set after the broadcast, in the same way as the dialog tasks, before the
						// theme is applied.
						KeyboardSettings.onlineThemeNo = 0;
						KeyboardSettings.applySelectedTheme(getApplicationContext());
						return null;
					}
				}
				if (KeyboardSettings.supportsApply) {
					new ThemeSelectTask()
							.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					new ThemeSelectTask().execute();
				}

			}
			}
		}
	}
}
