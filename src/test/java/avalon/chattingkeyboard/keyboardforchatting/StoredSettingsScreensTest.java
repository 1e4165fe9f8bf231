/*
 * Checks that settings screens reached by the normal launch path show and save the values kept in
 * the shared preferences file. setUp stores the flags of a later launch and grants storage, so the
 * splash moves on after its delay without a dialog. openFromHub clears the static KeyboardSettings
 * holder, which forces each screen to load from the preferences. It then walks splash, setup and
 * hub to one hub row, building every next screen from the intent the previous one started. Native
 * graphics mode lets the screens draw real bitmaps.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The settings screens as a new process opens them: launcher, splash, setup, hub row (real graphics: the emoji check draws). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoredSettingsScreensTest {

	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(KeyboardSettings.prefsName, Context.MODE_PRIVATE);
		// The default keyboard is another one, so setup does not forward to the hub by itself;
		// openFromHub clicks its finish button instead.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				"com.android.inputmethod.latin/.LatinIME");
		// a later launch: the storage question was answered "allow" and the first setup ran (no tracker call again)
		prefs.edit().putBoolean("isFirsttime", false).putBoolean("LoadSucess", true).commit();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/**
	 * Precondition: from must have started an activity, or the intent is null. The next screen is
	 * built with that same intent, so its extras reach it as they would on a device.
	 */
	static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
	}

	/** A new process (the holder's class defaults, nothing loaded), then launcher → splash → setup → hub → row. */
	Activity openFromHub(int row) throws Exception {
		// These values stand for the holder's class defaults. A screen that shows the stored
		// values must therefore have read them from preferences, not found them left in the
		// statics by an earlier walk.
		KeyboardSettings.soundEnabled = false;
		KeyboardSettings.suggestionsEnabled = true;
		KeyboardSettings.keyboardHeight = -1;
		KeyboardSettings.keyboardHeightProgress = 1;
		KeyboardSettings.textSizeOffset = 0;
		KeyboardSettings.emojiSupported = false;
		KeyboardSettings.selectedLanguages.clear();
		Activity splash = Robolectric.buildActivity(KCSplashScreenActivity.class).setup().get();
		// Five seconds covers the splash delay that StartFlowTest pins between 4.9 and 5.1
		// seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Activity setup = open(splash);
		setup.findViewById(R.id.btn_finish).performClick();
		Activity hub = open(setup);
		hub.findViewById(row).performClick();
		return open(hub);
	}

	@Test
	public void keypadScreenShowsTheStoredSettings() throws Exception {
		// The seek bar is expected to show the stored progressDefault of 3, not keyboardHeight. A
		// stored text size of 12 is expected to select the large-font frame, leaving the medium
		// frame without a background.
		prefs.edit().putBoolean("soundEnable", true).putBoolean("suggestionEnable", false).putInt("keyboardHeight", 900)
				.putInt("progressDefault", 3).putInt("keypadtextSize", 12).commit();
		KCKeypadSettingActivity keypad = (KCKeypadSettingActivity) openFromHub(R.id.llSetting);
		assertTrue(keypad.soundCheckBox.isChecked());
		assertFalse(keypad.suggestionCheckBox.isChecked());
		assertEquals(3, keypad.heightSeekBar.getProgress());
		assertNotNull(keypad.largeFontFrame.getBackground());
		assertNull(keypad.mediumFontFrame.getBackground());
		// the emoji check ran with the load: the device's emoji can be chosen
		keypad.emojiButton.performClick();
		// The top entry of the emoji dialog picks the device's own emoji and is expected to store
		// isAndroidEmoji as true.
		ShadowDialog.getLatestDialog().findViewById(R.id.top).performClick();
		assertTrue(prefs.getBoolean("isAndroidEmoji", false));
	}

	@Test
	public void swipeColourGridShowsEachSwatchInItsOwnColour() throws Exception {
		KCKeypadSettingActivity keypad = (KCKeypadSettingActivity) openFromHub(R.id.llSetting);
		keypad.findViewById(R.id.swipeColorBtn).performClick();
		// The grid is the first child of the dialog's content view. Each getView call with no
		// convertView builds a fresh row, whose first child carries a GradientDrawable filled with
		// the swatch colour.
		GridView grid = (GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
		View first = ((ViewGroup) grid.getAdapter().getView(0, null, grid)).getChildAt(0);
		View second = ((ViewGroup) grid.getAdapter().getView(1, null, grid)).getChildAt(0);
		assertEquals(0xFF226CE0, ((GradientDrawable) first.getBackground()).getColor().getDefaultColor());
		assertEquals(0xFFEF5350, ((GradientDrawable) second.getBackground()).getColor().getDefaultColor());
	}

	/**
	 * Positions are indexes in the language list, and stored entries end in that same index, so
	 * German.14 is position 14.
	 */
	static CheckBox tickBox(Activity lang, int position) {
		ListView list = lang.findViewById(R.id.listlang);
		return list.getAdapter().getView(position, null, list).findViewById(R.id.langselection);
	}

	@Test
	public void languageTicksAreSavedAndReadBack() throws Exception {
		// Stored selections are a JSON array of strings, each a language name, a dot and its list
		// position.
		prefs.edit().putString("SelectedLanguages", "[\"English.0\",\"German.14\"]").commit();
		Activity lang = openFromHub(R.id.llLang);
		assertTrue(tickBox(lang, 14).isChecked());
		tickBox(lang, 11).performClick(); // French
		tickBox(lang, 31).performClick(); // Russian
		tickBox(lang, 11).performClick(); // French again: off
		// French is ticked and then unticked, so only Russian is appended after the stored two.
		// CurrLang ends at 31 even though French was the last box touched.
		assertEquals("[\"English.0\",\"German.14\",\"Russian.31\"]", prefs.getString("SelectedLanguages", null));
		assertEquals(31, prefs.getInt("CurrLang", 0));

		// A second walk clears the static language list again, so these ticks can only come back
		// from the saved string.
		lang = openFromHub(R.id.llLang);
		assertTrue(tickBox(lang, 31).isChecked());
		assertFalse(tickBox(lang, 11).isChecked());
	}
}
