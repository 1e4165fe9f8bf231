/*
 * Checks which words KCSimpleIME puts in ime.hints after typing. The inputs are dictionary files
 * written under the external storage root and the language choice stored in preferences.
 * newProcess empties the static word list and language list so each test loads as a new process
 * would, and it runs AsyncTasks inline so the dictionaries are loaded when start() returns. Each
 * test first writes files and preferences, then calls start(), then types.
 */
package avalon.chattingkeyboard.keyboardforchatting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.UserDictionary;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** The words the keyboard offers, in a new process: the current language's, prediction and emoji settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardWordsTest extends KeyboardTestBase {

	@Before
	public void newProcess() {
		// the dictionary tasks finish before the next step, as a quick device would have them
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		KeyboardSettings.wordList.clear();
		KeyboardSettings.selectedLanguages.clear();
	}

	/** Writes a file under the app's storage root. */
	static void store(String path, String... lines) throws Exception {
		// Resolves to external storage / package name / path. For example,
		// store("dictionaries/German.txt", ...) writes
		// <external>/<package>/dictionaries/German.txt, one line per word. mkdirs creates any
		// folders that are missing.
		File file = new File(Environment.getExternalStorageDirectory(), RuntimeEnvironment.getApplication().getPackageName() + "/" + path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), Arrays.asList(lines));
	}

	void chooseLanguages(String stored, int selected, String name) {
		// Stores the three keys the keyboard reads for languages: a JSON array of "Name.index"
		// entries, the position of the current language in that array, and that language's name.
		prefs().edit().putString("SelectedLanguages", stored).putInt("SelectLang", selected).putString("SelectLangName", name).commit();
	}

	@Test
	public void aNewProcessSuggestsTheCurrentLanguagesWordsAndTheUsersWords() throws Exception {
		store("dictionaries/English.txt", "halo");
		store("dictionaries/German.txt", "hallo", "halten");
		store("userdictionaries/German.txt", "halbzeit");
		// SelectLang 1 points at the second entry, German. So English's "halo" is not offered even
		// though its file exists, while German's main and user dictionaries both contribute. The
		// hints are compared as sets, so their order is not checked.
		chooseLanguages("[\"English.0\",\"German.14\"]", 1, "German");
		start();
		type("hal");
		assertEquals(new HashSet<String>(Arrays.asList("hallo", "halten", "halbzeit")), new HashSet<String>(ime.hints));
	}

	@Test
	public void aLanguageWithoutAWordListOffersNoneOfThePreviousLanguagesWords() throws Exception {
		store("dictionaries/German.txt", "hallo");
		// No Spanish file is stored. Row 1 of the keyboard's language list below is Spanish, so
		// after switching to it, none of the German words may remain.
		chooseLanguages("[\"German.14\",\"Spanish.33\"]", 0, "German");
		start();
		type("hal");
		assertEquals(Arrays.asList("hallo"), ime.hints);

		ime.inputView.findViewById(R.id.kcinput_menu).performClick();
		ime.panel.findViewById(R.id.kcinput_menu_lang).performClick();
		ListView list = (ListView) ime.panel.getChildAt(0);
		list.getAdapter().getView(1, null, list).performClick();
		// The space ends "hal", so the next letters start a new word.
		tap(' ');
		type("hal");
		assertTrue(ime.hints.isEmpty());
	}

	@Test
	public void contactAndUserDictionaryWordsGatheredAtStartUpAreSuggestedBesideTheLanguagesWords() throws Exception {
		// the phone's contacts and user dictionary: one entry each
		OneRow phoneWords = new OneRow(new String[] {ContactsContract.Contacts.DISPLAY_NAME, UserDictionary.Words.WORD}, "Zebedee Quill", "quokka");
		// The same provider answers both authorities, so every query to either one gets the single
		// row. The name comes from the DISPLAY_NAME column and the dictionary word from the WORD
		// column.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, phoneWords);
		ShadowContentResolver.registerProviderInternal(UserDictionary.AUTHORITY, phoneWords);
		store("dictionaries/German.txt", "hallo");
		chooseLanguages("[\"German.14\"]", 0, "German");
		// Running the start-up activity gathers contact names and user dictionary words. idle()
		// lets its posted work finish before the keyboard starts. The hint for "zeb" is only the
		// first word of the display name, so names are split into words.
		Robolectric.buildActivity(KCStartBootActivity.class).setup();
		idle();
		start();
		type("zeb");
		assertEquals(Arrays.asList("Zebedee"), ime.hints);
		tap(' ');
		type("quo");
		assertEquals(Arrays.asList("quokka"), ime.hints);
		tap(' ');
		type("hal");
		assertEquals(Arrays.asList("hallo"), ime.hints);
	}

	@Test
	public void predictionOffOffersNoNextWords() {
		// Written before start(), so the new service reads it when it is created.
		prefs().edit().putBoolean("isWordPrediction", false).commit();
		start();
		type("hello");
		tap(' ');
		assertTrue(ime.hints.isEmpty());
	}

	@Test
	public void emojiSuggestionOffersTheTypedWordsEmojiOnlyWhenOn() {
		start();
		type("happy");
		assertTrue(ime.hints.contains("\uD83D\uDE0A"));
		prefs().edit().putBoolean("isEmojiSuggestion", false).commit();
		// start() builds a new service, and that service reads the preference written just before
		// it.
		start();
		type("happy");
		assertFalse(ime.hints.contains("\uD83D\uDE0A"));
	}
}
