/*
 * Checks the per-language letter layouts in KCSimpleIME.letterLayouts. Some tests pick a language
 * the way the app does, either on the languages screen or from the keyboard menu's list over a
 * stored SelectedLanguages array, then type and long-press keys. choose and longPress drive the
 * view through its menu and touch paths. The sweep test sets KeyboardSettings.languageIndex
 * directly and reloads the keyboard for each index. assertHintsMatchPopups intercepts drawText to
 * compare each corner hint with its key's popup characters.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.inputmethodservice.Keyboard;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** A letter layout for each language of the languages screen: chosen as the app chooses it, then typed on. */
@RunWith(RobolectricTestRunner.class)
public class LanguageLayoutsTest extends KeyboardTestBase {

	/** Picks row {@code row} of the keyboard's own language list (menu, languages). */
	void choose(int row) {
		ime.inputView.findViewById(R.id.kcinput_menu).performClick();
		ime.panel.findViewById(R.id.kcinput_menu_lang).performClick();
		ListView list = (ListView) ime.panel.getChildAt(0);
		// Rows follow the order of the stored SelectedLanguages array, which starts with English
		// in these tests. The draw() that follows records the new layout's key positions so later
		// touches hit the right keys.
		list.getAdapter().getView(row, null, list).performClick();
		idle();
		draw();
	}

	/** Holds a key down until the view's long press runs and returns the popup's first button. */
	View longPress(int code) {
		touch(MotionEvent.ACTION_DOWN, key(code));
		// With no ACTION_UP sent, advancing the paused main looper 800 ms runs the view's pending
		// long press. The popup is kept in the static AppConfig.keyPopup, which tearDown clears.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertTrue(AppConfig.keyPopup.isShowing());
		return AppConfig.keyPopup.getContentView();
	}

	@Test
	public void czechChosenOnTheLanguagesScreenTypesItsAccentedLetters() {
		KCLangActivity screen = Robolectric.buildActivity(KCLangActivity.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listlang);
		// Clicking row 7 stores 7 under CurrLang, and the keyboard started next reads it.
		list.getAdapter().getView(7, null, list).performClick();
		assertEquals(7, prefs().getInt("CurrLang", 0));
		start();
		type("mu");
		View popup = longPress('z');
		// The first popup button shows "6", and the accented letter sits in the second button, so
		// clicking buttonb appends it to "mu".
		assertEquals("6", ((Button) popup.findViewById(R.id.buttona)).getText().toString());
		popup.findViewById(R.id.buttonb).performClick();
		assertEquals("muž", text());
	}

	@Test
	public void russianFromTheKeyboardListTypesCyrillicAndOffersItsAlternates() {
		prefs().edit().putString("SelectedLanguages", new JSONArray(Arrays.asList("English.0", "Russian.31")).toString()).commit();
		start();
		// Row 1 is Russian, the second entry of the stored array.
		choose(1);
		type("привет");
		assertEquals("привет", text());
		// The first button of 'е''s popup appends "ё".
		longPress('е').findViewById(R.id.buttona).performClick();
		assertEquals("приветё", text());
	}

	@Test
	public void arabicTypesArabicAndJapaneseFillsItsFiveRows() {
		prefs().edit().putString("SelectedLanguages",
				new JSONArray(Arrays.asList("English.0", "Arabic.3", "Japanese.21")).toString()).commit();
		start();
		choose(1);
		type("سلام ");
		// The space typed under Arabic stays in the field, so the text joins both scripts.
		choose(2);
		type("さくら");
		assertEquals("سلام さくら", text());

		Keyboard keyboard = ime.kv.getKeyboard();
		Set<Integer> rows = new HashSet<Integer>();
		for (Keyboard.Key k : keyboard.getKeys()) {
			rows.add(k.y);
			// Every key is one fifth of the keyboard's height and none ends below its bottom.
			// Together with the five distinct y values counted below, this means the layout fills
			// exactly five rows.
			assertEquals(keyboard.getHeight() / 5, k.height);
			assertTrue(k.y + k.height <= keyboard.getHeight());
		}
		assertEquals(5, rows.size());
	}

	@Test
	public void everyLanguageHasTheShapeItsLongPressAndHintsNeed() {
		List<Integer> hintIds = Arrays.asList(5, 6, 7, 9, 11, 13, 15, 18, 19, 20, 22, 24, 25, 28, 29, 30, 33, 34, 36, 41, 42,
				43, 45);
		List<Integer> altIds = Arrays.asList(3, 8, 10, 12, 26, 27, 31, 35, 38);
		start();
		// 52 entries and 52 distinct values, so each language index maps to a layout of its own.
		assertEquals(52, KCSimpleIME.letterLayouts.length);
		assertEquals(52, new HashSet<Integer>(asList(KCSimpleIME.letterLayouts)).size());
		// The sweep starts at index 3, so indexes 0 to 2 are not checked here.
		for (int lang = 3; lang < 52; lang++) {
			KeyboardSettings.languageIndex = lang;
			ime.reloadKeyboard();
			List<Keyboard.Key> keys = ime.kv.getKeyboard().getKeys();
			if (hintIds.contains(lang)) {
				// Every hint language must have exactly 33 keys, the shape its long press needs.
				assertEquals("language " + lang, 33, keys.size());
				assertHintsMatchPopups(lang, keys);
			} else if (altIds.contains(lang)) {
				// a 33-key layout outside the hint languages gets no long press at all
				assertNotEquals("language " + lang, 33, keys.size());
			}
			draw();
			Set<Integer> rows = new HashSet<Integer>();
			for (Keyboard.Key k : keys) {
				rows.add(k.y);
			}
			// Only indexes 21, 37 and 44 have five rows. 21 is Japanese, as the stored array in
			// the Arabic test shows.
			assertEquals("language " + lang, lang == 21 || lang == 37 || lang == 44 ? 5 : 4, rows.size());
		}
	}

	/** Draws the keyboard and checks each corner hint drawn is the first popup character of the key it is on. */
	void assertHintsMatchPopups(int lang, List<Keyboard.Key> keys) {
		final List<float[]> at = new ArrayList<float[]>();
		final List<String> hints = new ArrayList<String>();
		final Paint small = ime.kv.smallTextPaint;
		// A Canvas subclass records each string drawn with the view's smallTextPaint, together
		// with its point. The paint is compared by identity, so only the corner hints are
		// collected, not the key labels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(ime.kv.getWidth(), ime.kv.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				if (paint == small) {
					hints.add(text);
					at.add(new float[]{x, y});
				}
				super.drawText(text, x, y, paint);
			}
		};
		ime.kv.draw(canvas);
		// Each hint layout draws 26 corner hints.
		assertEquals("language " + lang, 26, hints.size());
		for (int i = 0; i < hints.size(); i++) {
			Keyboard.Key on = null;
			for (Keyboard.Key k : keys) {
				float x = at.get(i)[0], y = at.get(i)[1];
				// The key whose bounds contain the hint's point becomes its owner. If several keys
				// contain it, the last one in the list wins.
				if (x >= k.x && x < k.x + k.width && y >= k.y && y < k.y + k.height) {
					on = k;
				}
			}
			assertEquals("language " + lang + " hint " + hints.get(i), hints.get(i), on.popupCharacters.subSequence(0, 1).toString());
		}
	}

	/**
	 * Boxes the ints by hand. Arrays.asList on an int[] would give a one-element list holding the
	 * array itself.
	 */
	static List<Integer> asList(int[] values) {
		List<Integer> list = new ArrayList<Integer>();
		for (int v : values) {
			list.add(v);
		}
		return list;
	}
}
