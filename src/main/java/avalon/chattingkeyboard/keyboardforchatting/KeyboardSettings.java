package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared settings of the app and the keyboard. AppConfig, KeyboardUtils and KCUtils extend this
 * class, so a name used through any of them is one field. refreshSettings(Context) reads back the
 * preferences the screens write; init() follows a read of the server token.
 */
public class KeyboardSettings {

	public static String prefsName = "KeyboardPrefs";

	// API 11 flags: apply(), executeOnExecutor and the newer calls are there from Honeycomb on.
	public static boolean useApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean supportsApply = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean applyAsync = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean useThreadPool = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean useNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean isNewApi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean useParallelExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean useThreadPoolExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	public static boolean supportsExecutor = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

	// Storage root (no trailing "/") and the folders under it; the user-words prefix ends in "/".
	public static String storagePath;
	public static String userDictionaryDir;
	static final String[] folders = { "fontFiles", "dictionaries", "gifData", "gifcategory", "sticker",
			"category", "artdata", "artcategory" };

	// Theme
	public static boolean isPhotoSet, isLandscapePhotoSet;
	public static boolean isPortraitBgColorChanged, isLandscapeBgColorChanged;
	public static boolean isColorCodeChange, isOnlineTheme, isStaticTheme, isSelectedAll, themeChanged;
	public static boolean skipNextThemeAlarm, selectionDisabled, strictModeEnabled;
	public static int keyTransparency = 255, topBgTransparency = 255;
	public static int defaultBgColor, themeNo, onlineThemeNo, totalOnlineThemes, previewBackgroundIndex;
	public static String onlinePackageName = "";
	public static int screenWidth, screenHeight;
	// Swipe trail colour of each built-in theme, indexed like tmpPos.
	public static int[] swipeColors = { 0xFF226CE0, 0xFFE02222, 0xFF22E06C, 0xFFE0C022, 0xFF9C22E0, 0xFF22C8E0,
			0xFFE07A22, 0xFF226CE0, 0xFFE02222, 0xFF22E06C, 0xFFE0C022, 0xFF9C22E0, 0xFF22C8E0, 0xFFE07A22,
			0xFF226CE0, 0xFFE02222, 0xFF22E06C, 0xFFE0C022, 0xFF9C22E0, 0xFF22C8E0, 0xFFE07A22 };

	// Keypad: names as the keyboard view reads them. -1 = not chosen yet.
	public static int keyTextColor = 0xFFFFFFFF, previewTextColor = 0xFFFFFFFF, swipeColor = -1;
	public static boolean swipeTypingEnabled, suggestionsEnabled = true, popupAnimation, previewEnabled = true;
	public static boolean capsEnabled = true, soundEnabled, vibrationEnabled, autoSpellEnabled = true;
	public static boolean androidEmoji, emojiSupported, emojiSuggestionEnabled = true, wordPredictionEnabled = true;
	public static int textSizeOffset, suggestionTextSize = 15, soundProgress = 50;
	public static float soundLevel = 0.5f;
	public static int keyboardHeight = -1, keyboardHeightLand = -1, keyboardHeightProgress = 1,
			keyboardHeightLandProgress = 1;
	public static boolean isContactReadPermission;
	// Photo size of each orientation: the screen's short side (portrait) and long side (landscape).
	public static int portraitKeyboardWidth, landscapeKeyboardWidth;

