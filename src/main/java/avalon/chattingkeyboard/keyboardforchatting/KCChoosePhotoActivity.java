/*
 * Lets the user restyle a keyboard preview, saving each choice both to shared preferences and to
 * the static fields of KCUtils, from which the preview is redrawn. onCreate binds the views and
 * loads the key and top-bar drawables, either from built-in arrays or by resource name from
 * another installed package. Two seconds later it runs refreshTheme plus a clear-and-set of key
 * backgrounds, while a wait dialog stays up for three seconds. Background photos come from the
 * camera (request 99) or the gallery (request 98). A task scales and rotates each one into
 * photoFile and opens KCCropActivity with request 7. Text color, background color, transparency,
 * font and orientation changes each save their values and then repeat the delayed redraw.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class KCChoosePhotoActivity extends Activity {
	/**
	 * Scratch JPEG shared by launchCamera, both photo tasks and the crop step; onCreate points it
	 * at external storage when that is mounted, otherwise at the app's files directory.
	 */
	public static File photoFile;
	/**
	 * File names in the fontFiles folder, in the order File.list returns them, which Java does not
	 * define; a font index past the end of KCUtils.fontPaths selects from this list, so onCreate
	 * and refreshTheme rebuild it before use.
	 */
	public static ArrayList<String> fontFileNames = new ArrayList<>();
	/**
	 * Top bar background for changeWeightLayout, taken from themeBgIds or from an external theme
	 * package; refreshTheme sets its alpha from KCUtils.topBgTransparency.
	 */
	Drawable topBgDrawable;
	ImageButton keyEButton;
	ImageButton keyRButton;
	ImageButton keyTButton;
	ImageButton keyYButton;
	ImageButton keyUButton;
	ImageButton keyIButton;
	ImageButton keyOButton;
	ImageButton keyPButton;
	ImageButton keyAButton;
	ImageButton keySButton;
	ImageButton keyDButton;
	ImageButton keyFButton;
	ImageButton keyGButton;
	ImageButton keyHButton;
	ImageButton keyJButton;
	ImageButton keyKButton;
	ImageButton keyLButton;
	ImageButton keyZButton;
	ImageButton keyXButton;
	ImageButton keyCButton;
	ImageButton keyVButton;
	ImageButton keyBButton;
	ImageButton keyNButton;
	ImageButton keyMButton;
	ImageButton dotButton;
	ImageButton commaButton;
	ImageButton shiftButton;
	ImageButton deleteButton;
	ImageButton spaceButton;
	ImageButton enterButton;
	ImageButton menuButton;
	ImageButton closeButton;
	ImageButton emojiButton;
	ImageButton searchButton;
	ImageButton artButton;
	ImageButton gifButton;
	ImageButton soundButton;
	ImageButton keyQButton;
	ImageButton keyWButton;
	ImageButton numButton;
	ImageButton clearBgButton;
	ImageButton chooseBgButton;
	ImageButton portraitButton;
	ImageButton landscapeButton;
	ImageButton fontButton;
	ImageButton colorButton;
	ImageButton changeBgButton;
	ImageButton changeBgColorButton;
	ImageView backgroundImageView;
	ImageView shiftIcon,deleteIcon,spaceIcon,enterIcon;
	TextView keyQLabel;
	TextView keyWLabel;
	TextView keyELabel;
	TextView keyRLabel;
	TextView keyTLabel;
	TextView keyYLabel;
	TextView keyULabel;
	TextView keyILabel;
	TextView keyOLabel;
	TextView keyPLabel;
	TextView keyALabel;
	TextView keySLabel;
	TextView keyDLabel;
	TextView keyFLabel;
	TextView keyGLabel;
	TextView keyHLabel;
	TextView keyJLabel;
	TextView keyKLabel;
	TextView keyLLabel;
	TextView keyZLabel;
	TextView keyXLabel;
	TextView keyCLabel;
	TextView keyVLabel;
	TextView keyBLabel;
	TextView keyNLabel;
	TextView keyMLabel;
	TextView dotLabel;
	TextView commaLabel;
	TextView numLabel;
	/**
	 * Drawables read from an external theme package; each one that loads is also stored in the
	 * matching key drawable below, which is what the keys show.
	 */
	NinePatchDrawable themeKeyDrawable;
	NinePatchDrawable themeDeleteKeyDrawable;
	NinePatchDrawable themeSideKeyDrawable;
	NinePatchDrawable themeSpaceKeyDrawable;
	/**
	 * One instance of each key drawable is shared by every key of that kind, so one setAlpha call
	 * in refreshTheme changes all of them at once.
	 */
	NinePatchDrawable keyDrawable;
	NinePatchDrawable deleteKeyDrawable;
	NinePatchDrawable sideKeyDrawable;
	NinePatchDrawable spaceKeyDrawable;
	RelativeLayout previewLayout;
	LinearLayout buttonLayout;
	/**
	 * Top bar of the preview; refreshTheme gives it topBgDrawable as its background.
	 */
	LinearLayout changeWeightLayout;
	Typeface typeface;
	LayoutParams layoutParams;
	ArrayList<String> pendingFileNames = new ArrayList<>();
	Drawable closeDrawable ;
	Drawable menuDrawable ;
	Drawable emojiDrawable ;
	Drawable artDrawable ;
	Drawable gifDrawable ;
	Drawable soundDrawable ;
	Drawable searchDrawable ;
	Drawable shiftDrawable ;
	Drawable deleteDrawable ;
	Drawable spaceDrawable ;
	Drawable enterDrawable ;
	/**
	 * Which orientation is being edited. It picks the image file (keyboard_image.png or
	 * keyboard_image_land.png), the photo-set and color-changed flags, the preference keys and the
	 * "flg" extra sent to the crop screen.
	 */
	boolean isLandscape = false;
	int themePosition = 0;
	/**
	 * Color last confirmed in the text color picker; bindViews seeds it from KCUtils.keyTextColor
	 * and applyPickedTextColor copies it back.
	 */
	int textColor = Color.BLACK;
	int defaultColor = Color.BLACK;
	/**
	 * Start color for both color pickers; nothing in this class assigns it, so they always open on
	 * white.
	 */
	private int pickerColor = Color.WHITE;
	/**
	 * Single editor from onCreate, reused by every handler; values put by one handler are written
	 * by the next apply or commit, whichever handler makes it.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * Top bar backgrounds for built-in themes, indexed by the stored "tmpPos" value; with 21
	 * entries, that index must lie in 0 to 20.
	 */
	int[] themeBgIds = {
			R.drawable.top_bg30,
			R.drawable.top_bg31,
			R.drawable.top_bg32,
			R.drawable.top_bg33,
			R.drawable.top_bg34,
			R.drawable.top_bg35,
			R.drawable.top_bg36,
			R.drawable.top_bg20,
			R.drawable.top_bg21,
			R.drawable.top_bg22,
			R.drawable.top_bg23,
			R.drawable.top_bg24,
			R.drawable.top_bg25,
			R.drawable.top_bg26,
			R.drawable.top_bg10,
			R.drawable.top_bg11,
			R.drawable.top_bg12,
			R.drawable.top_bg13,
			R.drawable.top_bg14,
			R.drawable.top_bg15,
			R.drawable.top_bg16
	};
	/**
	 * Key transparency slider; its progress is used directly as the 0 to 255 alpha value and is
	 * divided by 255 only for the percentage label.
	 */
	SeekBar transparencySeekBar;
	TextView percentageText;
	SharedPreferences prefs;
	/**
	 * Shared by the choose and change background buttons, so both open the same photo source
	 * dialog.
	 */
	OnClickListener chooseBgListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showPhotoSourceDialog();
		}
	};
	/**
	 * Drops the custom color for the edited orientation only and saves that. ThemeApplyTask then
	 * restores the theme background and clears that orientation's photo flag.
	 */
	OnClickListener clearBgListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            if(!isLandscape) {
                KCUtils.isPortraitBgColorChanged = false;
                prefsEditor.putBoolean("ispotraitbgcolorchange", KCUtils.isPortraitBgColorChanged);
            }else{
                KCUtils.isLandscapeBgColorChanged = false;
                prefsEditor.putBoolean("islandscapebgcolorchange", KCUtils.isLandscapeBgColorChanged);
            }
            // apply writes to disk in the background and commit writes before returning; the
            // choice between them follows KCUtils.isNewApi, here as everywhere else in this class.
            if(KCUtils.isNewApi){
                prefsEditor.apply();
            }else {
                prefsEditor.commit();
            }
            // On the thread pool the task can run beside other AsyncTasks instead of waiting in
            // the serial queue that execute uses on newer releases.
            if(KCUtils.isNewApi){
				new ThemeApplyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else {
				new ThemeApplyTask().execute();
			}
            if(!KCUtils.isPhotoSet || !KCUtils.isLandscapePhotoSet || !KCUtils.isPortraitBgColorChanged || !KCUtils.isLandscapeBgColorChanged){
				cancelNotification();
			}
		}
	};
	String[] menuItems = {"Setting", "Tell Your Friend", "Rate Us", "Follow On Facebook"};

	// Function to Rotate image as per orientation
	public static Bitmap rotateBitmap(File file, Bitmap bitmap) {
		// Reads the EXIF orientation of file, not of bitmap, so file must still hold the original
		// image when this runs. Only the three pure rotations turn the pixels; flips, transposes
		// and a missing tag keep the angle at 0. Example: the tag ROTATE_90 on a 4000x3000 bitmap
		// yields a 3000x4000 bitmap.
		Bitmap rotatedBitmap = null;
		try {
			ExifInterface ei = new ExifInterface(file.getAbsolutePath());
			int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			int rotationAngle = 0;
			switch(orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90: rotationAngle = 90; break;
				case ExifInterface.ORIENTATION_ROTATE_180: rotationAngle = 180; break;
				case ExifInterface.ORIENTATION_ROTATE_270: rotationAngle = 270; break;
			}
			if(rotationAngle != 0) {
				int bitmapWidth = bitmap.getWidth();
				int bitmapHeight = bitmap.getHeight();
				Matrix matrix = new Matrix();
				matrix.preRotate(rotationAngle);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, false);
			}
			// The result is always a fresh, mutable ARGB_8888 copy, rotated or not. Only
			// IOException is caught here, so the exception from a null bitmap reaches the caller's
			// own catch.
			rotatedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

		} catch(IOException ioE) {
			// Unreadable metadata leaves the picture as it is.
			rotatedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return rotatedBitmap;
	}

	/**
	 * Shows the color picker used to choose the key text color.
	 */
	private void showTextColorPicker(final boolean keepMenuShowing,
									final boolean inferenceLatin) {
		// Moving the wheel changes nothing. The color takes effect only when ok is pressed, where
		// it is stored in textColor and applied; cancel just re-enables the option buttons.
		com.flask.colorpicker.builder.ColorPickerDialogBuilder builder = com.flask.colorpicker.builder.ColorPickerDialogBuilder
				.with(this).setTitle("Choose color").initialColor(pickerColor)
				.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
				.setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selected) {
					}
				});
				builder.setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
								 int selected, Integer[] allSelected) {
						// textColor must be set before applyPickedTextColor, which copies it into
						// KCUtils.keyTextColor and saves it.
						textColor = selected;
						applyPickedTextColor(inferenceLatin);
						resetOptionButtons();
						if (allSelected != null) {
							StringBuilder sb = null;
							for (Integer color : allSelected) {
								if (color != null) {
									if (sb == null) {
										sb = new StringBuilder("Color List:");
									}
									sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
								}
							}

						}
					}
				})
				.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						resetOptionButtons();
					}
				})
				.showColorEdit(true)
				.setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright));

		builder.build().show();
	}

	/**
	 * Splits the height between the preview and the button area by weight: 4.5 to 5 in portrait
	 * and 4 to 5 in landscape, with 10 dp side margins on the preview only. A height of 0 with a
	 * weight lets LinearLayout share out the space. Each branch then records the orientation and
	 * reloads that orientation's background; redrawing the keys is left to the caller.
	 */
	private void applyOrientationLayout(boolean isLandscape) {
		if (!isLandscape) {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			layoutParams.leftMargin =KCUtils.dpToPx(getApplicationContext(), 10.0f);
			layoutParams.rightMargin =KCUtils.dpToPx(getApplicationContext(), 10.0f);
			layoutParams.weight = 4.5f;
			previewLayout.setLayoutParams(layoutParams);
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					0);
			layoutParams.weight = 5.0f;
			buttonLayout.setLayoutParams(layoutParams);
			// The field must be updated before refreshBackgroundImage, which reads it to choose
			// the portrait or landscape file.
			this.isLandscape = false;
			refreshBackgroundImage();
		} else {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
			layoutParams.leftMargin =KCUtils.dpToPx(getApplicationContext(), 10.0f);
			layoutParams.rightMargin =KCUtils.dpToPx(getApplicationContext(), 10.0f);
			layoutParams.weight = 4.0f;
			previewLayout.setLayoutParams(layoutParams);
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
					0);
			layoutParams.weight = 5.0f;
			buttonLayout.setLayoutParams(layoutParams);
			this.isLandscape = true;
			refreshBackgroundImage();
		}

	}

	/**
	 * Shared wait dialog; each showWaitDialog call replaces this reference, so dismissWaitDialog
	 * closes only the most recent one.
	 */
	ProgressDialog progressDialog;
	/**
	 * True when the activity was started with the NotificationFlg extra; leaving the screen then
	 * reschedules the daily notification alarm.
	 */
	boolean fromNotification=false;
	/**
	 * The dialog cannot be cancelled, so the preview stays covered until the delayed dismiss runs.
	 * It also marks the option buttons clickable, so those seven buttons must be bound before any
	 * call.
	 */
	private void showWaitDialog() {
		progressDialog = new ProgressDialog(KCChoosePhotoActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		progressDialog.setMessage("Please Wait...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		enableOptionButtons();
	}

	/**
	 * Does nothing when no dialog was shown or it has already closed; any exception from
	 * dismissing is swallowed.
	 */
	private void dismissWaitDialog() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				resetOptionButtons();
				progressDialog.dismiss();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * One chosen color, kept in KCUtils.defaultBgColor, serves both orientations: both
	 * color-changed flags are set true and saved together with the color.
	 */
	private void showBgColorPicker() {
		com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this).setTitle("Choose color").initialColor(pickerColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener() {
			@Override
			public void onColorSelected(int color) {
			}
		}).setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int selected, Integer[] allSelected) {
				KCUtils.defaultBgColor = selected;
				KCUtils.isPortraitBgColorChanged = true;
				prefsEditor.putBoolean("ispotraitbgcolorchange", KCUtils.isPortraitBgColorChanged);
				KCUtils.isLandscapeBgColorChanged = true;
				prefsEditor.putBoolean("islandscapebgcolorchange", KCUtils.isLandscapeBgColorChanged);
				prefsEditor.putInt("defaultBgColor", KCUtils.defaultBgColor);
                if(KCUtils.isNewApi){
                    prefsEditor.apply();
                }else {
                    prefsEditor.commit();
                }
				// The redraw is posted for 2000 ms and the dismiss for 3000 ms on a Handler of the
				// main thread. The preview is thus rebuilt while the blocking dialog is still up,
				// and the toast appears as it closes.
				showWaitDialog();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Re-applying the layout also reloads the background for the current
						// orientation, which is what shows the new color.
						applyOrientationLayout(isLandscape);
						refreshTheme();
						clearKeyBackgrounds();
						setKeyBackgrounds();
					}
				}, 2000);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        Toast.makeText(getApplicationContext(),"Color Successfully Set",Toast.LENGTH_SHORT).show();
                    }
                }, 3000);
				resetOptionButtons();
				if (allSelected != null) {
					StringBuilder sb = null;
					for (Integer color : allSelected) {
						if (color != null) {
							if (sb == null) {
								sb = new StringBuilder("Color List:");
							}
							sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
						}
					}
				}
			}
		}).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resetOptionButtons();
			}
		}).showColorEdit(true).setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright)).build().show();
	}

	/**
	 * Gives the 26 letter keys the plain key drawable, dot, comma, enter and number the side
	 * drawable, shift and delete the delete-key drawable, and space its own. setBackground exists
	 * from API 16; older releases use setBackgroundDrawable for the same effect.
	 */
	private void setKeyBackgrounds() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			keyQButton.setBackground(keyDrawable);
			keyWButton.setBackground(keyDrawable);
			keyEButton.setBackground(keyDrawable);
			keyRButton.setBackground(keyDrawable);
			keyTButton.setBackground(keyDrawable);
			keyYButton.setBackground(keyDrawable);
			keyUButton.setBackground(keyDrawable);
			keyIButton.setBackground(keyDrawable);
			keyOButton.setBackground(keyDrawable);
			keyPButton.setBackground(keyDrawable);
			keyAButton.setBackground(keyDrawable);
			keySButton.setBackground(keyDrawable);
			keyDButton.setBackground(keyDrawable);
			keyFButton.setBackground(keyDrawable);
			keyGButton.setBackground(keyDrawable);
			keyHButton.setBackground(keyDrawable);
			keyJButton.setBackground(keyDrawable);
			keyKButton.setBackground(keyDrawable);
			keyLButton.setBackground(keyDrawable);
			keyZButton.setBackground(keyDrawable);
			keyXButton.setBackground(keyDrawable);
			keyCButton.setBackground(keyDrawable);
			keyVButton.setBackground(keyDrawable);
			keyBButton.setBackground(keyDrawable);
			keyNButton.setBackground(keyDrawable);
			keyMButton.setBackground(keyDrawable);
			dotButton.setBackground(sideKeyDrawable);
			commaButton.setBackground(sideKeyDrawable);
			shiftButton.setBackground(deleteKeyDrawable);
			deleteButton.setBackground(deleteKeyDrawable);
			spaceButton.setBackground(spaceKeyDrawable);
			enterButton.setBackground(sideKeyDrawable);
			numButton.setBackground(sideKeyDrawable);
		}else{
			keyQButton.setBackgroundDrawable(keyDrawable);
			keyWButton.setBackgroundDrawable(keyDrawable);
			keyEButton.setBackgroundDrawable(keyDrawable);
			keyRButton.setBackgroundDrawable(keyDrawable);
			keyTButton.setBackgroundDrawable(keyDrawable);
			keyYButton.setBackgroundDrawable(keyDrawable);
			keyUButton.setBackgroundDrawable(keyDrawable);
			keyIButton.setBackgroundDrawable(keyDrawable);
			keyOButton.setBackgroundDrawable(keyDrawable);
			keyPButton.setBackgroundDrawable(keyDrawable);
			keyAButton.setBackgroundDrawable(keyDrawable);
			keySButton.setBackgroundDrawable(keyDrawable);
			keyDButton.setBackgroundDrawable(keyDrawable);
			keyFButton.setBackgroundDrawable(keyDrawable);
			keyGButton.setBackgroundDrawable(keyDrawable);
			keyHButton.setBackgroundDrawable(keyDrawable);
			keyJButton.setBackgroundDrawable(keyDrawable);
			keyKButton.setBackgroundDrawable(keyDrawable);
			keyLButton.setBackgroundDrawable(keyDrawable);
			keyZButton.setBackgroundDrawable(keyDrawable);
			keyXButton.setBackgroundDrawable(keyDrawable);
			keyCButton.setBackgroundDrawable(keyDrawable);
			keyVButton.setBackgroundDrawable(keyDrawable);
			keyBButton.setBackgroundDrawable(keyDrawable);
			keyNButton.setBackgroundDrawable(keyDrawable);
			keyMButton.setBackgroundDrawable(keyDrawable);
			dotButton.setBackgroundDrawable(sideKeyDrawable);
			commaButton.setBackgroundDrawable(sideKeyDrawable);
			shiftButton.setBackgroundDrawable(deleteKeyDrawable);
			deleteButton.setBackgroundDrawable(deleteKeyDrawable);
			spaceButton.setBackgroundDrawable(spaceKeyDrawable);
			enterButton.setBackgroundDrawable(sideKeyDrawable);
			numButton.setBackgroundDrawable(sideKeyDrawable);
		}
	}

	/**
	 * View ignores a request to set the drawable it already holds, so callers first clear every
	 * key to null. The following setKeyBackgrounds then attaches the drawables again, and the
	 * views pick up changes made to them.
	 */
	private void clearKeyBackgrounds() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			keyQButton.setBackground(null);
			keyWButton.setBackground(null);
			keyEButton.setBackground(null);
			keyRButton.setBackground(null);
			keyTButton.setBackground(null);
			keyYButton.setBackground(null);
			keyUButton.setBackground(null);
			keyIButton.setBackground(null);
			keyOButton.setBackground(null);
			keyPButton.setBackground(null);
			keyAButton.setBackground(null);
			keySButton.setBackground(null);
			keyDButton.setBackground(null);
			keyFButton.setBackground(null);
			keyGButton.setBackground(null);
			keyHButton.setBackground(null);
			keyJButton.setBackground(null);
			keyKButton.setBackground(null);
			keyLButton.setBackground(null);
			keyZButton.setBackground(null);
			keyXButton.setBackground(null);
			keyCButton.setBackground(null);
			keyVButton.setBackground(null);
			keyBButton.setBackground(null);
			keyNButton.setBackground(null);
			keyMButton.setBackground(null);
			dotButton.setBackground(null);
			commaButton.setBackground(null);
			shiftButton.setBackground(null);
			deleteButton.setBackground(null);
			spaceButton.setBackground(null);
			enterButton.setBackground(null);
			numButton.setBackground(null);
		}else{
			keyQButton.setBackgroundDrawable(null);
			keyWButton.setBackgroundDrawable(null);
			keyEButton.setBackgroundDrawable(null);
			keyRButton.setBackgroundDrawable(null);
			keyTButton.setBackgroundDrawable(null);
			keyYButton.setBackgroundDrawable(null);
			keyUButton.setBackgroundDrawable(null);
			keyIButton.setBackgroundDrawable(null);
			keyOButton.setBackgroundDrawable(null);
			keyPButton.setBackgroundDrawable(null);
			keyAButton.setBackgroundDrawable(null);
			keySButton.setBackgroundDrawable(null);
			keyDButton.setBackgroundDrawable(null);
			keyFButton.setBackgroundDrawable(null);
			keyGButton.setBackgroundDrawable(null);
			keyHButton.setBackgroundDrawable(null);
			keyJButton.setBackgroundDrawable(null);
			keyKButton.setBackgroundDrawable(null);
			keyLButton.setBackgroundDrawable(null);
			keyZButton.setBackgroundDrawable(null);
			keyXButton.setBackgroundDrawable(null);
			keyCButton.setBackgroundDrawable(null);
			keyVButton.setBackgroundDrawable(null);
			keyBButton.setBackgroundDrawable(null);
			keyNButton.setBackgroundDrawable(null);
			keyMButton.setBackgroundDrawable(null);
			dotButton.setBackgroundDrawable(null);
			commaButton.setBackgroundDrawable(null);
			shiftButton.setBackgroundDrawable(null);
			deleteButton.setBackgroundDrawable(null);
			spaceButton.setBackgroundDrawable(null);
			enterButton.setBackgroundDrawable(null);
			numButton.setBackgroundDrawable(null);
		}
	}

	/**
	 * Must run after percentageText is found, as onCreate does, because the label is written right
	 * away. It also seeds textColor from KCUtils.keyTextColor.
	 */
	private void bindViews() {
		textColor = KCUtils.keyTextColor;
		keyQButton = (ImageButton) findViewById(R.id.buttonq);
		keyWButton = (ImageButton) findViewById(R.id.buttonw);
		keyEButton = (ImageButton) findViewById(R.id.buttone);
		keyRButton = (ImageButton) findViewById(R.id.buttonr);
		keyTButton = (ImageButton) findViewById(R.id.buttont);
		keyYButton = (ImageButton) findViewById(R.id.buttony);
		keyUButton = (ImageButton) findViewById(R.id.buttonu);
		keyIButton = (ImageButton) findViewById(R.id.buttoni);
		keyOButton = (ImageButton) findViewById(R.id.buttono);
		keyPButton = (ImageButton) findViewById(R.id.buttonp);
		keyAButton = (ImageButton) findViewById(R.id.buttona);
		keySButton = (ImageButton) findViewById(R.id.buttons);
		keyDButton = (ImageButton) findViewById(R.id.buttond);
		keyFButton = (ImageButton) findViewById(R.id.buttonf);
		keyGButton = (ImageButton) findViewById(R.id.buttong);
		keyHButton = (ImageButton) findViewById(R.id.buttonh);
		keyJButton = (ImageButton) findViewById(R.id.buttonj);
		keyKButton = (ImageButton) findViewById(R.id.buttonk);
		keyLButton = (ImageButton) findViewById(R.id.buttonl);
		keyZButton = (ImageButton) findViewById(R.id.buttonz);
		keyXButton = (ImageButton) findViewById(R.id.buttonx);
		keyCButton = (ImageButton) findViewById(R.id.buttonc);
		keyVButton = (ImageButton) findViewById(R.id.buttonv);
		keyBButton = (ImageButton) findViewById(R.id.buttonb);
		keyNButton = (ImageButton) findViewById(R.id.buttonn);
		keyMButton = (ImageButton) findViewById(R.id.buttonm);
		dotButton = (ImageButton) findViewById(R.id.buttondot);
		commaButton = (ImageButton) findViewById(R.id.buttoncomma);
		shiftButton = (ImageButton) findViewById(R.id.buttonshift);
		deleteButton = (ImageButton) findViewById(R.id.buttonDel);
		enterButton = (ImageButton) findViewById(R.id.buttonENter);
		numButton = (ImageButton) findViewById(R.id.buttonnum);
		menuButton = (ImageButton) findViewById(R.id.MenuButton);
		closeButton = (ImageButton) findViewById(R.id.closeButton);
		emojiButton = (ImageButton) findViewById(R.id.emojiButton);
		artButton = (ImageButton) findViewById(R.id.artButton);
		gifButton = (ImageButton) findViewById(R.id.gifButton);
		soundButton = (ImageButton) findViewById(R.id.soundButton);
		searchButton = (ImageButton) findViewById(R.id.searchButton);
		spaceButton = (ImageButton) findViewById(R.id.buttonSpace1);
		keyQLabel = (TextView) findViewById(R.id.textViewq);
		keyWLabel = (TextView) findViewById(R.id.textVieww);
		keyELabel = (TextView) findViewById(R.id.textViewe);
		keyRLabel = (TextView) findViewById(R.id.textViewr);
		keyTLabel = (TextView) findViewById(R.id.textViewt);
		keyYLabel = (TextView) findViewById(R.id.textViewy);
		keyULabel = (TextView) findViewById(R.id.textViewu);
		keyILabel = (TextView) findViewById(R.id.textViewi);
		keyOLabel = (TextView) findViewById(R.id.textViewo);
		keyPLabel = (TextView) findViewById(R.id.textViewp);
		keyALabel = (TextView) findViewById(R.id.textViewa);
		keySLabel = (TextView) findViewById(R.id.textViews);
		keyDLabel = (TextView) findViewById(R.id.textViewd);
		keyFLabel = (TextView) findViewById(R.id.textViewf);
		keyGLabel = (TextView) findViewById(R.id.textViewg);
		keyHLabel = (TextView) findViewById(R.id.textViewh);
		keyJLabel = (TextView) findViewById(R.id.textViewj);
		keyKLabel = (TextView) findViewById(R.id.textViewk);
		keyLLabel = (TextView) findViewById(R.id.textViewl);
		keyZLabel = (TextView) findViewById(R.id.textViewz);
		keyXLabel = (TextView) findViewById(R.id.textViewx);
		keyCLabel = (TextView) findViewById(R.id.textViewc);
		keyVLabel = (TextView) findViewById(R.id.textViewv);
		keyBLabel = (TextView) findViewById(R.id.textViewb);
		keyNLabel = (TextView) findViewById(R.id.textViewn);
		keyMLabel = (TextView) findViewById(R.id.textViewm);
		dotLabel = (TextView) findViewById(R.id.textViewdot);
		commaLabel = (TextView) findViewById(R.id.textViewcomma);
		numLabel = (TextView) findViewById(R.id.textViewnum);
		deleteIcon=(ImageView)findViewById(R.id.delIcon);
		shiftIcon=(ImageView)findViewById(R.id.shiftIcon);
		spaceIcon=(ImageView)findViewById(R.id.spaceIcon);
		enterIcon=(ImageView)findViewById(R.id.enterIcon);
		transparencySeekBar = (SeekBar) findViewById(R.id.setTranparentKeySeekBar);
		// Integer percent of the 0 to 255 alpha; for example, 200 gives 20000 / 255 = 78%.
		int percentage = (KCUtils.keyTransparency * 100) / 255;
		percentageText.setText(percentage+"%");
		transparencySeekBar.setProgress(KCUtils.keyTransparency);
		transparencySeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
												  boolean fromUser) {
						// Each drag step only updates the globals and the label; the preview is
						// redrawn once, when the finger lifts, in onStopTrackingTouch.
						KCUtils.keyTransparency = progress;
						int percentage = (KCUtils.keyTransparency * 100) / 255;
						percentageText.setText(percentage+"%");
						// The top bar gets twice the key alpha: 100 gives 200 and anything above
						// 127 gives 255. At 40 or below the previous top bar value is kept.
						if (KCUtils.keyTransparency <= 127) {
							if(KCUtils.keyTransparency > 40) {
								KCUtils.topBgTransparency = KCUtils.keyTransparency * 2;
							}
						} else {
							KCUtils.topBgTransparency = 255;
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						// Redraws at once and again after 2000 ms behind the wait dialog, then
						// saves both alpha values under "transparentTopbg" and "KeyTrans".
						refreshTheme();
						clearKeyBackgrounds();
						setKeyBackgrounds();
						showWaitDialog();

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								refreshTheme();
								clearKeyBackgrounds();
								setKeyBackgrounds();
							}
						}, 2000);
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissWaitDialog();
							}
						}, 3000);
						prefsEditor.putInt("transparentTopbg", KCUtils.topBgTransparency);
						prefsEditor.putInt("KeyTrans", KCUtils.keyTransparency);
                        if(KCUtils.isNewApi){
                            prefsEditor.apply();
                        }else {
                            prefsEditor.commit();
                        }
					}

				});
	}

	/**
	 * Rebuilds the preview from the KCUtils globals. It picks a typeface for fontIndex, reloads
	 * and tints the icons, applies the typeface and text color to every label, and sets the alpha
	 * of the key and top bar drawables. It reads keyDrawable, deleteKeyDrawable, sideKeyDrawable,
	 * spaceKeyDrawable and topBgDrawable, so onCreate must load them before the first delayed
	 * call.
	 */
	private void refreshTheme() {
		// Index 0 is the default typeface, 1 up to fontPaths.size() - 1 names a built-in path, and
		// larger indices pick a downloaded file counted from the end of fontPaths.
		if(KCUtils.fontIndex == 0){
			try {
				typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
			} catch (Exception e) {
				typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);
			}
		}else if(KCUtils.fontIndex > (KCUtils.fontPaths.size() - 1)){
			File fontDir = new File(KCUtils.storagePath + "/fontFiles");
			if (!fontDir.exists()) {
				fontDir.mkdirs();
			}
			String[] listOfFiles = fontDir.list();
			fontFileNames.clear();
			fontFileNames = new ArrayList<String>(Arrays.asList(listOfFiles));
			// Example: with 10 built-in paths, fontIndex 12 picks fontFileNames.get(2), the third
			// name listed in fontFiles.
			File fontFile = new File(KCUtils.storagePath + "/fontFiles/" + fontFileNames.get(KCUtils.fontIndex-KCUtils.fontPaths.size()));
			if (fontFile.exists()) {
				try {
					typeface = Typeface.createFromFile(KCUtils.storagePath + "/fontFiles/" + fontFileNames.get(KCUtils.fontIndex-KCUtils.fontPaths.size()));
				} catch (Exception e) {
					if (KCUtils.fontPaths.get(KCUtils.fontIndex-KCUtils.fontPaths.size()).startsWith("/system")) {
						typeface = Typeface.createFromFile(KCUtils.fontPaths.get(KCUtils.fontIndex-KCUtils.fontPaths.size()));
					} else {
						typeface = Typeface.createFromAsset(getAssets(),
								KCUtils.fontPaths.get(KCUtils.fontIndex-KCUtils.fontPaths.size()));
					}
				}
			} else if (KCUtils.fontPaths.get(KCUtils.fontIndex).startsWith("/system")) {
				typeface = Typeface.createFromFile(KCUtils.fontPaths.get(KCUtils.fontIndex));
			} else {
				typeface = Typeface.createFromAsset(getAssets(),
						KCUtils.fontPaths.get(KCUtils.fontIndex));
			}
		}else if (KCUtils.fontPaths.get(KCUtils.fontIndex).startsWith("/system")) {
			typeface = Typeface.createFromFile(KCUtils.fontPaths.get(KCUtils.fontIndex));
		} else {
			typeface = Typeface.createFromAsset(getAssets(), KCUtils.fontPaths.get(KCUtils.fontIndex));
		}
		// The icons are fetched again on every call, and the color filters below are applied to
		// these new instances before they are attached.
		closeDrawable = getResources()
				.getDrawable(R.drawable.close_unpresed10);
		menuDrawable = getResources()
				.getDrawable(R.drawable.menu_unpresed10);
		emojiDrawable = getResources()
				.getDrawable(R.drawable.emoji_unpresed10);
		artDrawable = getResources()
				.getDrawable(R.drawable.art_unpresed10);
		gifDrawable = getResources()
				.getDrawable(R.drawable.gif_unpresed10);
		soundDrawable = getResources()
				.getDrawable(R.drawable.sound_unpress10);
		searchDrawable = getResources()
				.getDrawable(R.drawable.search_unpresed10);
		shiftDrawable = getResources()
				.getDrawable(R.drawable.btn_shift_off10);
		deleteDrawable = getResources()
				.getDrawable(R.drawable.btn_back10);
		spaceDrawable = getResources()
				.getDrawable(R.drawable.btn_space10);
		enterDrawable = getResources()
				.getDrawable(R.drawable.btn_enter10);
		keyQLabel.setTypeface(typeface);
		keyWLabel.setTypeface(typeface);
		keyELabel.setTypeface(typeface);
		keyRLabel.setTypeface(typeface);
		keyTLabel.setTypeface(typeface);
		keyYLabel.setTypeface(typeface);
		keyULabel.setTypeface(typeface);
		keyILabel.setTypeface(typeface);
		keyOLabel.setTypeface(typeface);
		keyPLabel.setTypeface(typeface);
		keyALabel.setTypeface(typeface);
		keySLabel.setTypeface(typeface);
		keyDLabel.setTypeface(typeface);
		keyFLabel.setTypeface(typeface);
		keyGLabel.setTypeface(typeface);
		keyHLabel.setTypeface(typeface);
		keyJLabel.setTypeface(typeface);
		keyKLabel.setTypeface(typeface);
		keyLLabel.setTypeface(typeface);
		keyZLabel.setTypeface(typeface);
		keyXLabel.setTypeface(typeface);
		keyCLabel.setTypeface(typeface);
		keyVLabel.setTypeface(typeface);
		keyBLabel.setTypeface(typeface);
		keyNLabel.setTypeface(typeface);
		keyMLabel.setTypeface(typeface);
		dotLabel.setTypeface(typeface);
		commaLabel.setTypeface(typeface);
		numLabel.setTypeface(typeface);

		keyQLabel.setTextColor(KCUtils.keyTextColor);
		keyWLabel.setTextColor(KCUtils.keyTextColor);
		keyELabel.setTextColor(KCUtils.keyTextColor);
		keyRLabel.setTextColor(KCUtils.keyTextColor);
		keyTLabel.setTextColor(KCUtils.keyTextColor);
		keyYLabel.setTextColor(KCUtils.keyTextColor);
		keyULabel.setTextColor(KCUtils.keyTextColor);
		keyILabel.setTextColor(KCUtils.keyTextColor);
		keyOLabel.setTextColor(KCUtils.keyTextColor);
		keyPLabel.setTextColor(KCUtils.keyTextColor);
		keyALabel.setTextColor(KCUtils.keyTextColor);
		keySLabel.setTextColor(KCUtils.keyTextColor);
		keyDLabel.setTextColor(KCUtils.keyTextColor);
		keyFLabel.setTextColor(KCUtils.keyTextColor);
		keyGLabel.setTextColor(KCUtils.keyTextColor);
		keyHLabel.setTextColor(KCUtils.keyTextColor);
		keyJLabel.setTextColor(KCUtils.keyTextColor);
		keyKLabel.setTextColor(KCUtils.keyTextColor);
		keyLLabel.setTextColor(KCUtils.keyTextColor);
		keyZLabel.setTextColor(KCUtils.keyTextColor);
		keyXLabel.setTextColor(KCUtils.keyTextColor);
		keyCLabel.setTextColor(KCUtils.keyTextColor);
		keyVLabel.setTextColor(KCUtils.keyTextColor);
		keyBLabel.setTextColor(KCUtils.keyTextColor);
		keyNLabel.setTextColor(KCUtils.keyTextColor);
		keyMLabel.setTextColor(KCUtils.keyTextColor);
		dotLabel.setTextColor(KCUtils.keyTextColor);
		commaLabel.setTextColor(KCUtils.keyTextColor);
		numLabel.setTextColor(KCUtils.keyTextColor);

		// SRC_IN keeps each icon's alpha shape and replaces its color with the key text color, so
		// the icons match the labels.
		closeDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		menuDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		emojiDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		artDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		gifDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		soundDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		searchDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		shiftDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		deleteDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		spaceDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		enterDrawable.setColorFilter(new PorterDuffColorFilter(
				KCUtils.keyTextColor, Mode.SRC_IN));
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			deleteIcon.setBackground(deleteDrawable);
			enterIcon.setBackground(enterDrawable);
			shiftIcon.setBackground(shiftDrawable);
			spaceIcon.setBackground(spaceDrawable);
			menuButton.setBackground(menuDrawable);
			emojiButton.setBackground(emojiDrawable);
			artButton.setBackground(artDrawable);
			gifButton.setBackground(gifDrawable);
			soundButton.setBackground(soundDrawable);
			searchButton.setBackground(searchDrawable);
			closeButton.setBackground(closeDrawable);
			changeWeightLayout.setBackground(topBgDrawable);
		}else {
			deleteIcon.setBackgroundDrawable(deleteDrawable);
			enterIcon.setBackgroundDrawable(enterDrawable);
			shiftIcon.setBackgroundDrawable(shiftDrawable);
			spaceIcon.setBackgroundDrawable(spaceDrawable);
			menuButton.setBackgroundDrawable(menuDrawable);
			emojiButton.setBackgroundDrawable(emojiDrawable);
			artButton.setBackgroundDrawable(artDrawable);
			gifButton.setBackgroundDrawable(gifDrawable);
			soundButton.setBackgroundDrawable(soundDrawable);
			searchButton.setBackgroundDrawable(searchDrawable);
			closeButton.setBackgroundDrawable(closeDrawable);
			changeWeightLayout.setBackgroundDrawable(topBgDrawable);
		}

		// Alpha runs from 0 to 255; one call per shared drawable updates every key that uses it.
		keyDrawable.setAlpha(KCUtils.keyTransparency);
		deleteKeyDrawable.setAlpha(KCUtils.keyTransparency);
		spaceKeyDrawable.setAlpha(KCUtils.keyTransparency);
		sideKeyDrawable.setAlpha(KCUtils.keyTransparency);
		try {
			// Any exception here leaves the top bar alpha as it is.
			topBgDrawable.setAlpha(KCUtils.topBgTransparency);
		}catch (Exception e){

		}
	}

	/**
	 * Choices are matched by their label text, so renaming an entry in items means changing the
	 * matching equals test too. The camera waits on the permission check; when the user is asked,
	 * the camera is started from onRequestPermissionsResult instead.
	 */
	private void showPhotoSourceDialog() {
		enableOptionButtons();
		final String[] items = new String[]{"Take Photo", "Choose from Library", "Cancel"};
		enableOptionButtons();
		final com.gc.materialdesign.views.ListDialog dialog = new com.gc.materialdesign.views.ListDialog(this, items);
		dialog.title("Select Photo!")
				.titleColor(getResources().getColor(R.color.Dialog_title_bg_color))
				.acceptText("a").cancelText("b").show();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				resetOptionButtons();
			}
		});

		dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				try {
					if (items[position].equals("Take Photo")) {
						if (checkCameraPermission()) {
							launchCamera();
						}
						dialog.dismiss();
					} else if (items[position].equals("Choose from Library")) {
						Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						// Request code 98 sends the gallery result to GalleryPhotoTask.
						startActivityForResult(intent, 98);
						dialog.dismiss();
					} else if (items[position].equals("Cancel")) {
						dialog.dismiss();
					}
				}catch (Exception e) {
					// startActivityForResult throws ActivityNotFoundException when no app handles
					// the intent; that case, like any other exception here, ends in this toast.
					Toast.makeText(getApplicationContext(), "Not Supported Device", Toast.LENGTH_LONG).show();
				}
				resetOptionButtons();
			}
		});
	}

	/**
	 * The camera app writes the full picture to photoFile through EXTRA_OUTPUT rather than
	 * returning it in the result; request 99 then hands that file to CameraPhotoTask.
	 */
	private void launchCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(intent, 99);
	}

	/**
	 * Sets all seven option buttons clickable, including an orientation button that a tap had
	 * disabled.
	 */
	private void enableOptionButtons() {
		chooseBgButton.setClickable(true);
		clearBgButton.setClickable(true);
		changeBgButton.setClickable(true);
		colorButton.setClickable(true);
		fontButton.setClickable(true);
		portraitButton.setClickable(true);
		landscapeButton.setClickable(true);
	}

	/**
	 * Called when a dialog or task ends; it sets the same seven buttons clickable.
	 */
	private void resetOptionButtons() {
		chooseBgButton.setClickable(true);
		clearBgButton.setClickable(true);
		changeBgButton.setClickable(true);
		colorButton.setClickable(true);
		fontButton.setClickable(true);
		portraitButton.setClickable(true);
		landscapeButton.setClickable(true);
	}

	/**
	 * Clears the bitmap first so that a color choice is not hidden under an old image.
	 * BitmapFactory.decodeFile returns null for a missing file, which leaves the view without an
	 * image.
	 */
	void refreshBackgroundImage() {
		backgroundImageView.setImageBitmap(null);
		if (!isLandscape) {
			if (KCUtils.isPortraitBgColorChanged) {
				backgroundImageView.setBackgroundColor(KCUtils.defaultBgColor);
			} else {
				backgroundImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/keyboard_image.png"));
			}
		} else {
			if (KCUtils.isLandscapeBgColorChanged) {
				backgroundImageView.setBackgroundColor(KCUtils.defaultBgColor);
			} else {
				backgroundImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/keyboard_image_land.png"));
			}
		}

	}

	/**
	 * Publishes textColor as the key text color and saves it together with the isColorCodeChange
	 * flag. It then redraws on the same 2000 ms and 3000 ms schedule as the other handlers.
	 */
	void applyPickedTextColor(boolean inferenceLatin){
		KCUtils.keyTextColor = textColor;
		KCUtils.isColorCodeChange = true;
		prefsEditor.putBoolean("isColorCodeChange", true);
		prefsEditor.putInt("textColorCode", KCUtils.keyTextColor);
        if(KCUtils.isNewApi){
            prefsEditor.apply();
        }else {
            prefsEditor.commit();
        }
		showWaitDialog();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshTheme();
				clearKeyBackgrounds();
				setKeyBackgrounds();
			}
		}, 2000);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissWaitDialog();
                    Toast.makeText(getApplicationContext(),"Color Successfully Set",Toast.LENGTH_SHORT).show();
                }
            }, 3000);
	}
	/**
	 * An Intent for the same service with request code 0 equals the one that onBackPressed and
	 * onDestroy schedule, which is what lets AlarmManager.cancel remove that alarm.
	 */
	public void cancelNotification(){
		Intent intentAlarm = new Intent(getApplicationContext(), KCShowNotification.class);
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intentAlarm, 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pi);
		Log.v("StopAlaram", "cancelling notification");
	}

	/**
	 * Returns true when the camera may start now: the permission is granted, or the release is
	 * older than Marshmallow. Otherwise it asks with request code 201 and returns false, and
	 * onRequestPermissionsResult carries on.
	 */
	boolean checkCameraPermission(){
		boolean result=false;
		int cameraPermission = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);

		boolean showRationale = false;
		if (cameraPermission != PackageManager.PERMISSION_GRANTED){
			showRationale=true;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && showRationale) {
			ActivityCompat.requestPermissions(this,
					new String[]{android.Manifest.permission.CAMERA},
					201);
		}else{
			result=true;
		}
	return result;}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only RESULT_OK is handled, so a cancelled pick, capture, font screen or crop leaves the
		// preview as it is. Code 98 is the gallery, 99 the camera and 100 the font screen. Every
		// other code, including 7 from the crop screen, reloads the saved background image.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 98:
					if (KCUtils.isNewApi) {
						new GalleryPhotoTask(intent).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new GalleryPhotoTask(intent).execute();
					}
					break;
				case 99:
					if (KCUtils.isNewApi) {
						new CameraPhotoTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						new CameraPhotoTask().execute();
					}
					break;
				case 100:
					try {
						// Font changes show after the delayed refresh, which rebuilds the typeface
						// from KCUtils.fontIndex.
						showWaitDialog();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								clearKeyBackgrounds();
								setKeyBackgrounds();
								refreshTheme();
							}
						}, 2000);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissWaitDialog();
							}
						}, 3000);
					} catch (Exception e) {

					}
					break;
				default:
					try {
						if (!isLandscape) {
							backgroundImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/keyboard_image.png"));
						} else {
							backgroundImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/keyboard_image_land.png"));
						}
						// Button rule, repeated in onCreate, the orientation handlers and
						// ThemeApplyTask. With no photo set, choose is shown, change is hidden,
						// and clear appears only if a color was picked. With a photo set, clear is
						// shown, and a picked color swaps change for choose.
						if(!isLandscape) {
							if (!KCUtils.isPhotoSet) {
								if (KCUtils.isPortraitBgColorChanged) {
									clearBgButton.setVisibility(View.VISIBLE);
								} else {
									clearBgButton.setVisibility(View.GONE);
								}
								chooseBgButton.setVisibility(View.VISIBLE);
								changeBgButton.setVisibility(View.GONE);
							} else {
								clearBgButton.setVisibility(View.VISIBLE);
								if (KCUtils.isPortraitBgColorChanged) {
									chooseBgButton.setVisibility(View.VISIBLE);
									changeBgButton.setVisibility(View.GONE);
								} else {
									chooseBgButton.setVisibility(View.GONE);
									changeBgButton.setVisibility(View.VISIBLE);
								}
							}
						}else{
							if (!KCUtils.isLandscapePhotoSet) {
								if (KCUtils.isLandscapeBgColorChanged) {
									clearBgButton.setVisibility(View.VISIBLE);
								} else {
									clearBgButton.setVisibility(View.GONE);
								}
								chooseBgButton.setVisibility(View.VISIBLE);
								changeBgButton.setVisibility(View.GONE);
							} else {
								clearBgButton.setVisibility(View.VISIBLE);
								if (KCUtils.isLandscapeBgColorChanged) {
									chooseBgButton.setVisibility(View.VISIBLE);
									changeBgButton.setVisibility(View.GONE);
								} else {
									chooseBgButton.setVisibility(View.GONE);
									changeBgButton.setVisibility(View.VISIBLE);
								}
							}
						}

						showWaitDialog();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								clearKeyBackgrounds();
								setKeyBackgrounds();
								refreshTheme();
							}
						}, 2000);

						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								dismissWaitDialog();
							}
						}, 3000);
					} catch (Exception e) {

					}

					break;
			}

		}
	}

	/**
	 * Copies the picked gallery image into photoFile off the main thread, scaled down and upright,
	 * then opens the crop screen.
	 */
	class GalleryPhotoTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;
		Intent resultIntent;
		/**
		 * Written in doInBackground and read in onPostExecute, where AsyncTask makes the
		 * background thread's writes visible.
		 */
		boolean failed;

		GalleryPhotoTask(Intent resultIntent) {
			this.resultIntent = resultIntent;
		}

		@Override
		protected Void doInBackground(Void... params) {
			Uri uri = resultIntent.getData();
			String filePath = null;
			try {
				try {
					// getRealPathFromUri is tried only when getPathFromUri throws; if both throw,
					// filePath stays null and the user is told here.
					filePath = KCUtils.getPathFromUri(getApplicationContext(), uri);
				} catch (Exception e) {
					filePath = KCUtils.getRealPathFromUri(getApplicationContext(), uri);
				}
			} catch (Exception e) {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
					}
				});
			}
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the width and height, without allocating pixels.
				// inSampleSize is then chosen from them against the screen width and the screen
				// height less 100, and the second pass decodes the reduced bitmap.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filePath, options);
				options.inSampleSize = KCUtils.calculateInSampleSize(options, KCUtils.screenWidth, KCUtils.screenHeight - 100);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
				// If no path was resolved, building the File throws. The catch below then skips
				// writing, and the crop screen is not opened.
				Bitmap rotatedBitmap = rotateBitmap(new File(filePath), bitmap);
				// JPEG at quality 100; try-with-resources closes the stream even when compress
				// throws.
				try (FileOutputStream out = new FileOutputStream(photoFile)) {
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				}
			} catch (Exception e) {
				failed = true;
				// A path that did not resolve was reported above.
				if (filePath != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), "Load Image failed. Try again", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The crop screen is opened only when the picked image was written to photoFile.
			progressDialog.dismiss();
			if (failed) {
				return;
			}
			Intent intent = new Intent(KCChoosePhotoActivity.this, KCCropActivity.class);
			// flg tells KCCropActivity which orientation is being edited; its result comes back to
			// onActivityResult as request 7.
			intent.putExtra("flg", isLandscape);
			startActivityForResult(intent, 7);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Shown before doInBackground starts and dismissed in onPostExecute whatever the
			// outcome.
			progressDialog = new ProgressDialog(KCChoosePhotoActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
			super.onPreExecute();
		}
	}

	/**
	 * Rewrites photoFile in place. The decode and the EXIF read in rotateBitmap must finish before
	 * the FileOutputStream opens, because opening it truncates the file. The saved copy carries
	 * the rotation in its pixels.
	 */
	class CameraPhotoTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
				options.inSampleSize = KCUtils.calculateInSampleSize(options, KCUtils.screenWidth, KCUtils.screenHeight - 100);
				options.inJustDecodeBounds = false;
				Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
				Bitmap rotatedBitmap = rotateBitmap(photoFile, bitmap);
				try (FileOutputStream out = new FileOutputStream(photoFile)) {
					rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
				}
			} catch (Exception e) {
				// A failed rewrite is only logged; onPostExecute still opens the crop screen with
				// whatever photoFile then holds.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			Intent intent = new Intent(KCChoosePhotoActivity.this, KCCropActivity.class);
			intent.putExtra("flg", isLandscape);
			startActivityForResult(intent, 7);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(KCChoosePhotoActivity.this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
			progressDialog.setMessage("Please Wait");
			progressDialog.show();
			super.onPreExecute();
		}
	}

	@Override
	public void onBackPressed() {
		// RESULT_OK is set before finishing so the starting activity receives it.
		setResult(RESULT_OK);
        // When opened from the notification, the daily alarm for KCShowNotification is replaced
        // and KCStartActivity is started before this screen finishes.
        if(fromNotification) {
            prefsEditor.putBoolean("fiveMinNoti", false);
            Intent intentAlarm = new Intent(getApplicationContext(), KCShowNotification.class);
            // FLAG_CANCEL_CURRENT drops any existing matching PendingIntent and builds a new one;
            // cancel then clears any alarm still registered for that intent.
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            Calendar cal = Calendar.getInstance();
            // Only the date is kept from now plus notificationDelay, because the time of day is
            // overwritten below. Example: if now plus the delay falls on the next day, the first
            // alarm fires that day at alarmHour:alarmMinute:alarmSecond and then every 24 hours.
            // If that moment has already passed, AlarmManager fires it at once.
            cal.setTimeInMillis(System.currentTimeMillis() + KCUtils.notificationDelay);
            // The current time is saved under "CurrentMiliSeconds", and commit writes it
            // synchronously along with "fiveMinNoti" set to false.
            prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
            prefsEditor.commit();
            cal.set(Calendar.HOUR_OF_DAY, KCUtils.alarmHour);
            cal.set(Calendar.MINUTE, KCUtils.alarmMinute);
            cal.set(Calendar.SECOND, KCUtils.alarmSecond);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal
                    .getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
            startActivity(new Intent(getApplicationContext(), KCStartActivity.class));
        }
        finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_choose_photo);
		try {
			AdRequest adRequest = new AdRequest.Builder().build();
			// Look up the AdView as a resource and load a request.
			AdView adView = (AdView) this.findViewById(R.id.adView);
			adView.loadAd(adRequest);
		} catch (Exception e) {

		}
		try {
			// getExtras returns null when the intent carries no extras; the exception is swallowed
			// and fromNotification stays false.
			fromNotification = getIntent().getExtras().getBoolean("NotificationFlg");
		}catch (Exception e){

		}
		String state = Environment.getExternalStorageState();
		// MODE_MULTI_PROCESS makes the preferences file be read again when another process has
		// changed it.
		prefs = getSharedPreferences(KCUtils.prefsName, Context.MODE_PRIVATE
				| Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			photoFile = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpeg");
		} else {
			photoFile = new File(getFilesDir(), "temp_photo.jpeg");
		}

		// The folder is created if absent, so list() reads a directory before refreshTheme indexes
		// into fontFileNames.
		File fontDir = new File(KCUtils.storagePath + "/fontFiles");
		if (!fontDir.exists()) {
			fontDir.mkdirs();
		}
		String[] listOfFiles = fontDir.list();
		fontFileNames = new ArrayList<String>(Arrays.asList(listOfFiles));
		// These views must be bound before bindViews, which writes percentageText, and before any
		// showWaitDialog call.
		chooseBgButton = (ImageButton) findViewById(R.id.btnChooseBg);
		changeBgButton = (ImageButton) findViewById(R.id.btnChangeBg);
		clearBgButton = (ImageButton) findViewById(R.id.btnClearBg);
		previewLayout = (RelativeLayout) findViewById(R.id.keyboardPreview);
		buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
		percentageText=(TextView)findViewById(R.id.percentage);
		changeWeightLayout=(LinearLayout)findViewById(R.id.relativeChangeWight);
		fontButton = (ImageButton) findViewById(R.id.buttonFont);
		colorButton = (ImageButton) findViewById(R.id.buttonColor);
		changeBgColorButton = (ImageButton) findViewById(R.id.buttonchangeBgColor);
		changeBgColorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBgColorPicker();
				clearBgButton.setVisibility(View.VISIBLE);
			}
		});
		fontButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), KCFontSetActivity.class);
				intent.putExtra("fontflg", false);
				// Request 100 brings the return from the font screen back to onActivityResult for
				// a redraw.
				startActivityForResult(intent, 100);

			}
		});
		colorButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTextColorPicker(false,true);
			}
		});
		bindViews();
		chooseBgButton.setOnClickListener(chooseBgListener);
		clearBgButton.setOnClickListener(clearBgListener);
		changeBgButton.setOnClickListener(chooseBgListener);
		// The screen opens in portrait, so the portrait flags decide the first button state.
		if (!KCUtils.isPhotoSet) {
			if (KCUtils.isPortraitBgColorChanged) {
				clearBgButton.setVisibility(View.VISIBLE);
			} else {
				clearBgButton.setVisibility(View.GONE);
			}
			chooseBgButton.setVisibility(View.VISIBLE);
			changeBgButton.setVisibility(View.GONE);
		} else {
			clearBgButton.setVisibility(View.VISIBLE);
			if (KCUtils.isPortraitBgColorChanged) {
				chooseBgButton.setVisibility(View.VISIBLE);
				changeBgButton.setVisibility(View.GONE);
			} else {
				chooseBgButton.setVisibility(View.GONE);
				changeBgButton.setVisibility(View.VISIBLE);
			}
		}
		// Found before refreshBackgroundImage, which draws into it.
		backgroundImageView = (ImageView) findViewById(R.id.iv_image);

		refreshBackgroundImage();
		try {
			int themeNo = prefs.getInt("theme_no", 0);
			StringBuffer sb = new StringBuffer();
			sb.append(prefs.getInt("folderPosition", 0) + 1);
			sb.append(themeNo);
			themePosition = Integer.parseInt(sb.toString());
			if (themePosition < 17) {
				themePosition = themePosition - 10;
			} else if (themePosition < 30) {
				themePosition = themePosition - 13;
			} else if (themePosition < 40) {
				themePosition = themePosition - 16;
			}
		}catch (Exception e){
			themePosition = 0;
		}
		// themePosition ends up as the stored "tmpPos"; the fallback drawables below and
		// ThemeApplyTask both use it.
		themePosition = prefs.getInt("tmpPos", 0);
		// Built-in themes take the four key drawables from the KCSimpleIME arrays and the top bar
		// from themeBgIds, all at index "tmpPos".
		if (!KCUtils.isOnlineTheme) {
			keyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.keyBackgrounds[prefs.getInt("tmpPos", 0)]);
			deleteKeyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.delKeyBackgrounds[prefs.getInt("tmpPos", 0)]);
			sideKeyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.sideKeyBackgrounds[prefs.getInt("tmpPos", 0)]);
			spaceKeyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.spaceKeyBackgrounds[prefs.getInt("tmpPos", 0)]);
			topBgDrawable = getResources().getDrawable(themeBgIds[prefs.getInt("tmpPos", 0)]);
		}
		else{
			// External themes are loaded from another installed package by resource name. The
			// names are the fixed prefixes followed by KCUtils.onlineThemeNo, for example
			// "key_unpresed" plus the number. If any step here throws, the built-in theme's
			// drawables at "tmpPos" are used, as the keyboard does.
			try {
				String packageName=KCUtils.onlinePackageName;
				int themePos=KCUtils.onlineThemeNo;
				PackageManager manager = getPackageManager();
				Resources themeResources = manager.getResourcesForApplication(packageName);
				String topBackgroundDrawable = "top_bg"+themePos;
				String keyDraw= "key_unpresed"+ themePos;
				String delKeyDraw = "delkey_unpresed"+themePos;
				String sideKeyDraw = "sidekey_unpresed"+themePos;
				String spaceKeyDraw = "spacekey_unpresed"+themePos;
				int topBackgDrawableId=themeResources.getIdentifier(topBackgroundDrawable, "drawable",packageName);
				topBgDrawable = themeResources.getDrawable(topBackgDrawableId);
				int keyDrawId = themeResources.getIdentifier(keyDraw, "drawable", packageName);
				themeKeyDrawable = (NinePatchDrawable) themeResources.getDrawable(keyDrawId);
				keyDrawable = themeKeyDrawable;
				// getIdentifier returns 0 for a name the package lacks, and getDrawable(0) throws.
				// A theme without a delete-key image therefore falls back to its plain key image,
				// and the side and space keys below follow the same rule.
				try {
					int delKeyDrawId = themeResources.getIdentifier(delKeyDraw, "drawable", packageName);
					themeDeleteKeyDrawable = (NinePatchDrawable) themeResources.getDrawable(delKeyDrawId);
					deleteKeyDrawable = themeDeleteKeyDrawable;
				}catch ( Exception e){
					int delKeyDrawId = themeResources.getIdentifier(keyDraw, "drawable", packageName);
					themeDeleteKeyDrawable = (NinePatchDrawable) themeResources.getDrawable(delKeyDrawId);
					deleteKeyDrawable = themeDeleteKeyDrawable;
				}
				try {
					int sideKeyDrawId = themeResources.getIdentifier(sideKeyDraw, "drawable", packageName);
					themeSideKeyDrawable = (NinePatchDrawable) themeResources.getDrawable(sideKeyDrawId);
					sideKeyDrawable = themeSideKeyDrawable;
				}catch (Exception e){
					int sideKeyDrawId = themeResources.getIdentifier(keyDraw, "drawable", packageName);
					themeSideKeyDrawable = (NinePatchDrawable) themeResources.getDrawable(sideKeyDrawId);
					sideKeyDrawable = themeSideKeyDrawable;
				}
				try {
					int spaceKeyDrawId = themeResources.getIdentifier(spaceKeyDraw, "drawable", packageName);
					themeSpaceKeyDrawable = (NinePatchDrawable) themeResources.getDrawable(spaceKeyDrawId);
					spaceKeyDrawable = themeSpaceKeyDrawable;
				}catch (Exception e){
					int spaceKeyDrawId = themeResources.getIdentifier(keyDraw, "drawable", packageName);
					themeSpaceKeyDrawable = (NinePatchDrawable) themeResources.getDrawable(spaceKeyDrawId);
					spaceKeyDrawable = themeSpaceKeyDrawable;
				}
			}catch (Exception e){
				keyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.keyBackgrounds[themePosition]);
				deleteKeyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.delKeyBackgrounds[themePosition]);
				sideKeyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.sideKeyBackgrounds[themePosition]);
				spaceKeyDrawable = (NinePatchDrawable) getResources().getDrawable(KCSimpleIME.spaceKeyBackgrounds[themePosition]);
				topBgDrawable = getResources().getDrawable(themeBgIds[themePosition]);
			}
		}
		portraitButton = (ImageButton) findViewById(R.id.potraitButton);
		landscapeButton = (ImageButton) findViewById(R.id.landscapeButton);
		// Switches editing to portrait. It applies the layout and background, swaps the pressed
		// images, applies the button rule with the portrait flags, then redraws after the usual
		// delay.
		portraitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLandscape = false;
				applyOrientationLayout(isLandscape);
				portraitButton.setBackgroundResource(R.drawable.port_presed);
				landscapeButton.setBackgroundResource(R.drawable.landscape_unpresed);
				portraitButton.setClickable(false);
				landscapeButton.setClickable(true);
				if (!KCUtils.isPhotoSet) {
					if (KCUtils.isPortraitBgColorChanged) {
						clearBgButton.setVisibility(View.VISIBLE);
					} else {
						clearBgButton.setVisibility(View.GONE);
					}
					chooseBgButton.setVisibility(View.VISIBLE);
					changeBgButton.setVisibility(View.GONE);
				} else {
					clearBgButton.setVisibility(View.VISIBLE);
					if (KCUtils.isPortraitBgColorChanged) {
						chooseBgButton.setVisibility(View.VISIBLE);
						changeBgButton.setVisibility(View.GONE);
					} else {
						chooseBgButton.setVisibility(View.GONE);
						changeBgButton.setVisibility(View.VISIBLE);
					}
				}
				showWaitDialog();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshTheme();
						clearKeyBackgrounds();
						setKeyBackgrounds();
						isLandscape = false;
					}
				}, 2000);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissWaitDialog();
						isLandscape = false;
					}
				}, 3000);
				isLandscape = false;
			}
		});
		// Mirror of the portrait handler, using the landscape photo and color flags and the
		// landscape pressed images.
		landscapeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isLandscape = true;
				applyOrientationLayout(isLandscape);
				portraitButton.setBackgroundResource(R.drawable.port_unpresed);
				landscapeButton.setBackgroundResource(R.drawable.landscape_presed);
				portraitButton.setClickable(true);
				landscapeButton.setClickable(false);
				if (!KCUtils.isLandscapePhotoSet) {
					if (KCUtils.isLandscapeBgColorChanged) {
						clearBgButton.setVisibility(View.VISIBLE);
					} else {
						clearBgButton.setVisibility(View.GONE);
					}
					chooseBgButton.setVisibility(View.VISIBLE);
					changeBgButton.setVisibility(View.GONE);
				} else {
					clearBgButton.setVisibility(View.VISIBLE);
					if (KCUtils.isLandscapeBgColorChanged) {
						chooseBgButton.setVisibility(View.VISIBLE);
						changeBgButton.setVisibility(View.GONE);
					} else {
						chooseBgButton.setVisibility(View.GONE);
						changeBgButton.setVisibility(View.VISIBLE);
					}
				}
				showWaitDialog();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshTheme();
						clearKeyBackgrounds();
						setKeyBackgrounds();
						isLandscape = true;
					}
				}, 2000);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dismissWaitDialog();
						isLandscape = true;
					}
				}, 3000);
				isLandscape = true;
			}
		});
		findViewById(R.id.btnBack).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// First paint: the drawables loaded above are applied after 2000 ms, with the wait dialog
		// shown until 3000 ms.
		showWaitDialog();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				refreshTheme();
				clearKeyBackgrounds();
				setKeyBackgrounds();
			}
		}, 2000);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dismissWaitDialog();
			}
		}, 3000);
	}


	@Override
	protected void onDestroy() {
        // Any finish while fromNotification is true reschedules the alarm exactly as onBackPressed
        // does.
        if(fromNotification) {
            prefsEditor.putBoolean("fiveMinNoti", false);
            Intent intentAlarm = new Intent(getApplicationContext(), KCShowNotification.class);
            PendingIntent pi = PendingIntent.getService(getApplicationContext(), 0, intentAlarm, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pi);
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis() + KCUtils.notificationDelay);
            prefsEditor.putLong("CurrentMiliSeconds", System.currentTimeMillis());
            prefsEditor.commit();
            cal.set(Calendar.HOUR_OF_DAY, KCUtils.alarmHour);
            cal.set(Calendar.MINUTE, KCUtils.alarmMinute);
            cal.set(Calendar.SECOND, KCUtils.alarmSecond);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, cal
                            .getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                    pi);
        }
        // System.gc only asks the runtime to collect; it may do nothing.
        System.gc();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		switch (requestCode) {
			// 201 is the code checkCameraPermission uses; on a grant the camera starts straight
			// away, so the user need not pick Take Photo again.
			case 201: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					launchCamera();
				} else {
					Toast.makeText(this, "Premission not granted", Toast.LENGTH_SHORT).show();
				}
				return;
			}
		}
	}


	/**
	 * Restores the theme's own background for the edited orientation through the KCUtils restore
	 * methods and clears that orientation's photo flag; onPostExecute then reloads the image file
	 * and redraws.
	 */
	class ThemeApplyTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog progressDialog;

		@Override
		protected Void doInBackground(Void... params) {
			// Built-in themes are restored by themePosition, the "tmpPos" value; external themes
			// take no position here.
			if(!KCUtils.isOnlineTheme) {
				if (!isLandscape) {
					KCUtils.restorePortraitBackground(getApplicationContext(), themePosition);
				} else {
					KCUtils.restoreLandscapeBackground(getApplicationContext(), themePosition);
				}
			}else {
				if (!isLandscape) {
					KCUtils.restorePortraitExternalBackground(getApplicationContext());
				}else {
					KCUtils.restoreLandscapeExternalBackground(getApplicationContext());
				}
			}
				// Which flag is cleared, and which key ("isPhotoSet" or "isLandScapePhotoSet") is
				// written, follows isLandscape as read on the background thread when this runs.
				if (!isLandscape) {
					KCUtils.isPhotoSet = false;
					prefsEditor.putBoolean("isPhotoSet", KCUtils.isPhotoSet);
				} else {
					KCUtils.isLandscapePhotoSet = false;
					prefsEditor.putBoolean("isLandScapePhotoSet", KCUtils.isLandscapePhotoSet);
				}
                if(KCUtils.isNewApi){
                    prefsEditor.apply();
                }else {
                    prefsEditor.commit();
                }
			return null;
		}

		public ThemeApplyTask() {
		}

		@Override
		protected void onPostExecute(Void result) {

			// The image is read back from the files directory after the restore call has run.
			if (!isLandscape) {
				backgroundImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/keyboard_image.png"));
			} else {
				backgroundImageView.setImageBitmap(BitmapFactory.decodeFile(getFilesDir() + "/keyboard_image_land.png"));
			}
			// Clear is hidden first, then the shared button rule decides. With the photo flag just
			// cleared, clear stays visible only where a color was picked.
			clearBgButton.setVisibility(View.GONE);
			if(!isLandscape) {
				if (!KCUtils.isPhotoSet) {
					if (KCUtils.isPortraitBgColorChanged) {
						clearBgButton.setVisibility(View.VISIBLE);
					} else {
						clearBgButton.setVisibility(View.GONE);
					}
					chooseBgButton.setVisibility(View.VISIBLE);
					changeBgButton.setVisibility(View.GONE);
				} else {
					clearBgButton.setVisibility(View.VISIBLE);
					if (KCUtils.isPortraitBgColorChanged) {
						chooseBgButton.setVisibility(View.VISIBLE);
						changeBgButton.setVisibility(View.GONE);
					} else {
						chooseBgButton.setVisibility(View.GONE);
						changeBgButton.setVisibility(View.VISIBLE);
					}
				}
			}else{
				if (!KCUtils.isLandscapePhotoSet) {
					if (KCUtils.isLandscapeBgColorChanged) {
						clearBgButton.setVisibility(View.VISIBLE);
					} else {
						clearBgButton.setVisibility(View.GONE);
					}
					chooseBgButton.setVisibility(View.VISIBLE);
					changeBgButton.setVisibility(View.GONE);
				} else {
					clearBgButton.setVisibility(View.VISIBLE);
					if (KCUtils.isLandscapeBgColorChanged) {
						chooseBgButton.setVisibility(View.VISIBLE);
						changeBgButton.setVisibility(View.GONE);
					} else {
						chooseBgButton.setVisibility(View.GONE);
						changeBgButton.setVisibility(View.VISIBLE);
					}
				}
			}
			refreshTheme();
			clearKeyBackgrounds();
			setKeyBackgrounds();
			resetOptionButtons();
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// This dialog cannot be cancelled; it is shown before the restore runs and dismissed
			// at the end of onPostExecute.
			progressDialog = new ProgressDialog(KCChoosePhotoActivity.this);
			progressDialog.setTitle("Please Wait..");
			progressDialog.setMessage("Setting Theme Background");
			progressDialog.setCancelable(false);
			enableOptionButtons();
			progressDialog.show();
			super.onPreExecute();
		}
	}
}
