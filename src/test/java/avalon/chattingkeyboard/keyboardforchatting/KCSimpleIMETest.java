/*
 * Drives the KCSimpleIME input method through the harness it extends. Each test commits
 * preferences with prefs(), calls start() with an input type, then acts in one of three ways: key
 * codes through tap and type, raw touches at key(...) positions, or clicks on top-bar and panel
 * views. It then checks the field text, the recorded keys, static AppConfig and KeyboardSettings
 * state, or the next started activity. Preferences are committed before start() because the
 * keyboard reads them when input starts. Panel tests first write files under AppConfig.storagePath
 * with store() and png(), then open a panel and inspect grid() and tabs().
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/** The keyboard jobs, through the harness of KeyboardTestBase. */
@RunWith(RobolectricTestRunner.class)
public class KCSimpleIMETest extends KeyboardTestBase {

	/**
	 * Shift capitalises only the next letter, so "hi" becomes "Hi". Code 32 is the space, and the
	 * delete removes the last "o" of "yoo", giving "Hi yo" before the symbol keys add "1?".
	 */
	@Test
	public void typingLettersSpaceDeleteEnterShiftAndSymbolsReachTheField() {
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		tap(Keyboard.KEYCODE_SHIFT);
		type("hi");
		tap(32);
		type("yoo");
		// After -6002 the symbol layout flag is on, and -6003 turns it off again, so '1' and '?'
		// are found on the symbol keys.
		tap(Keyboard.KEYCODE_DELETE, -6002);
		assertTrue(KCSimpleIME.symbolLayout);
		tap('1', '?', -6003, Keyboard.KEYCODE_DONE);
		assertFalse(KCSimpleIME.symbolLayout);
		assertEquals("Hi yo1?", text());
		// In a multi-line field Done reaches the editor as one Enter key event, the only entry
		// recorded in keys.
		assertEquals(Arrays.asList("" + KeyEvent.KEYCODE_ENTER), keys);
	}

	@Test
	public void editPadSendsCursorKeysAndDeletes() {
		start();
		type("abc");
		// After setMode and draw() the keys tapped below are the edit pad's, looked up by their
		// negative codes.
		ime.setMode(KCSimpleIME.MODE_EDIT);
		draw();
		// Eight taps give seven recorded key events and one deletion, which turns "abc" into "ab".
		// The entries marked "+shift" carry the shift meta state.
		tap(-2264, -2253, -2251, -2255, -2258, -2250, -2254, -2252);
		assertEquals("ab", text());
		assertEquals(Arrays.asList("" + KeyEvent.KEYCODE_DPAD_LEFT, "" + KeyEvent.KEYCODE_DPAD_UP, "" + KeyEvent.KEYCODE_DPAD_RIGHT,
				"" + KeyEvent.KEYCODE_DPAD_DOWN, "" + KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_SHIFT_LEFT + "+shift", KeyEvent.KEYCODE_MOVE_END + "+shift"), keys);
		tap(-2256);
		// After -2256 the field holds a two-character selection, the whole of "ab".
		assertEquals(2, field.getSelectionEnd() - field.getSelectionStart());
		tap(-2263);
		// -2263 leaves the edit pad, and the 33-key letter layout is back.
		assertEquals(33, ime.kv.getKeyboard().getKeys().size());
	}

	@Test
	public void keyPreviewShowsThePressedLetter() {
		// prevEnable is committed before start() so the preview is on when input begins.
		prefs().edit().putBoolean("prevEnable", true).commit();
		start();
		touch(MotionEvent.ACTION_DOWN, key('k'));
		assertTrue(AppConfig.previewPopup.isShowing());
		assertEquals("k", AppConfig.previewText.getText().toString());
		touch(MotionEvent.ACTION_UP, key('k'));
		// The popup is hidden after release through the main looper, so 50 ms of queued time must
		// pass before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		assertFalse(AppConfig.previewPopup.isShowing());
	}

	@Test
	public void longPressTypesTheSingleAlternateOrOffersThePopup() {
		start();
		touch(MotionEvent.ACTION_DOWN, key('q'));
		// Holding for 800 ms of looper time passes the long-press delay. 'q' has a single
		// alternate, which is typed at once as "1" without a popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals("1", text());
		touch(MotionEvent.ACTION_UP, key('q'));
		idle();
		// The field is emptied so the second case's text is checked on its own.
		field.setText("");

		touch(MotionEvent.ACTION_DOWN, key('e'));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		// 'e' has several alternates, so the popup opens instead. Its first button shows the
		// corner hint "3", and the second types "è" and closes the popup.
		assertTrue(AppConfig.keyPopup.isShowing());
		View popup = AppConfig.keyPopup.getContentView();
		assertEquals("3", ((Button) popup.findViewById(R.id.buttona)).getText().toString());
		popup.findViewById(R.id.buttonb).performClick();
		assertEquals("è", text());
		assertFalse(AppConfig.keyPopup.isShowing());
	}

