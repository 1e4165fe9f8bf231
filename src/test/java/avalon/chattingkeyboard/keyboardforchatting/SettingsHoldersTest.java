/*
 * Checks that the app's several static settings holders (KCUtils, KeyboardUtils, AppConfig,
 * KeyboardSettings) read and write the same values. It also checks that
 * KeyboardSettings.refreshSettings loads what the settings screens store, that the token loaders
 * set the server path and create the storage folders, and that resetting a background rewrites or
 * drops the stored photo files. Each test sets the statics or preferences it asserts on before
 * reading them back.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsHoldersTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The same file name the loader reads, opened in multi-process mode, so the values committed
	 * here are the ones refreshSettings sees.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences(KeyboardSettings.prefsName,
				Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}

	@Test
	public void aValueSetThroughOneHolderIsReadThroughTheOthers() {
		// the photo screen's flags are what the theme screens and the keyboard read
		KCUtils.isPhotoSet = true;
		// Set through KCUtils but read through the other holders, so all of them must share the
		// same storage for these flags.
		KCUtils.isLandscapeBgColorChanged = true;
		assertTrue(KeyboardUtils.isPhotoSet && AppConfig.isPhotoSet && KeyboardSettings.isPhotoSet);
		assertTrue(KeyboardSettings.isLandscapeBgColorChanged && AppConfig.isLandscapeBgColorChanged);
		// the settings screen's colour is the one the keyboard view draws with
		KeyboardUtils.keyTextColor = 0xFF123456;
		assertEquals(0xFF123456, AppConfig.keyTextColor);
		assertEquals(0xFF123456, KCUtils.keyTextColor);
		// one preferences file, one server package segment
		assertEquals(AppConfig.prefsName, KCUtils.prefsName);
		assertEquals(AppConstants.appPackageName, ServerPaths.appPackageName);
		// one dp conversion under every name
		float density = context.getResources().getDisplayMetrics().density;
		// 7 dp becomes round(7 × density): 7 px at density 1.0, 14 px at 2.0. The next three lines
		// require every other name for the conversion to give the same number.
		assertEquals(Math.round(7 * density), KeyboardSettings.dpToPx(context, 7));
		assertEquals(KeyboardSettings.dpToPx(context, 7), AppConfig.dipToPixels(context, 7));
		assertEquals(KeyboardSettings.dpToPx(context, 7), AppConfig.scaledDimension(context, 7));
		// A delta of 0 demands the two float results be exactly equal.
		assertEquals(AppConfig.scaledPixels(context.getResources(), 7), AppConfig.convertDpToPixel(context.getResources(), 7), 0f);
	}

	@Test
	public void theLoaderReadsBackWhatTheScreensWrite() {
		// nothing stored yet: the writers' defaults
		prefs().edit().clear().commit();
		KeyboardSettings.refreshSettings(context);
		assertEquals(-1, AppConfig.keyboardHeight);
		assertEquals(-1, AppConfig.keyboardHeightLand);
		assertEquals(-1, AppConfig.swipeColor);
		assertEquals(255, KeyboardSettings.keyTransparency);
		assertEquals(0, AppConfig.fontIndex);
		assertFalse(AppConfig.swipeTypingEnabled);
		assertEquals(Arrays.asList("English.0", "English(AZERTY).1", "English(QWERTZ).2"),
				KeyboardSettings.selectedLanguages);

		// as the keypad, language, font, sound and theme screens store them
		prefs().edit().putBoolean("swipeEnable", true).putBoolean("suggestionEnable", false)
				.putBoolean("popupAnim", true).putInt("keypadtextSize", -8).putInt("keyboardHeight", 700)
				.putInt("keyboardHeightLand", 500).putInt("textColorCode", 0xFF00FF00)
				.putInt("hintColorCode", 0xFF0000FF).putInt("swipeColorCode", 0xFFFF0000)
				.putInt("CurrFontStyle", 3).putString("allfonts", "[\"Default\",\"fonts/Ultra.ttf\"]")
				.putInt("CurrLang", 11).putInt("SelectLang", 1).putString("SelectLangName", "French")
				.putString("SelectedLanguages", "[\"English.0\",\"French.11\"]").putInt("selectedSountID", 2)
				.putBoolean("isPhotoSet", true).putBoolean("islandscapebgcolorchange", true)
				.putInt("KeyTrans", 100).putString("onlineSelectedThemePackageName", "com.theme.pack")
				.putInt("onlineSelectedThemeNo", 4).putString("getPackagenamee", "token7").commit();
		// The preference keys differ from the field names. For example, "keypadtextSize" fills
		// textSizeOffset, "hintColorCode" fills previewTextColor, "CurrLang" fills languageIndex
		// and "KeyTrans" fills keyTransparency.
		KeyboardSettings.refreshSettings(context);

		assertTrue(AppConfig.swipeTypingEnabled);
		assertFalse(AppConfig.suggestionsEnabled);
		assertTrue(AppConfig.popupAnimation);
		assertEquals(-8, AppConfig.textSizeOffset);
		assertEquals(700, AppConfig.keyboardHeight);
		assertEquals(500, AppConfig.keyboardHeightLand);
		assertEquals(0xFF00FF00, AppConfig.keyTextColor);
		assertEquals(0xFF0000FF, AppConfig.previewTextColor);
		assertEquals(0xFFFF0000, KeyboardUtils.swipeColor);
		assertEquals(3, KCUtils.fontIndex);
		assertEquals(Arrays.asList("Default", "fonts/Ultra.ttf"), AppConfig.fontPaths);
		assertEquals(11, AppConfig.languageIndex);
		assertEquals(1, KeyboardSettings.selectedLang);
		assertEquals("French", KeyboardSettings.selectedLangName);
		assertEquals(Arrays.asList("English.0", "French.11"), AppConfig.selectedLanguages);
		assertEquals(2, KeyboardSettings.selectedSoundId);
		assertTrue(KCUtils.isPhotoSet);
		assertTrue(KeyboardUtils.isLandscapeBgColorChanged);
		assertEquals(100, KCUtils.keyTransparency);
		assertEquals("com.theme.pack", KCUtils.onlinePackageName);
		assertEquals(4, KeyboardSettings.onlineThemeNo);
		// the server token reaches the server calls
		assertEquals("token7", avalon.chattingkeyboard.online.AppConfig.packageName);
		assertEquals("token7", UnzipTask.defaultPath);
		assertEquals(context.getPackageName(), AppConstants.appPackageName);
	}

	@Test
	public void theTokenLoadersSetTheServerPathAndTheStorageFolders() {
		avalon.chattingkeyboard.online.AppConfig.packageName = "tokenA";
		// refreshAppData copies the online packageName into the default paths of UnzipTask and
		// FontPathConfig.
		AppConfig.refreshAppData();
		assertEquals("tokenA", UnzipTask.defaultPath);
		assertEquals("tokenA", FontPathConfig.defaultPath);

		File root = new File(AppConfig.storagePath);
		// The storage root sits directly under the external storage directory, and each of the
		// eight listed folders must already exist as a directory.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), root.getParent());
		for (String folder : new String[] { "fontFiles", "dictionaries", "gifData", "gifcategory", "sticker",
				"category", "artdata", "artcategory" })
			assertTrue(folder, new File(root, folder).isDirectory());
		// The user dictionary folder is the storage root plus "/userdictionaries/", with a
		// trailing slash.
		assertEquals(KCUtils.storagePath + "/userdictionaries/", AppConfig.userDictionaryDir);
	}

	@Test
	public void resettingABackgroundRewritesOrDropsTheStoredPhotoImage() throws Exception {
		File portrait = new File(context.getFilesDir(), "keyboard_image.png");
		File landscape = new File(context.getFilesDir(), "keyboard_image_land.png");
		portrait.createNewFile();
		landscape.createNewFile();
		KeyboardSettings.onlinePackageName = "not.installed";
		// With an online theme package that is not installed, restoring the portrait background
		// deletes keyboard_image.png and leaves the landscape file in place.
		KCUtils.restorePortraitExternalBackground(context);
		assertFalse(portrait.exists());
		assertTrue(landscape.exists());
		// A static built-in slot writes its own picture over the photo.
		KeyboardUtils.isStaticTheme = true;
		// With a static theme, resetting slot 0 writes a non-empty picture into the landscape
		// file.
		KeyboardUtils.resetBackgrounds(context, 0);
		assertTrue(landscape.length() > 0);
	}
}