	// Fonts: [0] "Default", [1..26] asset fonts, then system font paths.
	public static int fontIndex, fontMode, selectedFancyFont;
	public static List<String> fontPaths = new ArrayList<String>();
	public static String[] fontNameArray = { "Default", "fonts/Closeup.ttf", "fonts/Panefresco.ttf",
			"fonts/AardvarkCafe.ttf", "fonts/Ultra.ttf", "fonts/Typewritter.ttf", "fonts/AYearWithoutRain.ttf",
			"fonts/AA-TypeWritter.ttf", "fonts/Abricos.ttf", "fonts/Texgy-Recursor.ttf", "fonts/King-Richard.ttf",
			"fonts/Alienoid-Flux.ttf", "fonts/Leander.ttf", "fonts/Maiden-Orange.ttf", "fonts/Marketing-Script.ttf",
			"fonts/Becker.ttf", "fonts/Podkova.ttf", "fonts/Renault.ttf", "fonts/X-Files.ttf",
			"fonts/Monitorica-Rg.ttf", "fonts/Johanna-Italic.ttf", "fonts/London.ttf", "fonts/Sofia.ttf",
			"fonts/Slot.ttf", "fonts/ShortStack.ttf", "fonts/Rousseau.ttf", "fonts/Twilight.ttf" };

	// Languages: entries "Name.id"; languageIndex is the layout id in use.
	public static ArrayList<String> selectedLanguages = new ArrayList<String>();
	public static int selectedLang, languageIndex, langChangeFlag;
	public static String selectedLangName = "English";
	public static List<String> pendingWords = new ArrayList<String>();
	public static List<String> wordList = new ArrayList<String>();
	public static List<String> words = new ArrayList<String>();
	public static boolean dictionaryLoaded, searchOpen;

	// Key sounds: 0 = system click.
	public static int selectedSoundId;
	public static int[] soundFiles = { 0, R.raw.click_soft, R.raw.click_tick, R.raw.click_tone, R.raw.click_pop };

	// Reminder
	public static boolean notificationsEnabled = true, dailyReminderEnabled, fiveMinMode, alarmReset, bootChecked;
	public static int alarmHour = 20, alarmMinute, alarmSecond, notificationId = 1;
	public static long notificationDelay = 7L * 24 * 60 * 60 * 1000, notificationIntervalMillis = 5L * 60 * 1000;
	public static long baseTimeMillis, nextNotificationMillis;

	static {
		setStorage();
	}

	/** Sets the storage root and creates its folders; the loaders run it again. */
	static void setStorage() {
		storagePath = new File(Environment.getExternalStorageDirectory(), AppConstants.appPackageName)
				.getAbsolutePath();
		userDictionaryDir = storagePath + "/userdictionaries/";
		for (String folder : folders)
			new File(storagePath, folder).mkdirs();
	}

	/** Follows a read of the server token into online.AppConfig.packageName. */
	public static void init() {
		UnzipTask.defaultPath = avalon.chattingkeyboard.online.AppConfig.packageName;
		setStorage();
	}

