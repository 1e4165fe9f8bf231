/*
 * Lets the user change keyboard settings (sound, vibration, key preview, caps, suggestions, swipe
 * typing, predictions, emoji style, key text size, portrait and landscape heights, and three
 * colors) and saves each change as soon as it is made. Every handler writes the new value twice:
 * into a static AppConfig field for the running process, and into the shared preferences file so
 * it survives restarts. onCreate first computes default heights from the display, then calls
 * initSettingControls and initViews, which find the views and restore their state. Each control's
 * state is restored before its listener is attached, so restoring never writes anything back to
 * preferences. Handlers open dialogs for emoji style, swipe color and a color wheel, plus an
 * overflow popup, and the screen stays on while the activity lives.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import avalon.chattingkeyboard.adapter.ColorSwatchAdapter;

public class KCKeypadSettingActivity extends Activity
{
	
	/**
	 * Marks the selected key text size: whichever frame has the font_frame background is the
	 * chosen size, and the other two have no background.
	 */
	RelativeLayout largeFontFrame,mediumFontFrame,smallFontFrame;
	private InterstitialAd interstitialAd;
	CheckBox soundCheckBox, vibCheckBox, prevCheckBox, capsCheckBox,suggestionCheckBox;

	ImageButton smallFontButton, mediumFontButton, largeFontButton;
	CheckBox emojiPredictionCheckBox, wordPredictionCheckBox;

	ImageView emojiIcon;
	ImageButton backButton, keyboardSettingButton, emojiButton;

	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	SeekBar soundLevelBar;

	PopupWindow popupWindow;
	SeekBar heightSeekBar, landHeightSeekBar, textSizeSeekBar;

	View textColorView, previewColorView, swipeColorView;

	/**
	 * Set from the "backflg" extra in onCreate. When true, going back relaunches the start
	 * activity in a fresh task instead of only finishing this screen.
	 */
	boolean cameFromStart = false;

	int screenHeight = 0;
	/**
	 * Pixel heights set once in onCreate: one third of the display height for portrait and half of
	 * the display width for landscape. The two height seek bars add or subtract dp offsets from
	 * these values.
	 */
	int defaultHeight = 0, defaultHeightLand = 0;
	int screenWidth = 0;

	String[] menuItems =
	{ "Tell Your Friend", "Rate Us" };

	/**
	 * Holds the color being chosen. The text color and preview color buttons seed it with the
	 * current setting, the picker's OK handler overwrites it, and saveColor reads it to decide
	 * what is stored.
	 */
	int pendingColor = Color.BLACK;
	private int selectedColor = Color.WHITE;

	/**
	 * Relaunches the start activity if the screen was opened from there, shows the interstitial ad
	 * if one has loaded, and then lets the superclass finish this activity.
	 */
	@Override
	public void onBackPressed()
	{
		if (cameFromStart)
		{
			Intent callSettingIntent = new Intent(getApplicationContext(), KCStartActivity.class);
			// Combining NEW_TASK with CLEAR_TASK removes the activities of the existing task. The
			// start screen becomes the only activity in its new task, so pressing back there does
			// not return to this screen.
			callSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(callSettingIntent);
		}
		// The try also catches the NullPointerException raised if interstitialAd was never
		// assigned because its creation in onCreate threw.
		try
		{

			if (interstitialAd.isLoaded())
			{
				interstitialAd.show();
			}
		} catch (Exception e)
		{
		}

		// Runs after the optional relaunch and ad, so this activity finishes in every branch.
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		// Cleared again in onDestroy.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.kcactivity_keypad_setting);

		// Ad setup is wrapped so that any failure still leaves a working settings screen, just
		// without ads.
		try
		{

			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.loadAd(adRequest);

		} catch (Exception e)
		{
		}

		try
		{
			// Loaded here so it has time to finish before onBackPressed checks isLoaded. If it has
			// not finished by then, back navigation continues with no ad.
			interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.myphoto_full));
			com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest);
		} catch (Exception e)
		{
		}

		// MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
		// changed it, so values committed here can be picked up by a separate process. One editor
		// is created here and reused by every handler, and each handler puts its value and then
		// commits.
		prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		prefsEditor = prefs.edit();

		Display display = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		@SuppressWarnings("deprecation")
		DisplayMetrics metrics = new DisplayMetrics();
		// The metrics describe the display in its orientation when the screen is created, so the
		// default heights below depend on how the device is held at that moment.
		display.getMetrics(metrics);

		ImageButton followerButton = (ImageButton) findViewById(R.id.FaceBookFollowerButton);
		followerButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// If no app can open the link, the exception is swallowed and nothing happens.
				try
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.facebookUrl));
					startActivity(intent);
				} catch (Exception e)
				{
				}

			}
		});

		// Auto-spell is turned off, both in preferences and in memory, every time this screen is
		// created, whatever the user's controls show.
		prefsEditor.putBoolean("isAutoSpellEnable", false);
		prefsEditor.commit();
		AppConfig.autoSpellEnabled = false;

		textColorView = findViewById(R.id.textColorview);

		previewColorView = findViewById(R.id.previewColorview);

		swipeColorView = findViewById(R.id.swipeColorview);

		// Example: a 1080x1920 display held upright gives defaultHeight 1920/3 = 640 and
		// defaultHeightLand 1080/2 = 540.
		defaultHeight = (metrics.heightPixels / 3);
		defaultHeightLand = (metrics.widthPixels / 2);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// This must run after the default heights are computed, since it falls back to
		// defaultHeight when no height is stored. It also assigns heightSeekBar, landHeightSeekBar and textSizeSeekBar,
		// which the listeners below need.
		initSettingControls();

		heightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{

				// Only the released position is saved. onStopTrackingTouch fires once when the
				// finger lifts, and the setProgress calls made during initialization never trigger
				// it. Example with defaultHeight 640: step 0 gives 640 minus 20dp in pixels, step
				// 1 gives exactly 640, and step 3 gives 640 plus 110dp.
				int progress = (heightSeekBar.getProgress());
				switch (progress)
				{
				case 0:
					AppConfig.keyboardHeight = defaultHeight - AppConfig.dpToPx(getApplicationContext(), 20);
					break;
				case 1:
					AppConfig.keyboardHeight = defaultHeight;
					break;
				case 2:
					AppConfig.keyboardHeight = defaultHeight + AppConfig.dpToPx(getApplicationContext(), 60);
					break;
				case 3:
					AppConfig.keyboardHeight = defaultHeight + AppConfig.dpToPx(getApplicationContext(), 110);
					break;
				case 4:
					AppConfig.keyboardHeight = defaultHeight + AppConfig.dpToPx(getApplicationContext(), 160);
					break;
				// Covers any value outside 0 to 4. The bar's max of 4 means the user cannot
				// produce such a value.
				default:
					AppConfig.keyboardHeight = defaultHeight;
					break;
				}

				// Both values are stored. The pixel height is the setting itself, and the step is
				// what initSettingControls uses to put the bar back in the same position.
				AppConfig.keyboardHeightProgress = progress;
				prefsEditor.putInt("keyboardHeight", AppConfig.keyboardHeight);
				prefsEditor.putInt("progressDefault", progress);
				prefsEditor.commit();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

			}
		});

		backButton = (ImageButton) findViewById(R.id.BackButton);
		backButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();

			}
		});

		landHeightSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{

				// The landscape steps work differently from portrait: step 2 is the default, steps
				// 0 and 1 subtract 20dp and 10dp, and steps 3 and 4 add 20dp and 40dp. Example
				// with defaultHeightLand 540: step 4 gives 540 plus 40dp in pixels.
				int progress = (landHeightSeekBar.getProgress());
				switch (progress)
				{
				case 0:
					AppConfig.scaledDimension(getApplicationContext(), 20);
					AppConfig.keyboardHeightLand = defaultHeightLand - AppConfig.dpToPx(getApplicationContext(), 20);
					break;
				case 1:

					AppConfig.keyboardHeightLand = defaultHeightLand - AppConfig.dpToPx(getApplicationContext(), 10);
					break;
				case 2:
					AppConfig.keyboardHeightLand = defaultHeightLand;
					break;
				case 3:
					AppConfig.keyboardHeightLand = defaultHeightLand + AppConfig.dpToPx(getApplicationContext(), 20);
					break;
				case 4:
					AppConfig.keyboardHeightLand = defaultHeightLand + AppConfig.dpToPx(getApplicationContext(), 40);
					break;
				default:
					AppConfig.keyboardHeightLand = defaultHeightLand;
					break;
				}

				// The stored step restores the bar. It matches the starting step of 2 that
				// initSettingControls uses when no landscape height has been stored.
				AppConfig.keyboardHeightLandProgress = progress;

				prefsEditor.putInt("keyboardHeightLand", AppConfig.keyboardHeightLand);
				prefsEditor.putInt("progressDefaultLand", progress);
				prefsEditor.commit();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

			}
		});

		textSizeSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar arg0)
			{

				// The stored size is the bar position plus 10, so the bar's max of 9 gives sizes
				// 10 to 19. initSettingControls restores the position with size % 10, which
				// round-trips for that range: position 4 saves 14, and 14 restores to position 4.
				AppConfig.suggestionTextSize = textSizeSeekBar.getProgress() + 10;
				prefsEditor.putInt("suggetiontextsize", AppConfig.suggestionTextSize);
				prefsEditor.commit();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
			}
		});

		// The flag is read here and used only later, when onBackPressed decides whether to
		// relaunch the start activity.
		Bundle bundle = getIntent().getExtras();
		cameFromStart = bundle.getBoolean("backflg");

		// initViews assigns the checkbox and sound bar fields that the listeners below use, so it
		// must run before they are attached.
		initViews();

		suggestionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				prefsEditor.putBoolean("suggestionEnable", isChecked);
				prefsEditor.commit();
				AppConfig.suggestionsEnabled = isChecked;

			}
		});
		CheckBox swipeCheckBox = (CheckBox) findViewById(R.id.chkSwipe);

		// The box is checked from the stored value before its listener is set, so this initial
		// setChecked does not commit anything.
		swipeCheckBox.setChecked(prefs.getBoolean("swipeEnable", false));
		swipeCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				prefsEditor.putBoolean("swipeEnable", isChecked);
				prefsEditor.commit();
				AppConfig.swipeTypingEnabled = isChecked;

			}
		});
		soundCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				prefsEditor.putBoolean("soundEnable", isChecked);
				prefsEditor.commit();
				AppConfig.soundEnabled = isChecked;

			}
		});

		vibCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				prefsEditor.putBoolean("vibEnable", isChecked);
				prefsEditor.commit();
				AppConfig.vibrationEnabled = isChecked;

			}
		});

		prevCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				prefsEditor.putBoolean("prevEnable", isChecked);
				prefsEditor.commit();
				AppConfig.previewEnabled = isChecked;

			}
		});

		capsCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{

				prefsEditor.putBoolean("capsEnable", isChecked);
				prefsEditor.commit();
				AppConfig.capsEnabled = isChecked;
			}
		});

		soundLevelBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{

				// The bar runs from 0 to 100 (its max is set in initViews). The float is that
				// value as a fraction, for example 35 becomes 0.35. Both are stored: the integer
				// restores the bar and the float is kept as the sound level.
				int progress = (soundLevelBar.getProgress());

				AppConfig.soundProgress = progress;
				float level = AppConfig.soundProgress / 100.0f;
				AppConfig.soundLevel = level;
				prefsEditor.putInt("progress", progress);
				prefsEditor.putFloat("soundLevel", level);
				prefsEditor.commit();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{

			}
		});

		backButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();

			}
		});

		keyboardSettingButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{
				// The popup is anchored below this button.
				showPopupMenu(getApplicationContext(), keyboardSettingButton);

			}
		});

	}
	
	/**
	 * Finds the views, wires the three font size buttons and the popup animation box, and sets
	 * every checkbox and the sound bar to match AppConfig. prefs must already be assigned because
	 * the popup animation state is read from it.
	 */
	private void initViews()
	{
		largeFontFrame=(RelativeLayout)findViewById(R.id.rl_fontframe_large);
		mediumFontFrame=(RelativeLayout)findViewById(R.id.rl_fontframe_midium);
		smallFontFrame=(RelativeLayout)findViewById(R.id.rl_fontframe_small);
		
		backButton = (ImageButton) findViewById(R.id.BackButton);
		keyboardSettingButton = (ImageButton) findViewById(R.id.btnkeyboardSetting);
		soundCheckBox = (CheckBox) findViewById(R.id.checkBox4);
		vibCheckBox = (CheckBox) findViewById(R.id.checkBox3);
		prevCheckBox = (CheckBox) findViewById(R.id.checkBox2);
		capsCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		suggestionCheckBox = (CheckBox) findViewById(R.id.checkBox5);

		smallFontButton = (ImageButton) findViewById(R.id.btnsmall);
		mediumFontButton = (ImageButton) findViewById(R.id.btnmedium);
		largeFontButton = (ImageButton) findViewById(R.id.btnlarge);


		smallFontButton.setOnClickListener(fontSizeClickListener);
		mediumFontButton.setOnClickListener(fontSizeClickListener);
		largeFontButton.setOnClickListener(fontSizeClickListener);

		// The sign of textSizeOffset picks the highlighted frame and matches what
		// fontSizeClickListener stores: 0 means medium, a negative value small and a positive
		// value large.
		if (AppConfig.textSizeOffset == 0)
		{

			smallFontFrame.setBackground(null);
			largeFontFrame.setBackground(null);
			mediumFontFrame.setBackgroundResource(R.drawable.font_frame);
		}

		else if (AppConfig.textSizeOffset > 0)
		{

			mediumFontFrame.setBackground(null);
			smallFontFrame.setBackground(null);
			largeFontFrame.setBackgroundResource(R.drawable.font_frame);

		} else if (AppConfig.textSizeOffset < 0)
		{

			mediumFontFrame.setBackground(null);
			largeFontFrame.setBackground(null);
			smallFontFrame.setBackgroundResource(R.drawable.font_frame);
		}

		CheckBox popAnimCheckBox = (CheckBox) findViewById(R.id.btn_popAnim);

		// This one box is restored from preferences rather than from an AppConfig field.
		popAnimCheckBox.setChecked(prefs.getBoolean("popupAnim", false));
		popAnimCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flg)
			{
				prefsEditor.putBoolean("popupAnim", flg);
				prefsEditor.commit();
				AppConfig.popupAnimation = flg;

			}
		});

		soundLevelBar = (SeekBar) findViewById(R.id.seekBar1);

		// These boxes are set before onCreate attaches their listeners, so restoring them writes
		// nothing.
		if (AppConfig.suggestionsEnabled)
		{
			suggestionCheckBox.setChecked(true);
		} else
		{
			suggestionCheckBox.setChecked(false);
		}
		if (AppConfig.soundEnabled)
		{
			soundCheckBox.setChecked(true);
		} else
		{
			soundCheckBox.setChecked(false);
		}

		if (AppConfig.vibrationEnabled)
		{
			vibCheckBox.setChecked(true);
		} else
		{
			vibCheckBox.setChecked(false);
		}

		if (AppConfig.previewEnabled)
		{
			prevCheckBox.setChecked(true);
		} else
		{
			prevCheckBox.setChecked(false);
		}

		if (AppConfig.capsEnabled)
		{
			capsCheckBox.setChecked(true);
		} else
		{
			capsCheckBox.setChecked(false);
		}

		// A range of 0 to 100 fits the divide-by-100 conversion in the bar's listener.
		soundLevelBar.setMax(100);
		soundLevelBar.setProgress(AppConfig.soundProgress);

	}


