/*
 * Further KCSimpleIME tests on the same harness cover edit-pad selection with the clipboard, long
 * presses and key repeat, and how a swipe path picks a word from KeyboardSettings.wordList. They
 * also check three settings read when input starts: swipe colour, landscape height and key sound.
 * A setting changed after start() takes effect only once onStartInputView runs again, which two
 * tests call directly.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.Arrays;

/** Edit-pad selection, long press, swipe words and colour, landscape height and the click sound. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardEditSwipeSoundTest extends KeyboardTestBase {

	/** Native graphics measure the text, so an arrow moves the cursor by one character. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void editPadSelectExtendsTheSelectionThatCopyAndCutTake() {
		start();
		type("hello world");
		ime.inputView.findViewById(R.id.kcinput_menu).performClick();
		ime.panel.findViewById(R.id.kcinput_menu_edit).performClick();
		// After draw() the edit pad's keys can be found by code for tap().
		draw();
		// the field's window has the focus, as on a device, so the platform delivers the key events to the field
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(field, "getViewRootImpl"), "windowFocusChanged",
				ClassParameter.from(boolean.class, true));
		idle();
		// Typing "hello world" leaves the cursor after "d". After this sequence the five letters
		// of "world" are selected with the anchor at the end, so selectionEnd is below
		// selectionStart, and the selection is on the clipboard.
		tap(-2254, -2253, -2253, -2253, -2253, -2253, -2257);
		assertEquals("world", text().substring(field.getSelectionEnd(), field.getSelectionStart()));
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("world", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// -2260 removes the selected text, leaving "hello ".
		tap(-2260);
		assertEquals("hello ", text());
	}

	/**
	 * Holds the key past the long-press delay in looper time, releases it, then runs what the
	 * release posted.
	 */
	void longPress(int code) {
		touch(MotionEvent.ACTION_DOWN, key(code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(MotionEvent.ACTION_UP, key(code));
		idle();
	}

	@Test
	public void everyLongPressGivesTheAlternateOrThePopupAlone() {
		start();
		longPress('q');
		longPress('w');
		longPress('e');
		AppConfig.keyPopup.getContentView().findViewById(R.id.buttonc).performClick();
		longPress('u');
		AppConfig.keyPopup.getContentView().findViewById(R.id.buttonb).performClick();
		assertEquals("12éù", text());
	}

	/** Latvian (50) has 33 keys but no corner hints: a long-pressed letter is typed as a press. */
	@Test
	public void aLongPressOnA33KeyLayoutWithoutHintsTypesTheLetter() {
		prefs().edit().putInt("CurrLang", 50).commit();
		start();
		longPress('w');
		assertEquals("w", text());
	}

	@Test
	public void aLongPressWithoutAnAlternateActsAsAPressAndASwipeRestingOnAKeyStillEndsInItsWord() {
		prefs().edit().putBoolean("swipeEnable", true).commit();
		start();
		field.setText("abcdefghijklmnopqrstuvwxyz");
		// The cursor sits after 26 letters, so the held delete has text to remove.
		field.setSelection(26);
		longPress(Keyboard.KEYCODE_DELETE);
		String held = text();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("the repeat stops on release", held, text());
		// Fewer than 25 characters left means the held key deleted more than once. The extra
		// second after release shows nothing more was deleted.
		assertTrue(held.length() < 25);
		field.setText("");
		KeyboardSettings.wordList.add("hello");
		touch(MotionEvent.ACTION_DOWN, key('h'));
		touch(MotionEvent.ACTION_MOVE, key('h'));
		touch(MotionEvent.ACTION_MOVE, key('e'));
		touch(MotionEvent.ACTION_MOVE, key('l'));
		// Resting 800 ms on l mid-swipe does not become a long press: the path goes on to o and
		// "hello" is committed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(MotionEvent.ACTION_MOVE, key('o'));
		touch(MotionEvent.ACTION_UP, key('o'));
		idle();
		assertEquals("hello ", text());
	}

	@Test
	public void aSwipeCommitsTheListWordItsPathSpellsOrElseTheKeys() {
		prefs().edit().putBoolean("swipeEnable", true).commit();
		start();
		KeyboardSettings.wordList.addAll(Arrays.asList("ho", "hello", "help", "hi", "hole", "the", "three", "tree", "time"));
		// "hjui" gives "hi" and "hgtrertyhjklo" gives "hello", list words whose letters the path
		// crosses. "wsdfgt" matches no word and is committed as its keys.
		swipe("hjui");
		swipe("hgtrertyhjklo");
		swipe("wsdfgt");
		swipe("tyuijmnhgfre"); // crosses the letters of "the", "three", "tree" and "time": "time" is the closest
		assertEquals("hi hello wsdfgt time ", text());
	}

	@Test
	public void theSwipeColourChosenIsDrawnFromTheNextStartOfInput() {
		prefs().edit().putInt("swipeColorCode", 0xFFFF0000).commit();
		start();
		// The new colour is stored after start(), and only the repeated onStartInputView makes the
		// swipe paint take it.
		prefs().edit().putInt("swipeColorCode", 0xFF00AA00).commit();
		ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
		assertEquals(0xFF00AA00, ((Paint) ReflectionHelpers.getField(ime.kv, "swipePaint")).getColor());
	}

	@Test
	public void landscapeDefaultHeightIsTheKeypadScreensDefault() {
		Intent keypad = new Intent(RuntimeEnvironment.getApplication(), KCKeypadSettingActivity.class).putExtra("backflg", false);
		// The keypad screen's defaultHeightLand is read first, then compared with a landscape
		// keyboard started with no stored height.
		int keypadDefault = Robolectric.buildActivity(KCKeypadSettingActivity.class, keypad).setup().get().defaultHeightLand;
		RuntimeEnvironment.setQualifiers("+land");
		start();
		assertEquals(keypadDefault, ime.kv.getKeyboard().getHeight());
	}

	@Test
	public void theTopBarSoundButtonOpensTheSoundListWhoseChoiceTheKeysPlay() {
		prefs().edit().putBoolean("soundEnable", true).commit();
		start();
		ime.inputView.findViewById(R.id.kcinput_sound).performClick();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(KCSoundListActivity.class.getName(), opened.getComponent().getClassName());
		KCSoundListActivity sounds = Robolectric.buildActivity(KCSoundListActivity.class, opened).setup().get();
		GridView grid = (GridView) sounds.findViewById(R.id.soundGrid);
		// Clicking grid position 3 stores that choice, and the keys play soundFiles[3] once input
		// restarts.
		grid.performItemClick(null, 3, 3);
		ime.onStartInputView(ime.getCurrentInputEditorInfo(), false);
		tap('a');
		assertTrue(shadowOf(ime.soundPool).wasResourcePlayed(KeyboardSettings.soundFiles[3]));
	}
}