	/** Reads back every value the screens store. */
	public static void refreshSettings(Context context) {
		AppConstants.appPackageName = context.getPackageName();
		SharedPreferences p = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		avalon.chattingkeyboard.online.AppConfig.packageName = p.getString("getPackagenamee", "");
		init();
		AppConstants.supportEmail = p.getString("supportEmail", AppConstants.supportEmail);
		AppConstants.supportPassword = p.getString("supportPassword", AppConstants.supportPassword);
		try {
			if (screenWidth == 0) {
				screenWidth = context.getResources().getDisplayMetrics().widthPixels;
				screenHeight = context.getResources().getDisplayMetrics().heightPixels;
			}
			portraitKeyboardWidth = Math.min(screenWidth, screenHeight);
			landscapeKeyboardWidth = Math.max(screenWidth, screenHeight);
			emojiSupported = TextRenderCheck.canRenderText(context, "\uD83D\uDE00");
		} catch (Exception e) {
		}
		keyTextColor = p.getInt("textColorCode", keyTextColor);
		previewTextColor = p.getInt("hintColorCode", previewTextColor);
		swipeColor = p.getInt("swipeColorCode", -1);
		isColorCodeChange = p.getBoolean("isColorCodeChange", false);
		keyTransparency = p.getInt("KeyTrans", 255);
		topBgTransparency = p.getInt("transparentTopbg", 255);
		isPhotoSet = p.getBoolean("isPhotoSet", false);
		isLandscapePhotoSet = p.getBoolean("isLandScapePhotoSet", false);
		isPortraitBgColorChanged = p.getBoolean("ispotraitbgcolorchange", false);
		isLandscapeBgColorChanged = p.getBoolean("islandscapebgcolorchange", false);
		defaultBgColor = p.getInt("defaultBgColor", defaultBgColor);
		isOnlineTheme = p.getBoolean("onlineThemeSelected", false);
		onlinePackageName = p.getString("onlineSelectedThemePackageName", "");
		onlineThemeNo = p.getInt("onlineSelectedThemeNo", 0);
		totalOnlineThemes = p.getInt("totalOnlineThemes", 0);
		themeNo = p.getInt("theme_no", 0);
		isStaticTheme = p.getBoolean("staticTheme", false);
		isSelectedAll = p.getBoolean("isSelectedAll", false);
		previewBackgroundIndex = p.getInt("tmpPos", 0);

		swipeTypingEnabled = p.getBoolean("swipeEnable", false);
		suggestionsEnabled = p.getBoolean("suggestionEnable", true);
		popupAnimation = p.getBoolean("popupAnim", false);
		previewEnabled = p.getBoolean("prevEnable", true);
		capsEnabled = p.getBoolean("capsEnable", true);
		soundEnabled = p.getBoolean("soundEnable", false);
		vibrationEnabled = p.getBoolean("vibEnable", false);
		soundProgress = p.getInt("progress", 50);
		soundLevel = p.getFloat("soundLevel", soundProgress / 100.0f);
		autoSpellEnabled = p.getBoolean("isAutoSpellEnable", true);
		androidEmoji = p.getBoolean("isAndroidEmoji", false);
		emojiSuggestionEnabled = p.getBoolean("isEmojiSuggestion", true);
		wordPredictionEnabled = p.getBoolean("isWordPrediction", true);
		textSizeOffset = p.getInt("keypadtextSize", 0);
		suggestionTextSize = p.getInt("suggetiontextsize", 15);
		keyboardHeight = p.getInt("keyboardHeight", -1);
		keyboardHeightLand = p.getInt("keyboardHeightLand", -1);
		keyboardHeightProgress = p.getInt("progressDefault", 1);
		keyboardHeightLandProgress = p.getInt("progressDefaultLand", 1);
		selectedSoundId = p.getInt("selectedSountID", 0);
		isContactReadPermission = p.getBoolean("isContactReadPermission", false);

		fontIndex = p.getInt("CurrFontStyle", 0);
		readList(p.getString("allfonts", null), fontPaths);
		languageIndex = p.getInt("CurrLang", 0);
		selectedLang = p.getInt("SelectLang", 0);
		selectedLangName = p.getString("SelectLangName", "English");
		langChangeFlag = p.getInt("flg_lang_change", 0);
		readList(p.getString("SelectedLanguages", null), selectedLanguages);
		if (selectedLanguages.isEmpty()) {
			selectedLanguages.add("English.0");
			selectedLanguages.add("English(AZERTY).1");
			selectedLanguages.add("English(QWERTZ).2");
		}

		baseTimeMillis = p.getLong("CurrentMiliSeconds", System.currentTimeMillis());
		nextNotificationMillis = p.getLong("tomorrowMili", System.currentTimeMillis() + notificationIntervalMillis);
		fiveMinMode = p.getBoolean("fiveMinNoti", false);
	}