	@Test
	public void letterLayoutsHave33KeysWhosePopupsStartWithTheCornerHints() {
		start();
		// Languages 0 to 2 each reload the layout. Within each, the first popup character of the
		// n-th letter key in key order must equal ime.kv.symbols[n], and all 26 letters must be
		// matched.
		for (int lang = 0; lang < 3; lang++) {
			KeyboardSettings.languageIndex = lang;
			ime.reloadKeyboard();
			int hint = 0;
			for (Keyboard.Key k : ime.kv.getKeyboard().getKeys()) {
				if (Character.isLetter(k.codes[0])) {
					assertEquals(ime.kv.symbols[hint++], k.popupCharacters.subSequence(0, 1).toString());
				}
			}
			assertEquals(26, hint);
			assertEquals(33, ime.kv.getKeyboard().getKeys().size());
		}
		assertEquals('a', key('a').codes[0]);
		// Index 26 in the key list holds 'm', pinning where that letter sits among the 33 keys.
		assertEquals('m', ime.kv.getKeyboard().getKeys().get(26).codes[0]);
	}

	@Test
	public void keySoundAndVibrationFollowTheKeypadSettings() {
		// selectedSountID picks index 2 of KeyboardSettings.soundFiles, which a tap must play
		// through the service's sound pool. vibEnable makes the same tap vibrate for 30 ms.
		prefs().edit().putBoolean("soundEnable", true).putInt("selectedSountID", 2).putBoolean("vibEnable", true).commit();
		start();
		tap('a');
		assertTrue(shadowOf(ime.soundPool).wasResourcePlayed(KeyboardSettings.soundFiles[2]));
		// The vibrator is taken from VibratorHelper's private field, since the shadow recording
		// the duration is reached through that instance.
		Vibrator vibrator = ReflectionHelpers.getField(VibratorHelper.getInstance(ime), "vibrator");
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void suggestionsMatchTheTypedWordAndATapReplacesIt() {
		start();
		// The words are added after start(), and the hints reflect the list as it stands when
		// "hel" is typed.
		KeyboardSettings.wordList.addAll(Arrays.asList("hello", "help", "world", "yellow"));
		type("hel");
		// Only words starting with "hel" qualify, shortest first: "help" (4 letters) before
		// "hello" (5). "world" and "yellow" drop out.
		assertEquals(Arrays.asList("help", "hello"), ime.hints);
		assertEquals(View.VISIBLE, ime.hintScroll.getVisibility());
		// Child 1 of the strip is "hello". Tapping it replaces the typed "hel" with the word and a
		// space.
		ime.hintStrip.getChildAt(1).performClick();
		assertEquals("hello ", text());
		// next-word suggestions from SuggestionStore's counts
		assertEquals("world", ime.hints.get(0));
		assertEquals("world", ((TextView) ime.hintStrip.getChildAt(0).findViewById(R.id.hint_item)).getText().toString());
	}

	@Test
	public void suggestionsStayOffWhenTheSettingSaysSoOrInPasswordFields() {
		prefs().edit().putBoolean("suggestionEnable", false).commit();
		start();
		KeyboardSettings.wordList.add("hello");
		type("he");
		assertTrue(ime.hints.isEmpty());
		// With suggestions off the hint strip stays GONE. The second start() then uses a password
		// field with suggestions on, and the hints still stay empty.
		assertEquals(View.GONE, ime.hintScroll.getVisibility());
		prefs().edit().putBoolean("suggestionEnable", true).commit();
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		type("he");
		assertTrue(ime.hints.isEmpty());
	}

	@Test
	public void swipeTypingCommitsTheWordAndDrawsTheTrail() {
		prefs().edit().putBoolean("swipeEnable", true).commit();
		start();
		touch(MotionEvent.ACTION_DOWN, key('w'));
		touch(MotionEvent.ACTION_MOVE, key('w'));
		// A move from w onto o turns on AppConfig.swiping and adds trail paths to draw.
		touch(MotionEvent.ACTION_MOVE, key('o'));
		assertTrue(AppConfig.swiping);
		assertFalse(ime.kv.swipePaths.isEmpty());
		touch(MotionEvent.ACTION_UP, key('o'));
		idle();
		// No list word matches, so release commits the crossed letters "wo" plus a space.
		assertEquals("wo ", text());
		swipe("hello");
		// Two l's in a row are one key on the path, so swiping "hello" commits "helo".
		assertEquals("wo helo ", text());
	}

	@Test
	public void keyboardSettingsReachTheView() {
		// A keyboardHeight of 400 gives letter keys 100 high. keyboardHeightLand is used only in
		// landscape, which is checked at the end.
		prefs().edit().putInt("keyboardHeight", 400).putInt("keyboardHeightLand", 200).putInt("keypadtextSize", 6)
				.putInt("textColorCode", 0xFF00FF00).putBoolean("popupAnim", true).putBoolean("capsEnable", true).commit();
		// capsEnable with the sentence-caps flag turns shift on at the start of an empty field, so
		// "ok" is typed as "Ok".
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		assertEquals(400, ime.kv.getKeyboard().getHeight());
		assertEquals(100, key('a').height);
		assertEquals(0xFF00FF00, ime.kv.keyTextPaint.getColor());
		assertEquals(6, AppConfig.textSizeOffset);
		assertEquals(R.style.PreviewPopupAnimation, AppConfig.previewPopup.getAnimationStyle());
		assertTrue("caps at the start of a sentence", KCSimpleIME.shifted);
		type("ok");
		assertEquals("Ok", text());
		// The landscape qualifier takes effect on the next start(), which then reads
		// keyboardHeightLand and gives 200.
		RuntimeEnvironment.setQualifiers("+land");
		start();
		assertEquals(200, ime.kv.getKeyboard().getHeight());
	}

	@Test
	public void themeAndBackgroundAreReadAtStartAndOnThemeChange() throws Exception {
		// A 10x6 PNG saved as keyboard_image.png in the app files folder becomes the background
		// when tmpPos is 3. KeyTrans 120 becomes the alpha of the normal key drawable.
		Bitmap photo = Bitmap.createBitmap(10, 6, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), "keyboard_image.png"));
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		prefs().edit().putInt("tmpPos", 3).putInt("KeyTrans", 120).commit();
		start();
		assertTrue(ime.inputView.getBackground() instanceof BitmapDrawable);
		assertEquals(120, ime.kv.keyNormal.getAlpha());
		assertEquals(KCSimpleIME.textColors[3], ime.kv.keyTextPaint.getColor());