/**
 * Shows a dialog offering the system emoji style or the default one. Any choice updates both
 * checkboxes, the emoji icon, AppConfig.androidEmoji and the preference, and the dialog closes
 * after every tap on an option, even a refused one.
 */
private void showEmojiDialog()
{
	
	LayoutInflater li = (LayoutInflater) getApplicationContext().getSystemService(
			Context.LAYOUT_INFLATER_SERVICE);
	View view = li.inflate(R.layout.kcemoji_select_dialog, null);
	final Dialog d = new Dialog(KCKeypadSettingActivity.this);
	// This has to come before the setContentView call at the end of the method, because window
	// features cannot be requested once content is set.
	d.requestWindowFeature(Window.FEATURE_NO_TITLE);
	d.setCancelable(true);

	final RelativeLayout top = (RelativeLayout) view.findViewById(R.id.top);
	final RelativeLayout bottom = (RelativeLayout) view.findViewById(R.id.bottom);

	final CheckBox androidEmojiCheck = (CheckBox) view.findViewById(R.id.checkBox1);
	final CheckBox defaultEmojiCheck = (CheckBox) view.findViewById(R.id.checkBox2);

	TextView t1 = (TextView) view.findViewById(R.id.textView1);
	TextView t2 = (TextView) view.findViewById(R.id.textView2);

	// The boxes open showing the current choice, and the two are always set opposite to each
	// other.
	if (AppConfig.androidEmoji)
	{
		androidEmojiCheck.setChecked(true);
		defaultEmojiCheck.setChecked(false);

	} else
	{
		androidEmojiCheck.setChecked(false);
		defaultEmojiCheck.setChecked(true);

	}

	// Three targets choose the system style (t1, androidEmojiCheck and top) and three choose the
	// default style (t2, defaultEmojiCheck and bottom). The system style is accepted only when
	// AppConfig.emojiSupported is true; otherwise a toast is shown and nothing is stored. The
	// default style is always accepted.
	t1.setOnClickListener(new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{

			if (AppConfig.emojiSupported)
			{
				androidEmojiCheck.setChecked(true);
				defaultEmojiCheck.setChecked(false);

				AppConfig.androidEmoji = true;
				emojiIcon.setBackgroundResource(R.drawable.emoji_sample);
				prefsEditor.putBoolean("isAndroidEmoji", AppConfig.androidEmoji);
				// useApply chooses between apply, which writes to disk asynchronously, and commit,
				// which writes synchronously.
				if (AppConfig.useApply)
				{
					prefsEditor.apply();
				} else
				{
					prefsEditor.commit();
				}
			}

			else
			{
				Toast.makeText(getApplicationContext(), "Sorry! Your Device Not Supported Emoji.",
						Toast.LENGTH_LONG).show();
			}
			// The dialog closes in both branches.
			d.dismiss();
		}
	});
	t2.setOnClickListener(new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{

			androidEmojiCheck.setChecked(false);
			defaultEmojiCheck.setChecked(true);
			emojiIcon.setBackgroundResource(R.drawable.p1);
			AppConfig.androidEmoji = false;

			prefsEditor.putBoolean("isAndroidEmoji", AppConfig.androidEmoji);
			if (AppConfig.useApply)
			{
				prefsEditor.apply();
			} else
			{
				prefsEditor.commit();
			}
			d.dismiss();
		}
	});
	// A checkbox toggles itself before its click listener runs. The explicit setChecked calls then
	// force both boxes to match the selection, so clicking an already checked box does not leave
	// it unchecked.
	androidEmojiCheck.setOnClickListener(new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{

			if (AppConfig.emojiSupported)
			{
				androidEmojiCheck.setChecked(true);
				defaultEmojiCheck.setChecked(false);

				emojiIcon.setBackgroundResource(R.drawable.emoji_sample);
				AppConfig.androidEmoji = true;
				prefsEditor.putBoolean("isAndroidEmoji", AppConfig.androidEmoji);
				if (AppConfig.useApply)
				{
					prefsEditor.apply();
				} else
				{
					prefsEditor.commit();
				}
			}

			else
			{
				Toast.makeText(getApplicationContext(), "Sorry! Your Device Not Supported Emoji.",
						Toast.LENGTH_LONG).show();
			}
			d.dismiss();
		}
	});
	defaultEmojiCheck.setOnClickListener(new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{

			androidEmojiCheck.setChecked(false);
			defaultEmojiCheck.setChecked(true);
			emojiIcon.setBackgroundResource(R.drawable.p1);
			AppConfig.androidEmoji = false;

			prefsEditor.putBoolean("isAndroidEmoji", AppConfig.androidEmoji);
			if (AppConfig.useApply)
			{
				prefsEditor.apply();
			} else
			{
				prefsEditor.commit();
			}
			d.dismiss();
		}
	});

	top.setOnClickListener(new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{

			if (AppConfig.emojiSupported)
			{
				androidEmojiCheck.setChecked(true);
				defaultEmojiCheck.setChecked(false);

				emojiIcon.setBackgroundResource(R.drawable.emoji_sample);
				AppConfig.androidEmoji = true;
				prefsEditor.putBoolean("isAndroidEmoji", AppConfig.androidEmoji);
				if (AppConfig.useApply)
				{
					prefsEditor.apply();
				} else
				{
					prefsEditor.commit();
				}
			}

			else
			{
				Toast.makeText(getApplicationContext(), "Sorry! Your Device Not Supported Emoji.",
						Toast.LENGTH_LONG).show();
			}
			d.dismiss();
		}
	});

	bottom.setOnClickListener(new OnClickListener()
	{

		@Override
		public void onClick(View arg0)
		{

			androidEmojiCheck.setChecked(false);
			defaultEmojiCheck.setChecked(true);
			emojiIcon.setBackgroundResource(R.drawable.p1);
			AppConfig.androidEmoji = false;

			prefsEditor.putBoolean("isAndroidEmoji", AppConfig.androidEmoji);
			if (AppConfig.useApply)
			{
				prefsEditor.apply();
			} else
			{
				prefsEditor.commit();
			}
			d.dismiss();
		}
	});

	d.setContentView(view);
	d.show();	
	
}

	/**
	 * This wires the prediction, emoji, height, text-size and color controls and restores their
	 * state from AppConfig. It relies on defaultHeight, defaultHeightLand and the three color views
	 * already being set.
	 */
	private void initSettingControls()
	{

		wordPredictionCheckBox = (CheckBox) findViewById(R.id.wordpredictionsdata);

		// The checked state is restored before the listener is attached, so it is not written
		// back.
		wordPredictionCheckBox.setChecked(AppConfig.wordPredictionEnabled);
		wordPredictionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flg)
			{

				AppConfig.wordPredictionEnabled = flg;

				prefsEditor.putBoolean("isWordPrediction", AppConfig.wordPredictionEnabled);
				prefsEditor.commit();

			}
		});

		emojiPredictionCheckBox = (CheckBox) findViewById(R.id.btn_emojiprediction);
		emojiIcon = (ImageView) findViewById(R.id.EmojiIcon);

		emojiPredictionCheckBox.setChecked(AppConfig.emojiSuggestionEnabled);
		emojiPredictionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean flg)
			{

				// Emoji suggestions can be changed only while word prediction is on. Otherwise a
				// toast is shown and neither AppConfig nor preferences change.
				if (AppConfig.wordPredictionEnabled)
				{
					AppConfig.emojiSuggestionEnabled = flg;

					prefsEditor.putBoolean("isEmojiSuggestion", AppConfig.emojiSuggestionEnabled);
					prefsEditor.commit();
				} else
				{
					Toast.makeText(getApplicationContext(), "Please Enable Word Prediction",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		emojiButton = (ImageButton) findViewById(R.id.EmojiButton);
		// The icon shows the current emoji style, using the same two drawables that
		// showEmojiDialog switches between.
		if (AppConfig.androidEmoji)
		{
			emojiIcon.setBackgroundResource(R.drawable.emoji_sample);
		} else
		{

			emojiIcon.setBackgroundResource(R.drawable.p1);
		}
		emojiButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
showEmojiDialog();
			}
		});
		heightSeekBar = (SeekBar) findViewById(R.id.seekBarHeight);

			heightSeekBar.setMax(4);
			
			AppConfig.scaledDimension(getApplicationContext(), 20);
			
			// A height of -1 means none has been stored yet. The default height is then used with
			// step 1, the step the listener also maps to defaultHeight. Nothing is written to
			// preferences at this point.
			if (AppConfig.keyboardHeight == -1)
			{
				AppConfig.keyboardHeight = (defaultHeight);
				heightSeekBar.setProgress(1);
			} else
			{
				heightSeekBar.setProgress(AppConfig.keyboardHeightProgress);
			}



			landHeightSeekBar = (SeekBar) findViewById(R.id.seekBarLandHeight);

			landHeightSeekBar.setMax(4);
			
			AppConfig.scaledDimension(getApplicationContext(), 20);
			// For landscape, step 2 is the one that maps to defaultHeightLand.
			if (AppConfig.keyboardHeightLand == -1)
			{
				AppConfig.scaledDimension(getApplicationContext(), 20);

				AppConfig.keyboardHeightLand = (defaultHeightLand);
				landHeightSeekBar.setProgress(2);
			} else
			{
				landHeightSeekBar.setProgress(AppConfig.keyboardHeightLandProgress);
			}



			textSizeSeekBar = (SeekBar) findViewById(R.id.seekBarTextSize);

			textSizeSeekBar.setMax(9);
			// Example: a stored size of 16 gives bar position 6.
			textSizeSeekBar.setProgress(AppConfig.suggestionTextSize % 10);

		
		// The roundrect background is cast to GradientDrawable so it can be tinted, which requires
		// that drawable to be a shape.
		textColorView.setBackgroundResource(R.drawable.roundrect);
		((GradientDrawable) textColorView.getBackground()).setColor(AppConfig.keyTextColor);

		previewColorView.setBackgroundResource(R.drawable.roundrect);
		// A swipe color of -1 means none has been chosen. In that case the preview shows the first
		// value in the swipe color grid.
		final Drawable previewDrawable = getResources().getDrawable(R.drawable.circular_shape);
		((GradientDrawable) previewDrawable).setColor(

		AppConfig.swipeColor == -1 ? 0xFF226CE0 : AppConfig.swipeColor);
		// setBackground exists only from API 16, so older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			swipeColorView.setBackground(previewDrawable);
		} else
		{
			swipeColorView.setBackgroundDrawable(previewDrawable);

		}

		((GradientDrawable) previewColorView.getBackground()).setColor(AppConfig.previewTextColor);

		ImageButton textColorButton = (ImageButton) findViewById(R.id.textColorBtn);
		ImageButton swipeColorButton = (ImageButton) findViewById(R.id.swipeColorBtn);
		swipeColorButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				showSwipeColorDialog();
			}
		});
		textColorButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// The current color seeds pendingColor, and the second argument true makes
				// saveColor treat the result as the key text color.
				pendingColor = AppConfig.keyTextColor;
				showColorPicker(false, true);
			}
		});
		ImageButton previewColorButton = (ImageButton) findViewById(R.id.ChngePreviewColorBtn);
		previewColorButton.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View view)
			{

				pendingColor = AppConfig.previewTextColor;
				showColorPicker(false, false);
			}
		});

	}

	/**
	 * Shows 36 swatches in 4 columns, so 9 rows. Tapping one stores it as the swipe color,
	 * repaints the swipe preview and closes the dialog.
	 */
	private void showSwipeColorDialog()
	{
		final int[] swatches =

		{ 0xFF226CE0, 0xFFEF5350, 0xFFEC407A, 0xFFAB47BC, 0xFF3F51B5, 0xFF2196F3, 0xFF673AB7,
				0xFF263238, 0xFF795548, 0xFF0288D1, 0xFF00897B, 0xFF004D40, 0xFF37474F,
				0xFF607D8B, 0xFF00BCD4, 0xFF424242, 0xFF6200EA, 0xFF4A148C, 0xFF9E9E9E,
				0xFF795548, 0xFFD32F2F, 0xFF3D5AFE, 0xFF455A64, 0xFF1B5E20, 0xFFFF6F00,
				0xFF673AB7, 0xFF7B1FA2, 0xFF00C853, 0xFF039BE5, 0xFFF50057, 0xFFF44336,
				0xFF00897B, 0xFFD50000, 0xFF006064, 0xFF212121, 0xFF00BFA5 };

		GridView grid = new GridView(getApplicationContext());
		// The padding and spacing are applied only on API 20 and above.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
		{

			grid.setPadding(20, 20, 20, 20);
			grid.setVerticalSpacing(20);
			grid.setHorizontalSpacing(20);

		}
		final Dialog colorDialog = new Dialog(KCKeypadSettingActivity.this);
		grid.setNumColumns(4);
		grid.setGravity(Gravity.CENTER);
		grid.setColumnWidth(2);

		grid.setAdapter(new ColorSwatchAdapter(getApplicationContext(), swatches));
		grid.setOnItemClickListener(new OnItemClickListener()
		{
@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int swatchPos, long arg3)
			{

				// The grid position indexes straight into swatches, in the same order the adapter
				// was given.
				AppConfig.swipeColor = swatches[swatchPos];

				prefsEditor.putInt("swipeColorCode", AppConfig.swipeColor);
				prefsEditor.commit();
				// A fresh circular shape is built and tinted the same way as in
				// initSettingControls.
				final Drawable previewDrawable = getResources().getDrawable(R.drawable.circular_shape);
				((GradientDrawable) previewDrawable).setColor(AppConfig.swipeColor == -1 ? 0xFF226CE0
						: AppConfig.swipeColor);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				{
					swipeColorView.setBackground(previewDrawable);
				} else
				{
					swipeColorView.setBackgroundDrawable(previewDrawable);

				}
				colorDialog.dismiss();

			}
		});
		colorDialog.setTitle("Choose swipe color");
		colorDialog.setContentView(grid);
		colorDialog.show();

	}

	/**
	 * Builds and shows the overflow popup. The context parameter is used only to get the package
	 * name for the store link.
	 */
	@SuppressLint("NewApi")
	public void showPopupMenu(final Context context, ImageButton view)
	{

		popupWindow = new PopupWindow(KCKeypadSettingActivity.this);
		// A non-null background is set together with setOutsideTouchable so that touching outside
		// the popup dismisses it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		View custom = getLayoutInflater().inflate(R.layout.kcpop_window, null);
		popupWindow.setContentView(custom);
		LinearLayout llSettings = (LinearLayout) custom.findViewById(R.id.llSetting);
		// The settings row and the follow row are hidden, leaving privacy, share and rate.
		llSettings.setVisibility(View.GONE);

		LinearLayout lltellurfrd = (LinearLayout) custom.findViewById(R.id.lltellurfrd);
		LinearLayout llrateus = (LinearLayout) custom.findViewById(R.id.llrateus);

		LinearLayout llfollowonfb = (LinearLayout) custom.findViewById(R.id.ll_followonfb);
		llfollowonfb.setVisibility(View.GONE);
		((LinearLayout) custom.findViewById(R.id.ll_privacy)).setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Intent intent=new Intent(KCKeypadSettingActivity.this,KCPrivacyPolicyActivity.class);
				startActivity(intent);
				popupWindow.dismiss();
				
			}
		});
		
		lltellurfrd.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{

				try
				{

					Intent shareIntent = new Intent(Intent.ACTION_SEND);

					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
					String strShareMessage = getResources().getString(R.string.share_message);
					// The message resource is followed directly by the package name, with no
					// separator added here.
					strShareMessage = strShareMessage + getPackageName();
					shareIntent.putExtra(Intent.EXTRA_TEXT, strShareMessage);
					startActivity(Intent.createChooser(shareIntent, "Choose one"));
				} catch (Exception e)
				{
				}

				popupWindow.dismiss();

			}
		});
		llrateus.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				// Points at the store page for this package.
				Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
					startActivity(intent);
				} catch (ActivityNotFoundException e)
				{
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
				}
				popupWindow.dismiss();

			}
		});

		popupWindow.setFocusable(true);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		// Shown 20 pixels below the bottom-left corner of the anchor.
		popupWindow.showAsDropDown(view, 0, 20);

	}

	/**
	 * Copies pendingColor into either the key text color or the preview color, repaints the
	 * matching swatch and commits once. Only the text color branch also sets isColorCodeChange.
	 */
	void saveColor(boolean isTextColor)
	{

		if (isTextColor)
		{
			AppConfig.keyTextColor = pendingColor;
			prefsEditor.putBoolean("isColorCodeChange", true);
			prefsEditor.putInt("textColorCode", AppConfig.keyTextColor);
			((GradientDrawable) textColorView.getBackground()).setColor(AppConfig.keyTextColor);
		} else
		{
			AppConfig.previewTextColor = pendingColor;
			((GradientDrawable) previewColorView.getBackground()).setColor(AppConfig.previewTextColor);
			prefsEditor.putInt("hintColorCode", AppConfig.previewTextColor);
		}
		prefsEditor.commit();

	}

	// The first argument is not used; the second selects text color (true) or hint color (false).
	void showColorPicker(boolean flag, final boolean isTextColor)
	{
		// Opens a flower-style color wheel with density 12 and a hex edit field. Only the OK
		// button changes anything; the selection callback and the cancel button do nothing.
		com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(this).setTitle("Choose color").initialColor(selectedColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12)
				.setOnColorSelectedListener(new com.flask.colorpicker.OnColorSelectedListener()
				{
					@Override
					public void onColorSelected(int color)
					{
					}
				}).setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int color, Integer[] allColors)
					{
						Toast.makeText(getApplicationContext(), "Color Successfully Set",
								Toast.LENGTH_SHORT).show();
						// pendingColor is set to the picked color before saveColor reads it.
						pendingColor = color;
						saveColor(isTextColor);
						if (allColors != null)
						{
							StringBuilder builder = null;
							for (Integer colorValue : allColors)
							{
								if (colorValue != null)
								{
									if (builder == null)
									{
										builder = new StringBuilder("Color List:");
									}
									builder.append("\r\n#" + Integer.toHexString(colorValue.intValue()).toUpperCase());
								}
							}
							return;
						}
					}
				}).setNegativeButton("cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
					}
				}).showColorEdit(true).setColorEditTextColor(getResources().getColor(android.R.color.holo_blue_bright)).build().show();
	}

	/**
	 * One listener is shared by the three font size buttons and switches on the view id. It
	 * highlights the chosen frame and sets textSizeOffset to minus 4dp in pixels for small, 0 for
	 * medium, or plus 6dp for large.
	 */
	private OnClickListener fontSizeClickListener = new OnClickListener()
	{
		@SuppressWarnings("deprecation")
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{

			case R.id.btnsmall:
				mediumFontFrame.setBackground(null);
				largeFontFrame.setBackground(null);
				smallFontFrame.setBackgroundResource(R.drawable.font_frame);
				// The cast truncates toward zero. For example, if 4dp came out as 10.5 pixels, the
				// offset would be -10.
				AppConfig.textSizeOffset = (int) -AppConfig.convertDpToPixel(getResources(), 4);
				break;

			case R.id.btnmedium:
				largeFontFrame.setBackground(null);
				smallFontFrame.setBackground(null);
				mediumFontFrame.setBackgroundResource(R.drawable.font_frame);
				AppConfig.textSizeOffset = 0;
				break;
			case R.id.btnlarge:
				mediumFontFrame.setBackground(null);
				smallFontFrame.setBackground(null);
				largeFontFrame.setBackgroundResource(R.drawable.font_frame);
				AppConfig.textSizeOffset = (int) AppConfig.convertDpToPixel(getResources(), 6);
				break;

			}
			// Stored under keypadtextSize. initViews later reads only the sign of this value to
			// choose the highlighted frame.
			prefsEditor.putInt("keypadtextSize", AppConfig.textSizeOffset);
			prefsEditor.commit();

		}
	};

	@Override
	protected void onDestroy()
	{
		// Removes the keep-screen-on flag that onCreate added.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
	}

}
