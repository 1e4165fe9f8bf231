/*
 * The input method service. It builds the input view (top bar, suggestion strip, panel area and
 * KCMyKeyboardView), is the view's OnKeyboardActionListener and writes the keys into the focused
 * field's InputConnection. Settings come from KeyboardSettings.refreshSettings and the theme
 * preferences, read when the input view starts and when KEYBOARD_THEME_CHANGED is broadcast.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import avalon.chattingkeyboard.a.DictionaryCopyTask;
import avalon.chattingkeyboard.a.DictionaryInstallTask;
import avalon.chattingkeyboard.adapter.EmojiTextListAdapter;
import avalon.chattingkeyboard.adapter.GifAdapter;
import avalon.chattingkeyboard.adapter.HintAdapter;
import avalon.chattingkeyboard.adapter.LanguageAdapter;
import avalon.chattingkeyboard.adapter.StickerGridAdapter;
import avalon.chattingkeyboard.adapter.StickerItem;
import avalon.chattingkeyboard.adapter.StickerListAdapter;
import avalon.chattingkeyboard.adapter.TemplateAdapter;
import avalon.chattingkeyboard.suggestion.SuggestionStore;
import avalon.chattingkeyboard.suggestion.WordMatcher;

public class KCSimpleIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	/** The running service; adapters and the view cast it back to KCSimpleIME. */
	public static InputMethodService instance;
	/** Shift state read by the view: labels, previews and fancy lookups follow it. */
	public static boolean shifted = false;
	/** True while a symbols page is shown; drawKey picks its symbol background sets. */
	public static boolean symbolLayout = false;
	/** Hides the swipe trail (panels and the edit pad are no swipe layouts). */
	public static boolean swipeDisabled = false;
	/** Larger shift/delete icon offsets on the densest screens. */
	public static boolean largeIcons = false;
	/** The field accepts fancy-font text (plain text fields, not passwords or numbers). */
	public static boolean fancyFontSupported = true;
	/** The field wants suggestions (off for passwords, URLs, e-mail and no-suggestion fields). */
	public static boolean suggestionsActive = true;

	/**
	 * Built-in themes indexed by the pref tmpPos, in the order of KCChoosePhotoActivity.themeBgIds
	 * (folders 3x, 2x, 1x). Key backgrounds are 9-patches.
	 */
	static final int[] themeNumbers = {30, 31, 32, 33, 34, 35, 36, 20, 21, 22, 23, 24, 25, 26, 10, 11, 12, 13, 14, 15, 16};
	public static int[] keyBackgrounds = {R.drawable.key_unpresed30, R.drawable.key_unpresed31, R.drawable.key_unpresed32,
			R.drawable.key_unpresed33, R.drawable.key_unpresed34, R.drawable.key_unpresed35, R.drawable.key_unpresed36,
			R.drawable.key_unpresed20, R.drawable.key_unpresed21, R.drawable.key_unpresed22, R.drawable.key_unpresed23,
			R.drawable.key_unpresed24, R.drawable.key_unpresed25, R.drawable.key_unpresed26, R.drawable.key_unpresed10,
			R.drawable.key_unpresed11, R.drawable.key_unpresed12, R.drawable.key_unpresed13, R.drawable.key_unpresed14,
			R.drawable.key_unpresed15, R.drawable.key_unpresed16};
	public static int[] delKeyBackgrounds = {R.drawable.delkey_unpresed30, R.drawable.delkey_unpresed31, R.drawable.delkey_unpresed32,
			R.drawable.delkey_unpresed33, R.drawable.delkey_unpresed34, R.drawable.delkey_unpresed35, R.drawable.delkey_unpresed36,
			R.drawable.delkey_unpresed20, R.drawable.delkey_unpresed21, R.drawable.delkey_unpresed22, R.drawable.delkey_unpresed23,
			R.drawable.delkey_unpresed24, R.drawable.delkey_unpresed25, R.drawable.delkey_unpresed26, R.drawable.delkey_unpresed10,
			R.drawable.delkey_unpresed11, R.drawable.delkey_unpresed12, R.drawable.delkey_unpresed13, R.drawable.delkey_unpresed14,
			R.drawable.delkey_unpresed15, R.drawable.delkey_unpresed16};
	public static int[] sideKeyBackgrounds = {R.drawable.sidekey_unpresed30, R.drawable.sidekey_unpresed31, R.drawable.sidekey_unpresed32,
			R.drawable.sidekey_unpresed33, R.drawable.sidekey_unpresed34, R.drawable.sidekey_unpresed35, R.drawable.sidekey_unpresed36,
			R.drawable.sidekey_unpresed20, R.drawable.sidekey_unpresed21, R.drawable.sidekey_unpresed22, R.drawable.sidekey_unpresed23,
			R.drawable.sidekey_unpresed24, R.drawable.sidekey_unpresed25, R.drawable.sidekey_unpresed26, R.drawable.sidekey_unpresed10,
			R.drawable.sidekey_unpresed11, R.drawable.sidekey_unpresed12, R.drawable.sidekey_unpresed13, R.drawable.sidekey_unpresed14,
			R.drawable.sidekey_unpresed15, R.drawable.sidekey_unpresed16};
	public static int[] spaceKeyBackgrounds = {R.drawable.spacekey_unpresed30, R.drawable.spacekey_unpresed31, R.drawable.spacekey_unpresed32,
			R.drawable.spacekey_unpresed33, R.drawable.spacekey_unpresed34, R.drawable.spacekey_unpresed35, R.drawable.spacekey_unpresed36,
			R.drawable.spacekey_unpresed20, R.drawable.spacekey_unpresed21, R.drawable.spacekey_unpresed22, R.drawable.spacekey_unpresed23,
			R.drawable.spacekey_unpresed24, R.drawable.spacekey_unpresed25, R.drawable.spacekey_unpresed26, R.drawable.spacekey_unpresed10,
			R.drawable.spacekey_unpresed11, R.drawable.spacekey_unpresed12, R.drawable.spacekey_unpresed13, R.drawable.spacekey_unpresed14,
			R.drawable.spacekey_unpresed15, R.drawable.spacekey_unpresed16};
	static int[] themeBackgrounds = {R.drawable.top_bg30, R.drawable.top_bg31, R.drawable.top_bg32, R.drawable.top_bg33,
			R.drawable.top_bg34, R.drawable.top_bg35, R.drawable.top_bg36, R.drawable.top_bg20, R.drawable.top_bg21,
			R.drawable.top_bg22, R.drawable.top_bg23, R.drawable.top_bg24, R.drawable.top_bg25, R.drawable.top_bg26,
			R.drawable.top_bg10, R.drawable.top_bg11, R.drawable.top_bg12, R.drawable.top_bg13, R.drawable.top_bg14,
			R.drawable.top_bg15, R.drawable.top_bg16};
	/** Key text colour of each built-in theme (same index); themeTextColors is the same table. */
	public static int[] textColors = {0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
			0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFFFF,
			0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000, 0xFF000000};
	public static int[] themeTextColors = textColors;

	/** Letter layouts by language id, in KCLangActivity.populateLanguages order (0 QWERTY, 1 AZERTY, 2 QWERTZ, 3 Arabic to 51 Macedonian). */
	static final int[] letterLayouts = {R.xml.kcime_qwerty, R.xml.kcime_azerty, R.xml.kcime_qwertz,
			R.xml.kcime_arabic, R.xml.kcime_bulgarian, R.xml.kcime_catalan, R.xml.kcime_croatian, R.xml.kcime_czech,
			R.xml.kcime_danish, R.xml.kcime_dutch, R.xml.kcime_dutch_be, R.xml.kcime_french, R.xml.kcime_finnish,
			R.xml.kcime_georgian, R.xml.kcime_german, R.xml.kcime_greek, R.xml.kcime_hebrew, R.xml.kcime_hindi,
			R.xml.kcime_hungarian, R.xml.kcime_indonesian, R.xml.kcime_italian, R.xml.kcime_japanese, R.xml.kcime_korean,
			R.xml.kcime_korean2, R.xml.kcime_lithuanian, R.xml.kcime_malay, R.xml.kcime_norwegian, R.xml.kcime_persian,
			R.xml.kcime_polish, R.xml.kcime_portuguese, R.xml.kcime_romanian, R.xml.kcime_russian, R.xml.kcime_serbian,
			R.xml.kcime_spanish, R.xml.kcime_slovak, R.xml.kcime_swedish, R.xml.kcime_tagalog, R.xml.kcime_thai,
			R.xml.kcime_turkish, R.xml.kcime_turkish_f, R.xml.kcime_ukrainian, R.xml.kcime_urdu, R.xml.kcime_vietnamese,
			R.xml.kcime_cangjie, R.xml.kcime_zhuyin, R.xml.kcime_quick, R.xml.kcime_belarusian, R.xml.kcime_estonian,
			R.xml.kcime_icelandic, R.xml.kcime_kirghiz, R.xml.kcime_latvian, R.xml.kcime_macedonian};

	/** Layout kinds the keyboard shows. */
	static final int MODE_LETTERS = 0, MODE_SYMBOLS = 1, MODE_SYMBOLS2 = 2, MODE_EDIT = 3;
	int mode = MODE_LETTERS;
	boolean capsLock = false;
	/** Edit pad: arrows extend the selection while on. */
	boolean selecting = false;

	View inputView;
	KCMyKeyboardView kv;
	LinearLayout topBar;
	View hintScroll;
	LinearLayout hintStrip;
	FrameLayout panel;
	ArrayList<String> hints = new ArrayList<String>();
	HintAdapter hintAdapter;
	SuggestionStore suggestionStore;
	/** Emoji for a word ("word emoji ? 1" lines, read as a word's followers). */
	SuggestionStore emojiStore;
	FancyFontData fancyFontData;
	SoundPool soundPool;
	HashMap<Integer, Integer> loadedSounds = new HashMap<Integer, Integer>();
	SharedPreferences prefs;
	BroadcastReceiver themeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (kv != null) {
				applyTheme();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		prefs = getSharedPreferences(AppConfig.prefsName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
		KeyboardSettings.refreshSettings(this);
		suggestionStore = new SuggestionStore(this);
		try {
			suggestionStore.loadFromAsset("kcime_bigrams.txt");
		} catch (IOException e) {
		}
		emojiStore = new SuggestionStore(this);
		try {
			emojiStore.loadFromAsset("kcime_emoji.txt");
		} catch (IOException e) {
		}
		loadWords();
		FancyFontData.registerTables();
		fancyFontData = new FancyFontData();
		fancyFontData.loadCharMap(KeyboardSettings.selectedFancyFont, this);
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
		registerReceiver(themeReceiver, new IntentFilter("KEYBOARD_THEME_CHANGED"));
		// the bundled art, sticker and gif folders go to the storage root the panels read
		new ArtAssetCopyTask(this).execute();
		new StickerAssetCopyTask(this).execute();
		new GifAssetCopyTask(this).execute();
	}

	/** The current language's word list and the user's words, as the language list loads them (one after the other). */
	void loadWords() {
		File list = new File(KeyboardSettings.storagePath + "/dictionaries/" + KeyboardSettings.selectedLangName + ".txt");
		File user = new File(KeyboardSettings.userDictionaryDir + KeyboardSettings.selectedLangName + ".txt");
		if (list.exists()) {
			new DictionaryInstallTask(this).execute(list);
		}
		if (user.exists()) {
			new DictionaryCopyTask(this).execute(user);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(themeReceiver);
		soundPool.release();
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/** Fills the AppConfig values the view reads in its constructor, then inflates the input view. */
	@Override
	public View onCreateInputView() {
		KeyboardSettings.refreshSettings(this);
		readTheme();
		AppConfig.screenDpi = getResources().getDisplayMetrics().densityDpi;
		inputView = LayoutInflater.from(this).inflate(R.layout.kcinput_main, null);
		kv = (KCMyKeyboardView) inputView.findViewById(R.id.kcinput_keyboard);
		topBar = (LinearLayout) inputView.findViewById(R.id.kcinput_topbar);
		hintScroll = inputView.findViewById(R.id.kcinput_hintscroll);
		hintStrip = (LinearLayout) inputView.findViewById(R.id.kcinput_hints);
		panel = (FrameLayout) inputView.findViewById(R.id.kcinput_panel);
		kv.setOnKeyboardActionListener(this);
		kv.setPreviewEnabled(false);
		mode = MODE_LETTERS;
		reloadKeyboard();
		applyTheme();
		setupTopBar();
		return inputView;
	}

	/** Records what the field accepts: suggestions and fancy text only in plain text fields. */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
		int cls = attribute.inputType & EditorInfo.TYPE_MASK_CLASS;
		int variation = attribute.inputType & EditorInfo.TYPE_MASK_VARIATION;
		boolean password = variation == EditorInfo.TYPE_TEXT_VARIATION_PASSWORD
				|| variation == EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
				|| variation == EditorInfo.TYPE_TEXT_VARIATION_WEB_PASSWORD;
		suggestionsActive = cls == EditorInfo.TYPE_CLASS_TEXT && !password
				&& variation != EditorInfo.TYPE_TEXT_VARIATION_URI
				&& variation != EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				&& (attribute.inputType & EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS) == 0;
		fancyFontSupported = cls == EditorInfo.TYPE_CLASS_TEXT && !password;
		selecting = false;
	}

	/** Settings and theme are read again each time the keyboard shows, as the settings screens write them. */
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);
		KeyboardSettings.refreshSettings(this);
		AppConfig.fancyFontActive = AppConfig.fancyFontPreference;
		// the theme is read again below in any case
		KeyboardSettings.themeChanged = false;
		mode = MODE_LETTERS;
		capsLock = false;
		shifted = false;
		hidePanel();
		reloadKeyboard();
		applyTheme();
		updateAutoCaps();
		clearHints();
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		super.onFinishInputView(finishingInput);
		if (kv != null) {
			kv.dismissPreview();
			kv.dismissKeyPopup();
		}
	}

	/** Keyboard height from the settings; -1 means a third of the screen height, or in landscape half the portrait width (the keypad screen's defaults). */
	int keyboardHeight() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return AppConfig.keyboardHeightLand == -1 ? Math.min(dm.widthPixels, dm.heightPixels) / 2 : AppConfig.keyboardHeightLand;
		}
		return AppConfig.keyboardHeight == -1 ? dm.heightPixels / 3 : AppConfig.keyboardHeight;
	}

	/** Builds the layout for the current mode and language and refreshes the view's fonts. */
	public void reloadKeyboard() {
		if (kv == null) {
			return;
		}
		int xml;
		switch (mode) {
		case MODE_SYMBOLS:
			xml = R.xml.kcime_symbols;
			break;
		case MODE_SYMBOLS2:
			xml = R.xml.kcime_symbols2;
			break;
		case MODE_EDIT:
			xml = R.xml.kcime_editpad;
			break;
		default:
			xml = AppConfig.languageIndex < letterLayouts.length && AppConfig.languageIndex >= 0
					? letterLayouts[AppConfig.languageIndex] : letterLayouts[0];
			break;
		}
		symbolLayout = mode == MODE_SYMBOLS || mode == MODE_SYMBOLS2;
		swipeDisabled = mode != MODE_LETTERS;
		AppConfig.upperCaseLabels = shifted;
		kv.setKeyboard(new ScaledKeyboard(this, xml, keyboardHeight(), mode));
		kv.initFontsAndSizes();
	}

	/** Reads the theme keys the theme and photo screens write. */
	int themeIndex = 0;

	void readTheme() {
		themeIndex = prefs.getInt("tmpPos", 0);
		if (themeIndex < 0 || themeIndex >= keyBackgrounds.length) {
			themeIndex = 0;
		}
		int number = themeNumbers[themeIndex];
		AppConfig.previewBackgroundIndex = (number / 10 - 1) * 7 + number % 10;
		AppConfig.keyTextColor = prefs.getInt("textColorCode", textColors[themeIndex]);
		AppConfig.previewTextColor = prefs.getInt("hintColorCode", AppConfig.keyTextColor);
		AppConfig.swipeColor = prefs.getInt("swipeColorCode", -1);
		KeyboardSettings.keyTransparency = prefs.getInt("KeyTrans", 255);
		KeyboardSettings.topBgTransparency = prefs.getInt("transparentTopbg", 255);
		themePackage = null;
		if (prefs.getBoolean("onlineThemeSelected", false)) {
			readPackageTheme(prefs.getString("onlineSelectedThemePackageName", ""), prefs.getInt("onlineSelectedThemeNo", 0));
		}
	}

	/** The chosen theme app's resources (null for a built-in theme); ids of its key, delete, side, space keys and top bar. */
	Resources themePackage;
	int[] packageDrawables = new int[5];

	/**
	 * A theme app's theme N, read as the photo screen's preview reads it: drawables key_unpresed<N> and
	 * top_bg<N>, the delete, side and space keys falling back to the plain key. The built-in theme stays
	 * if the package or a drawable is missing.
	 */
	void readPackageTheme(String packageName, int number) {
		String[] names = {"key_unpresed", "delkey_unpresed", "sidekey_unpresed", "spacekey_unpresed", "top_bg"};
		try {
			Resources res = getPackageManager().getResourcesForApplication(packageName);
			for (int i = 0; i < names.length; i++) {
				int id = res.getIdentifier(names[i] + number, "drawable", packageName);
				packageDrawables[i] = id != 0 || i == 4 ? id : packageDrawables[0];
				Drawable d = res.getDrawable(packageDrawables[i]);
				if (i < 4 && !(d instanceof NinePatchDrawable))
					return;
			}
			themePackage = res;
		} catch (Exception e) {
		}
	}

	/** Key background i (key, delete, side, space): the theme app's, or the built-in slot's from ids. */
	NinePatchDrawable themeKey(int i, int[] ids) {
		if (themePackage == null)
			return ninePatch(ids[themeIndex]);
		NinePatchDrawable d = (NinePatchDrawable) themePackage.getDrawable(packageDrawables[i]).mutate();
		d.setAlpha(KeyboardSettings.keyTransparency);
		return d;
	}

	Drawable themeBackground() {
		return themePackage == null ? getResources().getDrawable(themeBackgrounds[themeIndex])
				: themePackage.getDrawable(packageDrawables[4]);
	}

	NinePatchDrawable ninePatch(int id) {
		NinePatchDrawable d = (NinePatchDrawable) getResources().getDrawable(id).mutate();
		d.setAlpha(KeyboardSettings.keyTransparency);
		return d;
	}

	/** Key drawables, colours, transparency and the background picture or colour. */
	void applyTheme() {
		readTheme();
		kv.setDrawables(themeKey(0, keyBackgrounds), ninePatch(R.drawable.key_presed20),
				themeKey(1, delKeyBackgrounds), ninePatch(R.drawable.key_presed20),
				themeKey(2, sideKeyBackgrounds), ninePatch(R.drawable.key_presed20),
				themeKey(3, spaceKeyBackgrounds), ninePatch(R.drawable.key_presed20),
				AppConfig.keyTextColor, ninePatch(R.drawable.btn_space20), ninePatch(R.drawable.btn_shift_off20),
				ninePatch(R.drawable.btn_shift_on20), ninePatch(R.drawable.btn_back20), ninePatch(R.drawable.btn_enter20),
				getResources().getDrawable(kv.previewBackgrounds[AppConfig.previewBackgroundIndex]),
				ninePatch(R.drawable.arrow_2), ninePatch(R.drawable.arrow_1), ninePatch(R.drawable.arrow_4), ninePatch(R.drawable.arrow_3));
		boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		File photo = new File(getFilesDir(), land ? "keyboard_image_land.png" : "keyboard_image.png");
		boolean colour = prefs.getBoolean(land ? "islandscapebgcolorchange" : "ispotraitbgcolorchange", false);
		Drawable background;
		if (colour) {
			background = new ColorDrawable(prefs.getInt("defaultBgColor", 0xFF000000));
		} else if (photo.exists()) {
			background = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(photo.getAbsolutePath()));
		} else {
			background = themeBackground();
		}
		inputView.setBackgroundDrawable(background);
		Drawable top = themeBackground().mutate();
		top.setAlpha(KeyboardSettings.topBgTransparency);
		topBar.setBackgroundDrawable(top);
		kv.setBackgroundColor(Color.TRANSPARENT);
		kv.invalidateAllKeys();
	}

	// ---- key input ----

	@Override
	public void onPress(int primaryCode) {
		playKeySound();
		if (AppConfig.vibrationEnabled) {
			VibratorHelper.getInstance(this).vibrate(30);
		}
		if (AppConfig.previewEnabled && kv != null) {
			kv.onKeyInput(primaryCode, getCurrentInputConnection());
		}
	}

	/** Key click from KeyboardSettings.soundFiles[selected]; a 0 entry means the system click, at the sound level. */
	void playKeySound() {
		if (!AppConfig.soundEnabled) {
			return;
		}
		int sound = 0;
		if (KeyboardSettings.soundFiles != null && KeyboardSettings.selectedSoundId >= 0
				&& KeyboardSettings.selectedSoundId < KeyboardSettings.soundFiles.length) {
			sound = KeyboardSettings.soundFiles[KeyboardSettings.selectedSoundId];
		}
		if (sound == 0) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD, AppConfig.soundLevel);
			return;
		}
		Integer id = loadedSounds.get(sound);
		if (id == null) {
			id = soundPool.load(this, sound, 1);
			loadedSounds.put(sound, id);
		}
		soundPool.play(id, AppConfig.soundLevel, AppConfig.soundLevel, 1, 0, 1f);
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	/** Keys from the view; keyCodes is null when the view sends a long-press alternate. */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		// a finished swipe: the word replaces the key under the lifted finger
		if (commitSwipedWord()) {
			return;
		}
		if (primaryCode <= -2250 && primaryCode >= -2264) {
			handleEditKey(primaryCode, ic);
			return;
		}
		switch (primaryCode) {
		case Keyboard.KEYCODE_SHIFT:
			if (!shifted) {
				shifted = true;
			} else if (!capsLock) {
				capsLock = true;
			} else {
				shifted = capsLock = false;
			}
			AppConfig.upperCaseLabels = shifted;
			kv.invalidateAllKeys();
			return;
		case Keyboard.KEYCODE_DELETE:
			CharSequence sel = ic.getSelectedText(0);
			if (sel != null && sel.length() > 0) {
				ic.commitText("", 1);
			} else {
				ic.deleteSurroundingText(1, 0);
			}
			updateSuggestions(primaryCode, ic);
			filterTemplates(ic);
			return;
		case Keyboard.KEYCODE_DONE:
			sendKeyChar('\n');
			updateAutoCaps();
			clearHints();
			return;
		case -6002:
			setMode(MODE_SYMBOLS);
			return;
		case -2830:
			setMode(MODE_SYMBOLS2);
			return;
		case -6003:
			setMode(MODE_LETTERS);
			return;
		default:
			break;
		}
		String text = String.valueOf((char) primaryCode);
		if (Character.isLetter(primaryCode)) {
			if (shifted) {
				text = text.toUpperCase();
			}
			if (AppConfig.isFancyFontLanguage() && fancyFontSupported && AppConfig.fancyFontActive) {
				String fancy = FancyFontData.charMap.get((int) text.charAt(0));
				if (fancy != null) {
					text = fancy;
				}
			}
		}
		ic.commitText(text, 1);
		if (Character.isLetter(primaryCode)) {
			afterLetter();
		} else {
			updateAutoCaps();
		}
		updateSuggestions(primaryCode, ic);
		filterTemplates(ic);
	}

	/** A one-shot shift ends after a letter; caps lock stays. */
	void afterLetter() {
		if (shifted && !capsLock) {
			shifted = false;
			AppConfig.upperCaseLabels = false;
			kv.invalidateAllKeys();
		}
	}

	/** With the caps setting on, shift turns on where the field asks for a capital (start of a sentence). */
	void updateAutoCaps() {
		InputConnection ic = getCurrentInputConnection();
		EditorInfo ei = getCurrentInputEditorInfo();
		if (!AppConfig.capsEnabled || ic == null || ei == null || capsLock || mode != MODE_LETTERS) {
			return;
		}
		shifted = ic.getCursorCapsMode(ei.inputType) != 0;
		AppConfig.upperCaseLabels = shifted;
		if (kv != null) {
			kv.invalidateAllKeys();
		}
	}

	void setMode(int newMode) {
		mode = newMode;
		selecting = false;
		reloadKeyboard();
	}

	/** The edit pad: -2251 up, -2258 down, -2253 left, -2255 right, -2250 home, -2252 end, -2254 select, -2256 select all,
	 * -2257 copy, -2259 paste, -2260 cut, -2261/-2262 page up/down, -2263 back to letters, -2264 delete. */
	void handleEditKey(int code, InputConnection ic) {
		switch (code) {
		case -2251:
			sendEditKey(ic, KeyEvent.KEYCODE_DPAD_UP);
			break;
		case -2258:
			sendEditKey(ic, KeyEvent.KEYCODE_DPAD_DOWN);
			break;
		case -2253:
			sendEditKey(ic, KeyEvent.KEYCODE_DPAD_LEFT);
			break;
		case -2255:
			sendEditKey(ic, KeyEvent.KEYCODE_DPAD_RIGHT);
			break;
		case -2250:
			sendEditKey(ic, KeyEvent.KEYCODE_MOVE_HOME);
			break;
		case -2252:
			sendEditKey(ic, KeyEvent.KEYCODE_MOVE_END);
			break;
		case -2261:
			sendEditKey(ic, KeyEvent.KEYCODE_PAGE_UP);
			break;
		case -2262:
			sendEditKey(ic, KeyEvent.KEYCODE_PAGE_DOWN);
			break;
		case -2254:
			selecting = !selecting;
			break;
		case -2256:
			ic.performContextMenuAction(android.R.id.selectAll);
			break;
		case -2257:
			ic.performContextMenuAction(android.R.id.copy);
			break;
		case -2259:
			ic.performContextMenuAction(android.R.id.paste);
			break;
		case -2260:
			ic.performContextMenuAction(android.R.id.cut);
			break;
		case -2263:
			setMode(MODE_LETTERS);
			break;
		case -2264:
			onKey(Keyboard.KEYCODE_DELETE, null);
			break;
		default:
			break;
		}
	}

	void sendEditKey(InputConnection ic, int keyCode) {
		int meta = selecting ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON : 0;
		// a text field extends the selection while a shift key is held down, not for the meta flag alone
		if (selecting) {
			ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, meta));
		}
		ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, meta));
		ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, meta));
		if (selecting) {
			ic.sendKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
		}
	}

	@Override
	public void onText(CharSequence text) {
		insertText(text.toString());
	}

	/**
	 * Commits the word a swipe spells (swipeWord of the keys the view collected in AppConfig.swipedWord,
	 * flagged by swipeWordReady when the finger lifts). A fast swipe ends as a KeyboardView fling
	 * instead of a key, so the swipe callbacks commit it too.
	 */
	boolean commitSwipedWord() {
		InputConnection ic = getCurrentInputConnection();
		if (!AppConfig.swipeWordReady || ic == null) {
			return false;
		}
		AppConfig.swipeWordReady = false;
		String word = swipeWord(AppConfig.swipedWord, KeyboardSettings.wordList);
		if (shifted) {
			word = word.substring(0, 1).toUpperCase() + word.substring(1);
		}
		ic.commitText(word + " ", 1);
		afterLetter();
		updateSuggestions(32, ic);
		return true;
	}

	/**
	 * The word-list word the swipe path spells: the path starts on its first letter, ends on its last
	 * and crosses the others in order (a doubled letter on one key); of several, the closest by
	 * WordMatcher.findClosest. The dictionary tasks keep each word once, so every word's count is 1.
	 * With no such word, the keys crossed.
	 */
	static String swipeWord(String path, Iterable<String> dictionary) {
		ArrayList<String> words = new ArrayList<String>();
		ArrayList<Integer> counts = new ArrayList<Integer>();
		for (String w : dictionary) {
			String lower = w.toLowerCase();
			int at = lower.isEmpty() || lower.charAt(0) != path.charAt(0)
					|| lower.charAt(lower.length() - 1) != path.charAt(path.length() - 1) ? -1 : 0;
			for (int i = 0; i < lower.length() && at >= 0; i++) {
				at = path.indexOf(lower.charAt(i), at);
			}
			if (at >= 0) {
				words.add(w);
				counts.add(1);
			}
		}
		return words.isEmpty() ? path : WordMatcher.findClosest(path, words, counts);
	}

	@Override
	public void swipeLeft() {
		commitSwipedWord();
	}

	@Override
	public void swipeRight() {
		commitSwipedWord();
	}

	@Override
	public void swipeDown() {
		commitSwipedWord();
	}

	@Override
	public void swipeUp() {
		commitSwipedWord();
	}

	// ---- suggestions ----

	/** The letters just before the cursor. */
	String currentWord(InputConnection ic) {
		CharSequence before = ic.getTextBeforeCursor(48, 0);
		if (before == null) {
			return "";
		}
		int start = before.length();
		while (start > 0 && Character.isLetter(before.charAt(start - 1))) {
			start--;
		}
		return before.subSequence(start, before.length()).toString();
	}

	/** The word before the current one, for next-word suggestions. */
	String previousWord(InputConnection ic) {
		CharSequence before = ic.getTextBeforeCursor(48, 0);
		if (before == null) {
			return "";
		}
		String[] words = before.toString().trim().split("[^\\p{L}]+");
		return words.length == 0 ? "" : words[words.length - 1].toLowerCase();
	}

	/**
	 * Fills the strip for the text before the cursor: dictionary words close to the word being typed
	 * (WordMatcher), or after a word the followers SuggestionStore counts most often (word prediction);
	 * then the word's emoji (emoji suggestion). code is the key that was typed (the long-pressed
	 * key's code for popup alternates).
	 */
	public void updateSuggestions(int code, InputConnection ic) {
		if (!AppConfig.suggestionsEnabled || !suggestionsActive || ic == null) {
			clearHints();
			return;
		}
		String word = currentWord(ic).toLowerCase();
		ArrayList<String> found = new ArrayList<String>();
		if (word.length() > 0) {
			found.addAll(matchWords(word, KeyboardSettings.wordList));
		} else if (AppConfig.wordPredictionEnabled) {
			HashSet<String> followers = suggestionStore.getFollowers(previousWord(ic));
			if (followers != null) {
				HashMap<String, Integer> counts = new HashMap<String, Integer>();
				for (String f : followers) {
					counts.put(f, suggestionStore.getCount(previousWord(ic), f));
				}
				found.addAll(WordMatcher.sortedKeys(counts));
			}
		}
		// the emoji for the word just typed (or being typed)
		HashSet<String> emoji = emojiStore.getFollowers(previousWord(ic));
		if (AppConfig.emojiSuggestionEnabled && AppConfig.emojiSupported && emoji != null) {
			found.addAll(emoji);
		}
		showHints(found);
	}

	/** Dictionary words that complete the typed word, closest first (WordMatcher counts a tenth per extra letter). */
	static ArrayList<String> matchWords(final String word, Iterable<String> dictionary) {
		final HashMap<String, Double> distance = new HashMap<String, Double>();
		for (String w : dictionary) {
			if (w.toLowerCase().startsWith(word)) {
				distance.put(w, WordMatcher.editDistance(word, w.toLowerCase()));
			}
		}
		ArrayList<String> result = new ArrayList<String>(distance.keySet());
		Collections.sort(result, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return Double.compare(distance.get(a), distance.get(b));
			}
		});
		return result.size() > 10 ? new ArrayList<String>(result.subList(0, 10)) : result;
	}

	void clearHints() {
		showHints(new ArrayList<String>());
	}

	/** Shows the words in the strip through HintAdapter; a tap replaces the word being typed. */
	void showHints(ArrayList<String> words) {
		if (hintStrip == null) {
			return;
		}
		hints = words;
		hintStrip.removeAllViews();
		hintAdapter = new HintAdapter(this, hints, 3, getResources().getDisplayMetrics().widthPixels);
		for (int i = 0; i < hintAdapter.getCount(); i++) {
			View item = hintAdapter.getView(i, null, hintStrip);
			final String hint = hintAdapter.getHint(i);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickSuggestion(hint);
				}
			});
			hintStrip.addView(item);
		}
		hintScroll.setVisibility(hints.isEmpty() ? View.GONE : View.VISIBLE);
	}

	void pickSuggestion(String hint) {
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		ic.deleteSurroundingText(currentWord(ic).length(), 0);
		ic.commitText(hint + " ", 1);
		updateSuggestions(32, ic);
	}

	/** After a language change: the new layout, and no stale suggestions. */
	public void refreshSuggestions() {
		hidePanel();
		mode = MODE_LETTERS;
		reloadKeyboard();
		clearHints();
	}

	// ---- panels and top bar ----

	void setupTopBar() {
		inputView.findViewById(R.id.kcinput_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestHideSelf(0);
			}
		});
		inputView.findViewById(R.id.kcinput_sound).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(KCSimpleIME.this, KCSoundListActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		inputView.findViewById(R.id.kcinput_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardSettings.searchOpen = true;
				startActivity(new Intent(KCSimpleIME.this, KCSearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		inputView.findViewById(R.id.kcinput_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenuPanel();
			}
		});
		View.OnClickListener panels = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (panelShowing()) {
					hidePanel();
				} else {
					showDataPanel(v.getId() == R.id.kcinput_emoji ? PANEL_ART : v.getId() == R.id.kcinput_art ? PANEL_STICKER : PANEL_GIF, null);
				}
			}
		};
		inputView.findViewById(R.id.kcinput_emoji).setOnClickListener(panels);
		inputView.findViewById(R.id.kcinput_art).setOnClickListener(panels);
		inputView.findViewById(R.id.kcinput_gif).setOnClickListener(panels);
	}

	boolean panelShowing() {
		return panel != null && panel.getVisibility() == View.VISIBLE;
	}

	/** Shows a panel in place of the keys (same height), or closes it when the same panel is asked for again. */
	void showPanel(View content) {
		panel.removeAllViews();
		panel.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight()));
		panel.setVisibility(View.VISIBLE);
		kv.setVisibility(View.GONE);
	}

	void hidePanel() {
		if (panel != null) {
			panel.removeAllViews();
			panel.setVisibility(View.GONE);
			kv.setVisibility(View.VISIBLE);
		}
	}

	void showMenuPanel() {
		if (panelShowing()) {
			hidePanel();
			return;
		}
		View menu = LayoutInflater.from(this).inflate(R.layout.kcinput_menu, null);
		menu.findViewById(R.id.kcinput_menu_lang).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListView list = new ListView(KCSimpleIME.this);
				list.setAdapter(new LanguageAdapter(KCSimpleIME.this, KeyboardSettings.selectedLanguages));
				showPanel(list);
			}
		});
		menu.findViewById(R.id.kcinput_menu_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
				setMode(MODE_EDIT);
			}
		});
		menu.findViewById(R.id.kcinput_menu_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
				startActivity(new Intent().setClassName(KCSimpleIME.this, "avalon.chattingkeyboard.keyboardforchatting.KCMainActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		menu.findViewById(R.id.kcinput_menu_fancy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GridView grid = new GridView(KCSimpleIME.this);
				grid.setNumColumns(3);
				grid.setAdapter(new avalon.chattingkeyboard.adapter.FancyFontAdapter(KCSimpleIME.this, FancyFontData.fontNameList,
						getResources().getDisplayMetrics().widthPixels));
				showPanel(grid);
			}
		});
		menu.findViewById(R.id.kcinput_menu_layouts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GridView grid = new GridView(KCSimpleIME.this);
				grid.setNumColumns(3);
				grid.setAdapter(new avalon.chattingkeyboard.adapter.CustomGridAdapter(KCSimpleIME.this,
						new ArrayList<String>(java.util.Arrays.asList("lay1", "lay2", "lay3", "lay4", "lay5"))));
				showPanel(grid);
			}
		});
		menu.findViewById(R.id.kcinput_menu_contacts).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePanel();
				AppConfig.isContactListOpen = true;
				EditorInfo ei = getCurrentInputEditorInfo();
				startActivity(new Intent(KCSimpleIME.this, KCContactListActivity.class).putExtra("pkgName", ei == null ? "" : ei.packageName)
						.putExtra("kbdHeight", keyboardHeight()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		showPanel(menu);
	}

	/** Commits text from the art and emoticon lists. */
	public void insertText(String text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			ic.commitText(text, 1);
		}
	}

	/** Commits a template in place of the prefix typed so far (TemplateAdapter's filter keeps it in AppConfig.templatePrefix). */
	public static void commitTemplate(String template) {
		KCSimpleIME ime = (KCSimpleIME) instance;
		InputConnection ic = ime.getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		if (AppConfig.templatePrefix != null) {
			ic.deleteSurroundingText(AppConfig.templatePrefix.length(), 0);
		}
		ic.commitText(template, 1);
		ime.hideTemplateList();
	}

	public void hideTemplateList() {
		hidePanel();
	}

	/** The phrases shipped with the app (res/values/templates.xml). */
	TemplateAdapter templateAdapter;

	/** Lists the templates that start with the word being typed above the keys; the adapter's filter hides the list when none does. */
	void filterTemplates(InputConnection ic) {
		String word = currentWord(ic);
		if (word.length() == 0) {
			hideTemplateList();
			return;
		}
		if (templateAdapter == null) {
			templateAdapter = new TemplateAdapter(this, new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.templates))));
		}
		templateAdapter.getFilter().filter(word, new Filter.FilterListener() {
			@Override
			public void onFilterComplete(int count) {
				if (count > 0 && !panelShowing()) {
					ListView list = new ListView(KCSimpleIME.this);
					list.setAdapter(templateAdapter);
					panel.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, keyboardHeight() / 2));
					panel.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/** Picks one of the 5 custom key styles (lay1..lay5); drawKey reads AppConfig.keyStyle. */
	public void onCustomLayoutSelected(int position) {
		AppConfig.keyStyle = position;
		hidePanel();
		reloadKeyboard();
	}

	/** Fancy font from the list; the last entry ("More FancyFont Download") opens the font screen instead. */
	public void selectFancyFont(int position) {
		if (position >= FancyFontData.allTables.size()) {
			hidePanel();
			startActivity(new Intent().setClassName(this, "avalon.chattingkeyboard.keyboardforchatting.KCFontSetActivity").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			return;
		}
		KeyboardSettings.selectedFancyFont = position;
		fancyFontData.loadCharMap(position, this);
		AppConfig.fancyFontActive = AppConfig.fancyFontPreference = true;
		hidePanel();
		reloadKeyboard();
	}

	/** Shares the file of the tapped GIF with the field's app. */
	public void sendGif(int position, String dir) {
		sendFile(new File(dir + gifNames.get(position) + ".gif"), "image/gif");
	}

	public void sendSticker(int position, String dir) {
		sendFile(new File(dir + stickerNames.get(position) + ".png"), "image/png");
	}

	/** Names of the items the gif and sticker grids show, in the adapters' order. */
	ArrayList<String> gifNames = new ArrayList<String>();
	ArrayList<String> stickerNames = new ArrayList<String>();

	/** The emoji button's emoticons and text art (no emoji grid exists), the art button's stickers, the gif button's GIFs. */
	static final int PANEL_ART = 0, PANEL_STICKER = 1, PANEL_GIF = 2;
	/** Per panel: the tab icons under the storage root (<name>.png, one per stored category) and the items' folder. */
	static final String[] tabFolders = {"artcategory", "category", "gifcategory"};
	static final String[] itemFolders = {"artdata", "sticker", "gifData"};
	/** The screens a last "more" tab opens; there is no art download screen. */
	static final Class<?>[] downloadScreens = {null, KCStickerDownloadActivity.class, KCGifDownloadActivity.class};

	/** Shows a panel's category tabs and the items of one tab (the first when null): artdata/<tab>.txt, sticker/<tab>/*.png, gifData/<tab>/*.gif. */
	void showDataPanel(final int kind, String tab) {
		View view = LayoutInflater.from(this).inflate(R.layout.kcinput_tabs, null);
		LinearLayout tabStrip = (LinearLayout) view.findViewById(R.id.kcinput_tabs);
		GridView grid = (GridView) view.findViewById(R.id.kcinput_grid);
		final ArrayList<String> tabs = storedNames(tabFolders[kind], ".png");
		if (tab == null) {
			tab = tabs.isEmpty() ? "" : tabs.get(0);
		}
		AppConfig.selectedStickerName = tab;
		ArrayList<StickerItem> tabItems = stickerItems(tabs);
		if (downloadScreens[kind] != null) {
			tabItems.add(new StickerItem("more", false, 2, "", ""));
		}
		StickerListAdapter tabAdapter = new StickerListAdapter(this, tabItems, tabFolders[kind]);
		for (int i = 0; i < tabAdapter.getCount(); i++) {
			final int index = i;
			View item = tabAdapter.getView(i, null, tabStrip);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (index < tabs.size()) {
						showDataPanel(kind, tabs.get(index));
					} else {
						hidePanel();
						startActivity(new Intent(KCSimpleIME.this, downloadScreens[kind]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			});
			tabStrip.addView(item);
		}
		if (kind == PANEL_ART) {
			grid.setAdapter(new EmojiTextListAdapter(this, readArt(tab), tab));
		} else {
			int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
			ArrayList<String> names = storedNames(itemFolders[kind] + "/" + tab, kind == PANEL_GIF ? ".gif" : ".png");
			grid.setNumColumns(columns);
			if (kind == PANEL_STICKER) {
				stickerNames = names;
				grid.setAdapter(new StickerGridAdapter(this, stickerItems(names), columns, keyboardHeight() / 2, tab));
			} else {
				gifNames = names;
				grid.setAdapter(new GifAdapter(this, stickerItems(names), columns, keyboardHeight() / 2, tab));
			}
		}
		showPanel(view);
	}

	/** Names of the files in storagePath/folder that end in ext, without it, sorted; none for a missing or empty folder. */
	static ArrayList<String> storedNames(String folder, String ext) {
		ArrayList<String> names = new ArrayList<String>();
		String[] files = new File(AppConfig.storagePath + "/" + folder).list();
		if (files != null) {
			Arrays.sort(files);
			for (String f : files) {
				if (f.endsWith(ext)) {
					names.add(f.substring(0, f.length() - ext.length()));
				}
			}
		}
		return names;
	}

	static ArrayList<StickerItem> stickerItems(ArrayList<String> names) {
		ArrayList<StickerItem> items = new ArrayList<StickerItem>();
		for (String name : names) {
			items.add(new StickerItem(name, true, 0, "", ""));
		}
		return items;
	}

	/** The entries of artdata/<tab>.txt (UTF-8): blank lines separate them, so one entry may span lines. */
	static ArrayList<String> readArt(String tab) {
		ArrayList<String> entries = new ArrayList<String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(AppConfig.storagePath + "/artdata/" + tab + ".txt"), "UTF-8"));
			String entry = null;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.trim().length() > 0) {
					entry = entry == null ? line : entry + "\n" + line;
				} else if (entry != null) {
					entries.add(entry);
					entry = null;
				}
			}
			if (entry != null) {
				entries.add(entry);
			}
			reader.close();
		} catch (IOException e) {
		}
		return entries;
	}

	void sendFile(File file, String type) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType(type);
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		EditorInfo ei = getCurrentInputEditorInfo();
		if (ei != null && ei.packageName != null) {
			share.setPackage(ei.packageName);
		}
		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(share);
	}
}
