package avalon.chattingkeyboard.keyboardforchatting;

import android.content.Context;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

/**
 * Settings of the app screens and the keyboard view; the shared values are in KeyboardSettings.
 */
public class AppConfig extends KeyboardSettings {

	// Keyboard view state
	public static PopupWindow keyPopup, previewPopup;
	public static TextView previewText;
	public static boolean compactLabels, upperCaseLabels, fancyFontActive, fancyFontPreference, longPressState;
	public static boolean swipeWordReady, swiping;
	public static String swipedWord = "", templatePrefix = "";
	public static int keyStyle, screenDpi = 320;

	public static String downloadBase = "";
	public static String selectedStickerName = "";
	public static boolean skipSelectionMarks;
	public static boolean isContactListOpen;
	public static String facebookUrl = "https://www.facebook.com/";
	public static Timer timer = new Timer();
	// Apps that take a shared contact directly; others get the chooser.
	public static List<String> directSharePackages = Arrays.asList("com.whatsapp", "com.facebook.orca");
	public static List<String> extraDirectSharePackages = Arrays.asList("com.google.android.apps.messaging",
			"com.android.mms");

	// Layout ids of the Latin-letter languages (see KCLangActivity's list).
	static final List<Integer> letterLanguages = Arrays.asList(0, 1, 2, 5, 6, 7, 8, 9, 10, 11, 12, 18, 19, 20,
			24, 25, 26, 28, 29, 30, 33, 34, 35, 36, 42, 47, 48);

	public static boolean hasLetterCase() {
		return letterLanguages.contains(languageIndex);
	}

	public static boolean isFancyFontLanguage() {
		return letterLanguages.contains(languageIndex);
	}

	public static void selectFont(Context context, int index) {
		selectedFancyFont = index;
	}

	public static Method findMethod(Class<?> type, String name) {
		try {
			return type.getMethod(name);
		} catch (Exception e) {
			return null;
		}
	}

	// Loaders called after the server token is read.
	public static void initialize() {
		init();
	}

	public static void refreshAppData() {
		init();
	}

	public static void refreshConfig() {
		init();
	}
}