	private static void readList(String json, List<String> into) {
		into.clear();
		if (json == null)
			return;
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++)
				into.add(array.getString(i));
		} catch (Exception e) {
		}
	}

	/** Stores the language list just changed in memory (the language screen's rows), then reloads the settings. */
	public static void applySettings(Context context) {
		saveLanguages(context);
		refreshSettings(context);
	}

	/** Stores the chosen-language list as the language screens do. */
	public static void saveLanguages(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(prefsName,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS).edit();
		editor.putString("SelectedLanguages", new JSONArray(selectedLanguages).toString());
		editor.commit();
	}

	// A theme was chosen and stored: the keyboard reloads it on its next start of input.
	public static void applyTheme(Context context) {
		themeChanged = true;
	}

	public static void refreshTheme(Context context) {
		applyTheme(context);
	}

	public static void applySelectedTheme(Context context) {
		applyTheme(context);
	}

	public static void applyThemeToAll(Context context) {
		applyTheme(context);
	}

	public static void onSingleThemeSelected(Context context) {
		applyTheme(context);
	}

	public static void onAllThemesSelected(Context context) {
		applyTheme(context);
	}

	public static void applySelectAll(Context context) {
		applyTheme(context);
	}

	// Background writers: keyboard_image.png (portrait) and keyboard_image_land.png (landscape)
	// are rewritten from the theme, or removed when the theme has no background picture.
	static void writeBackground(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getFilesDir(), fileName);
		if (bitmap == null) {
			file.delete();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
		}
	}

	// Built-in theme slot: its picture in assets/background.
	static Bitmap slotBackground(Context context, int slot) {
		try {
			String[] names = context.getAssets().list("background");
			InputStream in = context.getAssets().open("background/" + names[slot % names.length]);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	// Theme package: its drawable top_bg<N>.
	static Bitmap packageBackground(Context context) {
		try {
			Resources res = context.getPackageManager().getResourcesForApplication(onlinePackageName);
			return BitmapFactory.decodeResource(res,
					res.getIdentifier("top_bg" + onlineThemeNo, "drawable", onlinePackageName));
		} catch (Exception e) {
			return null;
		}
	}

	public static void setPortraitThemeBackground(Context context, int slot) {
		writeBackground(context, "keyboard_image.png", slotBackground(context, slot));
	}

	public static void setLandscapeThemeBackground(Context context, int slot) {
		writeBackground(context, "keyboard_image_land.png", slotBackground(context, slot));
	}

	public static void setThemeBackgrounds(Context context, int slot) {
		setPortraitThemeBackground(context, slot);
		setLandscapeThemeBackground(context, slot);
	}

	public static void setOnlinePortraitBackground(Context context) {
		writeBackground(context, "keyboard_image.png", packageBackground(context));
	}

	public static void setOnlineLandscapeBackground(Context context) {
		writeBackground(context, "keyboard_image_land.png", packageBackground(context));
	}

	public static void setOnlineThemeBackgrounds(Context context) {
		setOnlinePortraitBackground(context);
		setOnlineLandscapeBackground(context);
	}

	public static void resetPortraitBackground(Context context) {
		setOnlinePortraitBackground(context);
	}

	public static void resetLandscapeBackground(Context context) {
		setOnlineLandscapeBackground(context);
	}

	public static void resetBackgrounds(Context context) {
		setOnlineThemeBackgrounds(context);
	}

	// Dictionary tasks: before the first dictionary is read, the folders are made and the
	// cached words dropped.
	public static boolean needsDictionaryCopy() {
		return !dictionaryLoaded;
	}

	public static void prepareDictionary(Context context) {
		setStorage();
		pendingWords.clear();
	}

	// dp to px, under every name the callers use.
	public static int dpToPx(Context context, float dp) {
		return Math.round(scaledPixels(context.getResources(), dp));
	}

	public static float scaledPixels(Resources res, float dp) {
		return dp * res.getDisplayMetrics().density;
	}

	public static int dipToPixels(Context context, float dp) {
		return dpToPx(context, dp);
	}

	public static float convertDpToPixel(Resources res, int dp) {
		return scaledPixels(res, dp);
	}

	public static int scaledDimension(Context context, int dp) {
		return dpToPx(context, dp);
	}
}