		prefs().edit().putInt("tmpPos", 15).putBoolean("ispotraitbgcolorchange", true).putInt("defaultBgColor", 0xFF112233)
				.commit();
		// The second theme is announced by the KEYBOARD_THEME_CHANGED broadcast, and idle() lets
		// the receivers run before the checks.
		ime.sendBroadcast(new Intent("KEYBOARD_THEME_CHANGED"));
		idle();
		// the theme receivers rewrite the colour prefs; the keyboard shows what they stored
		assertEquals(prefs().getInt("textColorCode", 0), ime.kv.keyTextPaint.getColor());
		// With ispotraitbgcolorchange set, the background becomes a plain ColorDrawable of
		// defaultBgColor instead of the image.
		assertEquals(0xFF112233, ((android.graphics.drawable.ColorDrawable) ime.inputView.getBackground()).getColor());
	}

	@Test
	public void topBarMenuOpensThePanelAndTheEditPad() {
		start();
		// The menu panel replaces the keys, which are hidden while it shows. Its edit entry closes
		// the panel and loads the edit pad, whose keys include -2251.
		ime.inputView.findViewById(R.id.kcinput_menu).performClick();
		assertTrue(ime.panelShowing());
		assertEquals(View.GONE, ime.kv.getVisibility());
		ime.panel.findViewById(R.id.kcinput_menu_edit).performClick();
		assertFalse(ime.panelShowing());
		assertNotNull(key(-2251));
	}

	/** A file under the storage root, where the copy tasks and the download screens put the panels' data. */
	void store(String path, byte[] data) throws Exception {
		File file = new File(AppConfig.storagePath, path);
		// Parent folders are made first so nested paths such as sticker/dogs/d2.png can be written
		// in one call.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 2x2 bitmap is enough for category icons and stickers, since the tests check
		// counts and paths, not pixels.
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	LinearLayout tabs() {
		// The tab strip of the open panel, one child per category plus any extra tab.
		return (LinearLayout) ime.panel.findViewById(R.id.kcinput_tabs);
	}

	@Test
	public void emojiButtonOpensTheTextArtAndATapTypesTheEntry() throws Exception {
		// A multi-line field lets the chosen entry keep its inner newline.
		start(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		store("artcategory/faces.png", png());
		// Entries in the text-art file are split by the blank line, giving two. Item 1 is the
		// two-line entry, typed without its trailing newline.
		store("artdata/faces.txt", "(^_^)\n\n /\\_/\\\n( o.o )\n".getBytes("UTF-8"));
		ime.inputView.findViewById(R.id.kcinput_emoji).performClick();
		assertEquals(2, grid().getAdapter().getCount());
		tapItem(1);
		assertEquals(" /\\_/\\\n( o.o )", text());
	}

	@Test
	public void artButtonOpensTheStickerPacksATabPicksAPackAndATapSharesTheSticker() throws Exception {
		start();
		store("category/cats.png", png());
		store("category/dogs.png", png());
		store("sticker/cats/c1.png", png());
		store("sticker/dogs/d1.png", png());
		store("sticker/dogs/d2.png", png());
		ime.inputView.findViewById(R.id.kcinput_art).performClick();
		// The first tab's pack, cats, holds one sticker. Clicking tab 1 switches the grid to dogs,
		// with two.
		assertEquals(1, grid().getAdapter().getCount());
		tabs().getChildAt(1).performClick();
		assertEquals(2, grid().getAdapter().getCount());
		tapItem(1);
		// A tapped sticker is shared rather than typed, and shared() gives its MIME type and file
		// path, here the second dogs file.
		assertEquals("image/png " + AppConfig.storagePath + "/sticker/dogs/d2.png", shared());
	}

	@Test
	public void gifButtonSharesTheTappedGifAndItsMoreTabOpensTheGifDownloads() throws Exception {
		// These bytes are written as the .gif files; the test only checks which path is shared.
		byte[] gif = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
		start();
		store("gifcategory/fun.png", png());
		store("gifData/fun/a.gif", gif);
		store("gifData/fun/b.gif", gif);
		ime.inputView.findViewById(R.id.kcinput_gif).performClick();
		tapItem(1);
		assertEquals("image/gif " + AppConfig.storagePath + "/gifData/fun/b.gif", shared());
		// The last tab is the extra one: it closes the panel and starts KCGifDownloadActivity.
		tabs().getChildAt(tabs().getChildCount() - 1).performClick();
		assertFalse(ime.panelShowing());
		assertEquals(KCGifDownloadActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void menuLanguageEntrySwitchesTheLayout() {
		prefs().edit().putString("SelectLangName", "Hindi").commit();
		start();
		ime.inputView.findViewById(R.id.kcinput_menu).performClick();
		ime.panel.findViewById(R.id.kcinput_menu_lang).performClick();
		ListView list = (ListView) ime.panel.getChildAt(0);
		// Picking row 1 stores CurrLang 1 and the name English over the stored Hindi, closes the
		// panel and reloads a layout whose first key is 'a'.
		list.getAdapter().getView(1, null, list).performClick();
		assertFalse(ime.panelShowing());
		assertEquals('a', ime.kv.getKeyboard().getKeys().get(0).codes[0]);
		assertEquals(1, prefs().getInt("CurrLang", 0));
		assertEquals("English", prefs().getString("SelectLangName", null));
	}

	@Test
	public void searchSendsANonLatinQueryAsUtf8() {
		start();
		ime.inputView.findViewById(R.id.kcinput_search).performClick();
		// The search screen is built from the intent the search button started.
		KCSearchActivity search = Robolectric.buildActivity(KCSearchActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.editText1)).setText("привет");
		search.findViewById(R.id.button1).performClick();
		// The query reaches the web view percent-encoded from its UTF-8 bytes: twelve escapes for
		// six letters.
		assertEquals("http://www.google.co.in/search?hl=en&ie=UTF-8&q=%D0%BF%D1%80%D0%B8%D0%B2%D0%B5%D1%82",
				shadowOf(KCSearchActivity.searchWebView).getLastLoadedUrl());
	}

	@Test
	public void theContactsPickerBelowMarshmallowListsThePhonesContacts() {
		// Running AsyncTask work inline lets the contact query finish within setup() and idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The provider is registered under the contacts authority and gives the list its single
		// row of name, number and type.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new OneRow(new String[] {Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, "Ada Byron", "(555) 123-4567", Phone.TYPE_MOBILE));
		start();
		ime.inputView.findViewById(R.id.kcinput_menu).performClick();
		ime.panel.findViewById(R.id.kcinput_menu_contacts).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		int sdk = Build.VERSION.SDK_INT;
		// below Marshmallow the manifest's permissions are granted at install
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
		try {
			ListView list = Robolectric.buildActivity(KCContactListActivity.class, open).setup().get().findViewById(R.id.list);
			idle();
			assertEquals(1, list.getAdapter().getCount());
			// The number is shown as digits only, with brackets, space and dash removed.
			assertEquals("5551234567", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView2)).getText().toString());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
			AppConfig.isContactReadPermission = false;
		}
	}

	@Test
	public void theKeyboardStartsAndTypesWhenItsStorageFolderCannotBeMade() throws Exception {
		// a file where the storage folder goes: no folder under it can be made or listed
		File root = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName());
		root.mkdirs();
		try (Stream<Path> files = Files.walk(root.toPath())) {
			// Paths are deleted deepest first, since a folder can be deleted only once empty. A
			// plain file then takes the folder's place.
			files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		assertTrue(root.createNewFile());
		// Start and typing must still work although no storage subfolder can be made.
		start();
		type("hi");
		assertEquals("hi", text());
		// the font and dictionary screens list the same folders
		Activity hub = Robolectric.buildActivity(KCStartActivity.class).setup().get();
		for (int row : new int[] {R.id.llFonts, R.id.llDict}) {
			hub.findViewById(row).performClick();
			Intent open = shadowOf(hub).getNextStartedActivity();
			// Each row opens an activity, and building it from the started intent checks that its
			// setup completes with the folder missing.
			Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open).setup();
		}
	}

	@Test
	public void emptyStorageGivesEmptyPanelsAndASecondTapClosesThem() {
		// Inline execution makes the copy tasks fill the storage root during start(), before the
		// path is pointed at a subfolder holding nothing.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		start();
		// the copy tasks filled the storage root at start; the panels read an empty one
		AppConfig.storagePath += "/empty";
		int[] buttons = {R.id.kcinput_emoji, R.id.kcinput_art, R.id.kcinput_gif};
		for (int i = 0; i < buttons.length; i++) {
			ime.inputView.findViewById(buttons[i]).performClick();
			assertEquals(0, grid().getAdapter().getCount());
			// only the download screen's "more" tab (none for art)
			assertEquals(i == 0 ? 0 : 1, tabs().getChildCount());
			// A second click on the same top-bar button closes the open panel.
			ime.inputView.findViewById(buttons[i]).performClick();
			assertFalse(ime.panelShowing());
		}
	}

	@Test
	public void shiftIsOneShotThenCapsLockThenOff() {
		// With capsEnable off no automatic shift mixes into the sequence below.
		prefs().edit().putBoolean("capsEnable", false).commit();
		start();
		tap(Keyboard.KEYCODE_SHIFT);
		// One shift gives capital labels for a single letter, so "ab" becomes "Ab".
		assertTrue(AppConfig.upperCaseLabels);
		type("ab");
		// Two shifts lock caps, so "cd" is "CD" and shift stays on. One more shift turns it off,
		// leaving "e" lower case.
		tap(Keyboard.KEYCODE_SHIFT, Keyboard.KEYCODE_SHIFT);
		type("cd");
		assertTrue(KCSimpleIME.shifted);
		tap(Keyboard.KEYCODE_SHIFT);
		type("e");
		assertEquals("AbCDe", text());
	}

	@Test
	public void wordMatchingKeepsCompletionsShortestFirst() {
		// Matching is case-insensitive on the prefix and orders by length: "hel" (3), "help" (4),
		// "Hello" (5), "helicopter" (10). "cat" and "hex" fail the prefix.
		assertEquals(Arrays.asList("hel", "help", "Hello", "helicopter"),
				KCSimpleIME.matchWords("hel", Arrays.asList("Hello", "cat", "hex", "helicopter", "help", "hel")));
		// A prefix that no word starts with gives an empty list.
		assertTrue(KCSimpleIME.matchWords("xyz", Arrays.asList("hello")).isEmpty());
	}

	@Test
	public void aTapWithoutMovementCommitsNoSwipeWord() {
		prefs().edit().putBoolean("swipeEnable", true).commit();
		start();
		// With swipe typing on, a plain tap types its key and leaves no swipe word waiting.
		tap('h');
		assertEquals("h", text());
		assertFalse(AppConfig.swipeWordReady);
	}
}
